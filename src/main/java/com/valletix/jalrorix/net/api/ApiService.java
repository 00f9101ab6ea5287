package com.valletix.jalrorix.net.api;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.valletix.jalrorix.model.PraiseResult;
import com.valletix.jalrorix.model.TokenResponse;
import com.valletix.jalrorix.model.WebUrlResult;

import io.reactivex.Flowable;
import io.reactivex.Observable;
import jalrorix.booksdk.bean.BookCatalog;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Url;

/**
 * The app server's API, made by {@link com.valletix.jalrorix.api.ApiFactory} against the base URL
 * of com.jalrorix.util.ServerConfig. Most pages hand in their full URL.
 */
public interface ApiService {

    @GET
    Observable<JsonObject> getNativePage(@Url String url);

    @GET
    Observable<JsonObject> getJson(@Url String url);

    @GET
    Observable<JsonObject> fetchJson(@Url String url);

    @GET
    Observable<JsonObject> fetchJsonObject(@Url String url);

    @GET
    Observable<JsonObject> fetch(@Url String url);

    @GET
    Flowable<ResponseBody> requestUrl(@Url String url);

    @POST
    Observable<JsonElement> postJson(@Url String url, @Body JsonObject body);

    @POST
    Observable<JsonElement> postJsonArray(@Url String url, @Body JsonArray body);

    @POST("/api/app/get_vs_schedule")
    Observable<JsonElement> getClassSchedule(@Body JsonObject request);

    @GET
    Flowable<BookCatalog> getBookCatalog(@Url String url);

    @POST("/api/app/check_tokens")
    Observable<TokenResponse> checkTokens(@Body TokenResponse request);

    @POST
    Call<WebUrlResult> uploadImage(@Url String url, @Body RequestBody body);

    @FormUrlEncoded
    @POST("/api/app/post_operate")
    Call<PraiseResult> postOperate(@Field("object_id") String objectId, @Field("action") String action,
                                   @Field("object_type") String objectType, @Field("fav_type") String favType);
}
