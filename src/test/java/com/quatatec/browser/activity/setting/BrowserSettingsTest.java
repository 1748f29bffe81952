package com.quatatec.browser.activity.setting;

import static org.junit.Assert.assertEquals;

import com.quatatec.eg.client.SunSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class BrowserSettingsTest {

    @Test
    public void preferenceChangeReachesAttachedSettings() {
        final Map<String, Object> last = new HashMap<>();
        SunSettings view = (SunSettings) Proxy.newProxyInstance(SunSettings.class.getClassLoader(),
                new Class[]{SunSettings.class}, (proxy, method, args) -> {
                    if (args != null && args.length == 1) last.put(method.getName(), args[0]);
                    return null;
                });
        BrowserSettings settings = BrowserSettings.getInstance();
        settings.attachSettings(view);
        assertEquals(true, last.get("setJavaScriptEnabled"));
        assertEquals(100, last.get("setTextZoom"));

        settings.appSettings.setJavaScriptEnabled(false);
        settings.appSettings.setTextSize(0);
        ShadowLooper.idleMainLooper();
        assertEquals(false, last.get("setJavaScriptEnabled"));
        assertEquals(150, last.get("setTextZoom"));
    }
}
