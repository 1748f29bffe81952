/*
 * Keeps one lazily created instance that tracks windows whose brightness follows the browser
 * setting. attach records a window and applies the current level to it. refreshAll reapplies the
 * stored level to every recorded window after the setting changes. detach stops tracking a window.
 */
package com.quatatec.browser.activity.setting;

import android.content.Context;
import android.view.Window;
import android.widget.FrameLayout;

import com.quatatec.browser.util.DensityUtils;

import java.util.ArrayList;
import java.util.List;

public class WindowBrightnessManager {
    private static WindowBrightnessManager instance = null;
    private Context appContext;
    private List<Window> windows = new ArrayList<>();

    public static WindowBrightnessManager getInstance() {
        if (instance == null) {
            instance = new WindowBrightnessManager();
        }
        return instance;
    }

    private void applyBrightness(Window window) {
        int level = BrowserSettings.getInstance().getBrightnessLevel();
        // A level of 0 or below passes -1 to DensityUtils.setBrightness, and positive levels pass
        // through unchanged. For example, 0 becomes -1 and 120 stays 120.
        if (level <= 0) {
            DensityUtils.setBrightness(window, -1);
        } else {
            DensityUtils.setBrightness(window, level);
        }
    }

    public void checkDecorView(Window window) {
        FrameLayout contentView = (FrameLayout) window.getDecorView().getRootView();
        if (contentView == null) {
            return;
        }
    }

    public void attach(Context context, Window window) {
        // The application context is stored once, from the first caller, so the long-lived
        // instance holds no activity.
        if (appContext == null) {
            assert context != null;
            appContext = context.getApplicationContext();
        }

        // Each attach adds an entry, even for a window already in the list. detach removes only
        // the first matching entry.
        windows.add(window);
        applyBrightness(window);
        checkDecorView(window);
    }

    public void detach(Window window) {
        windows.remove(window);
    }

    public void refreshAll() {
        for (Window window : windows) {
            applyBrightness(window);
        }
    }

}
