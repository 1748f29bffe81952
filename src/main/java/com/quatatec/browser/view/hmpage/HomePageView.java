/*
 * A SunView subclass that hosts the home page in the browser's view slot. All instances share one
 * static controller and one cached content view; resumeForSlide moves that view into the calling
 * instance and binds the controller to it, and destroy unbinds it again. Navigation, key and zoom
 * queries go to the controller while one exists, and the current page number is kept in saved
 * state. pauseForSlide leads to the controller's onShown and resumeForSlide to its onHidden.
 */
package com.quatatec.browser.view.hmpage;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebBackForwardList;
import android.widget.FrameLayout;

import com.skin.core.SkinManager;
import com.quatatec.browser.R;
import com.quatatec.browser.activity.MainActivity;
import com.quatatec.eg.client.SunViewClient;
import com.quatatec.webview.impl.ExtSunView;

/**
 * use it as an entry
 * use HomePageBase as a Controller
 */
public class HomePageView extends ExtSunView implements HomePageBase.Listener {

    /**
     * Shared by all instances: one controller and one content view, moved into whichever
     * HomePageView last called resumeForSlide.
     */
    private static HomePageBase controller;
    /**
     * Set once by ensureController and cleared by release; its null state is what triggers
     * building a new controller.
     */
    private static View cachedView;
    /**
     * Kept statically so a controller created later still gets the last margin set.
     */
    private static int marginTop;
    private FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
    /**
     * -1 until set or restored; restoreState falls back to 0 when the bundle lacks the key.
     */
    private int currentPage = -1;

    public HomePageView(Context context) {
        super(context);
        setLayoutParams(layoutParams);
        setFocusable(true);
        setFocusableInTouchMode(true);
    }

    /**
     * Creation runs once, keyed on cachedView; the margin is applied right after creation, before
     * the content view is fetched and skinned.
     */
    public void ensureController() {
        if (cachedView == null) {
            controller = HomePageBase.create(getContext());
            controller.setMarginTop(marginTop);//set margin top direct after createing.
            View view = controller.getContentView();
            SkinManager.getInstance().applySkin(view);
            cachedView = view;
        }
    }

    /**
     * Only the shared references are dropped; the HomePageController singleton survives, so the
     * next ensureController builds a new delegate around it.
     */
    public static void release() {
        if (null != cachedView)
            cachedView = null;
        if (null != controller) {
            controller.release();
            controller = null;
        }
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public void setCurrentPage(int p) {
        currentPage = p;
    }

    @Override
    protected ContextMenu.ContextMenuInfo getContextMenuInfo() {
        Log.i("HomePageView", "mContextMenued true");
        // Reading the info sets the controller's menuShown, which makes its onFling consume swipes
        // until the next touch-down.
        return null == controller ? null : controller.getMenuInfo();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Each new gesture clears the flag set by getContextMenuInfo.
        if (ev.getAction() == MotionEvent.ACTION_DOWN)
            if (null != controller)
                controller.resetMenuShown();

        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public void onResume() {
        resumeForSlide(false);
    }

    public void resumeForSlide(boolean clear) {
        ensureController();

        if (null == controller)
            return;

        // A view can have only one parent, so the shared content view is detached from the
        // previous HomePageView before being added here; this runs only when the controller is
        // bound to another instance.
        if (controller.getWebView() != this) {
            View view = cachedView;

            if (view != null) {
                ViewGroup viewGroup = (ViewGroup) view.getParent();
                if (viewGroup != null) {
                    viewGroup.removeView(view);
                }
            }

            addView(view, layoutParams);

            controller.setWebView(this);
            controller.setListener(this);
        }
        // Without a MainActivity instance the rebinding above still happens, but onHidden is
        // skipped.
        if (null == MainActivity.getInstance())
            return;

        controller.onHidden(clear);
    }

    @Override
    public void onPause() {
        pauseForSlide(false);
    }

    /**
     * ensureController makes the controller exist even if no resume ran before; the flag is passed
     * on as onShown's argument.
     */
    public void pauseForSlide(boolean visible) {
        ensureController();

        controller.onShown(visible);
    }

    @Override
    public void destroy() {
        super.destroy();

        // Unbinds only when the controller points at this instance, so destroying a stale view
        // leaves the current owner bound.
        if (null != controller && controller.getWebView() == this) {
            controller.setWebView(null);
            controller.setListener(null);
        }

        View view = cachedView;
        if (view != null) {
            removeViewInLayout(view);
        }
    }

    @Override
    public Bitmap captureBitmap(int width, int height) {
        // The capture is cropped from the top-left of the ancestor with id contentlayout; width
        // and height must not exceed that ancestor's cached bitmap, or Bitmap.createBitmap throws.
        if (width <= 0 || height <= 0)
            return null;

        View root = null;

        ViewParent vp = getParent();
        // The walk ends at the first matching ancestor, or at a parent that is not a View, which
        // yields null.
        while (vp instanceof View && ((View) vp).getId() != R.id.contentlayout) {
            vp = vp.getParent();
        }

        root = vp instanceof View ? (View) vp : null;

        if (null == root)
            return null;

        root.setDrawingCacheEnabled(true);
        root.buildDrawingCache();
        Bitmap source = root.getDrawingCache();
        if (source == null)
            return null;

        Bitmap modify = Bitmap.createBitmap(source, 0, 0, width, height);

        root.destroyDrawingCache();
        root.setDrawingCacheEnabled(false);

        return modify;
    }

    @Override
    public int getSunViewType() {
        return 2;
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        setMeasuredDimension(width, height);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public boolean isLoading() {
        return true;
    }

    @Override
    public void loadUrl(final String url) {
        // url must be non-null; javascript: urls are dropped entirely.
        if (url.startsWith("javascript:")) return;

        // Posted, so the client's shouldOverrideUrl runs on a later pass of the UI thread, after
        // super.loadUrl has been called.
        post(new Runnable() {
            @Override
            public void run() {
                SunViewClient viewClient = getSunViewClient();
                if (viewClient != null) {
                    viewClient.shouldOverrideUrl(HomePageView.this, url);
                }
            }
        });

        super.loadUrl(url);
    }

    @Override
    public boolean canGoBack() {
        // With a controller present this is always false, since HomePageDelegate keeps the base
        // hasBackHistory.
        if (null != controller)
            return controller.hasBackHistory();
        return super.canGoBack();
    }

    @Override
    public void goBack() {
        if (null != controller)
            controller.goBackPage();
        else
            super.goBack();
    }

    @Override
    public boolean canHandleKey(int keyCode) {
        // The key code is handed to onFling as the swipe direction; true means the key is
        // consumed.
        if (null != controller)
            return controller.onFling(keyCode);
        return super.canHandleKey(keyCode);
    }

    @Override
    public boolean canZoomBy(int zoomDelta) {
        // With a controller, every call flips the page and returns true, whatever zoomDelta is.
        if (null != controller)
            return controller.onSwitchPage(zoomDelta);

        return super.canZoomBy(zoomDelta);
    }

    @Override
    public WebBackForwardList saveState(Bundle outState) {
        if (null != outState) {
            outState.putInt("mCurrentPage", currentPage);
        }
        return super.saveState(outState);
    }

    @Override
    public WebBackForwardList restoreState(Bundle inState) {
        if (null != inState) {
            currentPage = inState.getInt("mCurrentPage", 0);
        }
        return super.restoreState(inState);
    }

    public static void setEdit(boolean enable) {
        if (null != controller)
            controller.setEditMode(enable);
    }

    public static void setContentViewMarginTop(int margin) {
        marginTop = margin;
        if (null != controller)
            controller.setMarginTop(margin);
    }

}
