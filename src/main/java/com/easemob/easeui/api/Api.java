/*
 * Retrofit endpoint declarations for an OSS upload token, a DNS and host report, the user's IP
 * info and a generic GET. Paths with a leading slash resolve from the host root, while
 * "app/uploaddnsinfo" resolves against the base URL's path.
 */
package com.easemob.easeui.api;

import com.easemob.easeui.model.ReportResponse;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.jalrorix.commonlib.model.OssToken;
import com.jalrorix.commonlib.model.UserIpInfo;

import io.reactivex.Flowable;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.Url;

public interface Api {
    @GET("/vschool/get_oss_utoken")
    Flowable<OssToken> getOssUtoken(@Query("objectKey") String objectKey);


    @POST("app/uploaddnsinfo")
    Flowable<ReportResponse> reportHostIP(@Body JsonObject jsonObject);

    /**
     * Returns a Call rather than a Flowable, so the caller runs it directly with execute or
     * enqueue instead of subscribing.
     */
    @GET("/api/app/get_user_ipinfo")
    Call<UserIpInfo> getUserIpInfo();

    @GET
    Flowable<JsonElement> commonRequest(@Url String postUrl);
}
