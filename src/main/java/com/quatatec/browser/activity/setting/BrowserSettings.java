/*
 * Holds the browser's settings and pushes them into every attached SunSettings object. The
 * constructor publishes the instance, opens the "settings_2" preferences and hands initTask to a
 * background executor. initTask builds the app-cache quota, subscribes to appSettings' preferences
 * and then sets ready. getAppCache and getTextZoom block in awaitReady until that happens, so
 * attachSettings can stall its caller. Attached settings are kept as weak references. Any watched
 * preference change re-runs applySettings on each live one and drops the collected ones, while the
 * other getters and setters read and write single keys in prefs directly.
 */
package com.quatatec.browser.activity.setting;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.support.annotation.NonNull;
import android.webkit.WebSettings;

import com.caltanix.AppInjector;
import com.quatatec.browser.R;
import com.quatatec.browser.activity.MainActivity;
import com.quatatec.browser.app.SunApp;
import com.quatatec.browser.theme.ImmersiveMode;
import com.quatatec.browser.util.NetworkChecker;
import com.quatatec.browser.view.fullscreen.FullScreenPrefs;
import com.quatatec.browser.view.scroller.PageControlMode;
import com.quatatec.eg.client.SunSettings;
import com.quatatec.eg.client.SunView;

import org.greenrobot.eventbus.EventBus;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Locale;

public class BrowserSettings implements SharedPreferences.OnSharedPreferenceChangeListener {
    /**
     * Filled by member injection, as BrowserSettingsMembersInjector shows. Most applied values
     * come from it, and initTask dereferences it, so it must be set before initTask runs.
     */
    public SettingRepository appSettings;

    /**
     * Created on the background thread by initTask and read only through getAppCache, which waits
     * for ready first.
     */
    private AppCacheQuota appCache;

    /**
     * 应用缓存的保存路径
     */
    private String appCachePath;

    /**
     * 静态实例的引用
     */
    private static BrowserSettings instance;


    /**
     * Weak references, so attaching does not keep a SunSettings alive. Entries whose referent is
     * gone are removed in reapplyAll, and every access locks this list.
     */
    private LinkedList<WeakReference<SunSettings>> listeners;
    /**
     * Cleared by the first attachSettings or reapplyAll and never set back; attachSettings is its
     * only reader.
     */
    private boolean firstApply = true;
    /**
     * Store for the keys this class reads and writes directly: read mode, brightness, incognito,
     * page model and rotate mode.
     */
    private SharedPreferences prefs;
    private Context context;

    /**
     * Guarded by the class monitor. It is set once this instance's initTask finishes, and
     * awaitReady blocks on it until then.
     */
    private boolean ready;

    /**
     * 在后台创建缓存管理对象并注册设置变化的监听
     */
    private Runnable initTask = new Runnable() {
        @Override
        public void run() {
            // 创建缓存管理对象
            appCache = new AppCacheQuota(context, new AppCacheQuota.DiskInfo(getAppCachePath()), new AppCacheQuota.AppCacheInfo(getAppCachePath()));
            // 监听SharedPreferencesChange改变
            appSettings.getPreferences().registerOnSharedPreferenceChangeListener(BrowserSettings.this);

            // ready is set under the class monitor and all waiters are woken. awaitReady loops on
            // the same monitor, so any wait that starts after this returns at once.
            synchronized (BrowserSettings.class) {
                ready = true;
                BrowserSettings.class.notifyAll();
            }
        }
    };

    /**
     * 静态实例的访问函数
     */
    public static BrowserSettings getInstance() {
        // Returns the most recently constructed instance, or null if none has been built yet.
        return instance;
    }


    public SharedPreferences getPrefs() {
        return prefs;
    }

    public BrowserSettings(@NonNull Context context) {
        // Published before injection and before initTask is submitted, so getInstance callers may
        // get an instance whose cache quota is not ready yet.
        instance = this;

        this.context = context;
        // initTask reads appSettings, so this injection has to come before the task is submitted
        // below.
        AppInjector.getInstance().getComponent().inject(this);

        prefs = context.getSharedPreferences("settings_2", Context.MODE_PRIVATE);
        listeners = new LinkedList<>();
        // Runs on another thread; until it finishes, getAppCache and getTextZoom block.
        SunApp.getCachedExecutor().execute(initTask);
    }

    public void attachSettings(SunSettings s) {
        if (firstApply) {
            markApplied();
        }

        // Defaults and current values are applied while the lock is held, and both reach
        // awaitReady through getAppCache and getTextZoom. An early attach therefore blocks here,
        // with the lock held, until initTask is done.
        synchronized (listeners) {
            applyDefaultSettings(s);
            applySettings(s);
            // The object is recorded so later reapplyAll calls refresh it. Attaching the same
            // object twice adds a second entry.
            listeners.add(new WeakReference<SunSettings>(s));
        }
    }

    /**
     * Removes only the first entry that refers to s. Like attachSettings and reapplyAll, it locks
     * listeners.
     */
    public void detachSettings(SunSettings s) {
        synchronized (listeners) {
            Iterator<WeakReference<SunSettings>> it = listeners.iterator();
            while (it.hasNext()) {
                WeakReference<SunSettings> wr = it.next();
                // Identity comparison. If s is null, the first entry whose referent was collected
                // matches instead.
                if (wr.get() == s) {
                    it.remove();
                    break;
                }
            }
        }
    }

    /**
     * Blocks the caller until initTask has set ready. An interrupt does not end the wait: the
     * exception is caught and the loop waits again.
     */
    private void awaitReady() {
        synchronized (BrowserSettings.class) {
            while (!ready) {
                try {
                    BrowserSettings.class.wait();
                } catch (InterruptedException e) {
                    // ignore
                }
            }
        }
    }

    /**
     * Pushes the user-changeable values from appSettings onto one SunSettings. reapplyAll repeats
     * this part, but it does not repeat applyDefaultSettings.
     */
    private void applySettings(SunSettings sunSettings) {
        sunSettings.setGeolocationEnabled(appSettings.getLocationEnabled());
        // One switch drives both script execution and automatic window opening.
        if (appSettings.getJavaScriptEnabled()) {
            sunSettings.setJavaScriptEnabled(true);
            sunSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        } else {
            sunSettings.setJavaScriptEnabled(false);
            sunSettings.setJavaScriptCanOpenWindowsAutomatically(false);
        }
        sunSettings.setDefaultTextEncodingName(appSettings.getTextEncoding()); //设置文字编码
        sunSettings.setForceUserScalable(false);
        sunSettings.setMinimumFontSize(1);
        sunSettings.setMinimumLogicalFontSize(1);
        sunSettings.setTextZoom(getTextZoom());
        sunSettings.setPluginState(WebSettings.PluginState.ON);
        sunSettings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
        sunSettings.setLayoutAlgorithm(buildLayoutAlgorithm());

        if (appSettings.getSavePasswordsEnabled()) {
            // setSavePassword is called only below API 18; on newer releases only form-data saving
            // follows the switch.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
                sunSettings.setSavePassword(true);
            }
            sunSettings.setSaveFormData(true);
        } else {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
                sunSettings.setSavePassword(false);
            }
            sunSettings.setSaveFormData(false);
        }
        applyImageBlocking(sunSettings);
        sunSettings.setUseWideViewPort(appSettings.getUseWideViewportEnabled());
        sunSettings.setLoadWithOverviewMode(appSettings.getOverviewModeEnabled());
        applyUserAgent(sunSettings);
    }

    /**
     * Refreshes only image loading, and only in mode 2, the one that depends on Wi-Fi state. A
     * null view or null settings does nothing, and the other modes keep what applySettings set.
     */
    public void applySunSettings(SunView sunView) {
        if (null == sunView) return;

        SunSettings settings = sunView.getSunSettings();
        if (null == settings) return;

        if (2 == appSettings.getNoImageModeIndex()) {
            applyImageBlocking(settings);
        }
    }

    /**
     * Mode 1 always blocks images, mode 2 blocks them only when Wi-Fi is not connected, and any
     * other index loads them. For example, index 2 on mobile data gives blocking true, so
     * automatic image loading is turned off.
     */
    private void applyImageBlocking(SunSettings s) {
        int noImageModeIndex = appSettings.getNoImageModeIndex();
        boolean blocking = (noImageModeIndex == 1) ? true :
                ((noImageModeIndex == 2) && !NetworkChecker.isWifiConnected(context));
        s.setLoadsImagesAutomatically(!blocking);
    }

    /**
     * Values set once per attach and not refreshed by reapplyAll. The getAppCache call below can
     * block until initTask finishes.
     */
    private void applyDefaultSettings(SunSettings s) {
        s.setDefaultFontSize(16);
        s.setDefaultFixedFontSize(13);
        // Multiple-window support is off only on API 19 exactly and on everywhere else.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
            s.setSupportMultipleWindows(false);
        } else {
            s.setSupportMultipleWindows(true);
        }
        s.setEnableSmoothTransition(true);
        s.setAllowContentAccess(false);
        s.setAppCacheEnabled(true);
        s.setDatabaseEnabled(true);
        s.setDomStorageEnabled(true);

        s.setAppCacheMaxSize(getAppCache().getMaxSize());
        s.setAppCachePath(getAppCachePath());
        // getDir gives private app directories, created if needed, for the database and
        // geolocation stores.
        s.setDatabasePath(context.getDir("databases", Context.MODE_PRIVATE).getPath());
        s.setGeolocationDatabasePath(context.getDir("geolocation", Context.MODE_PRIVATE).getPath());
    }


    private void markApplied() {
        firstApply = false;
    }

    /**
     * Called on every watched preference change and by resetSettings. Under the list lock it drops
     * entries whose SunSettings was collected and re-runs applySettings on the rest.
     */
    private void reapplyAll() {
        markApplied();

        synchronized (listeners) {
            Iterator<WeakReference<SunSettings>> it = listeners.iterator();
            while (it.hasNext()) {
                WeakReference<SunSettings> wr = it.next();
                final SunSettings s = wr.get();
                if (null == s) {
                    it.remove();
                } else {
                    applySettings(s);
                }
            }
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
                                          String key) {
        // Any key, including ones that touch no web setting, triggers a full reapply to every
        // attached object.
        reapplyAll();
    }

    /**
     * 开启文字重排时，KITKAT及以上使用TEXT_AUTOSIZING，否则使用NARROW_COLUMNS
     */
    private WebSettings.LayoutAlgorithm buildLayoutAlgorithm() {
        WebSettings.LayoutAlgorithm layoutAlgorithm = WebSettings.LayoutAlgorithm.NORMAL;

        if (appSettings.getTextReflowEnabled()) {
            layoutAlgorithm = WebSettings.LayoutAlgorithm.NARROW_COLUMNS;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                try {
                    layoutAlgorithm = WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING;
                } catch (Exception e) {
                }
            }
        } else {
            layoutAlgorithm = WebSettings.LayoutAlgorithm.NORMAL;
        }

        return layoutAlgorithm;
    }

    /**
     * The wait guarantees initTask has already assigned appCache before it is returned.
     */
    public AppCacheQuota getAppCache() {
        awaitReady();
        return appCache;
    }


    /**
     * 获取App的缓存地址，首次调用时从appcache目录获取
     */
    private String getAppCachePath() {
        // Built on first use by whichever thread calls first; later calls return the stored
        // string.
        if (null == appCachePath) {
            appCachePath = context.getDir("appcache", Context.MODE_PRIVATE).getPath();
        }

        return appCachePath;
    }

    /**
     * Empties both preference stores, reapplies to the attached settings, then asks the main
     * activity's browser controller to reload. apply() updates the in-memory values at once, so
     * reapplyAll already reads the defaults.
     */
    public void resetSettings() {
        prefs.edit().clear().apply();
        appSettings.getPreferences().edit().clear().apply();
        reapplyAll();
        MainActivity.getInstance().getBrowserController().reloadSettings();
    }


    /**
     * Maps the text-size index to a zoom percent: index 0 gives 150, and each step after it drops
     * 25, down to 25 at index 5. For example, size 3 returns 75. Any other index keeps 100, and
     * the method first waits for initTask.
     */
    public int getTextZoom() {
        awaitReady();

        int textZoom = 100;
        int textSize = appSettings.getTextSize();
        switch (textSize) {
            case 0:
                textZoom = 150;
                break;
            case 1:
                textZoom = 125;
                break;
            case 2:
                textZoom = 100;
                break;
            case 3:
                textZoom = 75;
                break;
            case 4:
                textZoom = 50;
                break;
            case 5:
                textZoom = 25;
                break;
        }

        return textZoom;
    }


    public boolean isDisabledByDefault() {
        return false;
    }

    /**
     * 返回屏幕长亮常量
     */
    public boolean isScreenAlwaysLight() {
        return prefs.getBoolean("screen_always_light", false);
    }

    /**
     * 设置屏幕长亮常量
     */
    public void setScreenAlwaysLight(boolean screenAlwaysLight) {
        prefs.edit().putBoolean("screen_always_light", screenAlwaysLight).apply();
    }

    /**
     * 返回阅读模式常量
     */
    public int getReadMode() {
        return prefs.getInt("readmode", 0);
    }

    /**
     * 设置阅读模式的常量
     * 如果和之前常量相等则不设置
     */
    public void setReadMode(int readMode) {
        // Returning early here also means no read-mode event is posted when the value is
        // unchanged.
        if (readMode == getReadMode()) {
            return;
        }

        // The new value is written before the event is posted, so a subscriber that reads
        // getReadMode sees it.
        prefs.edit().putInt("readmode", readMode).apply();
        EventBus.getDefault().post(new com.quatatec.browser.data.ReadModeEvent(readMode));

        if (readMode == 1 && getReadModeInfo() == 0) {
            // 开启阅读模式时，如果信息常量为0则设为1
            setReadModeInfo(1);
        }
    }

    /**
     * Any nonzero read mode counts as on, not just 1.
     */
    public boolean isReadModeOn() {
        return getReadMode() != 0;
    }

    public boolean isFullScreenMode() {
        return FullScreenPrefs.getInstance(context).isFullscreen();
    }

    /**
     * 返回阅读模式的信息常量，默认为0
     */
    public int getReadModeInfo() {
        return prefs.getInt("readmode_infor", 0);
    }

    /**
     * 设置阅读模式的信息常量
     */
    public void setReadModeInfo(int readModeInfo) {
        prefs.edit().putInt("readmode_infor", readModeInfo).apply();
    }

    public boolean isRestorePageInfo() {
        return prefs.getBoolean("restore_page_infor", false);
    }

    public void setRestorePageInfo(boolean enable) {
        prefs.edit().putBoolean("restore_page_infor", enable).apply();
    }

    /**
     * Returns the saved level, 16 when never stored, only while immersive mode is on; otherwise it
     * returns -1.
     */
    public int getBrightnessLevel() {
        if (ImmersiveMode.isEnabled()) {
            return getSavedBrightness();
        } else {
            return -1;
        }
    }

    public int getSavedBrightness() {
        return prefs.getInt("brightness", 16);
    }

    public boolean isIncognitoMode() {
        return prefs.getBoolean("incognito_mode", false);
    }

    public void setIncognitoMode(boolean incognitoMode) {
        prefs.edit().putBoolean("incognito_mode", incognitoMode).apply();
    }

    public boolean isSlideToBackForward() {
        return appSettings.getSlideToBackForward();
    }

    public PageControlMode getPageModel() {
        // Stored as the constant's name. A stored string that names no PageControlMode makes
        // valueOf throw IllegalArgumentException.
        return PageControlMode.valueOf(prefs.getString("page_model", PageControlMode.PAGE_NONE.name()));
    }

    public void setPageModel(PageControlMode pageControlMode) {
        prefs.edit().putString("page_model", pageControlMode.name()).apply();
    }

    public ScreenOrientationMode getRotateMode() {
        // Stored by ordinal, so reordering the ScreenOrientationMode constants changes what saved
        // values mean.
        return ScreenOrientationMode.fromOrdinal(prefs.getInt("rotate_mode_int",
                ScreenOrientationMode.AS_SYSTEM.ordinal()));
    }

    public void setRotateMode(ScreenOrientationMode screenOrientationMode) {
        prefs.edit().putInt("rotate_mode_int", screenOrientationMode.ordinal()).apply();
    }


    /**
     * 根据设置里的参数设置SunSettings对象中的UA值
     */
    private void applyUserAgent(SunSettings s) {
        String ua = null;
        switch (appSettings.getUserAgentChoice()) {
            case 0:
                // From API 17 the platform's default UA is used; older releases build one by hand.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    ua = WebSettings.getDefaultUserAgent(context);
                } else {
                    ua = buildDefaultUserAgent();
                }

                s.setUserAgentString(ua);
                break;
            case 1: // iPhone
                ua = "Mozilla/5.0 (iPhone; U; CPU iPhone OS 5_0 like Mac OS X; en-us) "
                        + "AppleWebKit/534.46 (KHTML, like Gecko) Version/5.1 Mobile/9A334 Safari/7534.48.3";
                s.setUserAgentString(ua);
                break;
            case 2: // iPad
                ua = "Mozilla/5.0 (iPad; U; CPU OS 5_0 like Mac OS X; en-us) "
                        + "AppleWebKit/534.46 (KHTML, like Gecko) Version/5.1 Mobile/9A334 Safari/7534.48.3";
                s.setUserAgentString(ua);
                break;
            case 3: // Desktop Mode
                ua = "Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/37.0.2049.0 Safari/537.36";
                s.setUserAgentString(ua);
                break;
            case 4: // Custom
                ua = appSettings.getUserAgentString(buildDefaultUserAgent());
                // A null or empty custom string is replaced by a single space, so a UA is still
                // set.
                if ((null != ua) && !ua.isEmpty()) {
                    s.setUserAgentString(ua);
                } else {
                    s.setUserAgentString(" ");
                }
                break;
        }
    }

    /**
     * 构造默认的UA,如果是19以上，使用Chrome格式的UA
     */
    public synchronized String buildDefaultUserAgent() {
        Locale locale = context.getResources().getConfiguration().locale;

        StringBuffer buffer = new StringBuffer();

        String version = Build.VERSION.RELEASE;
        // A release that does not start with a digit becomes 4.0.4, and an empty one becomes 1.0.
        if (version.length() > 0) {
            if (Character.isDigit(version.charAt(0))) {
                buffer.append(version);
            } else {
                buffer.append("4.0.4");
            }
        } else {
            buffer.append("1.0");
        }
        buffer.append(";");

        // Below API 19 a lowercase language-country tag follows; for example, language "iw" with
        // country "IL" gives " he-il;".
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            String language = locale.getLanguage();
            buffer.append(" ");
            if (language != null) {
                buffer.append(fixLanguageCode(language));
                String country = locale.getCountry();
                if (country != null) {
                    buffer.append("-");
                    buffer.append(country.toLowerCase());
                }
            } else {
                buffer.append("en");
            }
            buffer.append(";");
        }

        // The model is added only for release builds, whose codename is "REL".
        if ("REL".equals(Build.VERSION.CODENAME)) {
            final String model = Build.MODEL;
            if (model.length() > 0) {
                buffer.append(" ");
                buffer.append(model);
            }
        }
        final String id = Build.ID;
        if (id.length() > 0) {
            buffer.append(" Build/");
            buffer.append(id);
        }

        String ua = "Mozilla/5.0 (Linux; U; Android %s) AppleWebKit/534.30 "
                + "(KHTML, like Gecko) Version/4.0 %sSafari/534.30";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            ua = "Mozilla/5.0 (Linux; Android %s) AppleWebKit/537.36 "
                    + "(KHTML, like Gecko) Version/4.0 Chrome/33.0.0.0 %sSafari/537.36";
        }

        final String mobile = "Mobile ";
        return String.format(ua, buffer, mobile);
    }

    /**
     * 将旧的语种代码转换为对应的新语种代码
     */
    private String fixLanguageCode(String language) {
        if (null == language) {
            return null;
        } else if ("iw".equals(language)) {
            language = "he";
        } else if ("in".equals(language)) {
            language = "id";
        } else if ("ji".equals(language)) {
            language = "yi";
        }

        return language;
    }

    /**
     * 获取当前选择的搜索引擎
     */
    public String getSearchEngine() {
        int searchChoice = appSettings.getSearchChoice();
        // The choice index selects directly from the set_search_engines array, and an index
        // outside it throws ArrayIndexOutOfBoundsException.
        return context.getResources().getStringArray(R.array.set_search_engines)[searchChoice];
    }


}
