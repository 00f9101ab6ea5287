/*
 * Builds Retrofit clients for the upload-error endpoint. Each call constructs a new Retrofit with
 * the base URL read from the ApiClient singleton at that moment, a Gson converter and an RxJava 2
 * call adapter, then creates the OssUploadErrorApi proxy; the one-argument overload uses
 * ApiClient's shared OkHttpClient.
 */
package com.jalrorix.commonlib.api;

import android.content.Context;

import com.jalrorix.util.ServerConfig.ApiClient;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiServiceFactory {

    public static OssUploadErrorApi createService(Context context, OkHttpClient okHttpClient) {
        return new Retrofit.Builder()
                .baseUrl(ApiClient.getInstance().getBaseUrl())
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .client(okHttpClient)
                .build()
                .create(OssUploadErrorApi.class);
    }

    public static OssUploadErrorApi createService(Context context) {
        return createService(context, ApiClient.getOkHttpClient());
    }
}
