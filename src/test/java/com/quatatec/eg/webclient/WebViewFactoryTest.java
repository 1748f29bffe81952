/*
 * Checks under Robolectric that a view from WebViewFactory, built with a SunViewProvider and bound
 * to a created, started and resumed Activity, comes out with its platform WebSettings minimum font
 * sizes set to 1.
 */
package com.quatatec.eg.webclient;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.webkit.WebView;

import com.quatatec.eg.client.SunView;
import com.quatatec.webview.impl.SunViewProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WebViewFactoryTest {

    @Test
    public void webViewsGetTheBrowserSettings() {
        WebViewFactory factory = new WebViewFactory(new SunViewProvider());
        factory.bindActivity(Robolectric.buildActivity(Activity.class).setup().get());
        // The result is cast to the platform WebView below, so the provider must hand back an
        // object that is both a SunView and a WebView, or the test fails with a
        // ClassCastException.
        SunView view = factory.getSunView(1);
        // set only by BrowserSettings when the view's settings are attached
        assertEquals(1, ((WebView) view).getSettings().getMinimumFontSize());
        assertEquals(1, ((WebView) view).getSettings().getMinimumLogicalFontSize());
    }
}
