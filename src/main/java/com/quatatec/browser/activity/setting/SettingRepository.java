/*
 * Reads and writes user settings in the app's default SharedPreferences. Each getter supplies its
 * own default while the key is absent. Writes go through apply(), so the in-memory preferences
 * change at once and the disk write happens in the background. Changing the search engine also
 * posts an event on the default EventBus so listeners learn of it without polling.
 */
package com.quatatec.browser.activity.setting;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.preference.PreferenceManager;

import com.quatatec.browser.data.SearchEngineChangedEvent;

import org.greenrobot.eventbus.EventBus;

/**
 * The settings the user changes, kept in the default preferences. SettingItemView reaches each
 * row's value through "get" + key and "set" + key, so every key of the settings layout has its
 * pair here: check rows take a boolean, list rows an index.
 */
public class SettingRepository {
    /**
     * Fetched once in the constructor; every accessor reads and edits this same preferences
     * object.
     */
    private SharedPreferences prefs;

    public SettingRepository(Context context) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public SharedPreferences getPreferences() {
        return prefs;
    }

    /**
     * Each write opens and applies its own editor, so two setters called in a row produce two
     * separate asynchronous commits.
     */
    private void putBoolean(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }

    private void putInt(String key, int value) {
        prefs.edit().putInt(key, value).apply();
    }

    public boolean getLocationEnabled() {
        return prefs.getBoolean("location_enabled", true);
    }

    public void setLocationEnabled(boolean enabled) {
        putBoolean("location_enabled", enabled);
    }

    public boolean getJavaScriptEnabled() {
        return prefs.getBoolean("javascript_enabled", true);
    }

    public void setJavaScriptEnabled(boolean enabled) {
        putBoolean("javascript_enabled", enabled);
    }

    public boolean getSavePasswordsEnabled() {
        return prefs.getBoolean("save_passwords", true);
    }

    public void setSavePasswordsEnabled(boolean enabled) {
        putBoolean("save_passwords", enabled);
    }

    /**
     * Wide viewport, overview mode, location, JavaScript, saved passwords and swipe navigation all
     * read as on until a value is stored.
     */
    public boolean getUseWideViewportEnabled() {
        return prefs.getBoolean("wide_viewport", true);
    }

    public void setUseWideViewportEnabled(boolean enabled) {
        putBoolean("wide_viewport", enabled);
    }

    public boolean getOverviewModeEnabled() {
        return prefs.getBoolean("overview_mode", true);
    }

    public void setOverviewModeEnabled(boolean enabled) {
        putBoolean("overview_mode", enabled);
    }

    public boolean getTextReflowEnabled() {
        // Unlike the other switches, text reflow reads as off until the user turns it on.
        return prefs.getBoolean("text_reflow", false);
    }

    public void setTextReflowEnabled(boolean enabled) {
        putBoolean("text_reflow", enabled);
    }

    public boolean getSlideToBackForward() {
        return prefs.getBoolean("slide_back_forward", true);
    }

    public void setSlideToBackForward(boolean enabled) {
        putBoolean("slide_back_forward", enabled);
    }

    public String getTextEncoding() {
        // When the key was never written, UTF-8 is returned.
        return prefs.getString("text_encoding", "UTF-8");
    }

    /**
     * Index into the font size list: 0 is the largest, 5 the smallest.
     */
    public int getTextSize() {
        // Defaults to index 2, the middle of the six sizes 0 to 5.
        return prefs.getInt("text_size", 2);
    }

    public void setTextSize(int index) {
        putInt("text_size", index);
    }

    /**
     * 0 loads images, 1 never loads them, 2 loads them on Wi-Fi only.
     */
    public int getNoImageModeIndex() {
        return prefs.getInt("no_image_mode", 0);
    }

    public void setNoImageModeIndex(int index) {
        putInt("no_image_mode", index);
    }

    public int getUserAgentChoice() {
        return prefs.getInt("user_agent", 0);
    }

    public void setUserAgentChoice(int choice) {
        putInt("user_agent", choice);
    }

    public String getUserAgentString(String defaultUserAgent) {
        // The caller passes the fallback, so its default agent string is returned until a custom
        // string has been stored under this key.
        return prefs.getString("user_agent_string", defaultUserAgent);
    }

    /**
     * Index into R.array.set_search_engines.
     */
    public int getSearchChoice() {
        return prefs.getInt("search_engine", 0);
    }

    /**
     * The toolbar listens for a SearchEngineChangedEvent to learn that the search engine changed.
     */
    public void setSearchChoice(int choice) {
        // apply() updates the in-memory preferences before the event is posted, so a listener that
        // calls getSearchChoice in response already sees the new index.
        putInt("search_engine", choice);
        EventBus.getDefault().post(new SearchEngineChangedEvent());
    }

    public String getDownloadDirectory() {
        // The fallback path is built on each call from the public Downloads directory of external
        // storage and is not written back, so it stays unset until setDownloadDirectory is called.
        return prefs.getString("download_directory", Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DOWNLOADS).getPath());
    }

    public void setDownloadDirectory(String directory) {
        prefs.edit().putString("download_directory", directory).apply();
    }
}
