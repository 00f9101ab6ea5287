/*
 * Declares Retrofit endpoints for upload tokens, work uploads and queries on the user's works;
 * RetrofitFactory turns it into a working client. Methods returning Observable are RxJava 2
 * streams made through RxJava2CallAdapterFactory and send their request only when subscribed,
 * while methods returning Call need execute or enqueue. Upload tokens come in two types,
 * QiniuToken and OssToken, depending on the endpoint.
 */
package com.jalrorix.hfx.api;

import com.jalrorix.commonlib.model.BaseNetResult;
import com.jalrorix.commonlib.model.OssToken;
import com.jalrorix.commonlib.model.QiniuToken;
import com.jalrorix.hfx.bean.NetResult;
import com.jalrorix.hfx.bean.Work;

import io.reactivex.Observable;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface FanshowApi {

    @FormUrlEncoded
    @POST("/fanshow/get_upload_token")
    Observable<QiniuToken> getUploadToken(@Field("file_name") String file_name, @Field("file_format") String file_format, @Field("thumbnail") String thumbnail, @Field("cut_time") String cut_time);

    /**
     * 获取阿里云上传参数
     */
    @GET("/fanshow/get_works_token")
    Observable<OssToken> getWorksToken();

    /**
     * 作品上传通知
     */
    @POST("/fanshow/reading/upload_works_by_sftp")
    Observable<BaseNetResult> uploadWorksBySftp(@Body MultipartBody body);

    /**
     * Posts a raw RequestBody, so the caller builds both the body and its content type; this path
     * sits under /lesson rather than /fanshow.
     */
    @POST("/lesson/video_dub_step3_submit")
    Observable<NetResult> submitVideoDubStep3(@Body RequestBody requestBody);

    /**
     * 获取我的作品
     */
    @GET("/fanshow/reading/get_myworks")
    Call<Work> getMyWorks(@Query("step") String step);

    /**
     * Returns a plain Call whose JSON body is converted into a string array.
     */
    @GET("/fanshow/reading/get_freeaudio_subtype")
    Call<String[]> getFreeaudioSubtypes(@Query("type") String type);

    /**
     * Both arguments are sent as query parameters in the URL, and the reply comes back as a
     * NetResult.
     */
    @GET("/fanshow/reading/check_work_exits")
    Call<NetResult> checkWorkExists(@Query("bookid") String bookid, @Query("extra") String extra);

    /**
     * The Java parameter name differs from the query key; the key actually sent is id.
     */
    @GET("/fanshow/reading/delete_block_works")
    Call<BaseNetResult> deleteBlockWorks(@Query("id") String block_work_id);

    /**
     * Returns the same OssToken type as getWorksToken but from a separate endpoint.
     */
    @GET("/fanshow/get_freeaudio_upload_token")
    Observable<OssToken> getFreeaudioUploadToken();

    /**
     * Unlike getUploadToken, sends the file name and format as query parameters on a GET.
     */
    @GET("/fanshow/get_file_upload_token")
    Observable<QiniuToken> getFileUploadToken(@Query("file_name") String file_name, @Query("file_format") String file_format);
}
