/*
 * Retrofit endpoints for posting evaluation scores and Chinese reading scores, fetching results
 * and exercises, and reporting the trial count. Each method takes a full @Url, so the caller
 * chooses the path.
 */
package com.example.evaluation.api;

import com.jalrorix.commonlib.model.BaseNetResult;
import com.example.evaluation.model.ChineseEvalBody;
import com.example.evaluation.model.EvaluationBody;
import com.example.evaluation.model.Exercise;

import io.reactivex.Observable;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Url;

public interface EvaluationApi {
    @POST
    Observable<BaseNetResult> postEvaluation(@Url String url, @Body EvaluationBody body);

    /**
     * Returns a Call, so the caller must execute or enqueue it; the Observable methods send
     * nothing until subscribed.
     */
    @GET
    Call<BaseNetResult> fetchResult(@Url String url);

    @POST
    Observable<BaseNetResult> postChineseEval(@Url String url, @Body ChineseEvalBody body);

    @GET
    Observable<Exercise> getExercise(@Url String url);

    /**
     * Reports the expert-mode trials left; the url carries the count.
     */
    @GET
    Call<BaseNetResult> uploadExperienceCount(@Url String url);
}
