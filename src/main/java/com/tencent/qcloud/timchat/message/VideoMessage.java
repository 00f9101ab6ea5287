/*
 * Represents a short-video message. The outgoing constructor packs a cached video path, a
 * generated PNG thumbnail and the video duration into one TIMVideoElem. While sending, or after a
 * failed send, showMessage shows the local snapshot and disables taps. After a successful send it
 * shows the snapshot from its local file or the cache, downloading it if needed, and starts a
 * video download when the video is not cached. A tap then plays the cached file through the player
 * route, or shows a downloading toast.
 */
package com.tencent.qcloud.timchat.message;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.alibaba.android.arouter.launcher.ARouter;
import com.jalrorix.util.AppUtils;
import com.jalrorix.util.VideoUtils;
import com.tencent.TIMCallBack;
import com.tencent.TIMMessage;
import com.tencent.TIMSnapshot;
import com.tencent.TIMVideo;
import com.tencent.TIMVideoElem;
import com.tencent.qcloud.timchat.adapters.chatviewholder.BaseMessageViewHolder;
import com.tencent.qcloud.timchat.utils.MessageFactory;
import com.tencent.qcloud.timchat.utils.TimFileUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 视频消息Message
 */

public class VideoMessage extends NTimMessage {
    private static final String TAG = "VideoMessage";
    /**
     * Both fields are set only by the SendSucc branch of showMessage, and getVideoThumbPath reads
     * them afterwards.
     */
    private File snapShotFile;
    private TIMSnapshot snapshot;

    public VideoMessage(TIMMessage message) {
        super();
        this.message = message;
    }

    /**
     * The same cache-resolved path feeds the video element, the thumbnail and the duration lookup.
     */
    public VideoMessage(String videoPath, Context context) {
        message = new TIMMessage();
        final TIMVideoElem e = new TIMVideoElem();
        e.setVideoPath(TimFileUtil.getCacheFilePath(videoPath));
        // A MINI_KIND thumbnail is used, and the result may be null if the video cannot be
        // decoded.
        final Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(TimFileUtil.getCacheFilePath(videoPath), MediaStore.Images.Thumbnails.MINI_KIND);
        SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
        // A local timestamp at second resolution names the snapshot file written from the bitmap.
        String date = sDateFormat.format(new Date());
        e.setSnapshotPath(TimFileUtil.createFile(bitmap, date));
        TIMSnapshot snapshot = new TIMSnapshot();
        snapshot.setType("PNG");
        // Height and width are set only when a thumbnail was produced; the type is always PNG.
        if (bitmap != null) {
            snapshot.setHeight(bitmap.getHeight());
            snapshot.setWidth(bitmap.getWidth());
        }
        final TIMVideo timVideo = new TIMVideo();
        timVideo.setType("MP4");
        long duration = VideoUtils.getVideoDuration(context, TimFileUtil.getCacheFilePath(videoPath));
        timVideo.setDuaration(duration);
        e.setSnapshot(snapshot);
        e.setVideo(timVideo);
        message.addElement(e);
    }

    /**
     * Prefers the local snapshot file, then the cached copy keyed by the snapshot uuid, and
     * otherwise returns null.
     */
    public String getVideoThumbPath() {
        if (snapShotFile.exists()) {
            return snapShotFile.getAbsolutePath();
        } else if (TimFileUtil.isCacheFileExist(snapshot.getUuid())) {
            return TimFileUtil.getCacheFilePath(snapshot.getUuid());
        } else {
            return null;
        }
    }

    @Override
    public void showMessage(final BaseMessageViewHolder vh) {
        super.showMessage(vh);
        if (vh instanceof BaseMessageViewHolder.ImageMessageViewHolder) {
            BaseMessageViewHolder.ImageMessageViewHolder holder = (BaseMessageViewHolder.ImageMessageViewHolder) vh;
            // Assumes the first element is the video element.
            final TIMVideoElem element = (TIMVideoElem) message.getElement(0);
            switch (message.status()) {
                case Sending:
                    // Clears any listener left over from a recycled holder, so taps do nothing
                    // until the send succeeds.
                    holder.messageLayout.setOnClickListener(null);
                    showSnapshot(holder, element.getSnapshotPath());
                    break;
                case SendSucc:
                    snapShotFile = new File(element.getSnapshotPath());
                    snapshot = element.getSnapshotInfo();
                    if (snapShotFile.exists()) {
                        Log.i(TAG, "initMessage: videofile 1");
                        showSnapshot(holder, element.getSnapshotPath());
                    } else if (TimFileUtil.isCacheFileExist(snapshot.getUuid())) {
                        Log.i(TAG, "initMessage: videofile 0");
                        showSnapshot(holder, TimFileUtil.getCacheFilePath(snapshot.getUuid()));
                    } else {
                        // Downloads the snapshot into the cache under its uuid. On success the
                        // list is refreshed, so the next bind finds the cached file; failures are
                        // only logged.
                        snapshot.getImage(TimFileUtil.getCacheFilePath(snapshot.getUuid()), new TIMCallBack() {
                            @Override
                            public void onError(int code, String desc) {
                                Log.e(TAG, "get snapshot failed. code: " + code + " errmsg: " + desc);
                            }

                            @Override
                            public void onSuccess() {
                                vh.chatContext.notifyDataSetChanged();
                            }

                        });
                    }
                    // The video uuid is the cache file name. A download starts only if that file
                    // is missing, and its outcome affects only what the tap handler later finds.
                    final String fileName = element.getVideoInfo().getUuid();
                    if (!TimFileUtil.isCacheFileExist(fileName)) {
                        element.getVideoInfo().getVideo(TimFileUtil.getCacheFilePath(fileName), new TIMCallBack() {
                            @Override
                            public void onError(int code, String desc) {
                                Log.e(TAG, "get video failed. code: " + code + " errmsg: " + desc);
                            }

                            @Override
                            public void onSuccess() {

                            }
                        });
                    }
                    setVideoEvent(holder, fileName, holder.chatContext.getActivity());
                    break;
                case SendFail:
                    holder.messageLayout.setOnClickListener(null);
                    showSnapshot(holder, element.getSnapshotPath());
                    break;
                default:
                    break;
            }
            showStatus(holder);
        }
    }

    @Override
    public int getMessageType() {
        if (isSelf()) {
            return MessageFactory.VIDEO_MESSAGE_SEND;
        } else {
            return MessageFactory.VIDEO_MESSAGE_RECEIVE;
        }
    }

    /**
     * A null path leaves whatever image the holder already shows.
     */
    private void showSnapshot(BaseMessageViewHolder.ImageMessageViewHolder holder, String filePath) {
        if (filePath == null) return;
        showMessageImg(holder, filePath);
    }

    /**
     * Does nothing without a context or with an empty path. Otherwise it opens the player route
     * with a file URI, autoplay on, saving allowed and portrait required.
     */
    private void showVideo(String filePath, Context context) {
        if (context == null) {
            return;
        }
        if (!TextUtils.isEmpty(filePath)) {
            Log.i(TAG, "showVideo: " + filePath);
            ARouter.getInstance().build("/jalrorix/openVideoPlayer")
                    .withString("video_uri", Uri.fromFile(new File(filePath)).toString())
                    .withBoolean("auto_play", true)
                    .withString("title", "")
                    .withBoolean("can_save", true)
                    .withBoolean("need_portrait", true)
                    .navigation();
        }
    }

    /**
     * The cache is checked at tap time, so a download that has since finished becomes playable
     * without rebinding.
     */
    private void setVideoEvent(BaseMessageViewHolder.MessageViewHolder holder, final String fileName, final Context context) {
        holder.messageLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TimFileUtil.isCacheFileExist(fileName)) {
                    showVideo(TimFileUtil.getCacheFilePath(fileName), context);
                } else {
                    AppUtils.showToast(context, "视频下载中...");
                }
            }
        });
    }

    @Override
    public String getSummary() {
        // Returns a fixed label whatever the send status.
        return "[小视频]";
    }
}
