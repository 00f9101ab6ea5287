/*
 * Builds a GameController through Retrofit, using the base URL from ApiClient, Gson for bodies and
 * the RxJava2 adapter so calls return Observables.
 */
package com.jalrorix.game.api;

import com.jalrorix.util.ServerConfig.ApiClient;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class GameControllerFactory {
    public static GameController create(OkHttpClient okHttpClient) {
        // The base URL is read from ApiClient on each call, so every controller uses the value
        // current when it was created.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(ApiClient.getInstance().getBaseUrl())
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .client(okHttpClient)
                .build();
        return retrofit.create(GameController.class);
    }

    /**
     * Uses the client returned by ApiClient.getOkHttpClient.
     */
    public static GameController create() {
        return create(ApiClient.getOkHttpClient());
    }
}
