/*
 * Builds LessonApi clients: each call assembles a new Retrofit instance on the shared base URL,
 * with a Gson converter and an RxJava 2 call adapter, over either the default OkHttp client or one
 * the caller supplies.
 */
package com.jalrorix.wangxiao.api;

import com.jalrorix.util.ServerConfig.ApiClient;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class ServiceFactory {

    /**
     * Uses the client from ApiClient, so its settings apply to every request made through the
     * returned LessonApi.
     */
    public static LessonApi create() {
        OkHttpClient client = ApiClient.getOkHttpClient();
        return create(client);
    }

    /**
     * A fresh Retrofit is built on every call, so callers that need one API object should keep the
     * result.
     */
    public static LessonApi create(OkHttpClient client) {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(ApiClient.getInstance().getBaseUrl())
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .client(client)
                .build();
        return retrofit.create(LessonApi.class);
    }

}
