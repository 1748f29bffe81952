/*
 * Application subclass that publishes itself and its context through static getters. In onCreate
 * it sets up the libraries in a fixed order: the skin manager, then AppInjector,
 * NextPageController, the image loader, the download module, and finally analytics. The image
 * loader uses ApkIconLoader as its downloader and an unlimited disk cache. Two executors are
 * created when the class loads, and only the cached pool has a getter.
 */
package com.quatatec.browser.app;

import android.app.Application;
import android.content.Context;
import android.support.annotation.NonNull;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.caltanix.AppInjector;
import com.sellevio.DownloadModule;
import com.skin.core.SkinManager;
import com.umeng.commonsdk.UMConfigure;
import com.quatatec.browser.activity.setting.BrowserSettings;
import com.quatatec.browser.nextpage.NextPageController;

import java.io.File;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class SunApp extends Application {

    private static final Executor serialExecutor = Executors.newSingleThreadExecutor();
    final private static Executor cachedExecutor = Executors.newCachedThreadPool();
    /**
     * Stays null until onCreate runs, so getAppContext called earlier returns null; instance
     * behaves the same way.
     */
    private static Context appContext = null;
    private static SunApp instance;


    /**
     * Assigned by SunAppMembersInjector. It has package visibility so that injector can set it
     * directly.
     */
    BrowserSettings settingsManager;

    public static SunApp getInstance() {
        return instance;
    }

    public static Context getAppContext(){

        return appContext;

    }

    public static @NonNull
    Executor getCachedExecutor(){

        return cachedExecutor;
    }


    @Override
    public void onCreate() {
        super.onCreate();
        // instance is published before the libraries are set up, so code they run can already
        // reach getInstance.
        instance = this;

        appContext = getApplicationContext();
        // Falls back to the base context if the application context is null.
        if(appContext==null){
            appContext = getBaseContext();
        }

        SkinManager.getInstance().attach(this);
        initLibraries(appContext);



        UMConfigure.init(this, UMConfigure.DEVICE_TYPE_PHONE,"");

    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);

    }


    private void initLibraries(Context appContext) {



        AppInjector.getInstance().init(appContext);

        NextPageController.init(appContext);
        // Directory named "ydBrowser/Cache" obtained through StorageUtils and given to the disk
        // cache below, which has no size limit.
        File cacheDirectory = StorageUtils.getOwnCacheDirectory(appContext, "ydBrowser/Cache");

        // image loader with the APK icon downloader and an unlimited disk cache
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(appContext)
                .imageDownloader(new ApkIconLoader(appContext))
                .diskCache(new UnlimitedDiskCache(cacheDirectory))
                .build();

        // The image loader must be initialised once before any image is displayed, so this is done
        // at application start.
        ImageLoader.getInstance().init(config);
        // The cast relies on the application context being this Application instance.
        DownloadModule.init((Application) this.getApplicationContext());

    }


}
