/*
 * Draws bitmaps scaled to the screen width onto new ARGB_8888 bitmaps, stacks two images, and
 * writes the result to external storage. scaleToScreenWidth and addWatermark each scale the source
 * by screen width over source width, so the aspect ratio is kept. Both paint the image over a
 * fixed opaque fill, and addWatermark can also stamp a logo in the top-right corner. mergeAndSave
 * puts an optional second image under a first one, saves the merged bitmap and returns the file.
 * getImageFile builds a path from the same base name plus .jpg.
 */
package com.valletix.jalrorix.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Environment;

import com.valletix.jalrorix.R;
import com.jalrorix.util.AppUtils;
import com.jalrorix.util.ImageUtils;

import java.io.File;

public class ScreenImageUtil {

    /**
     * Base name of the output in external storage: mergeAndSave uses it as is, and getImageFile
     * appends .jpg.
     */
    private static String fileName = "wk_company_screen";

    /**
     * 把图片按屏幕宽度等比缩放
     */
    public static Bitmap scaleToScreenWidth(Context context, Bitmap bt, boolean addWaterMark) {
        int[] sizes = AppUtils.getScreenSize(context);
        int width = sizes[0];
        // The ratio maps the source width onto the screen width and the height follows it: a
        // 540x960 bitmap on a 1080-wide screen gives ratio 2.0 and a 1080x1920 result, with the
        // height truncated by the int cast.
        float ratio = width * 1.0f / bt.getWidth();
        int height = (int) (bt.getHeight() * ratio);
        Bitmap newBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Matrix matrix = new Matrix();
        matrix.postScale(ratio, ratio);   //长和宽放大缩小的比例
        matrix.postTranslate(0, 0);
        Paint paint = new Paint();
        paint.setColor(0xffffdda6);
        Canvas canvas = new Canvas(newBitmap);
        // The fill is drawn first, so it shows through wherever the scaled bitmap is transparent.
        canvas.drawRect(0, 0, width, height, paint);
        canvas.drawBitmap(bt, matrix, paint);
        // The result is already screen-wide, so addWatermark computes ratio 1.0 and redraws it
        // unscaled before adding the logo when asked.
        return addWatermark(context, newBitmap, addWaterMark);
    }

    /**
     * 将图片宽度缩放至屏幕宽度，按需添加水印logo
     */
    public static Bitmap addWatermark(Context context, Bitmap bt, boolean addWaterMark) {
        // The logo's top offset is 25dp on tablets and 12dp otherwise, converted to pixels.
        int margin_top;
        if (AppUtils.isTablet(context)) {
            margin_top = AppUtils.dp2px(context, 25f);
        } else {
            margin_top = AppUtils.dp2px(context, 12f);
        }
        AppUtils.isTablet(context);
        // The logo is scaled to 66dp wide, and its height follows the logo resource's own aspect
        // ratio.
        int logoSize = AppUtils.dp2px(context, 66f);
        int[] sizes = AppUtils.getScreenSize(context);
        int width = sizes[0];
        float ratio = width * 1.0f / bt.getWidth();
        int height = (int) (bt.getHeight() * ratio);
        Bitmap newBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Matrix matrix = new Matrix();
        matrix.postScale(ratio, ratio);   //长和宽放大缩小的比例
        matrix.postTranslate(0, 0);
        Paint paint = new Paint();
        paint.setColor(0xffffdda6);
        paint.setAntiAlias(true);
        Canvas canvas = new Canvas(newBitmap);
        canvas.drawRect(0, 0, width, height, paint);
        canvas.drawBitmap(bt, matrix, paint);
        if (addWaterMark) {
            Bitmap logoBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.native_page_wk_screen_logo);
            Matrix logoMatrix = new Matrix();
            // Example: a 132px-wide logo resource with a logoSize of 198px gives logoRatio 1.5.
            // The translate then puts its left edge at width - logoSize, flush with the right
            // edge.
            float logoRatio = logoSize * 1.0f / logoBitmap.getWidth();
            logoMatrix.postScale(logoRatio, logoRatio);
            logoMatrix.postTranslate(width - logoSize, margin_top);
            canvas.drawBitmap(logoBitmap, logoMatrix, paint);
        }
        return newBitmap;
    }

    /**
     * @param top   上方图片，宽度保持不变
     * @param below 下方图片，可为null；比屏幕宽时缩放到屏幕宽度，否则尺寸不变居中
     * @return 保存合并后的结果到externalStorageDirectory/wk_company_screen
     */
    public static File mergeAndSave(Context context, Bitmap top, Bitmap below) {
        // The canvas takes the top image's width; the screen width only decides how the lower
        // image is sized and placed.
        int[] sizes = AppUtils.getScreenSize(context);
        int screanWidth = sizes[0];
        int topWidth = top.getWidth();
        // The width divided by itself is 1 for any non-zero width, so the top image is drawn at
        // its own size.
        float ratio = top.getWidth() * 1.0f / top.getWidth();
        int topHeight = (int) (top.getHeight() * ratio);
        int belowHeight = 0;
        if (below != null) {
            float belowRatio = below.getWidth() * 1.0f / screanWidth;
            // On a 1080-wide screen, a 2160x800 lower image has belowRatio 2 and height 400, while
            // a 720x400 one keeps height 400.
            if (belowRatio > 1) {
                //图片比屏幕还要宽，将被缩小到屏幕宽度
                belowHeight = (int) (below.getHeight() * (screanWidth * 1.0f / below.getWidth()));
            } else {
                //图片比屏幕窄，尺寸保持不变居中显示
                belowHeight = below.getHeight();
            }
        }
        int newWidth = topWidth;
        int newHeight = topHeight + belowHeight;
        // The canvas height is the sum of both heights; with no lower image it is exactly the top
        // image's size.
        Bitmap newBitmap = Bitmap.createBitmap(newWidth, newHeight, Bitmap.Config.ARGB_8888);
        Matrix matrix = new Matrix();
        matrix.postScale(ratio, ratio);   //长和宽放大缩小的比例
        matrix.postTranslate(0, 0);
        Paint paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setAntiAlias(true);
        Canvas canvas = new Canvas(newBitmap);
        // White background under both images.
        canvas.drawRect(0, 0, newWidth, newHeight, paint);
        if (below != null) {
            float bw = below.getWidth();
            float belowRatio = bw * 1.0f / screanWidth;
            int dx = 0;
            if (belowRatio <= 1) {
                // A narrower image is centred across the screen width at scale 1: 720 wide on a
                // 1080 screen gives dx 180.
                dx = (int) ((screanWidth - bw) / 2);
                belowRatio = 1f;
            } else {
                // A wider image is scaled down by the screen width over its own width, so it ends
                // exactly screen-wide.
                belowRatio = screanWidth * 1.0f / bw;
            }
            Matrix belowMatrix = new Matrix();
            belowMatrix.postScale(belowRatio, belowRatio);
            // The lower image starts at y = topHeight, directly under the top image, so the two
            // never overlap and draw order does not matter.
            belowMatrix.postTranslate(dx, topHeight);
            canvas.drawBitmap(below, belowMatrix, paint);
        }
        {
            Matrix topMatrix = new Matrix();
            topMatrix.postScale(1f, 1f);
            // The top image is drawn at the origin with matrix, whose scale is the ratio of 1.
            canvas.drawBitmap(top, matrix, paint);
        }
        // The merged bitmap is written to the base name with no extension, with 90 passed to
        // ImageUtils.saveBitmap, and the same File is returned to the caller.
        File output = new File(Environment.getExternalStorageDirectory(), fileName);
        ImageUtils.saveBitmap(newBitmap, 90, output);
        return output;
    }

    /**
     * Path only, built from the base name with .jpg; nothing is created or checked.
     */
    public static File getImageFile() {
        return new File(Environment.getExternalStorageDirectory(), fileName + ".jpg");
    }
}
