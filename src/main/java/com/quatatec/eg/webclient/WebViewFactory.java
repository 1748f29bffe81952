/*
 * Builds SunView instances and prepares them for the browser, and tidies them up again on release.
 * getSunView looks at the type's low byte: types 2 and 4 are made here from the bound context, and
 * any other type goes to the delegate. A view returned by the delegate gets a fast scroller,
 * scroll bar and zoom settings, the shared browser settings and the JS plugin host. releaseSunView
 * detaches settings and plugins for type 1 views before handing them back to the delegate.
 * bindActivity must run before types 2 or 4 are asked for, since it sets the context they are
 * built with.
 */
package com.quatatec.eg.webclient;

import android.content.pm.PackageManager;
import android.view.View;

import com.caltanix.AppInjector;
import com.quatatec.browser.activity.setting.BrowserSettings;
import com.quatatec.browser.util.ListViewTweaks;
import com.quatatec.browser.jsplugin.JsPluginManager;
import com.quatatec.browser.view.hmpage.HomePageView;
import com.quatatec.eg.client.SunView;
import com.quatatec.eg.client.SunViewFactory;
import com.quatatec.eg.fastscroll.FastScrollerManager;
import com.quatatec.eg.view.EasyReadFragment;

/**
 * This class handles resource allocation and reclamation.
 */
public class WebViewFactory extends DelegatingWebWindow {	
	/**
	 * Filled by injection in the constructor, before any view is configured or released.
	 */
	BrowserSettings settings;
	JsPluginManager jsPluginHost;
	
    public WebViewFactory(SunViewFactory factory) {
        super(factory);
        // Sets settings and jsPluginHost; getSunView and releaseSunView use both.
        AppInjector.getInstance().getComponent().inject(this);
    }
    
    @Override
    public SunView getCurrentSunView() {
		return getSunView(1);
	}

	@Override
	public SunView getSunView(int sunViewType) {
        // Only the low 8 bits pick the branch, so 0x102 is treated as 2 and yields a home page
        // view. Types 2 and 4 skip the delegate and all configuration below.
        int type = sunViewType & 0xff;
        if(type == 2){
        	return new HomePageView(context);
        }else if (type == 4){
        	return new EasyReadFragment(context);
        }
		SunView result = super.getSunView(sunViewType);
		
		if(result != null){
			result.setWebViewFastScroller(FastScrollerManager.obtain(result.getContext()));
			configureWebView(result);
			ListViewTweaks.apply(result.getView());
			
			jsPluginHost.attach(result);
		}

		return result;
	}

	@Override
	public void releaseSunView(SunView webWidget) {
        // The detach runs only for views whose type is 1.
        if(webWidget != null && webWidget.getSunViewType() == 1){
        	settings.detachSettings(webWidget.getSunSettings());
        	jsPluginHost.detach(webWidget);
        }
		super.releaseSunView(webWidget);
	}

	private void configureWebView(SunView webView) {
		webView.setScrollbarFadingEnabled(true);
		webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		webView.setMapTrackballToArrowKeys(false);
		
		View view = (View) webView;
		view.setVerticalScrollBarEnabled(true);
		view.setHorizontalScrollBarEnabled(true);
		
		webView.getSunSettings().setBuiltInZoomControls(true);
		
		PackageManager pm = webView.getContext().getPackageManager();
		// Zoom buttons appear only when the device reports neither multitouch feature.
		boolean hasMultitouch = pm.hasSystemFeature(PackageManager.FEATURE_TOUCHSCREEN_MULTITOUCH)
				|| pm.hasSystemFeature(PackageManager.FEATURE_FAKETOUCH_MULTITOUCH_DISTINCT);
		    		boolean showZoomButtons = !hasMultitouch;

		webView.getSunSettings().setDisplayZoomControls(showZoomButtons);

		settings.attachSettings(webView.getSunSettings());
	}

}
