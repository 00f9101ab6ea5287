/*
 * Declares the game server calls for Retrofit, each returning an RxJava Observable of a
 * Gson-parsed model. Every method except the two feedback calls takes its address through @Url, so
 * callers build the full path; the feedback paths start with "/" and resolve against the host of
 * the base URL.
 */
package com.jalrorix.game.api;

import com.jalrorix.game.model.CheckResult;
import com.jalrorix.game.model.FeedbackList;
import com.jalrorix.game.model.FeedbackResult;
import com.jalrorix.game.model.LevelList;
import com.jalrorix.game.model.LotteryResult;
import com.jalrorix.game.model.RequirePkData;
import com.jalrorix.game.model.RoomList;
import com.jalrorix.game.model.SubmitPkResult;
import com.jalrorix.game.model.SubmitScoreData;
import com.jalrorix.game.model.SubmitScoreResult;
import com.jalrorix.game.model.TaskCheckResult;
import com.jalrorix.game.model.TaskInfo;
import com.jalrorix.game.model.VirtualPkInfo;

import io.reactivex.Observable;

import java.util.Map;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.Url;

public interface GameController {
    @GET
    Observable<LevelList> getLevelList(@Url String url);

    @POST
    Observable<CheckResult> checkExercise(@Url String url, @Query("id_exercise_check") int line,
                                          @Query("action") String action);

    @POST
    Observable<VirtualPkInfo> requirePk(@Url String url, @Body RequirePkData body);

    @POST
    Observable<SubmitScoreResult> submitScore(@Url String url, @Body SubmitScoreData body);

    /**
     * Gson writes the map as a JSON object in the request body.
     */
    @POST("/api/app/feedback")
    Observable<FeedbackResult> submitFeedback(@Body Map<String, String> body);

    @GET
    Observable<TaskInfo> getTaskInfo(@Url String url);

    @POST
    Observable<SubmitPkResult> submitPkScore(@Url String url, @Body SubmitScoreData body);

    /**
     * Posts with no request body.
     */
    @POST
    Observable<TaskCheckResult> checkTask(@Url String url);

    @GET
    Observable<RoomList> getRoomList(@Url String url);

    @GET
    Observable<LotteryResult> getLottery(@Url String url);

    @GET("/api/app/getfeedbacklist")
    Observable<FeedbackList> getFeedbackList(@Query("feature") String feature);
}
