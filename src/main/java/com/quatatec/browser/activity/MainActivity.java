/*
 * Runs the browser's main screen: it lays out the top toolbar, find-in-page bar, bottom toolbar
 * and home-page edit layers, then posts a startup runnable that builds the tab controller,
 * fullscreen manager and page-scroll view after the first layout. External intents arrive through
 * onNewIntent and the IntentHandler.Delegate callbacks, and most of them end in the desk, the tab
 * list that nearly every handler reads through getDesk(). EventBus subscriptions deliver desk,
 * tab, home-page, capture and skin events on the main thread. The initialized flag gates tab work
 * in onPause and onResume until startup has run. The editMode and savedOrientation pair lock and
 * later restore the screen orientation while the home page is edited. Teardown in onDestroy
 * releases each helper that setup created.
 */
package com.quatatec.browser.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.SearchManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StatFs;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.URLUtil;
import android.webkit.WebIconDatabase;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.anthonycr.grant.PermissionsManager;
import com.anthonycr.grant.PermissionsResultAction;
import com.umeng.analytics.MobclickAgent;
import com.caltanix.AppInjector;
import com.skin.core.SkinManager;
import com.sellevio.DownloadModule;
import com.quatatec.browser.FullScreenHolder;
import com.quatatec.browser.R;
import com.quatatec.browser.activity.capture.CaptureController;
import com.quatatec.browser.activity.setting.BrowserSettings;
import com.quatatec.browser.activity.setting.DefaultBrowserHelper;
import com.quatatec.browser.activity.setting.WindowBrightnessManager;
import com.quatatec.browser.data.HomePageEvent;
import com.quatatec.browser.data.TabEvent;
import com.quatatec.browser.data.BookmarkEvent;
import com.quatatec.browser.data.DeskEvent;
import com.quatatec.browser.data.CaptureSavedEvent;
import com.quatatec.browser.listener.DeskListener;
import com.quatatec.browser.search.SearchEngine;
import com.quatatec.browser.search.SearchEngines;
import com.quatatec.browser.theme.ImmersiveMode.SkinChangedEvent;
import com.quatatec.browser.tabs.BrowserTab;
import com.quatatec.browser.tabs.IntentControl;
import com.quatatec.browser.tabs.IntentHandler;
import com.quatatec.browser.tabs.OrientationHelper;
import com.quatatec.browser.tabs.TabListAdapter;
import com.quatatec.browser.tabs.TabManager;
import com.quatatec.browser.tabs.TabStateSaver;
import com.quatatec.browser.tabs.ViewLifeCycleController;
import com.quatatec.browser.tabs.WindowLimit;
import com.quatatec.browser.update.UpdatePrompter;
import com.quatatec.browser.util.ImageLoader;
import com.quatatec.browser.db.UrlUtils;
import com.quatatec.browser.view.SunViewShower;
import com.quatatec.browser.view.bottombar.BrowserBottomToolbar;
import com.quatatec.browser.view.cusdlg.CustomAlertDialog;
import com.quatatec.browser.view.fullscreen.FullScreenManager;
import com.quatatec.browser.view.fullscreen.FullScreenPrefs;
import com.quatatec.browser.view.hmpage.HomePageView;
import com.quatatec.browser.view.hmpage.my.HomePageController;
import com.quatatec.browser.view.hmpage.my.addhomecell.HomePageAddActivity;
import com.quatatec.browser.view.menu.MenuAdapter;
import com.quatatec.browser.view.menu.MenuPopupController;
import com.quatatec.browser.view.popmenu.PopMenuPresenter;
import com.quatatec.browser.view.scroller.PageScrollView;
import com.quatatec.browser.view.tab.TabViewManager;
import com.quatatec.browser.view.toolbar.ToolbarView;
import com.quatatec.browser.view.toolbar.UrlInputView;
import com.quatatec.eg.webclient.ContextInfo;
import com.quatatec.eg.view.EasyReadFragment;
import com.quatatec.eg.client.SunView;
import com.quatatec.eg.client.SunViewFactory;
import com.quatatec.zbar.CaptureActivity;

import java.io.File;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Serves as the IntentHandler.Delegate, so parsed view and search intents call back into
 * processUrlViewIntent, processWebSearchIntent and isExternalViewIntent below.
 */
public class MainActivity extends BaseActivity implements IntentHandler.Delegate {

    /**
     * Set in onCreate only after the storage check passes, and cleared in onDestroy. getInstance
     * therefore returns null before creation, after destruction, or when onCreate finished early
     * for lack of space.
     */
    private static MainActivity instance;

    public static MainActivity getInstance() {
        return instance;
    }

    /**
     * Null until setDesk is called. The null checks in the handlers below cover the time before
     * the startup runnable has run.
     */
    private TabListAdapter desk;

    public TabListAdapter getDesk() {
        return desk;
    }

    /**
     * Each non-null desk gets a fresh DeskListener wrapping it. Passing null only clears the field
     * and leaves the existing listener in place.
     */
    public void setDesk(TabListAdapter desk) {
        this.desk = desk;
        if (this.desk != null) {
            deskListener = new DeskListener(desk);
        }
    }

    /**
     * Desk event types 63 and 1006 are debounced. Each one cancels any pending refreshToolbarTask
     * and reposts it 50 ms later. A burst of such events therefore gives a single
     * refreshFullscreenState call, 50 ms after the last event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvtDesk(DeskEvent event) {
        if (event.getType() == 63 || event.getType() == 1006) {
            handler.removeCallbacks(refreshToolbarTask);
            handler.postDelayed(refreshToolbarTask, 50);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvtScrawlSave(CaptureSavedEvent event) {
        // The saved path is appended directly to the localized prefix string.
        Toast.makeText(this, getString(R.string.capture_save_toast) + event.getPath(), Toast.LENGTH_SHORT).show();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvtSunViewLifeCur(TabEvent event) {
        // Type 8 applies fullscreen mode 1 when the current tab shows the home page, the same
        // choice refreshFullscreenState makes. Type 9 re-evaluates fullscreen for the tab and the
        // page-scroll view's visibility, and it needs initDesk to have created both objects. Any
        // other type is ignored.
        switch (event.getType()) {
            case 8:
                BrowserTab tab = null;
                if (getDesk() != null) {
                    tab = getDesk().getCurrentTab();
                }
                if (tab != null && tab.isHomePage()) {
                    if (fullscreenHelper != null) {
                        fullscreenHelper.applyMode(1);
                    }
                }
                break;
            case 9:
                fullscreenHelper.refreshForTab();
                pageScrollView.updateVisibility();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Asks for a translucent window pixel format before any content is set.
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        // The storage check runs before instance is set, injection happens or EventBus
        // registration is done. On a full device the activity finishes without any of these.
        if (!hasEnoughStorage()) {
            Toast.makeText(this, R.string.insufficient_space_for_browser, Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        instance = this;
        // Injection must happen before initContentViews, because applyTopMargins reads settings,
        // and this class never assigns that field itself.
        AppInjector.getInstance()
                   .getComponent()
                   .inject(this);
        ImageLoader.getInstance()
                   .init(this);
        // Kept so the startup runnable, which runs after the first layout, can pass the restored
        // bundle on to initDesk and lifecycleHelper.start.
        savedState = savedInstanceState;
        // The rotation lock chosen in the tool box holds from the start.
        OrientationHelper.applyOrientation(this, BrowserSettings.getInstance().getRotateMode());
        // Created before the views so that onNewIntent and onActivityResult can forward to it as
        // soon as they arrive.
        this.lifecycleHelper = new LifecycleHelper(this);
        setContentView(R.layout.activity_main);
        // Order matters here. initFullscreenHelpers later needs mainLayout, contentLayout,
        // topBarLayout and bottomBarLayout, and these four calls create those fields.
        initMainLayout();
        initContentViews();
        initToolbar();
        initBottomBar();
        // popMenuEnabled starts true and nothing in this class changes it, so the keep-screen-on
        // setting from preferences is applied at creation.
        if (popMenuEnabled) {
            applyScreenAlwaysOn();
        }
        // Registration comes after the views exist, so subscribers that touch toolbars or the
        // search bar find them inflated.
        EventBus.getDefault().register(this);
        // View.post runs once the decor view is attached, and the nested handler.post queues one
        // more main-looper turn. Tabs, controller and update check are therefore built after the
        // first frame, not inside onCreate.
        getWindow().getDecorView().post(new Runnable() {
            @Override
            public void run() {
                handler.post(startupRunnable);
            }
        });
    }

    /**
     * Counts available blocks on the data partition, not bytes. The threshold of 2048 blocks means
     * 8 MiB when blocks are 4096 bytes, and 2 MiB when blocks are 1024 bytes.
     */
    private boolean hasEnoughStorage() {
        final File root = Environment.getRootDirectory();
        final File data = Environment.getDataDirectory();
        final StatFs stat = new StatFs(root.getPath());
        StatFs dataStat = new StatFs(data.getPath());
        long freeBlocks = dataStat.getAvailableBlocks();
        return freeBlocks >= 2048;
    }

    public CaptureController getCaptureManager() {
        return captureManager;
    }

    /**
     * Package-visible and false by default. onBackPressed ignores the back key until something
     * outside this class sets it to true.
     */
    boolean backPressEnabled = false;
    /**
     * Set to true by startupRunnable. Until then onPause skips tab teardown and onResume skips the
     * window-limit check.
     */
    private boolean initialized;
    private boolean popMenuEnabled = true;
    private Handler handler = new Handler();
    /**
     * Starts as UNDEFINED, so the first configuration change that reports a real orientation
     * counts as a change.
     */
    private int orientation = Configuration.ORIENTATION_UNDEFINED;
    /**
     * True while the latest view intent came from another app. handleBackToTab reads it to send
     * the task to the background rather than stay in the browser.
     */
    private boolean externalViewIntent = false;

    /**
     * Registered lazily from openBookmarks. On API 33 and above, an export flag is required for
     * runtime receivers. RECEIVER_NOT_EXPORTED keeps broadcasts from other apps out.
     */
    private void registerUrlReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("openallinbackground");
        intentFilter.addAction("openinnewtab");
        intentFilter.addAction("openincurrenttab");
        intentFilter.addAction("openinnewwin");
        urlReceiver = new UrlReceiver();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(urlReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(urlReceiver, intentFilter);
        }
    }

    /**
     * Turns the four URL broadcasts into tab actions. Each branch reads the "url" extra: a string
     * array for background opening, a single string for the others.
     */
    private final class UrlReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String currentAction = intent.getAction();
            // Every URL in the array is loaded with FROM_LONGPRESS as its source. A null array
            // returns silently. An empty array loads nothing but still shows the toast.
            if (currentAction.equals("openallinbackground")) {
                String[] urls = intent.getStringArrayExtra("url");
                if (urls == null) {
                    return;
                }
                for (String url : urls) {
                    browserController.loadUrl(url, TabManager.LoadSource.FROM_LONGPRESS);
                }
                Toast.makeText(MainActivity.this, R.string.bookmark_open_in_background,
                               Toast.LENGTH_SHORT).show();

            } else if(currentAction.equals("openincurrenttab")){
                // Non-empty URLs are normalized and trimmed first. The URL is used only when a
                // desk and a current tab both exist.
                String url = intent.getStringExtra("url");
                if (!TextUtils.isEmpty(url)) {
                    url = UrlUtils.normalize(url).trim();
                }
                if( (url != null)
                        && (MainActivity.this.getDesk()!=null)
                        && (MainActivity.this.getDesk().getCurrentTab()!=null)){
                    // IntentControl gets the first chance to handle the URL in the current tab's
                    // view. navigateTo runs only when it returns false.
                    IntentControl intentControl = new IntentControl(MainActivity.this);
                    if (!intentControl.handleUrl(
                            MainActivity.this.getDesk().getCurrentTab().getCurrentView(), url)) {
                        MainActivity.this.getDesk().getCurrentTab().navigateTo(url);
                    }
                }
            } else if(currentAction.equals("openinnewwin")){
                // Loads with FROM_LINK. The URL is ignored until the controller exists.
                String url = intent.getStringExtra("url");
                if (url != null && browserController != null) {
                    browserController.loadUrl(url,TabManager.LoadSource.FROM_LINK);
                }
            }else {
                // "openinnewtab" is the only remaining registered action, so it lands here. A URL
                // that IntentControl does not take is opened through loadLongPressedUrl.
                String url = intent.getStringExtra("url");
                IntentControl intentControl = new IntentControl(MainActivity.this);
                if (!intentControl.handleUrl(
                        MainActivity.this.getDesk().getCurrentTab().getCurrentView(), url)) {
                    if (url != null && browserController != null) {
                        browserController.loadLongPressedUrl(url);
                    }
                }
            }
        }

    }

    /**
     * Posted 1000 ms after initDesk. It nulls itself after running, so onDestroy removes the
     * callback only while it is still pending.
     */
    private Runnable deferredInit = new Runnable() {
        @Override
        public void run() {
            finishDeferredInit();
            deferredInit = null;
        }
    };

    /**
     * Created on first call and cached. Callers such as onConfigurationChanged and onPause may
     * trigger the creation.
     */
    public TabViewManager getTabManager() {
        if (this.tabManager == null) {
            this.tabManager = TabViewManager.create(this);
        }
        return tabManager;
    }

    /**
     * ContextInfo of the latest long-press on a SunView, kept for the context-menu actions.
     */
    ContextInfo contextMenuInfo;
    private Menu contextMenu;

    /**
     * setIntent makes getIntent return the newest intent. The capture action asks for the camera
     * and stops. A web search without data forwards its query under this app's own package name
     * and then falls through. MAIN and the custom action clear externalViewIntent. VIEW sets it.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        if (intent == null) {
            return;
        }

        setIntent(intent);
        final String action = intent.getAction();

        if (action != null) {
            if (action.equals("android.intent.action.CAPTURE")) {
                requestCameraCapture();
                return;
            } else if (action.equals(Intent.ACTION_WEB_SEARCH)) {
                if (intent.getData() == null) {
                    final String query = intent.getStringExtra(SearchManager.QUERY);
                    if (query != null) {
                        processWebSearchIntent(query, getPackageName());
                    }
                }
            } else if (action.equals(Intent.ACTION_MAIN) ||
                       action.equals("android.intent.action.proj.sun")) {
                externalViewIntent = false;
            } else if (action.equals(Intent.ACTION_VIEW)) {
                externalViewIntent = true;
                String strUrl = intent.getDataString();
                // A view intent for this one fixed URL, with exactly the DEFAULT and BROWSABLE
                // categories, is treated as the default-browser probe. It shows the result toast
                // and returns without loading anything.
                if( (strUrl != null)
                        && (strUrl.equalsIgnoreCase("http://www.baidu.com/")) ) {
                    Set<String> categories = intent.getCategories();
                    if( (categories != null)
                            && (categories.size() == 2)
                            && categories.contains(Intent.CATEGORY_DEFAULT)
                            && categories.contains(Intent.CATEGORY_BROWSABLE) ) {
                        if (DefaultBrowserHelper.checkDefaultBrowser(this)) {
                            Toast.makeText(this, R.string.setting_defbrowsesr_successfull,
                                    Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(this, R.string.setting_defbrowsesr_failed, Toast.LENGTH_SHORT).show();
                        }
                        return;
                    }
                }
            }
        }

        // Every intent not returned from above reaches the lifecycle helper, including web-search
        // intents after their query has been forwarded.
        if (this.lifecycleHelper != null) {
            this.lifecycleHelper.handleIntent(intent);
        }
    }

    /**
     * Only SunView long-presses carry a ContextInfo. If the info is already marked handled,
     * nothing is shown. Otherwise the invisible anchor view moves to the press coordinates, so the
     * popup opens at the finger. The menu is remembered even when handled, and onContextMenuClosed
     * clears it by identity.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        if (menuInfo == null) {
            return;
        }
        contextMenu = menu;
        if (v instanceof SunView) {
            contextMenuInfo = (ContextInfo) menuInfo;
            if (contextMenuInfo.isHandled()) {
                return;
            }

            contextView.setX(contextMenuInfo.x);
            contextView.setY(contextMenuInfo.y);
            showContextPopup(contextView, contextMenuInfo);

        } else {
            super.onCreateContextMenu(menu, v, menuInfo);
        }
    }

    @Override
    public void onContextMenuClosed(Menu menu) {
        if (contextMenu != null && contextMenu == menu) {
            contextMenu = null;
        }
    }

    /**
     * Returns false before the controller exists, so no menu entry acts until startup has run.
     */
    public boolean dispatchMenuAction(MenuAdapter.MenuEntry item) {
        return browserController != null && browserController.onContextMenuItem(item);
    }

    /**
     * The popup is dismissed before super, so it does not stay anchored to the old layout.
     * Everything after super runs only when the orientation value itself changed.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        dismissPopMenu();

        super.onConfigurationChanged(newConfig);

        if (orientation != newConfig.orientation) {
            orientation = newConfig.orientation;
            // The pop mask is shown while the tab overview is active, so it covers the page after
            // rotation.
            TabViewManager tabView = getTabManager();
            if (tabView.isActive()) {
                if (tabView.isActive()) {
                    setPopMaskVisible(true);
                } else {
                    setPopMaskVisible(false);
                }
            }
            // Fullscreen buttons, the current tab and an open bottom pop menu are refreshed only
            // when the URL bar is not being edited.
            boolean isEdit = this.toolbar.getDelegate().isEditing();
            if (fullscreenHelper != null && !isEdit) {
                fullscreenHelper.notifyButtonState(orientation);
                BrowserTab tab = getCurrentPage();
                if (tab != null) {
                    tab.refreshCurrent();
                }
                if ((this.bottomToolbar != null)
                    && (this.bottomToolbar.isPopMenuShowing())) {
                    this.bottomToolbar.refreshPopMenu();
                }
            }
            // The page-scroll view is relaid for every orientation change, edit or not.
            if (pageScrollView != null) {
                pageScrollView.relayoutForOrientation(orientation);
            }
        }
    }

    /**
     * Only the current tab's view is asked to clear its cache. Views in other tabs are left alone.
     */
    @Override
    public void onLowMemory() {
        super.onLowMemory();

        if (browserController != null) {
            browserController.onLowMemory();
        }

        if (getDesk() != null && getDesk().getCurrentWebView() != null) {
            getDesk().getCurrentWebView().clearCache(false);
        }
    }

    /**
     * Every trim level is handled the same way here. The level itself reaches only the controller.
     */
    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        if (browserController != null) {
            browserController.onTrimMemory(level);
        }

        if (getDesk() != null && getDesk().getCurrentWebView() != null) {
            getDesk().getCurrentWebView().clearCache(false);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The tab state written here comes back as savedInstanceState in onCreate. From there it
        // goes to savedState, then to initDesk and lifecycleHelper.start.
        TabStateSaver.save(outState);
    }

    /**
     * The tab-related steps run only after startup. They pause the lifecycle helper, hide any
     * custom view, dismiss the context popup, collapse the tab overview and reset the bottom pop
     * menu.
     */
    @Override
    public void onPause() {
        if (initialized) {
            if (lifecycleHelper != null)
                lifecycleHelper.pause();
            if (browserController != null) {
                browserController.hideCustomView();
            }
            dismissPopMenu();
            TabViewManager tabManager = getTabManager();
            if (tabManager != null && tabManager.isActive()) {
                tabManager.hideTabs(true);
            }
            if (bottomToolbar != null) {
                bottomToolbar.resetPopMenu();
            }
        }
        // The keep-screen-on flag is cleared while paused. onResume reapplies it from settings.
        if (popMenuEnabled) {
            PopMenuPresenter.setScreenAlwaysOn(this, false);
        }
        super.onPause();
        MobclickAgent.onPause(this);

        // The current page view is reported hidden, matching the onWebViewShown call in onResume.
        if (getDesk() != null) {
            SunView sunView = getDesk().getCurrentWebView();
            ViewLifeCycleController.getInstance().onWebViewHidden(sunView);
        }
    }

    /**
     * The window limit is checked only once startup has run. Before that the desk does not exist
     * yet.
     */
    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        if (initialized) {
            checkWindowLimit();
        }
        WindowBrightnessManager.getInstance().checkDecorView(getWindow());
        if (popMenuEnabled) {
            applyScreenAlwaysOn();
        }
        // A BookmarkEvent of type 1415 is posted on every resume.
        EventBus.getDefault().post(
                new BookmarkEvent().setType(1415));

        if (getDesk() != null) {
            SunView sunView = getDesk().getCurrentWebView();
            ViewLifeCycleController.getInstance().onWebViewShown(sunView);
        }
    }

    /**
     * Also resumes the lifecycle helper, so both onResume and finishDeferredInit resume it. When
     * the tab count exceeds the maximum, only the current tab is closed per call. For example, 12
     * tabs with a limit of 10 leave 11.
     */
    private void checkWindowLimit() {
        if (lifecycleHelper != null)
            lifecycleHelper.resume();
        if ((getDesk() != null) && (getDesk().getCount() > WindowLimit.getMaxWindows(getApplicationContext()))) {
            Toast.makeText(this, R.string.max_window_limit,
                           Toast.LENGTH_SHORT).show();
            getDesk().closeTab(getDesk().getCurrentIndex());
        }
    }

    /**
     * In page mode, volume-down scrolls the current view forward a page and volume-up scrolls it
     * back. The key is consumed. The menu key first applies the current tab's preload, then
     * toggles the bottom pop menu, and is still passed to super.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Handle volume keys when page mode enabled
        if ((keyCode == KeyEvent.KEYCODE_VOLUME_DOWN
                    || keyCode == KeyEvent.KEYCODE_VOLUME_UP)
                && settings.getPageModel().isEnabled() && getDesk() != null) {
            SunView sunView = getDesk().getCurrentWebView();

            pageScrollView.scrollPageOf(sunView,
                                        keyCode == KeyEvent.KEYCODE_VOLUME_DOWN);
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_MENU) {
            if (bottomToolbar != null) {
                BrowserTab tab = getCurrentPage();
                if (tab != null) {
                    tab.applyPreload();
                }
                bottomToolbar.togglePopMenu();
            }
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * The menu key hides the soft keyboard and is always consumed. Fullscreen mode 3 is applied
     * unless a custom view is showing.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            InputMethodManager imm = (InputMethodManager)
                    getSystemService(Context.INPUT_METHOD_SERVICE);
            View view = this.getCurrentFocus();
            if(view != null) {
                imm.hideSoftInputFromWindow(
                        view.getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS
                );
            }
            if ((browserController != null)
                    && browserController.isCustomViewShowing()){
                return true;
            }
            if (fullscreenHelper != null) {
                fullscreenHelper.applyMode(3);
            }
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_SEARCH) {
            // The search key is consumed while a custom view is showing. Otherwise it reaches
            // super.
            if ((browserController != null)
                    && browserController.isCustomViewShowing()){
                return true;
            }
        }

        // Consuming volume-down and volume-up here stops the system from changing the volume while
        // page mode turns pages on key-up.
        if ((keyCode == KeyEvent.KEYCODE_VOLUME_DOWN
                || keyCode == KeyEvent.KEYCODE_VOLUME_UP)
                && settings.getPageModel().isEnabled()) {
            // Volume keys are consumed here; onKeyUp turns the page
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Back is taken by the first matching layer, in order: edit mode, find bar, custom view, URL
     * input, tab overview, bottom pop menu. Then a tab that refuses to leave, the tab's own
     * history, and finally handleBackToTab.
     */
    @Override
    public void onBackPressed() {
        if (!backPressEnabled) {
            return;
        }
        if (exitEditMode()) {
            return;
        }
        if (searchBar.getVisibility() == View.VISIBLE) {
            closeSearch();
            return;
        }

        if (browserController != null && browserController.hideCustomView()) {
            return;
        }
        //Hide url input field first
        if (toolbar.getDelegate().isUrlInputShowing()) {
            toolbar.getDelegate().hideUrlInput();
            return;
        }

        final BrowserTab tab = getDesk().getCurrentTab();
        final TabViewManager tabView = getTabManager();
        //Hide tabs list first
        if (tab != null && tabView.isActive()) {
            tabView.hideTabs(true);
            return;
        }
        if (bottomToolbar != null && bottomToolbar.isPopMenuShowing()) {
            bottomToolbar.closePopMenu();
            return;
        }

        if (tab != null && !tab.canLeave()) {
            return;
        }
        if (tab != null && tab.canGoBack()) {
            tab.goBack();
            return;
        }

        handleBackToTab(tab);
    }

    /**
     * Decides what back does once a tab has no history left.
     */
    public void handleBackToTab(BrowserTab tab) {
        if (tab == null) {
            return;
        }

        TabManager.LoadSource source = tab.getLaunchMode();
        // For a tab opened by another app's view intent, back sends the task to the background,
        // removes the tab and opens a new window if none remain. The flag is cleared, so this
        // happens once per such intent.
        if (externalViewIntent && tab.getLaunchMode() == TabManager.LoadSource.FROM_EXTERNAL_APP) {
            externalViewIntent = false;
            moveTaskToBack(true);
            if (getDesk() != null) {
                getDesk().removeTab(tab, false);
                if (getDesk().getCount() == 0 && getBrowserController() != null) {
                    getBrowserController().openNewWindow();
                }
            }
            return;
        }
        // Tabs opened from a link, another app, a long-press, a native app, or restored without a
        // parent (parentId -1) are closed instead of leaving the browser. For example, a
        // long-pressed link opened in a new tab closes on back, and the previous tab shows.
        if (source == TabManager.LoadSource.FROM_LINK
                || source == TabManager.LoadSource.FROM_EXTERNAL_APP
                || source == TabManager.LoadSource.FROM_LONGPRESS
                || source == TabManager.LoadSource.FROM_NATIVE_APP
                || (source == TabManager.LoadSource.FROM_RESTORE
                && tab.getParentId() == -1)) {
            // The second argument is false only for FROM_EXTERNAL_APP tabs.
            getDesk().removeTab(tab, source != TabManager.LoadSource.FROM_EXTERNAL_APP);

            // At least one window always stays open after a close.
            if (getDesk().getCount() <= 0) {
                getBrowserController().openNewWindow();
            }
            pageScrollView.updateVisibility();
            return;
        }
        // Every other launch source asks the controller to handle an exit.
        browserController.onExitRequested();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters before releasing helpers, so no event arrives while fields are being torn
        // down.
        EventBus.getDefault().unregister(this);
        if (updateChecker != null) {
            updateChecker.release();
        }
        if (deskListener != null) {
            deskListener.release();
        }
        // Cancels the deferred startup step when the activity dies within a second of initDesk.
        if (deferredInit != null) {
            handler.removeCallbacks(deferredInit);
        }
        if (bottomToolbar != null) {
            bottomToolbar.release();
        }
        if (lifecycleHelper != null) {
            lifecycleHelper.destroy();
        }
        if (browserController != null) {
            browserController.onDestroy();
        }
        // Detaches the page shower from the desk and the fullscreen manager before the manager is
        // destroyed.
        if (sunViewShower != null) {
            sunViewShower.setAdapter(null);
            sunViewShower.setFullscreenHandler(null);
        }

        if (fullscreenHelper != null) {
            fullscreenHelper.destroy();
        }
        if (toolbar != null) {
            toolbar.getDelegate().setFullscreenManager(null);
            toolbar.getDelegate().release();
        }
        // Non-null only if openBookmarks registered it.
        if (urlReceiver != null) {
            unregisterReceiver(urlReceiver);
        }
        if (tabManager != null) {
            tabManager.unregister();
        }
        if (pageScrollView != null) {
            pageScrollView.detach();
        }
        if (captureManager != null) {
            captureManager.unregister();
        }
        HomePageView.release();
        EasyReadFragment.clear();
        setDesk(null);
        instance = null;
        FullScreenHolder.clear();
        System.exit(1);
    }

    /**
     * Holds the label of the home-page edit bottom bar.
     */
    public static class EditBarHolder {
        public TextView barText;
    }


    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {
        // 500 is the request code used by requestCameraCapture. The scanned text under
        // "decodeString" is navigated only when URLUtil accepts it as a network URL. Otherwise an
        // error toast shows it. A failure inside navigateTo shows the open-error toast instead.
        if (requestCode == 500) {
            if (resultCode == Activity.RESULT_OK) {
                if (intent != null) {
                    Bundle bundle = intent.getExtras();
                    if (bundle != null) {
                        String result = bundle.getString("decodeString");
                        if (!URLUtil.isNetworkUrl(result)) {
                            Toast.makeText(this, getString(R.string.url_error, result), Toast.LENGTH_LONG).show();
                        }else{
                            try{
                                getDesk().getCurrentTab().navigateTo(result);
                                Toast.makeText(this, getString(R.string.open_url, result), Toast.LENGTH_LONG).show();
                            }catch (Exception ex){
                                Toast.makeText(this, getString(R.string.open_url_error, result), Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                }
            }
        } else if (requestCode == 1) {
            // The "path" and "title" extras are joined with "/". If that file exists, a dialog is
            // shown. Both paths end in the saved toast.
            if (resultCode == Activity.RESULT_OK) {
                if (intent != null) {
                    Bundle bd = intent.getExtras();
                    if (bd != null) {
                        String filename = bd.getString("title");
                        String path = bd.getString("path");
                        String filePath = path + "/" + filename;
                        File f = new File(filePath);
                        if(f.exists()) {
                            CustomAlertDialog
                                    .createBuilder(this)
                                    .setMessage(R.string.fileexist_msg)
                                    .setPositiveButton(R.string.pic_reload, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            Toast.makeText(MainActivity.this.getApplicationContext(),R.string.pic_save_success,
                                                    Toast.LENGTH_LONG)
                                                    .show();
                                        }
                                    })
                                    .setNegativeButton(R.string.pic_cancel,null)
                                    .show();
                        }else{
                            Toast.makeText(MainActivity.this.getApplicationContext(),R.string.pic_save_success,
                                    Toast.LENGTH_LONG)
                                    .show();
                        }
                    }
                }
            }
        }else if (addHomeRequestCode == requestCode) {
            HomePageController.getInstance().refresh();
        }

        // Results are forwarded only when both helpers exist, which means after startup. Results
        // that arrive earlier reach only super.
        if ((this.lifecycleHelper != null) && (this.browserController != null)) {
            this.lifecycleHelper.onActivityResult(requestCode, resultCode,intent);
            this.browserController.onActivityResult(requestCode, resultCode, intent);
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }

    /**
     * Invisible view placed at the long-press point to anchor the context popup.
     */
    View contextView;
    private FrameLayout mainLayout;

    // ////////////////////////////////////////////////////////////////////////////
    // // Widgets

    public PageScrollView pageScrollView;
    public BrowserBottomToolbar bottomToolbar;
    SunViewShower sunViewShower;
    BrowserSettings settings;
    private ViewGroup contentLayout;
    ViewGroup topBarLayout;
    public ViewGroup bottomBarLayout;
    public MainActivityController browserController;
    SunViewFactory sunViewFactory;
    private FullScreenManager fullscreenHelper;
    /**
     * Set to 0 in both branches of applyTopMargins. It is used as the top padding of the page
     * container when edit mode ends.
     */
    private int topBarOffset;
    private UpdatePrompter updateChecker;
    private CaptureController captureManager;
    public ToolbarView toolbar;
    private RelativeLayout searchBar;
    public DeskListener deskListener;
    /**
     * initialized is set first, so a pause that follows is handled as a started activity. The view
     * factory is bound to this activity before initDesk builds the desk. The favicon database
     * opens with a null path. After that the lifecycle helper starts with the saved bundle, and
     * the update check begins.
     */
    private Runnable startupRunnable = new Runnable() {
        @Override
        public void run() {
            initialized = true;
            sunViewFactory.bindActivity(MainActivity.this);
            initDesk(savedState);
            WebIconDatabase.getInstance()
                           .open(null);
            lifecycleHelper.start(savedState);
            updateChecker = new UpdatePrompter(MainActivity.this, true);
            updateChecker.startCheck();
        }
    };
    /**
     * -10 means nothing is saved. It lies outside the values the ActivityInfo orientation
     * constants use.
     */
    private int savedOrientation = -10;
    private FrameLayout toolbarEditLayer, bottomEditLayer;
    /**
     * Request code for the add-home screen, matched in onActivityResult.
     */
    private int addHomeRequestCode = 1001;
    private LinearLayout editBottomBar;
    private boolean editMode;
    private Bundle savedState;
    private EditText searchBox;
    private ImageButton searchUpButton, searchDownButton, searchCancelButton;
    private LifecycleHelper lifecycleHelper;
    private UrlReceiver urlReceiver = null;
    private MenuPopupController contextPopup = null;
    /**
     * A single shared instance, so onEvtDesk's removeCallbacks can cancel the pending refresh.
     */
    private Runnable refreshToolbarTask = new Runnable() {
        @Override
        public void run() {
            refreshFullscreenState();
        }
    };

    /**
     * Hardware acceleration for the page views. The keyboard starts hidden, and the window resizes
     * when it opens, so the bars stay above it.
     */
    private void initMainLayout() {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                             WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                                             | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        mainLayout = (FrameLayout) findViewById(R.id.mainlayout);
    }

    private FrameLayout popMask;

    /**
     * INVISIBLE keeps the mask's layout space. The call does nothing before initContentViews has
     * found the mask.
     */
    public void setPopMaskVisible(boolean visible) {
        if (popMask == null) {
            return;
        }
        if (visible) {
            popMask.setVisibility(View.VISIBLE);
        } else {
            popMask.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * The contentLayout guard makes repeat calls do nothing. applyTopMargins runs last because it
     * needs contentLayout.
     */
    private void initContentViews() {
        if (contentLayout != null) {
            return;
        }
        popMask = (FrameLayout) findViewById(R.id.pop_mask);
        sunViewShower = (SunViewShower) findViewById(R.id.sunview_holder);
        contentLayout = (ViewGroup) findViewById(R.id.contentlayout);
        contextView = findViewById(R.id.context_anchor);
        applyTopMargins();
    }

    /**
     * With bars disabled by default, the content fills the whole frame. Otherwise the top margin
     * is the top bar height and the bottom margin is the bottom container height.
     */
    private void applyTopMargins() {
        int topMargin = (int) getResources().getDimension(R.dimen.top_bar_layout_height);
        if (settings.isDisabledByDefault()) {
            getContentLayoutParams().topMargin = 0;
            getContentLayoutParams().bottomMargin = 0;
            topBarOffset = 0;
        } else {
            getContentLayoutParams().topMargin = topMargin;
            getContentLayoutParams().bottomMargin = (int) getResources().getDimension(R.dimen.bottom_container_height);
            topBarOffset = 0;
        }
    }

    /**
     * Both stubs are inflated here. The search widgets are looked up only after the search stub is
     * inflated, since they live in it.
     */
    private void initToolbar() {
        topBarLayout = (ViewGroup) findViewById(R.id.top_bar_layout);
        toolbar = (ToolbarView) ((ViewStub) topBarLayout.findViewById(R.id.toolbar_stub))
                                          .inflate();
        SkinManager.getInstance()
                   .register(toolbar);
        toolbarEditLayer = (FrameLayout) topBarLayout.findViewById(R.id.toolbar_edit_layer);
        searchBar = (RelativeLayout) ((ViewStub) topBarLayout.findViewById(R.id.toolbar_sar_stub)).inflate();
        searchBox = (EditText) findViewById(R.id.main_search_box);
        searchUpButton = (ImageButton) findViewById(R.id.main_search_up);
        searchDownButton = (ImageButton) findViewById(R.id.main_search_down);
        searchCancelButton = (ImageButton) findViewById(R.id.main_search_cancel);
        searchBox.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            // Every edit restarts find-in-page on the current view, so matches follow the typed
            // text.
            @Override
            public void afterTextChanged(Editable s) {
                if (getDesk() != null && getDesk().getCurrentWebView() != null) {
                    getDesk().getCurrentWebView().findAllAsync(s.toString());
                }
            }
        });
        searchBox.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // With an empty box, Done is consumed and the keyboard stays. With text, default
                // handling runs.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    if (searchBox.getText().toString().isEmpty()) {
                        return true;
                    } else {
                        return false;
                    }
                }
                return false;
            }
        });
        // findNext(false) goes to the previous match and findNext(true) to the next. An empty box
        // does nothing.
        searchUpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (searchBox.getText().toString().isEmpty()) {
                    return;
                } else {
                    hideKeyboard(searchBox);
                    getDesk().getCurrentWebView().findNext(false);
                }
            }
        });
        searchDownButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (searchBox.getText().toString().isEmpty()) {
                    return;
                } else {
                    hideKeyboard(searchBox);
                    getDesk().getCurrentWebView().findNext(true);
                }
            }
        });
        searchCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeSearch();
            }
        });
    }

    /**
     * Focus is cleared first, so the field does not reopen the keyboard.
     */
    private void hideKeyboard(View v) {
        v.clearFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    private void showKeyboard(View v) {
        v.requestFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // SHOW_FORCED keeps the keyboard up until it is hidden explicitly.
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
    }

    /**
     * Clearing the text fires afterTextChanged, so findAllAsync runs with an empty string before
     * the bar hides.
     */
    private void closeSearch() {
        hideKeyboard(searchBox);
        searchBox.setText("");
        searchBar.setVisibility(View.GONE);
        toolbar.setVisibility(View.VISIBLE);
    }

    /**
     * The find bar and toolbar swap places, and the keyboard opens on the search box.
     */
    public void openSearch() {
        toolbar.setVisibility(View.GONE);
        searchBar.setVisibility(View.VISIBLE);
        showKeyboard(searchBox);
    }

    /**
     * Tapping the bottom edit layer ends home-page edit mode.
     */
    private void initBottomBar() {
        ViewGroup bottomLayout = (ViewGroup) findViewById(R.id.bottom_bar_layout);
        bottomToolbar = (BrowserBottomToolbar) ((ViewStub) bottomLayout.findViewById(R.id.bottombar_stub))
                                                         .inflate();

        bottomBarLayout = bottomLayout;
        bottomEditLayer = (FrameLayout) bottomLayout.findViewById(R.id.bottombar_edit_layer);
        bottomEditLayer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitEditMode();
            }
        });
    }

    private void applyScreenAlwaysOn() {
        PopMenuPresenter.setScreenAlwaysOn(this, settings.isScreenAlwaysLight());
    }

    /**
     * Returns false outside edit mode, so onBackPressed can go on to its next layer.
     */
    private boolean exitEditMode() {
        if (!editMode) {
            return false;
        }
        ensureEditBottomBar();
        int topMargin = (int) getResources().getDimension(R.dimen.top_bar_layout_height);
        // With bars disabled, the content margin is 0 and the page container is padded by both bar
        // heights. Otherwise the margin is the top bar height and the padding is topBarOffset.
        if (settings.isDisabledByDefault()) {
            getContentLayoutParams().topMargin = 0;
            ((ViewGroup) getDesk().getCurrentWebView()
                                 .getView()
                                 .getParent()).setPadding(0,
                                                          getTopBarHeight(),
                                                          0,
                                                          getBottomBarHeight());
        } else {
            getContentLayoutParams().topMargin = topMargin;
            ((ViewGroup) getDesk().getCurrentWebView()
                                 .getView()
                                 .getParent()).setPadding(0,
                                                          topBarOffset,
                                                          0,
                                                          0);
        }
        editBottomBar.setVisibility(View.GONE);
        bottomBarLayout.setVisibility(View.VISIBLE);
        topBarLayout.setVisibility(View.VISIBLE);
        // In fullscreen the bottom margin is dropped to 0 after the bars are shown again.
        if (fullscreenHelper.isFullscreen()) {
            getContentLayoutParams().bottomMargin = 0;
        }
        HomePageView.setEdit(false);
        hideEditLayers();
        editMode = false;
        // Restores the orientation saved by enterEditMode and resets the marker, so a second exit
        // does not restore it again.
        if (savedOrientation != -10) {
            setRequestedOrientation(savedOrientation);
            savedOrientation = -10;
        }
        return true;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onHomePagePageEdit(HomePageEvent value) {
        // Value 21 enters edit mode, 22 enters it from the page, and 33 opens the add-home screen.
        // Other values are ignored.
        if (value.getValue() == 21) {
            enterEditMode();
        } else if (value.getValue() == 22) {
            enterEditModeFromPage();
        } else if (value.getValue() == 33) {
            openAddHomePage();
        }
    }

    private void openAddHomePage() {
        Intent intent = new Intent();
        intent.setClass(this, HomePageAddActivity.class);
        startActivityForResult(intent, addHomeRequestCode);
    }

    /**
     * A repeat call returns early, so savedOrientation is never overwritten with the
     * already-locked value. The screen locks to the current orientation: either landscape side
     * when in landscape, portrait otherwise.
     */
    private void enterEditMode() {
        if (editMode) {
            return;
        }
        editMode = true;
        toolbarEditLayer.setVisibility(View.VISIBLE);
        bottomEditLayer.setVisibility(View.VISIBLE);
        toolbar.setVisibility(View.INVISIBLE);
        savedOrientation = getRequestedOrientation();
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    @SuppressLint("WrongConstant")
    private void enterEditModeFromPage() {
        if (editMode) {
            return;
        }
        editMode = true;
        toolbarEditLayer.setVisibility(View.VISIBLE);
        bottomEditLayer.setVisibility(View.VISIBLE);
        toolbar.setVisibility(View.INVISIBLE);
        savedOrientation = getRequestedOrientation();
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    /**
     * INVISIBLE rather than GONE keeps the layers' layout space.
     */
    private void hideEditLayers() {
        editMode = false;
        toolbarEditLayer.setVisibility(View.INVISIBLE);
        bottomEditLayer.setVisibility(View.INVISIBLE);
        toolbar.setVisibility(View.VISIBLE);
    }

    /**
     * Inflated once, on first use. Inserting at bottomBarLayout's index puts the edit bar just
     * before it in child order, so the bottom bar is drawn over it. A tap on it ends edit mode.
     */
    private void ensureEditBottomBar() {
        if (editBottomBar == null) {
            editBottomBar = (LinearLayout) LayoutInflater.from(this)
                                                         .inflate(R.layout.home_paged_edit_bottom,
                                                                  null);

            EditBarHolder holder = new EditBarHolder();
            holder.barText = (TextView) editBottomBar.findViewById(R.id.edit_bottom_bar_text);

            int index = mainLayout.indexOfChild(bottomBarLayout);
            FrameLayout.LayoutParams p = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                                                      ViewGroup.LayoutParams.WRAP_CONTENT);
            p.gravity = Gravity.BOTTOM;
            mainLayout.addView(editBottomBar, index, p);
            editBottomBar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    exitEditMode();
                }
            });
        }
    }

    /**
     * getDesk() is read right after the controller is built, by initFullscreenHelpers and the
     * toolbar delegate, so the desk must be in place by then.
     */
    private void initDesk(Bundle bundle) {
        setResult(1);
        this.browserController = new MainActivityController(this, bundle);
        this.captureManager = new CaptureController(this);
        initFullscreenHelpers();
        if (this.bottomToolbar != null) {
            this.bottomToolbar.setup();
        }
        if (this.toolbar != null) {
            this.toolbar.initialize();
            this.toolbar.getDelegate().setDesk(getDesk());
        }
        // The rest of startup runs one second later in finishDeferredInit.
        handler.postDelayed(deferredInit, 1000);
        DownloadModule.init();
    }

    /**
     * Tells the toolbar that startup has ended, then enforces the window limit.
     */
    private void finishDeferredInit() {
        this.toolbar.getDelegate().onStartupFinished();
        checkWindowLimit();
    }

    /**
     * The URL receiver is registered on the first call only. It stays registered until onDestroy,
     * so the bookmarks screen can broadcast open requests back.
     */
    public void openBookmarks() {
        if (this.urlReceiver == null) {
            registerUrlReceiver();
        }

        Intent intent = new Intent(this, BHActivity.class);
        startActivity(intent);
    }

    private TabViewManager tabManager;

    /**
     * The manager is published through FullScreenHolder, which onDestroy clears. Saved prefs
     * decide the start state: auto fullscreen calls exitFullscreen, plain fullscreen calls
     * setFullscreen(true, false).
     */
    private void initFullscreenHelpers() {
        mainLayout.setAlpha(1.0f);
        fullscreenHelper = new FullScreenManager(getWindow(), topBarLayout, contentLayout,
                                                 bottomBarLayout, getDesk());

        FullScreenHolder.set(fullscreenHelper);
        sunViewShower.setFullscreenHandler(fullscreenHelper);
        sunViewShower.setAdapter(getDesk());
        toolbar.getDelegate().setFullscreenManager(fullscreenHelper);
        if (FullScreenPrefs.getInstance(this).isFullscreen()) {
            if (FullScreenPrefs.getInstance(this).isAutoFullscreen()) {
                fullscreenHelper.exitFullscreen();
            } else {
                fullscreenHelper.setFullscreen(true, false);
            }
        }

        // Inflated without a parent. attach hands it this activity.
        pageScrollView = (PageScrollView) LayoutInflater.from(this)
                                                     .inflate(R.layout.page_mode_fling_layout,
                                                              null);
        SkinManager.getInstance()
                   .register(pageScrollView);
        pageScrollView.attach(this);
    }

    /**
     * Builds the menu from the XML resource, sets which items show, and wraps it in a new popup
     * controller. Returns true when the popup was shown, false when it was dismissed.
     */
    private boolean showContextPopup(View v, ContextInfo menuInfo) {
        PopupMenu popupMenu = new PopupMenu(this, v);
        popupMenu.inflate(R.menu.main_context_menu);
        final Menu menu = popupMenu.getMenu();
        setupContextMenuItems(menu, menuInfo);
        contextPopup = new MenuPopupController(this, menu);
        contextPopup.setupPopup(this, v);
        if (!contextPopup.isShowing()) {
            contextPopup.showMenu();
            return true;
        } else {
            contextPopup.dismiss();
            return false;
        }
    }

    /**
     * Any exception from dismissing is swallowed, so onPause and onConfigurationChanged continue
     * past it.
     */
    void dismissPopMenu() {
        try {
            if (this.contextPopup != null && this.contextPopup.isShowing()) {
                this.contextPopup.dismiss();
            }
        } catch(Exception e) {}
    }

    public MainActivityController getBrowserController() {
        return browserController;
    }

    /**
     * All three groups are hidden first, then one is shown. A link takes precedence over an image,
     * and an image over the page.
     */
    private void setupContextMenuItems(Menu menu, ContextInfo menuInfo) {

        menu.setGroupVisible(R.id.ANCHOR_MENU, false);
        menu.setGroupVisible(R.id.IMAGE_MENU, false);
        menu.setGroupVisible(R.id.PAGE_MENU, false);

        if (menuInfo.isLink) { // Link
            menu.setGroupVisible(R.id.ANCHOR_MENU, true);
            menu.findItem(R.id.save_link_address_context_menu_id).setVisible(false);
        } else if (menuInfo.isImage) { // Image
            final WebView.HitTestResult hitTestResult = menuInfo.hitTestResult;
            // A missing image URL or a plain image hit shows only save and share. Otherwise the
            // whole image group shows. Wallpaper stays hidden in both cases.
            if ((menuInfo.imageUrl == null)
                    || (hitTestResult.getType() == WebView.HitTestResult.IMAGE_TYPE)) {
                menu.findItem(R.id.save_image_context_menu_id).setVisible(true);
                menu.findItem(R.id.open_image_share_context_menu_id).setVisible(true);
                menu.findItem(R.id.set_wallpaper_menu_id).setVisible(false);
            } else {
                menu.setGroupVisible(R.id.IMAGE_MENU, true);
                menu.findItem(R.id.set_wallpaper_menu_id).setVisible(false);
            }
        } else {
            menu.setGroupVisible(R.id.PAGE_MENU, true);
            // Stores the current view's URL and title in the info, for the page actions.
            SunView sunView = getDesk().getCurrentWebView();
            menuInfo.setPageInfo(sunView.getUrl(),sunView.getTitle());
        }
    }

    public Handler getHandler() {
        return handler;
    }

    /**
     * URLs from another package go through openAppUrl with the close flag. URLs from this package
     * open with FROM_LINK, and the flag is not used.
     */
    private void openUrlInDesk( String url, String packageName, boolean close ) {
        BrowserTab tab;
        if (!TextUtils.equals(packageName, getPackageName())) {
            tab = getDesk().openAppUrl(url, packageName, close);
        } else {
            tab = getDesk().openUrl(url, TabManager.LoadSource.FROM_LINK);
        }

        if (tab != null && !url.startsWith("rlk://")) {
            tab.pageFinished = true;
            tab.pageInterrupted = false;
            tab.idle = false;

            getUrlInputView().getUrlBar().setText(R.string.desk_loading_default_title);
        }
    }

    @Override
    public void processUrlViewIntent(String url, IntentHandler.OpenType mode, String packageName, Intent intent ) {

        // True only for a VIEW intent sent by another package. A null intent gives false.
        externalViewIntent = (intent != null)
                                     ? ((intent.getAction() != null)
                    && (intent.getAction().equals(Intent.ACTION_VIEW))
                    && (!TextUtils.equals(packageName,getPackageName())))
                                     : false;

        switch (mode) {
            case REUSE_APP_ID_MATCHING_ELSE_NEW_DESK:
                this.openUrlInDesk(url,packageName,false);
                break;
            // Reuses the current tab when there is one. Otherwise a new tab opens with close set.
            case CLOBBER_CURRENT_DESK: {
                BrowserTab tab = getDesk().getCurrentTab();
                if (tab != null) {
                    tab.loadUrl(url, 0);
                } else {
                    this.openUrlInDesk(url,packageName,true);
                }
            } break;
            case OPEN_NEW_DESK: {
                this.openUrlInDesk(url,packageName,true);
            } break;
        }
        // Clearing focus stops the URL bar from keeping the keyboard up after an intent load.
        toolbar.getView().clearFocus();
    }

    @Override
    public void processWebSearchIntent(String query, String packageName) {
        // The search goes to the default engine with the calling package and a request for a new
        // tab. With no default engine, nothing happens.
        Bundle extra = new Bundle();
        extra.putString("packageName", packageName);
        extra.putBoolean("create_new_tab", true);
        final SearchEngine engine = SearchEngines.getDefault(this);
        if ( engine != null ) {
            engine.startSearch(this, query, extra, null);
        }
    }

    @Override
    public boolean isExternalViewIntent(String packageName, Intent intent) {
        // The same test processUrlViewIntent uses, but it changes no state.
        return ((intent != null)
                        ? ((intent.getAction() != null)
                                   && (intent.getAction().equals(Intent.ACTION_VIEW))
                                   && (!TextUtils.equals(packageName, getPackageName())))
                        : false);
    }

    /**
     * Null until the toolbar is inflated and has a delegate.
     */
    public UrlInputView getUrlInputView() {
        return (this.toolbar != null) && (this.toolbar.getDelegate() != null)
                       ? this.toolbar.getDelegate().getUrlInputView()
                       : null;
    }

    public void showTabs() {
        TabViewManager manager = getTabManager();
        if (manager != null) {
            manager.toggleTabs(true);
        }
    }

    public void setTabsVisible(boolean visible) {
        TabViewManager manager = getTabManager();
        if (manager != null) {
            manager.hideTabsIfActive(visible);
        }
    }

    /**
     * The cast requires contentLayout's parent to be a FrameLayout.
     */
    private FrameLayout.LayoutParams getContentLayoutParams() {
        return (FrameLayout.LayoutParams) contentLayout.getLayoutParams();
    }

    /**
     * Does nothing until desk, current tab and fullscreen manager all exist. A home page gets mode
     * 1. Any other page is re-evaluated for the tab.
     */
    private void refreshFullscreenState() {
        if (getDesk() == null) {
            return;
        }
        BrowserTab tab = getDesk().getCurrentTab();
        if (tab == null) {
            return;
        }
        if (fullscreenHelper == null) {
            return;
        }
        if (tab.isHomePage()) {
            fullscreenHelper.applyMode(1);
        } else {
            fullscreenHelper.refreshForTab();
        }
    }

    /**
     * scrollTo moves the content, not the view. offsetBars(30, 30) shifts the top bar's content up
     * 30 px and the bottom bar's content down 30 px, sliding both toward the screen edges.
     */
    public void offsetBars(int topBarScroll, int bottomBarScroll) {
        topBarLayout.scrollTo(0,topBarScroll);
        bottomBarLayout.scrollTo(0,-bottomBarScroll);
    }

    /**
     * The dimension is truncated to whole pixels. getBottomBarHeight does the same.
     */
    public int getTopBarHeight() {
        return (int) getResources().getDimension(R.dimen.top_bar_layout_height);
    }

    public int getBottomBarHeight() {
        return (int) getResources().getDimension(R.dimen.bottom_container_height);
    }

    public BrowserTab getCurrentPage() {
        return (getDesk() != null)
                       ? getDesk().getCurrentTab()
                       : null;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void skinChanged(SkinChangedEvent event) {
        // The system bar color updates first. Then every tab in the desk gets the day-mode flag,
        // and the desk listener applies the skin last. This needs both desk and listener to exist.
        boolean dayMode = event.isDayMode();
        setSystemBarColor();

        TabManager manager = getDesk();
        int i = 0;
        for (i = 0; i < manager.getCount(); i++) {
            BrowserTab tab = manager.getTab(i);
            if (tab != null) {
                tab.setDayMode(dayMode);
            }
        }

        deskListener.applySkin(dayMode);
    }

    /**
     * Asks for the camera permission only if it is missing. Once granted, the scanner starts with
     * request code 500, which onActivityResult handles. Denial shows a toast.
     */
    public void requestCameraCapture(){
        String[] permissions = {
                Manifest.permission.CAMERA
        };

        PermissionsManager.getInstance().requestPermissionsIfNecessaryForResult(this, permissions, new PermissionsResultAction() {
            @Override
            public void onGranted() {
                Intent intent=new Intent(MainActivity.this, CaptureActivity.class);
                startActivityForResult(intent, 500);
            }

            @Override
            public void onDenied(String permission) {
                Toast.makeText(MainActivity.this, "CAMERA Denied", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
