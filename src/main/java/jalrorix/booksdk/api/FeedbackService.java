/*
 * Declares Retrofit endpoints for fetching content and for listing or submitting feedback, each
 * returning an RxJava Observable.
 */
package jalrorix.booksdk.api;

import io.reactivex.Observable;
import io.reactivex.Observable;

import java.util.Map;

import jalrorix.booksdk.bean.ContentResponse;
import jalrorix.booksdk.bean.ErrorResponse;
import jalrorix.booksdk.bean.StatusResponse;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.Url;

public interface FeedbackService {

    @GET()
    Observable<ContentResponse> fetchContent(@Url String url);

    /**
     * 获取意见反馈列表
     */
    @GET("/api/app/getfeedbacklist")
    Observable<ErrorResponse> getFeedbackList(@Query("feature") String feature);

    /**
     * 提交意见反馈
     */
    @POST("/api/app/feedback")
    Observable<StatusResponse> submitFeedback(@Body Map<String, String> data);
}
