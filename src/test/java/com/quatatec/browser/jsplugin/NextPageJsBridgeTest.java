/*
 * Checks that NextPageJsBridge runs its script on the SunView it was built with. loadUrl is
 * overridden to record each call instead of loading it, and cancelPreload must produce exactly one
 * script that looks up the element with id loading. NextPageController.init is called before the
 * bridge is built, and unregister runs in finally so the bridge is detached even if cancelPreload
 * throws.
 */
package com.quatatec.browser.jsplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.quatatec.browser.nextpage.NextPageController;
import com.quatatec.webview.impl.SunView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NextPageJsBridgeTest {

    @Test
    public void bridgeActsOnThePageThatCalledIt() {
        final List<String> scripts = new ArrayList<>();
        SunView page = new SunView(RuntimeEnvironment.getApplication()) {
            @Override
            public void loadUrl(String url) {
                scripts.add(url);
            }
        };
        NextPageController.init(RuntimeEnvironment.getApplication());
        NextPageJsBridge bridge = new NextPageJsBridge(page);
        try {
            // the page's own script cancels its preload, whichever tab is in front
            bridge.cancelPreload();
        } finally {
            bridge.unregister();
        }
        assertEquals(1, scripts.size());
        assertTrue(scripts.get(0).contains("getElementById(\"loading\")"));
    }
}
