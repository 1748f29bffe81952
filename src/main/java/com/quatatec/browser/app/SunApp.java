package com.quatatec.browser.app;

import android.app.Application;
import android.content.Context;
import android.support.annotation.NonNull;

import com.b.a.b.d_2;
import com.b.a.b.e_2;
import com.b.a.c.e;
import com.caltanix.AppInjector;
import com.sellevio.NetworkUtils;
import com.skin.core.SkinManager;
import com.umeng.commonsdk.UMConfigure;
import com.quatatec.browser.activity.setting.BrowserSettings;
import com.quatatec.browser.nextpage.NextPageController;

import java.io.File;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class SunApp extends Application {

    /**
     * Single-thread executor: tasks submitted here run one at a time in submission order.
     */
    private static final Executor serialExecutor = Executors.newSingleThreadExecutor();
    final private static Executor cachedExecutor = Executors.newCachedThreadPool();
    private static Context appContext = null;


    BrowserSettings settingsManager;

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

        // The application context is published before any library is initialised, since
        // getAppContext() callers may run during initLibraries.
        appContext = getApplicationContext();
        // Falls back to the base context when no application context is available yet.
        if(appContext==null){
            appContext = getBaseContext();
        }

        // The skin manager is attached before library setup so it is in place before any later
        // initialisation in this method.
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
        File cacheDirectory = e.b(appContext, "ydBrowser/Cache");

        // image loader with the APK icon downloader and an unlimited disk cache
        e_2 config = new e_2.a_2(appContext)
                .a(new ApkIconLoader(appContext))
                .a(new com.b.a.a.a.a.b_2(cacheDirectory))
                .a();

        d_2.a().a(config);
        // Casts the application context to Application; this relies on the application context
        // being this Application.
        NetworkUtils.init((Application) this.getApplicationContext());

    }


}
