/*
 * Builds a 1090-pixel-wide share image: the source picture is scaled to 1054 pixels wide with an
 * 18-pixel border on a filled background, and a QR code band scaled to full width is placed in the
 * bottom 214 pixels. The result is saved at quality 90 under a fixed name in the public Downloads
 * directory, and that file is returned.
 */
package com.jalrorix.wangxiao.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Environment;

import com.jalrorix.util.ImageUtils;
import com.jalrorix.wangxiao.R;

import java.io.File;

public class ShareImageCreator {

    public static File createShareImage(Context context, File shareFile) {
        Bitmap bitmap = BitmapFactory.decodeFile(shareFile.getAbsolutePath());
        // 1054 is the 1090 canvas width less an 18-pixel margin on each side. Example: a 527x1000
        // source gives ratio 2 and a canvas height of 18+2000+214=2232.
        float ratio = 1054f/bitmap.getWidth();
        int height = 18 + (int) (ratio * bitmap.getHeight());
        height += 214;
        Bitmap qrCode = BitmapFactory.decodeResource(context.getResources(), R.drawable.wx_screen_share_qrcode);
        Bitmap converted = Bitmap.createBitmap(1090, height, Bitmap.Config.ARGB_8888);

        Matrix convertMatrix = new Matrix();
        convertMatrix.postScale(ratio, ratio);
        convertMatrix.postTranslate(18, 18);

        Matrix qrcodeMatrix = new Matrix();
        // The ratio is reused for the QR code, scaled so its width fills the full 1090 and moved
        // down to the top of the bottom band.
        ratio = 1090f/qrCode.getWidth();
        qrcodeMatrix.postScale(ratio, ratio);
        qrcodeMatrix.postTranslate(0, height - 214);

        Paint paint = new Paint();
        paint.setColor(0xFFFFDDA6);
        Canvas canvas = new Canvas(converted);
        canvas.drawRect(0f, 0f, 1090f, height, paint);
        // The QR code is drawn before the source picture, so the picture is painted on top
        // wherever the two overlap.
        canvas.drawBitmap(qrCode, qrcodeMatrix, paint);
        canvas.drawBitmap(bitmap, convertMatrix, paint);

        File destFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "bdc_screen_share_bmp");
        ImageUtils.saveBitmap(converted, 90, destFile);
        return destFile;
    }
}
