package com.jalrorix.tools;

import android.content.Context;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider;
import com.alibaba.sdk.android.oss.internal.OSSAsyncTask;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.jalrorix.commonlib.event.OssEvent;
import com.jalrorix.commonlib.model.OssToken;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;

/**
 * Uploads files to Aliyun OSS with a temporary token from the server: the token names the
 * endpoint, bucket and credentials, and (for {@link #upload(Context, OssToken)}) the file and its
 * object key.
 */
public class OssUploader {

    private final OSS oss;
    private final OssToken token;
    private OSSAsyncTask<PutObjectResult> task;

    public OssUploader(Context context, OssToken token) {
        this.token = token;
        this.oss = client(context, token);
    }

    private static OSS client(Context context, OssToken token) {
        return new OSSClient(context.getApplicationContext(), token.endpoint,
                new OSSStsTokenCredentialProvider(token.AccessKeyId, token.AccessKeySecret, token.SecurityToken));
    }

    /** Uploads a file under the key of the token's bucket; the callback hears the end. */
    public OSSAsyncTask<PutObjectResult> upload(String objectKey, String path,
                                                OSSCompletedCallback<PutObjectRequest, PutObjectResult> callback) {
        task = oss.asyncPutObject(new PutObjectRequest(token.bucketName, objectKey, path), callback);
        return task;
    }

    /** The same, with the bytes sent reported to the progress callback. */
    public OSSAsyncTask<PutObjectResult> upload(String objectKey, String path,
                                                OSSCompletedCallback<PutObjectRequest, PutObjectResult> callback,
                                                OSSProgressCallback<PutObjectRequest> progress) throws ClientException, ServiceException {
        PutObjectRequest request = new PutObjectRequest(token.bucketName, objectKey, path);
        request.setProgressCallback(progress);
        task = oss.asyncPutObject(request, callback);
        return task;
    }

    /** Stops the running upload, if any. */
    public void cancel() {
        if (task != null && !task.isCompleted()) task.cancel();
    }

    /**
     * Uploads the token's file under its object key: progress events (bytes sent of all), then one
     * result event with the object key. A failure ends the stream with its error.
     */
    public static Flowable<OssEvent> upload(final Context context, final OssToken token) {
        return Flowable.create(new FlowableOnSubscribe<OssEvent>() {
            @Override
            public void subscribe(final FlowableEmitter<OssEvent> emitter) throws Exception {
                PutObjectRequest request = new PutObjectRequest(token.bucketName, token.objectKey,
                        token.uploadFile.getAbsolutePath());
                request.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {
                    @Override
                    public void onProgress(PutObjectRequest putObjectRequest, long current, long total) {
                        emitter.onNext(new OssEvent(token.uploadFile, current, total));
                    }
                });
                try {
                    client(context, token).putObject(request);
                    emitter.onNext(new OssEvent(token.uploadFile, token.objectKey));
                    emitter.onComplete();
                } catch (ClientException | ServiceException e) {
                    emitter.tryOnError(e);
                }
            }
        }, BackpressureStrategy.BUFFER);
    }
}
