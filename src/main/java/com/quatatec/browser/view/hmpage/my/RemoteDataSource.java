/*
 * Wraps a Retrofit client for HomeService, returning its calls as RxJava Observables with
 * Gson-parsed bodies. The base URL is fixed when an instance is constructed, from
 * server(defaultUrl).
 */
package com.quatatec.browser.view.hmpage.my;

import com.quatatec.browser.update.UpdateVersionResult;
import com.quatatec.browser.view.hmpage.my.addhomecell.AddGroupCellInfo;
import com.quatatec.browser.view.hmpage.my.api.HomeService;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

import rx.Observable;

public class RemoteDataSource {
    /**
     * The server all the app's data requests go to (system property "quatatec.server" or
     * setServer); null keeps each caller's own default host.
     */
    private static String server = System.getProperty("quatatec.server");

    HomeService service;

    /**
     * Affects only RemoteDataSource instances built afterwards; existing clients keep their base
     * URL.
     */
    public static void setServer(String url) {
        server = url;
    }

    /**
     * Falls back to the caller's URL only when no override is set; for example, server("x")
     * returns "x" while server is null.
     */
    public static String server(String defaultUrl) {
        return server != null ? server : defaultUrl;
    }

    public RemoteDataSource() {
        Retrofit retrofit = new Retrofit.Builder().baseUrl(server("https://api.example"))
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build();
        service = retrofit.create(HomeService.class);
    }

    /**
     * Forwards type unchanged as the query parameter.
     */
    public Observable<AddGroupCellInfo> getGroupItems(int type) {
        return service.getGroupItemList(type);
    }

    public Observable<UpdateVersionResult> getVersionInfo(String appName, String channel) {
        return service.getNewVersion2(appName, channel);
    }
}
