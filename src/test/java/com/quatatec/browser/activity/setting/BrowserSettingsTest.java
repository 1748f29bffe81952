/*
 * Tests how BrowserSettings pushes preferences into SunSettings objects, using a proxy recorder
 * that keeps the last argument of every one-argument call under the method's name. The cases cover
 * the push on attach, the push after a preference changes, image loading that follows the network
 * each time a page starts, and the cache size a new instance reports while its cache folder is
 * slow to come.
 */
package com.quatatec.browser.activity.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.webkit.WebView;

import com.quatatec.browser.Host;
import com.quatatec.browser.activity.MainActivity;
import com.quatatec.eg.client.SunSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class BrowserSettingsTest {

    /**
     * Every call with exactly one argument is recorded, overwriting an earlier value for the same
     * method; other calls are ignored. Each call returns null, which suits void setters, but a
     * method with a primitive return type would throw NullPointerException.
     */
    private static SunSettings recorder(Map<String, Object> last) {
        return (SunSettings) Proxy.newProxyInstance(SunSettings.class.getClassLoader(),
                new Class[]{SunSettings.class}, (proxy, method, args) -> {
                    if (args != null && args.length == 1) last.put(method.getName(), args[0]);
                    return null;
                });
    }

    @Test
    public void preferenceChangeReachesAttachedSettings() {
        final Map<String, Object> last = new HashMap<>();
        SunSettings view = recorder(last);
        BrowserSettings settings = BrowserSettings.getInstance();
        // Attaching pushes the current values at once: JavaScript on and a text zoom of 100.
        settings.attachSettings(view);
        assertEquals(true, last.get("setJavaScriptEnabled"));
        assertEquals(100, last.get("setTextZoom"));

        // Changes go through appSettings, and the push waits for the main looper, hence the idle
        // before the checks.
        settings.appSettings.setJavaScriptEnabled(false);
        settings.appSettings.setTextSize(0);
        ShadowLooper.idleMainLooper();
        assertEquals(false, last.get("setJavaScriptEnabled"));
        // Text size index 0 must reach the page as a zoom of 150.
        assertEquals(150, last.get("setTextZoom"));
    }

    @Test
    public void wifiOnlyImagesFollowTheNetworkWhenAPageStarts() {
        // Wi-Fi is connected before index 2 is set and the main activity is built, so the first
        // page starts on Wi-Fi.
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        BrowserSettings.getInstance().appSettings.setNoImageModeIndex(2);
        Host.prepare();
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("https://example.org/"))).setup().get();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        WebView page = (WebView) main.getDesk().getCurrentTab().getCurrentView().getView();
        // On Wi-Fi the page loads images.
        assertTrue(page.getSettings().getLoadsImagesAutomatically());

        // off Wi-Fi, the next page starts without images
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        // Only the network type changes; starting the next page must re-read it and turn images
        // off.
        shadowOf(page).getWebViewClient().onPageStarted(page, "https://example.org/next", null);
        assertFalse(page.getSettings().getLoadsImagesAutomatically());
        BrowserSettings.getInstance().appSettings.setNoImageModeIndex(0);
    }

    @Test
    public void aNewSettingsWaitsForItsOwnCacheSize() {
        // Touches the shared instance's app cache first; the new instance below must still send a
        // cache size of its own while its folder lookup is slow.
        BrowserSettings.getInstance().getAppCache();
        // the new settings' cache folder comes slowly, as from a busy disk
        Context slow = new ContextWrapper(RuntimeEnvironment.getApplication()) {
            @Override
            public File getDir(String name, int mode) {
                try {
                    // Only the "appcache" folder is delayed, by 300 ms; other folders come at
                    // once.
                    Thread.sleep("appcache".equals(name) ? 300 : 0);
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
                return super.getDir(name, mode);
            }
        };
        Map<String, Object> last = new HashMap<>();
        new BrowserSettings(slow).attachSettings(recorder(last));
        // Attaching must have sent setAppCacheMaxSize with a value of zero or more; had it not
        // been sent, unboxing the missing value would throw.
        assertTrue((Long) last.get("setAppCacheMaxSize") >= 0);
    }
}
