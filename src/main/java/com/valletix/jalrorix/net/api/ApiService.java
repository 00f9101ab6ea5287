package com.valletix.jalrorix.net.api;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.jalrorix.commonlib.model.BaseNetResult;
import com.jalrorix.commonlib.model.OssToken;
import com.valletix.jalrorix.model.AppConfig;
import com.valletix.jalrorix.model.PraiseResult;
import com.valletix.jalrorix.model.ShareConfig;
import com.valletix.jalrorix.model.TokenResponse;
import com.valletix.jalrorix.model.WebUrlResult;

import io.reactivex.Flowable;
import io.reactivex.Observable;
import java.util.Map;

import jalrorix.booksdk.bean.BookCatalog;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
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

    /** The system config; the caller hands in the full /app/sysconfig URL (https base). */
    @POST
    Observable<AppConfig> getSysConfig(@Url String url, @Body Map<String, Object> params);

    /** A temporary OSS upload grant for files under objectKey. */
    @GET("/vschool/get_oss_utoken")
    Flowable<OssToken> getOssToken(@Query("objectKey") String objectKey);

    /** A comment on a post: JSON with comment, object_id and object_subtype; error_code 0 is success. */
    @POST("/api/app/post_comment")
    Call<BaseNetResult> postComment(@Body RequestBody body);

    /** Deletes one of the user's pictures; retcode "SUCC" is success. */
    @GET("/api/app/delete_picture")
    Call<BaseNetResult> deletePhoto(@Query("picture_id") int pictureId);

    /** Submits a video work (content_type, bookid, file_size, persistent_id, parameters), as the works upload does. */
    @POST("/fanshow/reading/upload_works_by_sftp")
    Observable<BaseNetResult> submitVideoWork(@Body MultipartBody body);

    /** Share texts and the like/favourite/share/comment bar of a post. */
    @GET("/api/app/post_info")
    Call<ShareConfig> getPostInfo(@Query("object_id") String objectId);
}
