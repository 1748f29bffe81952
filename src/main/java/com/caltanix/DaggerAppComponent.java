/*
 * Implements AppComponent by wiring providers and members injectors that all come from one
 * AppModule. Builder insists on a module, then the constructor's initialize creates every provider
 * and injector once, in dependency order, and each inject method only delegates to the matching
 * members injector. The providers wrapped in DoubleCheck (AppHolder, SettingRepository,
 * BrowserSettings, SunViewFactory, JsPluginManager) create their object on the first get and
 * return that same instance for as long as this component lives. contextProvider calls the module
 * on every get. The injectors only hold providers, so objects are built when an inject call or a
 * get asks for them.
 */
package com.caltanix;

import android.content.Context;

import com.sellevio.data.DownloadTaskManager;
import com.sellevio.data.TaskManagerMembersInjector;
import com.quatatec.browser.activity.HistoryBookmarkPageAdapter;
import com.quatatec.browser.activity.HistoryBookmarkPageAdapterMembersInjector;
import com.quatatec.browser.activity.MainActivity;
import com.quatatec.browser.activity.MainActivityController;
import com.quatatec.browser.activity.MainActivityControllerMembersInjector;
import com.quatatec.browser.activity.MainActivityMembersInjector;
import com.quatatec.browser.activity.setting.BrowserSettings;
import com.quatatec.browser.activity.setting.BrowserSettingsFactory;
import com.quatatec.browser.activity.setting.BrowserSettingsMembersInjector;
import com.quatatec.browser.activity.setting.ClearDataDialog;
import com.quatatec.browser.activity.setting.ClearDataDialogMembersInjector;
import com.quatatec.browser.activity.setting.SettingItemView;
import com.quatatec.browser.activity.setting.SettingItemViewMembersInjector;
import com.quatatec.browser.activity.setting.SettingRepository;
import com.quatatec.browser.activity.setting.SettingRepositoryFactory;
import com.quatatec.browser.app.SunApp;
import com.quatatec.browser.app.SunAppMembersInjector;
import com.quatatec.browser.download.DownloadHandler;
import com.quatatec.browser.download.DownloadHandlerMembersInjector;
import com.quatatec.browser.jsplugin.JsPluginManager;
import com.quatatec.browser.jsplugin.JsPluginManagerFactory;
import com.quatatec.browser.tabs.BrowserTab;
import com.quatatec.browser.tabs.TabMembersInjector;
import com.quatatec.browser.tabs.TabWebView;
import com.quatatec.browser.tabs.TabWebViewMembersInjector;
import com.quatatec.browser.view.popmenu.PopMenuPresenter;
import com.quatatec.browser.view.popmenu.PopMenuPresenter_MembersInjector;
import com.quatatec.browser.view.popmenu.PopMenuView;
import com.quatatec.browser.view.popmenu.PopMenuView_MembersInjector;
import com.quatatec.eg.client.SunViewFactory;
import com.quatatec.eg.webclient.WebViewFactory;
import com.quatatec.eg.webclient.WebViewFactoryInjector;
import com.quatatec.eg.viewhis.ViewHistoryManager;
import com.quatatec.eg.viewhis.ViewHistoryMembersInjector;

import dagger.MembersInjector;
import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class DaggerAppComponent implements AppInjector.AppComponent {
    private Provider<AppHolder> appHolderProvider;

    private MembersInjector<TabWebView> tabWebViewMembersInjector;

    private Provider<SettingRepository> provideSettingRepositoryProvider;

    private MembersInjector<MainActivity> mainActivityMembersInjector;

    private MembersInjector<BrowserTab> tabMembersInjector;

    private Provider<SunViewFactory> serviceProvider;

    private MembersInjector<PopMenuView> popMenuViewMembersInjector;

    private MembersInjector<ViewHistoryManager> viewHistoryManagerMembersInjector;

    private MembersInjector<AppInjector> appInjectorMembersInjector;

    private MembersInjector<MainActivityController> mainActivityControllerMembersInjector;

    private MembersInjector<BrowserSettings> browserSettingsMembersInjector;

    private Provider<JsPluginManager> provideJsPluginProvider;

    private MembersInjector<HistoryBookmarkPageAdapter> historyBookmarkPageAdapterMembersInjector;

    private MembersInjector<WebViewFactory> webViewFactoryMembersInjector;

    private MembersInjector<ClearDataDialog> clearDataDialogMembersInjector;

    private Provider<Context> contextProvider;

    private MembersInjector<DownloadTaskManager> downloadTaskManagerMembersInjector;

    private MembersInjector<PopMenuPresenter> popMenuPresenterMembersInjector;

    private MembersInjector<SunApp> sunAppMembersInjector;

    private Provider<BrowserSettings> browserSettingsProvider;

    private MembersInjector<DownloadHandler> downloadHandlerMembersInjector;

    private MembersInjector<SettingItemView> settingItemViewMembersInjector;

    /**
     * Private, so instances only come from Builder.build, which has already checked that the
     * module is set.
     */
    private DaggerAppComponent(Builder builder) {
        assert builder != null;
        initialize(builder);
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Order matters because each create call receives the provider objects themselves. Every field
     * must be assigned before a later line passes it on. For example, moving
     * browserSettingsProvider below appInjectorMembersInjector would give AppMembersInjector a
     * null provider, and inject(AppInjector) would then fail with NullPointerException.
     */
    private void initialize(final Builder builder) {
        // DoubleCheck keeps the first AppHolder. AppHolderFactory would otherwise build a new one
        // per call, and every DownloadTaskManager injection gets the same holder.
        this.appHolderProvider = DoubleCheck.provider(AppHolderFactory.create(builder.appModule));
        // Not cached: each get calls AppModule.getContext, which reads app.getApplicationContext()
        // again.
        this.contextProvider = ContextFactory.create(builder.appModule);
        // One SettingRepository for the component. It is shared by the BrowserSettings,
        // SettingItemView, DownloadHandler, history adapter, MainActivityController and pop menu
        // injectors below.
        this.provideSettingRepositoryProvider =
                DoubleCheck.provider(SettingRepositoryFactory.create(contextProvider));
        // Must exist before browserSettingsProvider, because BrowserSettingsFactory.create takes
        // it as an argument. inject(BrowserSettings) reuses the same injector.
        this.browserSettingsMembersInjector =
                BrowserSettingsMembersInjector.create(provideSettingRepositoryProvider);
        // One BrowserSettings per component. AppInjector, SunApp, MainActivity, tabs,
        // WebViewFactory and the history adapter injectors all get this provider, so any get
        // through it returns the same instance.
        this.browserSettingsProvider =
                DoubleCheck.provider(
                        BrowserSettingsFactory.create(
                                browserSettingsMembersInjector, contextProvider));
        // Used by inject(AppInjector), which AppInjector.init calls right after build, so init
        // leaves AppInjector.settings holding the shared BrowserSettings.
        this.appInjectorMembersInjector =
                AppMembersInjector.create(browserSettingsProvider);
        this.sunAppMembersInjector =
                SunAppMembersInjector.create(browserSettingsProvider);
        this.settingItemViewMembersInjector =
                SettingItemViewMembersInjector.create(provideSettingRepositoryProvider);
        this.downloadHandlerMembersInjector =
                DownloadHandlerMembersInjector.create(provideSettingRepositoryProvider);
        // ServiceFactory builds a new WebViewFactory over a new SunViewProvider per call.
        // DoubleCheck keeps the first, so every injector given serviceProvider sees one
        // SunViewFactory.
        this.serviceProvider = DoubleCheck.provider(ServiceFactory.create(builder.appModule));
        this.mainActivityMembersInjector =
                MainActivityMembersInjector.create(serviceProvider, browserSettingsProvider);
        // A single JsPluginManager, created from the context on first use and shared by tab, web
        // view and factory injection.
        this.provideJsPluginProvider =
                DoubleCheck.provider(JsPluginManagerFactory.create(contextProvider));
        this.tabWebViewMembersInjector =
                TabWebViewMembersInjector.create(serviceProvider, provideJsPluginProvider);
        this.tabMembersInjector =
                TabMembersInjector.create(
                        serviceProvider, provideJsPluginProvider, contextProvider, browserSettingsProvider);
        this.webViewFactoryMembersInjector =
                WebViewFactoryInjector.create(
                        browserSettingsProvider, provideJsPluginProvider);
        this.viewHistoryManagerMembersInjector =
                ViewHistoryMembersInjector.create(serviceProvider, contextProvider);
        this.clearDataDialogMembersInjector =
                ClearDataDialogMembersInjector.create(serviceProvider);
        this.historyBookmarkPageAdapterMembersInjector =
                HistoryBookmarkPageAdapterMembersInjector.create(
                        browserSettingsProvider, provideSettingRepositoryProvider);
        this.mainActivityControllerMembersInjector =
                MainActivityControllerMembersInjector.create(provideSettingRepositoryProvider);
        this.popMenuViewMembersInjector =
                PopMenuView_MembersInjector.create(provideSettingRepositoryProvider);
        this.popMenuPresenterMembersInjector =
                PopMenuPresenter_MembersInjector.create(provideSettingRepositoryProvider);
        // appHolderProvider is used only here.
        this.downloadTaskManagerMembersInjector =
                TaskManagerMembersInjector.create(
                        appHolderProvider, contextProvider);
    }

    /**
     * Called from AppInjector.init; a null injector makes AppMembersInjector throw
     * NullPointerException.
     */
    @Override
    public void inject(AppInjector injector) {
        appInjectorMembersInjector.injectMembers(injector);
    }

    /**
     * Fills the fields of a BrowserSettings created outside the component, using the same injector
     * that BrowserSettingsFactory was given.
     */
    @Override
    public void inject(BrowserSettings settings) {
        browserSettingsMembersInjector.injectMembers(settings);
    }

    @Override
    public void inject(SettingItemView view) {
        settingItemViewMembersInjector.injectMembers(view);
    }

    @Override
    public void inject(DownloadHandler handler) {
        downloadHandlerMembersInjector.injectMembers(handler);
    }

    @Override
    public void inject(TabWebView webView) {
        tabWebViewMembersInjector.injectMembers(webView);
    }

    @Override
    public void inject(MainActivity activity) {
        mainActivityMembersInjector.injectMembers(activity);
    }

    @Override
    public void inject(BrowserTab tab) {
        tabMembersInjector.injectMembers(tab);
    }

    @Override
    public void inject(HistoryBookmarkPageAdapter adapter) {
        historyBookmarkPageAdapterMembersInjector.injectMembers(
                adapter);
    }

    @Override
    public void inject(WebViewFactory factory) {
        webViewFactoryMembersInjector.injectMembers(factory);
    }

    @Override
    public void inject(ClearDataDialog dialog) {
        clearDataDialogMembersInjector.injectMembers(dialog);
    }

    @Override
    public void inject(DownloadTaskManager mgr) {
        downloadTaskManagerMembersInjector.injectMembers(mgr);
    }

    @Override
    public void inject(PopMenuPresenter presenter) {
        popMenuPresenterMembersInjector.injectMembers(presenter);
    }

    @Override
    public void inject(MainActivityController controller) {
        mainActivityControllerMembersInjector.injectMembers(controller);
    }

    @Override
    public void inject(PopMenuView view) {
        popMenuViewMembersInjector.injectMembers(view);
    }

    @Override
    public void inject(ViewHistoryManager manager) {
        viewHistoryManagerMembersInjector.injectMembers(manager);
    }

    public static final class Builder {
        private AppModule appModule;

        private Builder() {
        }

        /**
         * Checked here because a Builder on which appModule was never called would otherwise
         * produce factories over a null module.
         */
        public AppInjector.AppComponent build() {
            if (appModule == null) {
                throw new IllegalStateException(AppModule.class.getCanonicalName() + " must be set");
            }
            // The constructor's initialize reads builder.appModule, so the module must already be
            // set.
            return new DaggerAppComponent(this);
        }

        public Builder appModule(AppModule appModule) {
            // checkNotNull throws NullPointerException at once, so a null module fails at this
            // call rather than later in build.
            this.appModule = Preconditions.checkNotNull(appModule);
            return this;
        }
    }
}
