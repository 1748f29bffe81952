/*
 * Retrofit interface for the home page endpoints. Each method maps to one HTTP request against
 * RemoteDataSource's base URL and returns an Observable that is cold until subscribed. Paths
 * starting with "/" resolve from the host root, replacing any path the base URL carries; the
 * others append to it.
 */
package com.quatatec.browser.view.hmpage.my.api;

import com.quatatec.browser.update.UpdateVersionResult;
import com.quatatec.browser.view.hmpage.my.addhomecell.AddGroupCellInfo;
import com.quatatec.browser.view.hmpage.my.homelinkview.LinkData;
import com.quatatec.browser.view.hmpage.my.homelinkview.LinkItemInfo;

import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

import rx.Observable;

public interface HomeService {
    /**
     * type is sent as a query parameter; RemoteDataSource always passes it through unchanged.
     */
    @GET("/LR_WaterMark/AppData/GetGroupItemList")
    Observable<AddGroupCellInfo> getGroupItemList(@Query("type") int type);

    @GET("mobile/getFirstTypeUrls/{id}")
    Observable<LinkData> getFirstHpData(@Path("id") int id);

    @GET("mobile/getFirstTypeUrlsWithBase64Images/{id}")
    Observable<List<LinkItemInfo>> getFirstHpDataEx(@Path("id") int id);

    @GET("/LR_WaterMark/AppData/GetNewVersion")
    Observable<UpdateVersionResult> getNewVersion(@Query("appname") String appname, @Query("channel") String channelId);

    @GET("/LR_WaterMark/AppData/GetNewVersion2")
    Observable<UpdateVersionResult> getNewVersion2(@Query("appname") String appname, @Query("channel") String channelId);

    /**
     * Form-encoded POST: the token goes in the query string and reason in the form body.
     */
    @FormUrlEncoded
    @POST("Comments/{newsId}")
    Observable<LinkData> reportComment(@Path("newsId") String newsId, @Query("access_token") String token, @Field("reason") String column);

    /**
     * Returns the raw body unparsed, so the caller must read and close the stream.
     */
    @GET("/{fileName}")
    Observable<ResponseBody> downloadImg(@Path("fileName") String fileName);
}
