package com.caltanix;

import android.content.Context;

import com.sellevio.data.DownloadTaskManager;
import com.quatatec.browser.activity.HistoryBookmarkPageAdapter;
import com.quatatec.browser.activity.MainActivity;
import com.quatatec.browser.activity.MainActivityController;
import com.quatatec.browser.activity.setting.BrowserSettings;
import com.quatatec.browser.activity.setting.ClearDataDialog;
import com.quatatec.browser.activity.setting.SettingItemView;
import com.quatatec.browser.download.DownloadHandler;
import com.quatatec.browser.tabs.BrowserTab;
import com.quatatec.browser.tabs.TabWebView;
import com.quatatec.browser.view.popmenu.PopMenuPresenter;
import com.quatatec.browser.view.popmenu.PopMenuView;
import com.quatatec.eg.webclient.WebViewFactory;
import com.quatatec.eg.viewhis.ViewHistoryManager;

/**
 * Singleton which holds the {@link AppComponent} and exposes it so that
 * child components may access the dependencies provided by the application.
 */
public class AppInjector {

    /**
     * Singleton instance of the singleton injector
     */
    private static AppInjector instance = new AppInjector();

    /**
     * Application component which satisfies all top level
     * dependency requirements
     */
    private AppComponent component;

    /**
     * BrowserSettings injected by the application component.
     */
    BrowserSettings settings;


    /**
     * Get singleton instance to AppInjector
     *
     * @return AppInjector instance
     */
    public static AppInjector getInstance() {
        // The instance is created eagerly at class load, so it is never null, but its component
        // stays null until init has run.
        return instance;
    }


    /**
     * Getter for AppComponent
     *
     * @return AppComponent object
     */
    public AppComponent getComponent() {
        // Returns null if init has not been called yet; callers that inject before init will fail
        // with a NullPointerException.
        return component;
    }


    /**
     * Initializes the dependency injector with an application component and module which holds all of
     * the objects that have a lifetime matching that of the application
     *
     * @param context Application context
     */
    public void init(Context context) {
        //get application context
        Context ctx = context.getApplicationContext();

        // create the application component which holds all of the dependencies for the application
        component = DaggerAppComponent.builder()
                .appModule(new AppModule(ctx))
                .build();

        // Injecting this object fills settings from the component, so settings is only set after
        // init completes and stays null before.
        component.inject(this);
    }


    /**
     * Component which holds item that are applicable to the whole application
     */
    public interface AppComponent {

        /**
         * inject MainActivityController object
         *
         * @param controller MainActivityController object
         */
        void inject(MainActivityController controller);


        /**
         * inject DownloadHandler object
         */
        void inject(DownloadHandler handler);


        /**
         * inject DownloadTaskManager object
         */
        void inject(DownloadTaskManager manager);


        /**
         * inject MainActivity object
         *
         * @param activity MainActivity object
         */
        void inject(MainActivity activity);


        /**
         * inject WebViewFactory object
         *
         * @param factory WebViewFactory object
         */
        void inject(WebViewFactory factory);


        /**
         * inject TabWebView object
         *
         * @param webView TabWebView object
         */
        void inject(TabWebView webView);


        /**
         * inject BrowserTab object
         *
         * @param browserTab BrowserTab object
         */
        void inject(BrowserTab browserTab);


        /**
         * inject HistoryBookmarkPageAdapter object
         *
         * @param adapter HistoryBookmarkPageAdapter object
         */
        void inject(HistoryBookmarkPageAdapter adapter);


        /**
         * inject PopMenuPresenter object
         *
         * @param presenter PopMenuPresenter object
         */
        void inject(PopMenuPresenter presenter);


        /**
         * inject PopMenuView object
         */
        void inject(PopMenuView view);


        /**
         * inject AppInjector object
         *
         * @param injector AppInjector object
         */
        void inject(AppInjector injector);


        /**
         * inject BrowserSettings object
         *
         * @param settings BrowserSettings object
         */
        void inject(BrowserSettings settings);


        /**
         * inject SettingItemView object
         *
         * @param view SettingItemView view object
         */
        void inject(SettingItemView view);


        /**
         * inject ClearDataDialog object
         *
         * @param dialog ClearDataDialog object
         */
        void inject(ClearDataDialog dialog);


        /**
         * inject ViewHistoryManager object
         *
         * @param manager ViewHistoryManager object
         */
        void inject(ViewHistoryManager manager);
    }
}
