package com.valletix.jalrorix.common.api;

import com.jalrorix.commonlib.model.BaseNetResult;
import com.jalrorix.commonlib.model.OssToken;
import com.jalrorix.commonlib.model.QiniuToken;
import com.valletix.jalrorix.model.PraiseResult;
import com.valletix.jalrorix.model.ShareConfig;
import com.valletix.jalrorix.model.TextImage;
import com.valletix.jalrorix.model.UserInfo;

import java.util.List;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;

/**
 * The app server's API as the common screens, the works upload and the profile pages call it
 * (made by {@link ApiClient}). Parts and fields passed as null are left out of the request.
 */
public interface ApiService {

    /** A Qiniu upload grant for a work's file. */
    @FormUrlEncoded
    @POST("/fanshow/get_upload_token")
    Call<QiniuToken> getUploadToken(@Field("file_name") String fileName, @Field("file_format") String fileFormat,
                                    @Field("thumbnail") String thumbnail, @Field("cut_time") String cutTime);

    /** An OSS upload grant for a work's archive. */
    @GET("/fanshow/get_works_token")
    Call<OssToken> getOssToken();

    /** Tells the server about an uploaded work. */
    @Multipart
    @POST("/fanshow/reading/upload_works_by_sftp")
    Call<BaseNetResult> uploadWork(@Part("content_type") RequestBody contentType, @Part("introduce") RequestBody introduce,
                                   @Part("bookid") RequestBody bookId, @Part("file_size") RequestBody fileSize,
                                   @Part("title") RequestBody title, @Part("subtype") RequestBody subtype,
                                   @Part("parameters") RequestBody parameters);

    /** Tells the server about an uploaded video work, with the id of its transcoding. */
    @Multipart
    @POST("/fanshow/reading/upload_works_by_sftp")
    Call<BaseNetResult> commitVideo(@Part("content_type") RequestBody contentType, @Part("introduce") RequestBody introduce,
                                    @Part("bookid") RequestBody bookId, @Part("file_size") RequestBody fileSize,
                                    @Part("title") RequestBody title, @Part("subtype") RequestBody subtype,
                                    @Part("persistent_id") RequestBody persistentId, @Part("parameters") RequestBody parameters);

    @POST("/api/app/post_comment")
    Call<BaseNetResult> postComment(@Body RequestBody body);

    @GET("/api/app/post_info")
    Call<ShareConfig> getPhotoInfo(@Query("object_id") String objectId);

    @FormUrlEncoded
    @POST("/api/app/post_operate")
    Call<PraiseResult> postAction(@Field("object_id") String objectId, @Field("action") String action,
                                  @Field("object_type") String objectType, @Field("fav_type") String favType);

    @GET("/api/app/user/info")
    Call<UserInfo> getUserInfo();

    @GET("/api/app/user/sys_banner")
    Call<List<TextImage>> getSysBanners();

    /** Saves the profile: alias, introduce, and user_banner (a picture) or sys_banner (a banner URL). */
    @POST("/api/app/user/save_info")
    Call<BaseNetResult> saveUserInfo(@Body MultipartBody body);
}
