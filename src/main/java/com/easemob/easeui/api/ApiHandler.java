package com.easemob.easeui.api;

import com.jalrorix.util.ServerConfig.ApiClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The customer-service calls to the app server, on the app's HTTP client and base URL; built again
 * when the base URL changes.
 */
public class ApiHandler {
    private static Api baseApi;
    private static String baseUrl;

    public static synchronized Api getBaseApi() {
        String url = ApiClient.getInstance().getBaseUrl();
        if (!url.endsWith("/")) {
            url += "/";
        }
        if (baseApi == null || !url.equals(baseUrl)) {
            baseUrl = url;
            baseApi = new Retrofit.Builder()
                    .baseUrl(url)
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .client(ApiClient.getOkHttpClient())
                    .build()
                    .create(Api.class);
        }
        return baseApi;
    }
}
