/*
 * Stores the night mode flag in its own preferences file. enable and disable both go through one
 * setter, which writes the flag, refreshes window brightness and announces the change.
 */
package com.quatatec.browser.theme;

import android.content.Context;
import android.content.SharedPreferences;

import com.quatatec.browser.activity.setting.WindowBrightnessManager;
import com.quatatec.browser.app.SunApp;

import org.greenrobot.eventbus.EventBus;

/**
 * Night mode switch. The state is kept in preferences; every change posts a SkinChangedEvent and
 * reapplies the window brightness (which follows night mode).
 */
public class ImmersiveMode {
    private static final String KEY_NIGHT_MODE = "night_mode";

    public static class SkinChangedEvent {
        private final boolean dayMode;

        public SkinChangedEvent(boolean dayMode) {
            this.dayMode = dayMode;
        }

        public boolean isDayMode() {
            return dayMode;
        }
    }

    private static SharedPreferences prefs() {
        return SunApp.getAppContext().getSharedPreferences("immersive_mode", Context.MODE_PRIVATE);
    }

    public static boolean isEnabled() {
        return isNightMode();
    }

    public static boolean isNightMode() {
        return prefs().getBoolean(KEY_NIGHT_MODE, false);
    }

    public static void enable() {
        setNightMode(true);
    }

    public static void disable() {
        setNightMode(false);
    }

    private static void setNightMode(boolean night) {
        // apply updates the in-memory value at once and writes to disk later, so isNightMode sees
        // the new flag immediately.
        prefs().edit().putBoolean(KEY_NIGHT_MODE, night).apply();
        WindowBrightnessManager.getInstance().refreshAll();
        // The event carries day mode, the inverse of the flag: enable posts false and disable
        // posts true.
        EventBus.getDefault().post(new SkinChangedEvent(!night));
    }
}
