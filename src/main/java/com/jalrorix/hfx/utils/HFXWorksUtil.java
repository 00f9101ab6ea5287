/*
 * Two ways of handing in a work share one chain. startZipAndUploadToOss zips the work's folder,
 * and startUploadAudioToOss takes the story's audio and cover. Both build their fields with form,
 * and upload sends each file to OSS under its own token before posting the fields and file names
 * to the server. handIn runs the chain on an IO thread and maps its events to a ZipAndOssCallback
 * on the main thread. Separately, startVideoTransCode re-encodes a video with FFmpeg, and
 * startUploadQiNiu sends a video to Qiniu, which cancelUpload can stop through a shared volatile
 * flag.
 */
package com.jalrorix.hfx.utils;

import android.content.Context;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.jalrorix.commonlib.event.OssEvent;
import com.jalrorix.commonlib.model.BaseNetResult;
import com.jalrorix.commonlib.model.OssToken;
import com.jalrorix.commonlib.model.QiniuToken;
import com.jalrorix.ffmpeg.FfmpegCallback;
import com.jalrorix.ffmpeg.FfmpegCommand;
import com.jalrorix.hfx.api.RetrofitFactory;
import com.jalrorix.tools.OssUploader;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCancellationSignal;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;
import com.valletix.jalrorix.common.tool.QiniuUploader;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.model.ZipParameters;

import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subscribers.DisposableSubscriber;
import okhttp3.MultipartBody;

/** Hands a work in: its files go to the works storage (OSS, or Qiniu for videos), then the server is told of it. */
public class HFXWorksUtil {

    /**
     * Server errcode for a missing login: on a token it aborts the chain, and on the final result
     * it is passed on as onLoginError.
     */
    private static final int LOGIN_ERRCODE = 1001;
    /**
     * Written by cancelUpload and startUploadQiNiu and read by Qiniu's cancellation check on its
     * own threads, hence volatile.
     */
    private static volatile boolean uploadCancelled;

    public interface ZipAndOssCallback {
        void onError(String error);
        void onLoginError();
        void onZipProgress(int count, int total);
        void onUploadProgress(String name, long count, long total);
        void onSuccess();
    }

    public interface VideoTransCallback {
        void onTranscodeProgress(int i);
        void onTranscodeFinished(boolean success);
    }

    public interface UploadQiNiuCallback {
        void onError(String error);
        void onLoginError();
        void onUploadProgress(double percent);
        void onSuccess(String id);
    }

    /**
     * Thrown inside the upload chain so that a login failure on a token ends the chain and reaches
     * onError as its own case.
     */
    private static class LoginException extends Exception {
    }

    /** Zips the work's folder into one file and hands it in. Null fields are read from what was saved for the work. */
    public static Disposable startZipAndUploadToOss(final Context context, final String workId, final String uploadType, String introduce,
                                                    String parameters, String contentType, String[] workIdParts, String matchId,
                                                    String transmissionParam, String extra, boolean oralEngine, ZipAndOssCallback callback) {
        final File dir = HfxFileUtil.getUserWorkDir(context, workId);
        final File zip = new File(context.getCacheDir(), workId + ".zip");
        Flowable<Object> zipping = Flowable.create(new FlowableOnSubscribe<Object>() {
            @Override
            public void subscribe(FlowableEmitter<Object> emitter) throws Exception {
                // A zip left from an earlier run is removed so its old entries are not kept
                // alongside the new ones.
                zip.delete();
                // If the folder cannot be listed, this is null and the stream fails, reaching the
                // callback as the generic upload error.
                File[] files = dir.listFiles();
                ZipFile zipFile = new ZipFile(zip);
                for (int i = 0; i < files.length; i++) {
                    zipFile.addFile(files[i], new ZipParameters());
                    // Progress comes after each file; for example, a folder of 4 files emits [1,
                    // 4] through [4, 4].
                    emitter.onNext(new int[]{i + 1, files.length});
                }
                emitter.onComplete();
            }
        }, BackpressureStrategy.BUFFER);
        // The form is built now, on the calling thread, before any zipping starts.
        JsonObject form = form(context, workId, uploadType, introduce, parameters, contentType, workIdParts, matchId, transmissionParam, extra);
        form.addProperty("oral_engine", oralEngine);
        // concatWith subscribes to the upload only after zipping completes, so the zip is whole
        // when it is read.
        return handIn(context, zipping.concatWith(upload(context, false, Arrays.asList(zip), form)), callback);
    }

    /** Hands in a told story: its audio and cover go up as they are, with the recorded length in seconds. */
    public static Disposable startUploadAudioToOss(Context context, int recordTime, String workId, String uploadType, String introduce,
                                                   String parameters, String contentType, String[] workIdParts, String matchId,
                                                   String transmissionParam, String extra, ZipAndOssCallback callback) {
        List<File> files = new ArrayList<>();
        // Only files that exist are sent; a story without a cover sends just its audio.
        for (File file : new File[]{HfxFileUtil.getStoryAudioFile(context, workId), HfxFileUtil.getCoverFile(context, workId)}) {
            if (file.exists()) files.add(file);
        }
        JsonObject form = form(context, workId, uploadType, introduce, parameters, contentType, workIdParts, matchId, transmissionParam, extra);
        form.addProperty("record_time", recordTime);
        return handIn(context, upload(context, true, files, form), callback);
    }

    private static JsonObject form(Context context, String workId, String uploadType, String introduce, String parameters, String contentType,
                                   String[] workIdParts, String matchId, String transmissionParam, String extra) {
        JsonObject form = HfxUtil.getFormInfo(context, workId);
        // Pairs of key and value, where a null value skips its key so the value from the saved
        // form info stays. bookid joins the id parts after the first with underscores, so {a, b,
        // c} gives b_c and a single part gives an empty string.
        String[] given = {"introduce", introduce, "matchid", matchId, "transmissionparam", transmissionParam, "extra", extra,
                "upload_type", uploadType, "parameters", parameters, "content_type", contentType,
                "bookid", workIdParts == null ? null : android.text.TextUtils.join("_", Arrays.copyOfRange(workIdParts, 1, workIdParts.length))};
        for (int i = 0; i < given.length; i += 2) {
            if (given[i + 1] != null) form.addProperty(given[i], given[i + 1]);
        }
        return form;
    }

    /** Each file goes up under the work's folder with a token of its own, then the server gets the form and the files' names. */
    private static Flowable<Object> upload(final Context context, final boolean freeAudio, final List<File> files, final JsonObject form) {
        // concatMap handles one file at a time in list order, and each file first fetches a token
        // of its own; freeAudio picks the free-audio token over the works token.
        return Flowable.fromIterable(files).<Object>concatMap(file -> (freeAudio ? RetrofitFactory.createApi().getFreeaudioUploadToken()
                        : RetrofitFactory.createApi().getWorksToken()).toFlowable(BackpressureStrategy.BUFFER)
                .concatMap(token -> {
                    // A token that reports a missing login ends the whole chain before that file
                    // is uploaded.
                    if (token.errcode == LOGIN_ERRCODE) throw new LoginException();
                    // Without an objectKey, the file goes under works/<bookid>, so bookid b_c and
                    // x.zip give works/b_c/x.zip; with one, the name is appended, so k gives
                    // k/x.zip.
                    token.objectKey = (token.objectKey == null ? "works/" + form.get("bookid").getAsString() : token.objectKey) + "/" + file.getName();
                    token.uploadFile = file;
                    return OssUploader.upload(context, token);
                }))
                .concatWith(Flowable.<Object>defer(() -> {
                    MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM);
                    for (String key : form.keySet()) {
                        JsonElement value = form.get(key);
                        // JSON nulls are left out; other values are sent as strings.
                        if (!value.isJsonNull()) body.addFormDataPart(key, value.getAsString());
                    }
                    // Only the file names go to the server; the contents are already in storage.
                    for (File file : files) body.addFormDataPart("files[]", file.getName());
                    return RetrofitFactory.createApi().uploadWorksBySftp(body.build()).toFlowable(BackpressureStrategy.BUFFER);
                }));
    }

    private static Disposable handIn(Context context, Flowable<Object> steps, final ZipAndOssCallback callback) {
        return steps.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableSubscriber<Object>() {
                    @Override
                    public void onNext(Object event) {
                        // int[] events come from zipping, OssEvent PROGRESS events from the
                        // uploads, and the BaseNetResult from the final post; any other event is
                        // ignored.
                        if (event instanceof int[]) {
                            callback.onZipProgress(((int[]) event)[0], ((int[]) event)[1]);
                        } else if (event instanceof OssEvent && ((OssEvent) event).type == OssEvent.OssEventType.PROGRESS) {
                            OssEvent progress = (OssEvent) event;
                            callback.onUploadProgress(progress.file.getName(), progress.current, progress.total);
                        } else if (event instanceof BaseNetResult) {
                            BaseNetResult result = (BaseNetResult) event;
                            // Success is reported from the server's result with errcode 0; any
                            // other code except the login one becomes an error that names the
                            // code.
                            if (result.errcode == LOGIN_ERRCODE) {
                                callback.onLoginError();
                            } else if (result.errcode != 0) {
                                callback.onError("作品提交失败(" + result.errcode + ")");
                            } else {
                                callback.onSuccess();
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable t) {
                        // Every other failure, whether network, zip or upload, gets one generic
                        // message.
                        if (t instanceof LoginException) {
                            callback.onLoginError();
                        } else {
                            callback.onError("上传失败,请重试");
                        }
                    }

                    // Nothing to do here, because success was already reported from the result
                    // event.
                    @Override
                    public void onComplete() {
                    }
                });
    }

    /** Re-encodes the recorded video to the upload size; progress is in milliseconds of the video done. */
    public static void startVideoTransCode(int videoWidth, int videoHeight, String src, String dest, final VideoTransCallback callback) {
        // Progress values pass on unchanged, and success and failure both end in
        // onTranscodeFinished with the matching flag.
        new FfmpegCommand().encodeVideo(src, dest, 28, videoWidth, videoHeight, new FfmpegCallback() {
            @Override
            public void onProgress(int progress) {
                callback.onTranscodeProgress(progress);
            }

            @Override
            public void onSuccess() {
                callback.onTranscodeFinished(true);
            }

            @Override
            public void onFailure() {
                callback.onTranscodeFinished(false);
            }
        });
    }

    /** Stops (true) a running Qiniu upload at its next chunk. */
    public static void cancelUpload(boolean cancel) {
        // Read by the running upload's cancellation signal; startUploadQiNiu sets it back to
        // false.
        uploadCancelled = cancel;
    }

    /** Uploads a video to Qiniu with a token for its cover frame; success hands on the persistent id of the server's processing. */
    public static void startUploadQiNiu(Context context, final int videoCoverTime, final String videoId, final File file, final UploadQiNiuCallback callback) {
        // Reset first so that a cancel from an earlier upload does not stop this one.
        uploadCancelled = false;
        // The cover time goes to the token request as text, along with the file name and the type.
        RetrofitFactory.createApi().getUploadToken(file.getName(), "mp4", "1", String.valueOf(videoCoverTime))
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new io.reactivex.functions.Consumer<QiniuToken>() {
                    @Override
                    public void accept(QiniuToken token) {
                        // A login error stops here, before any upload starts.
                        if (token.errcode == LOGIN_ERRCODE) {
                            callback.onLoginError();
                            return;
                        }
                        // Progress is passed on as Qiniu reports it, and isCancelled is polled
                        // during the upload.
                        UploadOptions options = new UploadOptions(null, "video/mp4", false, new UpProgressHandler() {
                            @Override
                            public void progress(String key, double percent) {
                                callback.onUploadProgress(percent);
                            }
                        }, new UpCancellationSignal() {
                            @Override
                            public boolean isCancelled() {
                                return uploadCancelled;
                            }
                        });
                        // A new UploadManager is made on each call from the shared Qiniu
                        // configuration, and the key and token come from the server.
                        new UploadManager(QiniuUploader.configuration(context).build()).put(file, token.key, token.token, new UpCompletionHandler() {
                            @Override
                            public void complete(String key, ResponseInfo info, JSONObject response) {
                                // On success the server's persistentId is handed on, or the key if
                                // the reply lacks one; a cancelled upload calls nothing, and any
                                // other failure reports Qiniu's error text.
                                if (info.isOK() && response != null) {
                                    callback.onSuccess(response.optString("persistentId", key));
                                } else if (!info.isCancelled()) {
                                    callback.onError("上传失败:" + info.error);
                                }
                            }
                        }, options);
                    }
                }, new io.reactivex.functions.Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        // A failed token request is reported as its own error, and no upload runs.
                        callback.onError("获取上传凭证失败");
                    }
                });
    }
}
