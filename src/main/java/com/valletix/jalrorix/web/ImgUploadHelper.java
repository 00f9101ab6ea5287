/*
 * Picks images or a video cover through other activities, then either uploads the images (to a
 * server URL or to OSS) or only encodes them locally for submit(). The constructor used decides
 * which callback and which target get filled. upload(images) chooses OSS when an ossToken is
 * present and the server URL otherwise. Both upload paths return a Flowable of UploadEvent whose
 * state field separates progress from per-image results, with progress thinned to tenths of each
 * image. The images list, withBase64 and the size bounds are instance state shared by every path,
 * so each upload call overwrites what the previous one set.
 */
package com.valletix.jalrorix.web;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Base64;

import com.valletix.jalrorix.model.WebUrlResult;
import com.valletix.jalrorix.api.ApiFactory;
import com.jalrorix.commonlib.activity.AbsEvalActivity;
import com.jalrorix.commonlib.activity.BaseActivity;
import com.jalrorix.commonlib.event.OssEvent;
import com.jalrorix.commonlib.model.OssToken;
import com.jalrorix.hfx.ui.CoverActivity;
import com.jalrorix.hfx.utils.HfxFileUtil;
import com.jalrorix.hfx.utils.HfxPreferenceUtil;
import com.jalrorix.imageselector.ImageSelectorActivity;
import com.jalrorix.tools.OssUploader;
import com.jalrorix.util.AppUtils;
import com.jalrorix.util.ImageUtils;
import com.jalrorix.util.Logger2;
import com.jalrorix.util.network.CountingRequestBody;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Response;

public class ImgUploadHelper {
    public String targetId;
    /**
     * Bounds handed to encodeThumbnail for every thumbnail this helper makes.
     */
    public int maxWidth, maxHeight;
    public String uploadUrl;
    /**
     * Read when each image's result event is built, after subscription, to decide whether success
     * events carry a Meta with a thumbnail.
     */
    public boolean withBase64;
    public UploadCallback uploadCallback;
    public OssUploadCallback ossUploadCallback;
    public SubmitCallback submitCallback;
    public BaseActivity activity;
    public String type;
    /**
     * Set by each upload call; the upload flowables read this field while they run.
     */
    public List<ImageSelectorActivity.Result> images;
    /**
     * When non-null, upload(images) sends to OSS instead of uploadUrl.
     */
    public OssToken ossToken;
    public String uploadSite;

    /**
     * Form for uploading to a server URL with a thumbnail: withBase64 is set and results go
     * through UploadCallback.
     */
    public ImgUploadHelper(AbsEvalActivity activity, String targetId, int maxWidth, int maxHeight, String uploadUrl, UploadCallback uploadCallback) {
        this.activity = activity;
        this.targetId = targetId;
        this.maxWidth = maxWidth;
        this.maxHeight = maxHeight;
        this.uploadUrl = uploadUrl;
        this.withBase64 = true;
        this.uploadCallback = uploadCallback;
    }

    /**
     * Form for OSS upload: withBase64 is set, uploadSite and ossToken are kept, and results go
     * through OssUploadCallback. uploadUrl stays null, so upload(images) needs a non-null ossToken
     * to avoid the error flowable.
     */
    public ImgUploadHelper(AbsEvalActivity activity, String targetId, String uploadSite, int maxWidth, int maxHeight, OssToken ossToken, OssUploadCallback ossUploadCallback) {
        this.activity = activity;
        this.targetId = targetId;
        this.maxWidth = maxWidth;
        this.maxHeight = maxHeight;
        this.uploadSite = uploadSite;
        this.ossToken = ossToken;
        this.withBase64 = true;
        this.ossUploadCallback = ossUploadCallback;
    }

    /**
     * Form for submit() and SubmitCallback. No upload target is set, and withBase64 stays
     * false until upload() sets it.
     */
    public ImgUploadHelper(AbsEvalActivity activity, String targetId, int maxWidth, int maxHeight, String type, SubmitCallback submitCallback) {
        this.activity = activity;
        this.targetId = targetId;
        this.submitCallback = submitCallback;
        this.maxWidth = maxWidth;
        this.maxHeight = maxHeight;
        this.type = type;

    }

    /**
     * Type "video" opens CoverActivity with request code 700. Any other type, null included, opens
     * ImageSelectorActivity with request code 400, the max count and the watermark flag. Results
     * come back to the activity under those codes.
     */
    public void selectImages(int maxSelectCount) {
        if (!TextUtils.isEmpty(type) && "video".equals(type)) {
            CoverActivity.startForResult(activity, targetId, 700);
        } else {
            Intent intent = new Intent(activity, ImageSelectorActivity.class);
            intent.putExtra("max_select_count", maxSelectCount);
            intent.putExtra("add_watermask", true);
            activity.startActivityForResult(intent, 400);
        }
    }

    /**
     * Plain server upload: withBase64 is cleared, so success events are state -1 and carry no
     * thumbnail.
     */
    public Flowable<UploadEvent> upload(String uploadUrl, List<ImageSelectorActivity.Result> images) {
        this.uploadUrl = uploadUrl;
        this.withBase64 = false;
        this.images = images;
        return uploadToServer();
    }

    /**
     * Forces withBase64 on, which undoes an earlier upload(url, images) on this instance.
     */
    public Flowable<UploadEvent> upload(List<ImageSelectorActivity.Result> images) {
        withBase64 = true;
        this.images = images;
        // OSS takes priority over a server URL. With neither set, the error flowable is returned
        // without any upload work, and subscribers receive the error at once.
        if (ossToken != null) {
            return uploadToOss(ossToken);
        } else if (!TextUtils.isEmpty(uploadUrl)) {
            return uploadToServer();
        } else {
            return Flowable.error(new UploadException("未获取上传地址"));
        }
    }

    /**
     * Each image gets its own clone of the token, so the shared baseToken's objectKey is never
     * changed. flatMap merges the per-image streams, so events of different images may interleave
     * and index tells them apart.
     */
    private Flowable<UploadEvent> uploadToOss(final OssToken baseToken) {
        return Flowable.range(0, images.size())
                .flatMap(new Function<Integer, Flowable<UploadEvent>>() {
                    @Override
                    public Flowable<UploadEvent> apply(@NonNull final Integer index) throws Exception {
                        final ImageSelectorActivity.Result item = images.get(index);
                        OssToken ossToken = baseToken.clone();
                        ossToken.objectKey = ossToken.objectKey + "/" + AppUtils.createFileKey() + "_" + index + ".jpg";
                        ossToken.uploadFile = new File(item.path);
                        return OssUploader.upload(activity, ossToken)
                                .map(new Function<OssEvent, UploadEvent>() {
                                    @Override
                                    public UploadEvent apply(@NonNull OssEvent ossEvent) throws Exception {
                                        // Every non-progress OssEvent is taken as the finished
                                        // upload. The thumbnail is encoded here, on whatever
                                        // thread OssUploader emits on.
                                        if (ossEvent.type == OssEvent.OssEventType.PROGRESS) {
                                            return new UploadEvent(index, images.size(), ossEvent.current, ossEvent.total);
                                        }
                                        if (withBase64) {
                                            String base64 = encodeThumbnail(item.path, maxWidth, maxHeight);
                                            return new UploadEvent(targetId, index, base64, ossEvent.objectKey, item);
                                        } else {
                                            return new UploadEvent(index);
                                        }
                                    }
                                })
                                .distinct(new Function<UploadEvent, Integer>() {
                                    @Override
                                    public Integer apply(@NonNull UploadEvent event) throws Exception {
                                        // progress events are keyed by tenths, all others by their state
                                        if (event.state == 0) {
                                            // Example: 350 of 1000 bytes gives bucket 3, so later
                                            // events below 400 bytes are dropped; a finished
                                            // upload gives 10.
                                            return (int) (event.uploaded * 10 / event.total);
                                        }
                                        return event.state;
                                    }
                                });
                    }
                });
    }

    /**
     * Images are sent one after another inside the subscription with synchronous execute(). The
     * Flowable sets no scheduler, so the network work runs on whichever thread subscribes.
     */
    private Flowable<UploadEvent> uploadToServer() {
        return Flowable.create(new FlowableOnSubscribe<UploadEvent>() {
            @Override
            public void subscribe(@NonNull FlowableEmitter<UploadEvent> e) throws Exception {
                for (int i = 0; i < images.size(); i++) {
                    ImageSelectorActivity.Result result = images.get(i);
                    MultipartBody multipartBody = new MultipartBody.Builder()
                            .setType(MultipartBody.FORM)
                            .addFormDataPart("imgfile", "image.jpg", RequestBody.create(MediaType.parse("image/*"), new File(result.path)))
                            .build();
                    // Final copy of i for the anonymous listener, so each progress event is tagged
                    // with the image it belongs to.
                    final int index = i;
                    CountingRequestBody.ProgressListener progressListener = new CountingRequestBody.ProgressListener() {
                        @Override
                        public void onProgress(long bytesWritten, long contentLength) {
                            e.onNext(new UploadEvent(index, images.size(), bytesWritten, contentLength));
                        }
                    };
                    // The wrapper reports bytes as the request body is written, so progress events
                    // fire during execute() on the same thread.
                    CountingRequestBody countingRequestBody = new CountingRequestBody(multipartBody, progressListener);
                    Response<WebUrlResult> response = null;
                    try {
                        response = ApiFactory.createDefaultService(activity).uploadImage(uploadUrl, countingRequestBody).execute();
                    } catch (IOException e1) {
                        e1.printStackTrace();
                        if (!e.isCancelled()) {
                            e.onError(new UploadException(e1.getMessage()));
                            break;
                        }
                    }
                    // The checks run in order: no response, HTTP failure, empty body, errcode 1002
                    // (reported as "need login"), then any other non-zero errcode with the
                    // server's errmsg. A failure while the subscriber is still attached ends the
                    // batch, so later images are not sent.
                    if (response == null) {
                        if (!e.isCancelled()) {
                            e.onError(new UploadException("返回结果为空"));
                            break;
                        }
                    } else if (!response.isSuccessful()) {
                        if (!e.isCancelled()) {
                            e.onError(new UploadException("返回结果失败"));
                            break;
                        }
                    } else if (response.body() == null) {
                        if (!e.isCancelled()) {
                            e.onError(new UploadException("返回结果为空"));
                            break;
                        }
                    } else if (response.body().errcode == 1002) {
                        if (!e.isCancelled()) {
                            e.onError(new UploadException("need login"));
                            break;
                        }
                    } else if (response.body().errcode != 0) {
                        if (!e.isCancelled()) {
                            e.onError(new UploadException(response.body().errmsg));
                            break;
                        }
                    } else {
                        // Success is state -2 with a thumbnail, or state -1 with only the server
                        // response.
                        if (withBase64) {
                            String base64 = encodeThumbnail(result.path, maxWidth, maxHeight);
                            e.onNext(new UploadEvent(targetId, i, base64, response.body(), result));
                        } else {
                            e.onNext(new UploadEvent(i, response.body()));
                        }
                    }
                }
                // After an earlier onError the emitter ignores this call, so the subscriber gets a
                // single terminal signal.
                e.onComplete();
            }
        }, BackpressureStrategy.BUFFER)
                .distinctUntilChanged(new Function<UploadEvent, Integer>() {
                    @Override
                    public Integer apply(@NonNull UploadEvent event) throws Exception {
                        if (event.state == 0) {
                            return (int) (event.uploaded * 10 / event.total);
                        }
                        return event.state;
                    }
                });
    }

    /**
     * Copies the first selected file byte for byte into targetId's cover file, deleting any old
     * cover first. An empty list does nothing. I/O errors are printed and can leave a partial or
     * missing cover.
     */
    private void saveCover(List<ImageSelectorActivity.Result> imageSelectorActivities, String targetId) {
        if (imageSelectorActivities.size() > 0) {
            String data = imageSelectorActivities.get(0).path;
            File file = new File(data);
            File coverFile = HfxFileUtil.getCoverFile(activity, targetId);
            coverFile.delete();
            InputStream in = null;
            OutputStream out = null;
            try {
                in = new FileInputStream(file);
                out = new FileOutputStream(coverFile);
                byte[] buffer = new byte[1024];
                int read;
                while ((read = in.read(buffer)) > 0) {
                    out.write(buffer, 0, read);
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // Each stream is closed in its own try, so a failure closing the input still lets
                // the output close.
                try {
                    if (in != null) in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                try {
                    if (out != null) out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Encodes a thumbnail for each selected item and passes it to SubmitCallback without
     * uploading; the url argument is always empty. For type "story" the cover is copied first, on
     * the calling thread, before the background work starts.
     */
    public void submit(List<ImageSelectorActivity.Result> imageSelectorActivities) {
        activity.showProgress("正在处理图片...");
        if (!TextUtils.isEmpty(type) && "story".equals(type)) {
            saveCover(imageSelectorActivities, targetId);
        }
        Flowable.fromIterable(imageSelectorActivities)
                .map(new Function<ImageSelectorActivity.Result, ProcessedImage>() {
                    @Override
                    public ProcessedImage apply(@NonNull ImageSelectorActivity.Result result) throws Exception {
                        String base64 = encodeThumbnail(result.path, maxWidth, maxHeight);
                        return new ProcessedImage(result, base64);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new io.reactivex.subscribers.DisposableSubscriber<ProcessedImage>() {
                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        activity.hideProgress();
                    }

                    @Override
                    public void onComplete() {
                        activity.hideProgress();
                    }

                    @Override
                    public void onNext(ProcessedImage processedImage) {
                        // The null check lets helpers built with other constructors call submit
                        // without a callback.
                        if (ImgUploadHelper.this.submitCallback != null) {
                            // Type, width, height and objectId come straight from the picker's
                            // Result. base64 may be null when encoding failed.
                            ImgUploadHelper.this.submitCallback.onSubmit(targetId, processedImage.image.path, processedImage.base64, "", processedImage.image.type, processedImage.image.width, processedImage.image.height, processedImage.image.objectId);
                        }
                    }
                });
    }

    /**
     * Reads the CoverActivity result: the chosen image path and the cover time. The time defaults
     * to 500 when absent and is stored for targetId before the path is returned.
     */
    public String getCropPath(Intent data) {
        String dataPath = data.getStringExtra("RESULT_IMGPATH");
        int coverSelect = data.getIntExtra("RESULT_TIME", 500);
        HfxPreferenceUtil.saveVideoCoverTime(activity, targetId,
                coverSelect);
        return dataPath;
    }

    /**
     * Unchecked exception for the errors this helper creates itself; its message is the reason
     * subscribers receive.
     */
    public static class UploadException extends RuntimeException {
        UploadException(String message) {
            super(message);
        }
    }

    public interface UploadCallback {
        void onUploaded(String fileId, String imgUrl, String localPath, String imgName, String origin, String classic, String large, String thumb);
    }

    public interface OssUploadCallback {
        void onUploaded(String objectId, String objectKey, String site, String localPath, String origin, String classic, String large, String thumb, int width, int height, long size);
    }

    public interface SubmitCallback {
        void onSubmit(String targetId, String imgPath, String base64Data, String url, String type, String w, String h, String objectId);
    }

    /**
     * Loads the image already bounded by maxWidth/maxHeight, scales it to fit those bounds,
     * compresses it as JPEG at quality 70 and encodes it with NO_WRAP, so the string has no line
     * breaks. Any exception is printed and yields null, so thumbnails further on can be null.
     */
    public String encodeThumbnail(String imgPath, int maxWidth, int maxHeight) {
        try {
            Bitmap thumbnail = ImageUtils.scaleBitmap(ImageUtils.loadBitmap(imgPath, maxWidth, maxHeight), maxWidth, maxHeight, false);
            Logger2.debug("thumbnail: " + thumbnail.getWidth() + "x" + thumbnail.getHeight());
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            thumbnail.compress(Bitmap.CompressFormat.JPEG, 70, baos);
            byte[] bytes = baos.toByteArray();
            Logger2.debug("length: " + bytes.length);
            String base64 = Base64.encodeToString(bytes, Base64.NO_WRAP);
            // Recycled once its bytes are in the stream, which frees the pixel memory without
            // waiting for garbage collection.
            thumbnail.recycle();
            baos.close();
            return base64;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Pairs a picker result with its thumbnail so both reach onNext together.
     */
    private static class ProcessedImage {
        ImageSelectorActivity.Result image;
        String base64;

        ProcessedImage(ImageSelectorActivity.Result result, String base64) {
            this.image = result;
            this.base64 = base64;
        }
    }

    /**
     * An uploaded image's size and renditions: the thumbnail is the Base64 one of encodeThumbnail;
     * the other renditions are made by the server, not here.
     */
    public static class Meta {
        /**
         * Only thumb is set in this code; origin, classic and large stay null here.
         */
        String origin, classic, large, thumb;
        int width, height;
        long size;

        /**
         * inJustDecodeBounds makes decodeFile read only the dimensions without allocating pixels.
         * An undecodable file leaves width and height at -1, and a missing file gives size 0.
         */
        Meta(String path, String thumb) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            this.width = options.outWidth;
            this.height = options.outHeight;
            this.size = new File(path).length();
            this.thumb = thumb;
        }

        @Override
        public String toString() {
            return "Meta{" + width + "x" + height + ", size=" + size + ", thumb='" + thumb + "'}";
        }
    }

    /**
     * state 0 is progress (uploaded/total of image index out of count). -1 is a server result, -2 a
     * server result with thumbnail, -3 OSS with thumbnail, -4 OSS without.
     */
    public static class UploadEvent {
        int index;
        /**
         * For progress events, bytes sent and total bytes of the current image; the dedupe
         * functions turn them into tenth buckets.
         */
        long uploaded, total;
        WebUrlResult image;
        String localPath;
        Meta meta;
        /**
         * Holds the targetId passed in, not an id produced by the upload.
         */
        String objectId;
        /**
         * Set only by OSS results, to the key reported by the OssEvent.
         */
        String objectKey;
        int state;
        /**
         * Set only by the progress constructor; result events leave it, uploaded and total at 0.
         */
        int count;

        UploadEvent(int index, int count, long current, long total) {
            this.state = 0;
            this.index = index;
            this.uploaded = current;
            this.total = total;
            this.count = count;
        }

        UploadEvent(int index, WebUrlResult netResponse) {
            this.index = index;
            this.state = -1;
            this.image = netResponse;
        }

        /**
         * The OSS result without a thumbnail carries only the index: no key, meta or local path.
         */
        UploadEvent(int index) {
            this.index = index;
            this.state = -4;
        }

        /**
         * extra is the OSS object key. Building Meta reads the file's header and length on the
         * emitting thread.
         */
        UploadEvent(String targetId, int index, String base64, String extra, ImageSelectorActivity.Result result) {
            this.state = -3;
            this.index = index;
            this.objectId = targetId;
            this.objectKey = extra;
            this.meta = new Meta(result.path, base64);
            this.localPath = result.path;
        }

        UploadEvent(String targetId, int index, String base64, WebUrlResult netResponse, ImageSelectorActivity.Result result) {
            this.state = -2;
            this.index = index;
            this.objectId = targetId;
            this.meta = new Meta(result.path, base64);
            this.image = netResponse;
            this.localPath = result.path;
        }

        @Override
        public String toString() {
            return "UploadEvent{" +
                    "objId='" + objectId + '\'' +
                    ", state=" + state +
                    ", index=" + index +
                    ", uploadSize=" + count +
                    ", uploaded=" + uploaded +
                    ", total=" + total +
                    ", image=" + image +
                    ", meta=" + meta +
                    ", localPath=" + localPath +
                    '}';
        }
    }
}
