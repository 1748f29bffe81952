package com.quatatec.eg.webclient;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.webkit.WebView;

import com.caltanix.AppInjector;
import com.quatatec.browser.app.SunApp;
import com.quatatec.eg.client.SunView;
import com.quatatec.webview.impl.SunViewProvider;
import com.skin.core.SkinManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = WebViewFactoryTest.App.class)
public class WebViewFactoryTest {

    /** Builds only the component and the skin the views need (no analytics, no image loader). */
    public static class App extends SunApp {
        @Override
        public void onCreate() {
            SkinManager.getInstance().attach(this);
            AppInjector.getInstance().init(this);
        }
    }

    @Test
    public void webViewsGetTheBrowserSettings() {
        WebViewFactory factory = new WebViewFactory(new SunViewProvider());
        factory.bindActivity(Robolectric.buildActivity(Activity.class).setup().get());
        SunView view = factory.getSunView(1);
        // set only by BrowserSettings when the view's settings are attached
        assertEquals(1, ((WebView) view).getSettings().getMinimumFontSize());
        assertEquals(1, ((WebView) view).getSettings().getMinimumLogicalFontSize());
    }
}
