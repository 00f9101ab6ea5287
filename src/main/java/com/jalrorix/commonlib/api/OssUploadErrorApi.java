/*
 * Retrofit interface with one POST call that sends a raw request body and emits the parsed
 * BaseNetResult.
 */
package com.jalrorix.commonlib.api;

import com.jalrorix.commonlib.model.BaseNetResult;

import io.reactivex.Observable;

import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.POST;

public interface OssUploadErrorApi {
    @POST("/api/app/oss_upload_error")
    Observable<BaseNetResult> reportUploadError(@Body RequestBody body);
}
