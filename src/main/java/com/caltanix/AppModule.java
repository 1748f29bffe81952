/*
 * Supplies the application context, an AppHolder and a SunViewFactory to the factories that
 * DaggerAppComponent wires together.
 */
package com.caltanix;

import android.content.Context;
import android.support.annotation.NonNull;

import com.quatatec.browser.app.SunApp;
import com.quatatec.eg.client.SunViewFactory;
import com.quatatec.eg.webclient.WebViewFactory;
import com.quatatec.webview.impl.SunViewProvider;

/**
 * Provides the objects used by the application component.
 */
public class AppModule {

    private final SunApp app;

    public AppModule(Context ctx) {
        // The cast requires ctx to be the SunApp application object. AppInjector.init passes
        // getApplicationContext(), and any other Context type throws ClassCastException here.
        app = (SunApp) ctx;
    }

    public Context getContext() {
        return app.getApplicationContext();
    }


    public AppHolder provideHolder(){
        return new AppHolder(app);
    }


    @NonNull
    public SunViewFactory provideService() {
        final SunViewProvider provider = new SunViewProvider();
        return new WebViewFactory(provider);
    }
}
