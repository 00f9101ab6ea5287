package com.tencent.qcloud.timchat.api;

import com.jalrorix.util.ServerConfig.ApiClient;
import com.tencent.qcloud.timchat.bean.FriendResult;

import io.reactivex.Observable;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * The chat's REST calls on the app's API server (base URL from ApiClient, read on each call).
 */
public class ApiHandler {

    public interface BaseApi {
        /** Asks the user to_account to become a friend; action "req" sends the request with its wording. */
        @FormUrlEncoded
        @POST("/api/app/add_friend")
        Observable<FriendResult> addFriend(@Field("to_account") String toAccount, @Field("action") String action,
                                           @Field("add_wording") String wording);
    }

    public static BaseApi getBaseApi() {
        return new Retrofit.Builder()
                .baseUrl(ApiClient.getInstance().getBaseUrl())
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .client(ApiClient.getOkHttpClient())
                .build()
                .create(BaseApi.class);
    }
}
