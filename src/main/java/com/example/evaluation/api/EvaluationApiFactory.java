/*
 * Builds an EvaluationApi through Retrofit, with Gson body conversion and RxJava2 Observable
 * return types, on a given OkHttpClient or on the shared one from ApiClient.
 */
package com.example.evaluation.api;

import com.jalrorix.util.ServerConfig.ApiClient;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class EvaluationApiFactory {

    public static EvaluationApi createService(OkHttpClient client){
        // A new Retrofit is built on every call; the base URL only matters when an @Url value is
        // relative.
        Retrofit retrofit = new Retrofit.Builder().baseUrl(ApiClient.getInstance().getBaseUrl())
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create()).client(client).build();
        return retrofit.create(EvaluationApi.class);
    }

    public static EvaluationApi createService(){
        return createService(ApiClient.getOkHttpClient());
    }
}
