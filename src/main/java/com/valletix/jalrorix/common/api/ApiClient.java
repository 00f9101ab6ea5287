package com.valletix.jalrorix.common.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.jalrorix.util.ServerConfig;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Makes the {@link ApiService} of the common screens against the base URL of {@link ServerConfig},
 * read at each call so that a changed setting applies to the next request.
 */
public class ApiClient {
    private static final Handler MAIN_THREAD = new Handler(Looper.getMainLooper());

    public static ApiService getApi(Context context) {
        return create(context, ServerConfig.ApiClient.getOkHttpClient());
    }

    public static ApiService getService(Context context) {
        return getApi(context);
    }

    public static ApiService getInstance(Context context) {
        return getApi(context);
    }

    /** The service on the client with long timeouts, for the upload grants asked before large uploads. */
    public static ApiService getOssApi(Context context) {
        return create(context, ServerConfig.ApiClient.getDownloadClient());
    }

    private static ApiService create(Context context, OkHttpClient client) {
        return new Retrofit.Builder()
                .baseUrl(ServerConfig.getBaseUrl(context) + "/")
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .client(client)
                // Callbacks on the main thread, as Retrofit gives them on Android, also where it runs on the JVM.
                .callbackExecutor(MAIN_THREAD::post)
                .build()
                .create(ApiService.class);
    }
}
