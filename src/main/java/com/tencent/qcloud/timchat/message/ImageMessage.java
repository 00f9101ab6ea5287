/*
 * Represents an image message. It either wraps a received TIMImageElem or builds an outgoing one
 * from a local file path. How it is shown depends on send status. While sending or after a
 * failure, the local file is decoded to size the box and is then loaded from disk. After a
 * successful send, the image list's URL and size are used instead, and a click opens the image
 * viewer. The send or receive view type follows isSelf.
 */
package com.tencent.qcloud.timchat.message;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.view.View;

import com.tencent.TIMImage;
import com.tencent.TIMImageElem;
import com.tencent.TIMImageType;
import com.tencent.TIMMessage;
import com.tencent.qcloud.common.R;
import com.tencent.qcloud.timchat.adapters.chatviewholder.BaseMessageViewHolder;
import com.tencent.qcloud.timchat.utils.IMHelper;
import com.tencent.qcloud.timchat.utils.MessageFactory;

import java.io.IOException;

/**
 * 图片消息
 */
public class ImageMessage extends NTimMessage {

    private static final String TAG = "ImageMessage";
    private TIMImageElem timImageElem;

    public ImageMessage(TIMMessage message, TIMImageElem elem) {
        this.message = message;
        this.timImageElem = elem;
    }

    public ImageMessage(String path, boolean isOriginal) {
        this.message = new TIMMessage();
        timImageElem = new TIMImageElem();
        timImageElem.setPath(path);
        timImageElem.setLevel(isOriginal ? 0 : 1);
        message.addElement(timImageElem);
    }



    @Override
    public void showMessage(final BaseMessageViewHolder holder) {
        super.showMessage(holder);

        if (holder instanceof BaseMessageViewHolder.ImageMessageViewHolder) {
            final BaseMessageViewHolder.ImageMessageViewHolder imgViewHolder = (BaseMessageViewHolder.ImageMessageViewHolder) holder;
            // For any status other than the three below, the image is left as it is, but the
            // status views are still updated.
            switch (message.status()) {
                case SendFail:
                    // Decodes the local file to read its width and height, so the box is sized
                    // before the image loads.
                    showMessageImg(imgViewHolder, timImageElem.getPath());
                    break;
                case Sending:
                    showMessageImg(imgViewHolder, timImageElem.getPath());
                    break;
                case SendSucc:
                    // Re-reads the first element from the message itself, which assumes element 0
                    // is the image element.
                    timImageElem = (TIMImageElem) message.getElement(0);
                    long width = 0;
                    long height = 0;
                    String url = timImageElem.getPath();
                    // Each non-thumbnail entry overwrites url and size, so the last one in list
                    // order wins. If the list holds only thumbnails, the local path is used with
                    // size 0x0, which gives the default square box.
                    for (TIMImage image : timImageElem.getImageList()) {
                        if (image.getType() == TIMImageType.Thumb) {
                            continue;
                        }
                        url = image.getUrl();
                        width = image.getWidth();
                        height = image.getHeight();
                    }
                    // The click listener is set only in this branch, so sending and failed images
                    // get no viewer action here.
                    showMessageImg(imgViewHolder, url, width, height);
                    imgViewHolder.messageLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            holder.chatContext.navToImageview(ImageMessage.this);
                        }
                    });

                    break;
            }
            showStatus(imgViewHolder);
        }
    }


    /**
     * 获取缩略图
     *
     * @return
     */
    public TIMImage getThumbTimImage() {
        // Returns the first thumbnail in list order, or null when the list has none.
        for (TIMImage timImage : timImageElem.getImageList()) {
            if (timImage.getType() == TIMImageType.Thumb) {
                return timImage;
            }
        }
        return null;
    }

    @Override
    public String getSummary() {
        return IMHelper.getInstance().getApplication().getString(R.string.summary_image);
    }

    @Override
    public int getMessageType() {
        if (isSelf()) {
            return MessageFactory.IMAGE_MESSAGE_SEND;
        } else {
            return MessageFactory.IMAGE_MESSAGE_RECEIVE;
        }
    }

    private Bitmap getThumb(String path) {

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int outWidth = options.outWidth;
        int outHeight = options.outHeight;

        int maxEdge = 198;  //最长边
        int targetWidth;    //最终压缩宽
        int targetHeight;   //最终压缩高
        if (outWidth > outHeight) {
            targetWidth = maxEdge;
            targetHeight = outHeight * maxEdge / outWidth;
        } else {
            targetHeight = maxEdge;
            targetWidth = outWidth * maxEdge / outHeight;
        }
        int inSampleSize = 1;
        if (outHeight > targetHeight || outWidth > targetWidth) {
            int heightRatio = outHeight / 2;
            int widthRatio = outWidth / 2;
            while ((heightRatio / inSampleSize) > targetHeight && (widthRatio / inSampleSize) > targetWidth) {
                inSampleSize *= 2;
            }
        }
        try {
            options.inSampleSize = inSampleSize;
            options.inJustDecodeBounds = false;

            Matrix matrix = new Matrix();
            Bitmap tempBitmap = BitmapFactory.decodeFile(path, options);

            int degree = 0;
            //照片压缩时，在一些手机上，会自动旋转位图
            ExifInterface exif = new ExifInterface(path);
            int orientation = exif.getAttributeInt(
                    ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degree = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degree = 180;
                    break;
            }
            if (degree != 0) {
                matrix.postRotate(degree);
            }
            return Bitmap.createBitmap(tempBitmap, 0, 0, tempBitmap.getWidth(), tempBitmap.getHeight(), matrix, true);
        } catch (IOException e) {
            return null;
        }
    }
}
