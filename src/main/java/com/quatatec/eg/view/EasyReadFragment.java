/*
 * Shows a network-error screen: a native page view whose only content is an inflated error layout
 * filling the whole view. Tapping the layout calls this view's own loadUrl with "reload". That
 * call stores the url through ExtSunView and then posts the string to the client's
 * shouldOverrideUrl, which is the host's signal to retry. The title comes from a string resource
 * and the type is 4. A configuration change throws away the error layout and inflates it again, so
 * the layout picks up resources for the new configuration.
 */
package com.quatatec.eg.view;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.skin.core.SkinManager;
import com.quatatec.browser.R;
import com.quatatec.eg.client.SunView;
import com.quatatec.eg.client.SunViewClient;
import com.quatatec.webview.impl.ExtSunView;

public class EasyReadFragment extends ExtSunView {
	/**
	 * Set once from the net_error_title resource in the constructor and returned unchanged by
	 * getTitle.
	 */
	private String title = null;
	private View errorView = null;
	/**
	 * Points to this view while the error layout is attached, and becomes null on destroy, so a
	 * tap after destroy does nothing.
	 */
	private SunView sunView = null;
	/**
	 * MATCH_PARENT in both directions, used both for this view and for the error layout added
	 * inside it.
	 */
	private LayoutParams layoutParams = null;
	
	public static void prepare() {
	}
	
	public static void clear() {
	}
	
	public EasyReadFragment(Context context) {
		super(context);
		layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		this.setLayoutParams(layoutParams);
		setFocusable(true);
		setFocusableInTouchMode(true);
		title = context.getString(R.string.net_error_title);
		// Must run after layoutParams is assigned, because attachErrorView passes those params to
		// addView.
		attachErrorView();
	}
	
	private View createErrorView(Context context) {
		LayoutInflater inflate = (LayoutInflater)context.getSystemService( 
				Context.LAYOUT_INFLATER_SERVICE);
		// Inflated with a null root, so the XML root's layout attributes are not applied;
		// attachErrorView supplies layoutParams instead.
		View errorView = inflate.inflate(R.layout.eg_error_view, null);
		errorView.findViewById(R.id.error_layout).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (sunView != null) {
					// "reload" passes loadUrl's checks because it is not empty and does not start
					// with "javascript:", so getUrl becomes "reload" and the client receives it in
					// shouldOverrideUrl.
					sunView.loadUrl("reload");
				}
			}
		});
		return errorView;
	}
	
	private void ensureErrorView(Context context) {
		// Inflates only once; onConfigurationChanged sets errorView to null first so that a new
		// layout is inflated.
		if(errorView == null)
			errorView = createErrorView(context);
	}
	
	private void attachErrorView() {
		ensureErrorView(getContext());
		if(errorView != null) {
			// A view that still has a parent cannot be added again, because addView throws
			// IllegalStateException, so it is detached first.
			ViewGroup parent = (ViewGroup) errorView.getParent();
			if(parent != null)
				parent.removeView(errorView);
		}
		addView(errorView, layoutParams);
		// The skin is applied after attaching so that the new layout matches the current skin.
		SkinManager.getInstance().applySkin(errorView);
		sunView = this;
	}
	
	private void releaseErrorView() {
		if(errorView != null) {
			errorView = null;
			sunView = null;
		}
		
	}
	
	@Override
	public void onResume() {}

	@Override
	public void onPause() {}

	@Override
	public void destroy() {
		super.destroy();
		if(errorView != null)
			removeViewInLayout(errorView);
		sunView = null;
		releaseErrorView();
	}
	
	@Override
	public Bitmap captureBitmap(int width, int height) {
		Bitmap bitmap = null;
		if(width > 0 && height > 0) {
			// walk up to the content layout and capture its drawing cache
			ViewParent parent = getParent();
			// Walks up the ancestors to the one whose id is contentlayout, and captures that
			// container rather than this view alone.
			while(parent != null && ((View)parent).getId() != R.id.contentlayout)
				parent = parent.getParent();
			View view = (View)parent;
			view.setDrawingCacheEnabled(true);
			view.buildDrawingCache();
			// Copies the top-left width by height region of the ancestor's drawing cache, so both
			// sizes must fit within that cache or createBitmap throws.
			bitmap = Bitmap.createBitmap(view.getDrawingCache(), 
					0, 
					0, 
					width, height);
			// Frees and disables the drawing cache so the ancestor does not keep a full-size
			// cached bitmap after the capture.
			view.destroyDrawingCache();
			view.setDrawingCacheEnabled(false);
		}
		return bitmap;
	}

	@Override
	public void loadUrl(final String url) {
		// Null, empty and "javascript:" urls are dropped: nothing is stored and the client is not
		// told.
		if(url == null || url.isEmpty() || url.startsWith("javascript:"))
			return;
		// The posted task runs after super.loadUrl below has stored the url, so the client already
		// sees the new getUrl when it is called.
		this.post(new Runnable() {
			@Override
			public void run() {
				SunViewClient client = getSunViewClient();
				if(client != null) {
					client.shouldOverrideUrl(EasyReadFragment.this, url);
				}
			}
		});
		super.loadUrl(url);
	}
	
	@Override
	public String getTitle() {
		return title;
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Removed and set to null before calling attachErrorView, so ensureErrorView inflates a
		// fresh layout with the new configuration's resources.
		removeViewInLayout(errorView);
		errorView = null;
		attachErrorView();
	}
	
	@Override
	public int getSunViewType() {
		return 4;
	}
}
