/*
 * Builds CastBannerApi clients on Retrofit, pointing at the shared base URL and using Gson for
 * JSON bodies and RxJava2 for Observable return types.
 */
package com.example.live.api;

import android.content.Context;

import com.jalrorix.util.ServerConfig.ApiClient;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiFactory {
    /**
     * Uses the shared OkHttpClient from ApiClient rather than a caller-supplied one.
     */
    public static CastBannerApi createDefault(Context context) {
        return create(context, ApiClient.getOkHttpClient());
    }

    public static CastBannerApi create(Context context, OkHttpClient client) {
        // The base URL is read again on each call, and Retrofit rejects a base URL that does not
        // end with a slash.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(ApiClient.getInstance().getBaseUrl())
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .client(client)
                .build();
        return retrofit.create(CastBannerApi.class);
    }
}
