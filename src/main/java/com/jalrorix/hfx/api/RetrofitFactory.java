/*
 * Builds FanshowApi clients with Retrofit, using the base URL from ApiClient, Gson for JSON bodies
 * and an RxJava 2 call adapter so Observable return types work. The no-argument overload uses
 * ApiClient's OkHttpClient, while the other accepts any client. Every call builds a new Retrofit
 * instance.
 */
package com.jalrorix.hfx.api;

import com.jalrorix.util.ServerConfig.ApiClient;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitFactory {

    public static FanshowApi createApi() {
        return createApi(ApiClient.getOkHttpClient());
    }

    public static FanshowApi createApi(OkHttpClient okClient) {
        // The base URL is read again on each call, so a changed base URL applies only to clients
        // created afterwards.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(ApiClient.getInstance().getBaseUrl())
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .client(okClient)
                .build();
        // Retrofit returns a proxy that turns each annotated method call into an HTTP request.
        return retrofit.create(FanshowApi.class);
    }


}
