/*
 * Retrofit endpoint declarations: one POST to a fixed path returning an Observable, one POST to a
 * caller-supplied URL returning a Call.
 */
package com.example.live.api;

import com.example.live.model.NetResponse;
import com.example.live.model.ResultBody;

import io.reactivex.Observable;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Url;

public interface CastBannerApi {
    /**
     * The leading slash resolves this path against the host root, dropping any path segment in the
     * base URL.
     */
    @POST("/api/app/update_cast_banner")
    Observable<NetResponse> updateCastBanner(@Body ResultBody changeMap);

    @POST
    Call<NetResponse> postToUrl(@Url String url, @Body RequestBody params);
}
