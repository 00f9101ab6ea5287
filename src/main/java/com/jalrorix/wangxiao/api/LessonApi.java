/*
 * Declares the lesson-related HTTP endpoints as a Retrofit interface whose implementation is
 * produced by ServiceFactory, with Gson turning each JSON response into the named bean. Endpoints
 * with a fixed path are resolved against the factory's base URL, while the @Url methods take their
 * whole address from the caller. Most calls return an RxJava Observable, and the two
 * storage-related calls return a Flowable, so callers subscribe to start each request.
 */
package com.jalrorix.wangxiao.api;

import com.google.gson.JsonObject;
import com.jalrorix.commonlib.model.BaseNetResult;
import com.jalrorix.commonlib.model.OssToken;
import com.jalrorix.wangxiao.bean.AudioDataBody;
import com.jalrorix.wangxiao.bean.ChangeLine;
import com.jalrorix.wangxiao.bean.ClassScore;
import com.jalrorix.wangxiao.bean.ExerciseReview;
import com.jalrorix.wangxiao.bean.MedalInfo;
import com.jalrorix.wangxiao.bean.MedalQueryInfo;
import com.jalrorix.wangxiao.bean.NextLesson;
import com.jalrorix.wangxiao.bean.PkInfo;
import com.jalrorix.wangxiao.bean.ResponseData;
import com.jalrorix.wangxiao.bean.ReviewData;
import com.jalrorix.wangxiao.bean.SaveCaptureResult;
import com.jalrorix.wangxiao.bean.VerifyExercise;
import com.jalrorix.wangxiao.bean.Zuoye;

import io.reactivex.Flowable;
import io.reactivex.Observable;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.Url;

public interface LessonApi {
    @GET("/api/app/video_route")
    Observable<ChangeLine> getVideoRoute();

    @POST("/vschool/evaluation_results_upload")
    Observable<BaseNetResult> uploadEvaluation(@Body AudioDataBody data);

    @GET
    Observable<PkInfo> getPkInfo(@Url String url);

    @POST
    Observable<ResponseData> postResponse(@Url String url, @Body JsonObject body);

    /**
     * All four values go into the query string. The raw JsonObject result means the caller reads
     * the reply fields by name, with no bean checking them.
     */
    @GET("/auth/token_fire")
    Observable<JsonObject> fireToken(@Query("action") String action, @Query("token") String token,
                            @Query("user_id") String user_id, @Query("ws_url") String ws_url);

    @GET
    Observable<ClassScore> getClassScore(@Url String url);

    @GET
    Observable<ExerciseReview> getExerciseReview(@Url String url);

    @GET
    Observable<NextLesson> getNextLesson(@Url String url);

    @GET
    Observable<Zuoye> getZuoye(@Url String url);

    @GET
    Observable<ReviewData> getReviewData(@Url String url);

    @GET
    Observable<VerifyExercise> getVerifyExercise(@Url String url);

    /**
     * The objectKey is sent as a query parameter and the reply is parsed into the common OssToken
     * model.
     */
    @GET("/vschool/get_oss_utoken")
    Flowable<OssToken> getOssToken(@Query("objectKey") String objectKey);

    /**
     * The two ids are sent as decimal numbers in the query string along with the image directory.
     */
    @GET("/vschool/save_capture")
    Flowable<SaveCaptureResult> saveCapture(@Query("vs_class_id") long vs_class_id,
                                       @Query("milesson_item_id") long milesson_item_id,
                                       @Query("image_dir") String image_dir);

    @GET
    Observable<MedalInfo> getMedalInfo(@Url String url);

    @GET
    Observable<MedalQueryInfo> getMedalQueryInfo(@Url String url);
}
