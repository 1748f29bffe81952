/*
 * Floating pair of up/down buttons that page the current web view, shown over the main layout only
 * when the page-control mode includes the floating part and the current tab is not the home page.
 * attach must be called first: it finds the main layout, wires the buttons and registers for bus
 * events, which then drive updateVisibility; detach unregisters. On first show the view is added
 * to the layout and placed from a saved margin preference, or by default near the right edge at
 * mid height. Intercepted touches drag it by its margins, which are clamped to the screen, saved
 * on release and rescaled on rotation.
 */
package com.quatatec.browser.view.scroller;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.quatatec.browser.R;
import com.quatatec.browser.activity.MainActivity;
import com.quatatec.browser.activity.setting.BrowserSettings;
import com.quatatec.browser.data.PageScrollEnabledEvent;
import com.quatatec.browser.data.DeskEvent;
import com.quatatec.browser.util.DensityUtils;
import com.quatatec.eg.client.SunView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PageScrollView extends LinearLayout {

    /**
     * Application context, taken in the constructor and used for the touch slop, preferences and
     * the window manager.
     */
    private Context context;
    private MainActivity mainActivity;
    private Window window;
    private FrameLayout mainLayout;
    /**
     * True while the view is meant to be in mainLayout; showView and hideView return early on
     * repeat calls because of it.
     */
    private boolean attached;
    /**
     * Created once by initPosition and then reused. With gravity START|BOTTOM, leftMargin and
     * bottomMargin are the view's position, and bottomMargin counts up from the layout's bottom
     * edge. It is null until the first show, and relayoutForOrientation and savePosition skip
     * while it is null.
     */
    private FrameLayout.LayoutParams layoutParams;
    private int screenWidth;
    private int screenHeight;
    /**
     * rawX/rawY hold the pointer's screen position from the latest event, and downX/downY its
     * position inside the view at ACTION_DOWN; raw minus down is the view's top-left on screen.
     */
    private float rawX;
    private float downX;
    private float rawY;
    private float downY;
    private int displayHeight;
    private int touchSlop;

    /**
     * Measured size, cached by getViewWid/getViewHei on the first nonzero read.
     */
    private int cachedWidth, cachedHeight;
    /**
     * Set once a drag passes the touch slop; ACTION_UP returns it, so only a drag takes the
     * gesture away from the buttons.
     */
    private boolean moved = false;
    /**
     * Screen top-left of the view at ACTION_DOWN, used as the reference for the touch-slop test.
     */
    int startLeft = 0;
    int startTop = 0;
    /**
     * Screen top of the view plus its bottom margin at ACTION_DOWN; dragView subtracts the new top
     * from it to get the new bottom margin.
     */
    int containerHeight = 0;
    /**
     * Orientation the current margins were computed for; starts as portrait.
     */
    private int layoutOrientation = Configuration.ORIENTATION_PORTRAIT;


    public PageScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context.getApplicationContext();
        this.touchSlop = ViewConfiguration.get(this.context).getScaledTouchSlop();
        // Read now so that initPosition's default left margin can use screenWidth.
        updateScreenSize();

    }

    public void attach(MainActivity activity) {
        mainActivity = activity;
        window = mainActivity.getWindow();
        mainLayout = (FrameLayout) window.findViewById(R.id.mainlayout);
        // The buttons are looked up among this view's own children, so its layout must contain
        // fling_up and fling_down.
        bindButtons();
        // Registered last, so bus events that arrive afterwards find mainActivity and mainLayout
        // set.
        EventBus.getDefault().register(this);
    }

    public void detach(){
        EventBus.getDefault().unregister(this);
    }

    private void bindButtons() {
        ImageView upBtn = (ImageView) findViewById(R.id.fling_up);
        ImageView downBtn = (ImageView) findViewById(R.id.fling_down);
        upBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                scrollPage(false);
            }
        });
        downBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scrollPage(true);
            }
        });
    }

    /**
     * Changes visibility only; it neither adds nor removes the view nor touches attached, so a
     * later updateVisibility can override it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEnabledChanged(PageScrollEnabledEvent enabled){
       if(enabled.isEnabled()){
           this.setVisibility(View.VISIBLE);
       }
       else
           this.setVisibility(View.INVISIBLE);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvtDesk(DeskEvent query) {
        // Only these event types re-run updateVisibility; every other type is ignored.
        switch (query.getType()) {
            case 12:
            case 63:
            case 1006:
            case 2:
            case 3:
                updateVisibility();
                break;
        }
    }


    /**
     * Takes the desk's current web view at click time; scrollPageOf returns without doing anything
     * when that view is null.
     */
    private void scrollPage(boolean down) {
        SunView web = mainActivity.getDesk().getCurrentWebView();
        scrollPageOf(web, down);
    }

    public void scrollPageOf(SunView web, boolean down) {
        if(web==null){
            return;
        }
        web.stopScroll();
        if (down) {
            web.pageDown(false);
        }
        else {
            web.pageUp(false);
        }

    }

    private int getViewWid() {
        // getMeasuredWidth is 0 before any measure pass, so the cache stays empty and is read
        // again next call; initPosition measures first so the value is real.
        if (cachedWidth == 0) {
            cachedWidth = getMeasuredWidth();
        }
        return cachedWidth;
    }

    private int getViewHei() {
        if (cachedHeight == 0) {
            cachedHeight = getMeasuredHeight();
        }
        return cachedHeight;
    }

    private void initPosition() {
        // Runs its setup once per instance; later shows reuse these params and whatever position
        // was dragged to.
        if (this.layoutParams != null) {
            return;
        }
        layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.START|Gravity.BOTTOM);
        // measure(0, 0) is an UNSPECIFIED measure, so the wrap-content size is known before the
        // view is laid out.
        this.measure(0, 0);
        // screenHeight is replaced by the main layout's height, so the default position and
        // clampPosition use that height until updateScreenSize runs again.
        screenHeight = mainLayout.getMeasuredHeight();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // saved as "leftMargin:bottomMargin"
        String pos = prefs.getString("page_ctl_pos", null);
        // The saved value is used only when it splits into exactly two parts, e.g. "40:600" gives
        // left 40 and bottom 600, unclamped; otherwise the default below is used. Integer.parseInt
        // throws NumberFormatException on a non-numeric part.
        if (pos != null) {
            String[] val = pos.split(":");
            if (val.length != 2) {
            }
            else {
                layoutParams.leftMargin = Integer.parseInt(val[0]);
                layoutParams.bottomMargin = Integer.parseInt(val[1]);
                return;
            }
        }
        // Default is 10dp in from the right edge and vertically centred: screenWidth 1080, pad 30,
        // width 120, layout height 1800 and view height 300 give left 930 and bottom 750.
        int pad = DensityUtils.dpToPx(10);
        layoutParams.leftMargin = screenWidth - pad - getViewWid();
        layoutParams.bottomMargin = (screenHeight / 2 - getViewHei() / 2);
    }

    private boolean canShow(){
        // False when the desk or its current tab is null, or when that tab is on the home page.
        return mainActivity.getDesk()!=null&& mainActivity.getDesk().getCurrentTab()!=null&& !mainActivity.getDesk().getCurrentTab().isHomePage();
    }

    public void updateVisibility() {


        // hasFloat is true only for PAGE_FLOAT and PAGE_FLOAT_AND_KEY.
        if (BrowserSettings.getInstance().getPageModel().hasFloat()&&canShow()) {
            showView();
        }
        else {
            hideView();
        }
    }

    private void showView() {
        if (attached) {
            return;
        }
        this.setVisibility(View.VISIBLE);
        if (mainLayout != null && !attached) {
            final int childCount = mainLayout.getChildCount();
            final int idx = mainLayout.indexOfChild(this);
            // Added only when not already a child. If a hide's posted removal is still pending,
            // the view stays where it is and is only marked attached, so that removal is skipped.
            if (idx < 0) {
                // Index childCount appends it last, so it draws above the other children.
                mainLayout.addView(this, childCount);
                initPosition();
                setLayoutParams(layoutParams);
            }
            attached = true;
        }
        // In landscape the margins are rescaled; relayoutForOrientation returns at once if they
        // were already computed for landscape.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            relayoutForOrientation(Configuration.ORIENTATION_LANDSCAPE);
        }
    }

    /**
     * Removal is posted rather than done now, so it does not change the child list while a layout
     * or dispatch pass may be running; attached is cleared at once, and the posted removal skips
     * the view if a showView in between has attached it again.
     */
    public void hideView() {
        if (!attached) {
            return;
        }
        // Hidden at once, so it disappears before the posted removal runs.
        this.setVisibility(View.INVISIBLE);
        if (mainLayout != null) {
            post(new Runnable() {
                public void run() {
                    if (!attached) {
                        mainLayout.removeView(PageScrollView.this);
                    }
                }
            });
        }
        attached = false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Every event passes through handleTouch, so a drag can start on a button. Returning true
        // on ACTION_UP after a drag takes the gesture from the button, which then gets a cancel
        // instead of a click.
        if (handleTouch(ev)) {
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    private boolean handleTouch(MotionEvent event) {
        // Raw coordinates are stored from every event, so dragView always sees the latest pointer
        // position.
        rawX = event.getRawX();
        rawY = event.getRawY();
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            moved = false;
            downX = event.getX();
            downY = event.getY();
            // E.g. raw (500, 900) with the touch at (20, 100) in the view gives startLeft 480 and
            // startTop 800.
            startLeft = (int) (rawX - downX);
            startTop = (int) (rawY - downY);
            // With bottomMargin 300 this is 1100; a later top of 700 then maps to bottomMargin
            // 400.
            containerHeight = startTop + layoutParams.bottomMargin;
            Log.i("PageScrollView", "mContainerHeight after:" + containerHeight);
            break;
        case MotionEvent.ACTION_MOVE:
            dragView();
            break;
        case MotionEvent.ACTION_UP:
            // The position is saved on every release, after a tap as well as after a drag.
            savePosition();
            downX = downY = 0;
            return moved;
        }
        // Down and move events are never intercepted, so the buttons keep receiving them.
        return false;
    }

    private void savePosition() {
        if (layoutParams == null) {
            return;
        }
        String val = "" + layoutParams.leftMargin + ":" +
            layoutParams.bottomMargin;
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("page_ctl_pos", val).commit();
    }

    private void dragView() {
        // The new top-left on screen is the current raw position minus the grab offset.
        int leftMargin = (int) (rawX - downX);
        int bottomMargin = (int) (rawY - downY);
        // Moves that would put the top above 200 times the integer quotient displayHeight / 1280
        // are ignored: for example 200 on a 1920-pixel display, and 0 below 1280.
        if (bottomMargin < 200 * (displayHeight / 1280)) {
            return;
        }
        // Once either axis has moved past touchSlop from the start, every later move repositions
        // the view; smaller moves before that are left to the tap.
        if (moved || 
            Math.abs(startLeft - leftMargin) > touchSlop || 
            Math.abs(startTop - bottomMargin) > touchSlop) {
            layoutParams.leftMargin = leftMargin;
            // The top is converted back to a bottom margin through containerHeight and then
            // clamped.
            layoutParams.bottomMargin = containerHeight - bottomMargin;
            clampPosition();
            setLayoutParams(layoutParams);
            moved = true;
        }
    }

    /**
     * Moves the control to the same relative spot after a rotation. The size is normalised so the
     * width is the short side, then each margin is turned into a fraction of its free range and
     * applied to the matching range of the new orientation. Margins already laid out for
     * newOrientation are kept.
     */
    public void relayoutForOrientation(int newOrientation) {
        if (layoutParams == null || newOrientation == layoutOrientation) {
            return;
        }
        layoutOrientation = newOrientation;
        int oldLeftMargin = layoutParams.leftMargin;
        int oldBottomMargin = layoutParams.bottomMargin;
        updateScreenSize();
        int oldScreenWidth = screenWidth;
        int oldScreenHeight = screenHeight;
        // After the swap, oldScreenWidth is the short side and oldScreenHeight the long side,
        // whatever the current orientation.
        if (oldScreenWidth > oldScreenHeight) {
            oldScreenWidth = screenHeight;
            oldScreenHeight = screenWidth;
        }
        if (newOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            // E.g. short side 1080, long side 1920, view 120x300, left 480: pctLeft = 480/960 =
            // 0.5, new left 0.5*1620 = 810; bottom 810 gives 810/1620 = 0.5, new bottom 0.5*960 =
            // 480.
            float pctLeft = (float)oldLeftMargin / (oldScreenWidth - getViewWid());
            layoutParams.leftMargin = (int)(pctLeft * (oldScreenHeight - getViewHei()));
            float pctBottom = (float)oldBottomMargin / (oldScreenHeight - getViewHei());
            layoutParams.bottomMargin = (int)(pctBottom * (oldScreenWidth - getViewWid()));
        }
        else {
            float pctLeft = (float)oldLeftMargin / (oldScreenHeight - getViewHei());
            layoutParams.leftMargin = (int)(pctLeft * (oldScreenWidth - getViewWid()));
            float pctBottom = (float)oldBottomMargin / (oldScreenWidth - getViewWid());
            layoutParams.bottomMargin = (int)(pctBottom * (oldScreenHeight - getViewHei()));
        }
        // Clamped against the new screen size just read by updateScreenSize.
        clampPosition();
        setLayoutParams(layoutParams);
    }

    private void updateScreenSize() {
        // Fills screenWidth, screenHeight and displayHeight from the default display in pixels;
        // each call overrides the layout-based screenHeight set by initPosition.
        WindowManager windowmanager =
            (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        screenWidth = windowmanager.getDefaultDisplay().getWidth();
        screenHeight = windowmanager.getDefaultDisplay().getHeight();
        displayHeight = windowmanager.getDefaultDisplay().getHeight();
    }

    private void clampPosition() {
        // Keeps the whole view on screen, with each margin between 0 and the screen size minus the
        // view size; e.g. width 1080, view 120: left 1000 becomes 960 and -20 becomes 0.
        int leftMargin = layoutParams.leftMargin;
        if (leftMargin < 0) {
            leftMargin = 0;
        }else if (leftMargin > screenWidth - getViewWid()) {
            leftMargin = screenWidth - getViewWid();
        }
        int bottomMargin = layoutParams.bottomMargin;
        if (bottomMargin < 0) {
            bottomMargin = 0;
        }else  if (bottomMargin > screenHeight - getViewHei()) {
            bottomMargin = screenHeight - getViewHei();
        }
        layoutParams.leftMargin = leftMargin;
        layoutParams.bottomMargin = bottomMargin;
    }
}
