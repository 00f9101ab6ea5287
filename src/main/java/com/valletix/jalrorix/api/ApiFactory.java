package com.valletix.jalrorix.api;

import android.content.Context;

import com.jalrorix.util.ServerConfig;
import com.valletix.jalrorix.net.api.ApiService;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Makes the app server's {@link ApiService} on the shared HTTP client and the base URL of
 * {@link ServerConfig}, read at each call so that a changed setting applies to the next request.
 */
public class ApiFactory {

    public static ApiService createService(Context context, OkHttpClient client) {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(ServerConfig.getBaseUrl(context) + "/")
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .client(client)
                .build();
        return retrofit.create(ApiService.class);
    }

    public static ApiService createDefaultService(Context context) {
        return createService(context, ServerConfig.ApiClient.getOkHttpClient());
    }

    public static ApiService getDefaultService(Context context) {
        return createDefaultService(context);
    }

    public static ApiService getService(Context context) {
        return createDefaultService(context);
    }

    public static ApiService getInstance(Context context) {
        return createDefaultService(context);
    }
}
