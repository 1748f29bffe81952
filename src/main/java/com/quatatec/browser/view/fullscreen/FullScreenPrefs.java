/*
 * Process-wide wrapper over the default SharedPreferences holding three booleans: fullscreen
 * ("full"), fullscreen orientation ("full_orient") and auto fullscreen ("auto_full"), each false
 * when unset. Writes use apply, so reads see them at once while the disk write happens in the
 * background.
 */
package com.quatatec.browser.view.fullscreen;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class FullScreenPrefs {

    /**
     * Instance.
     */
    private static FullScreenPrefs instance;
    private SharedPreferences prefs;



    /**
     * Constructor.
     */
    private FullScreenPrefs(Context context) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * Keeps the application context, so the singleton does not hold an activity; synchronized so
     * concurrent first calls build a single instance.
     */
    public static synchronized FullScreenPrefs getInstance(Context context) {
        if (instance == null) {
            instance = new FullScreenPrefs(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Drops the cached instance; the next getInstance builds a new one.
     */
    public static void reset() {
        instance = null;
    }

    public boolean isFullscreen() {
        return prefs.getBoolean("full", false);
    }

    /**
     * Enabling fullscreen also clears the fullscreen orientation record.
     */
    public void setFullscreen(boolean enable) {
        SharedPreferences.Editor ps = prefs.edit();
        ps.putBoolean("full", enable);
        if (enable)
            ps.putBoolean("full_orient", false);
        ps.apply();
    }

    public boolean isFullscreenOrientation() {
        return prefs.getBoolean("full_orient", false);
    }

    /**
     * Writes the same value to both keys in one edit.
     */
    public void setFullscreenAndOrientation(boolean enable) {
        SharedPreferences.Editor ps = prefs.edit();
        ps.putBoolean("full", enable);
        ps.putBoolean("full_orient", enable);
        ps.apply();
    }

    public boolean isAutoFullscreen() {
        return prefs.getBoolean("auto_full", false);
    }

    void setAutoFullscreen(boolean enable) {
        SharedPreferences.Editor ps = prefs.edit();
        ps.putBoolean("auto_full", enable);
        ps.apply();
    }

}
