package com.jalrorix.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/** Pictures: decoding at a size, scaling, blurring and saving as JPEG (PNG for ".png"). */
public class ImageUtils {

    /** Saves the bitmap; the parent folder is made. False when it could not be written. */
    public static boolean saveBitmap(Bitmap bitmap, int quality, File file) {
        if (bitmap == null || file == null) return false;
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) parent.mkdirs();
        Bitmap.CompressFormat format = file.getName().toLowerCase().endsWith(".png")
                ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
        try (OutputStream out = new FileOutputStream(file)) {
            return bitmap.compress(format, quality, out);
        } catch (IOException e) {
            return false;
        }
    }

    public static boolean compressToFile(Bitmap bitmap, int quality, File file) {
        return saveBitmap(bitmap, quality, file);
    }

    /** Decodes a picture file at about the given size (a power-of-two sample), null when unreadable. */
    public static Bitmap loadBitmap(String path, int maxWidth, int maxHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        if (maxWidth > 0 && maxHeight > 0) {
            while (options.outWidth / (sample * 2) >= maxWidth && options.outHeight / (sample * 2) >= maxHeight) {
                sample *= 2;
            }
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }

    public static Bitmap decodeBitmap(String path, int maxWidth, int maxHeight) {
        return loadBitmap(path, maxWidth, maxHeight);
    }

    public static Bitmap decodeSampledBitmap(String path, int maxWidth, int maxHeight) {
        return loadBitmap(path, maxWidth, maxHeight);
    }

    /**
     * Scales the bitmap to fit in maxWidth x maxHeight, keeping its aspect; a smaller one is kept.
     * With recycle, the source is recycled when a new bitmap was made.
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, int maxWidth, int maxHeight, boolean recycle) {
        if (bitmap == null) return null;
        float ratio = Math.min((float) maxWidth / bitmap.getWidth(), (float) maxHeight / bitmap.getHeight());
        if (ratio >= 1f) return bitmap;
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * ratio)),
                Math.max(1, Math.round(bitmap.getHeight() * ratio)), true);
        if (recycle && scaled != bitmap) bitmap.recycle();
        return scaled;
    }

    /** A thumbnail of at most width x height (a share card's picture). */
    public static Bitmap scale(Context context, Bitmap bitmap, int width, int height) {
        return scaleBitmap(bitmap, width, height, false);
    }

    /**
     * A blurred copy for backgrounds: the bitmap is shrunk by scale, box-blurred with the radius
     * (in shrunk pixels) and covered with the (translucent) overlay colour.
     */
    public static Bitmap blur(Bitmap bitmap, int radius, float scale, int overlayColor) {
        int w = Math.max(1, Math.round(bitmap.getWidth() / Math.max(1f, scale)));
        int h = Math.max(1, Math.round(bitmap.getHeight() / Math.max(1f, scale)));
        Bitmap small = Bitmap.createScaledBitmap(bitmap, w, h, true).copy(Bitmap.Config.ARGB_8888, true);
        int[] pixels = new int[w * h];
        small.getPixels(pixels, 0, w, 0, 0, w, h);
        int[] tmp = new int[w * h];
        boxBlur(pixels, tmp, w, h, radius, true);
        boxBlur(tmp, pixels, w, h, radius, false);
        small.setPixels(pixels, 0, w, 0, 0, w, h);
        new Canvas(small).drawColor(overlayColor);
        return small;
    }

    public static Bitmap blurBitmap(Bitmap bitmap, int radius, float scale, int overlayColor) {
        return blur(bitmap, radius, scale, overlayColor);
    }

    /** One pass of a box blur along rows (horizontal) or columns. */
    private static void boxBlur(int[] in, int[] out, int w, int h, int radius, boolean horizontal) {
        int lines = horizontal ? h : w;
        int length = horizontal ? w : h;
        for (int line = 0; line < lines; line++) {
            for (int i = 0; i < length; i++) {
                int a = 0, r = 0, g = 0, b = 0, n = 0;
                for (int k = Math.max(0, i - radius); k <= Math.min(length - 1, i + radius); k++) {
                    int c = in[horizontal ? line * w + k : k * w + line];
                    a += c >>> 24;
                    r += (c >> 16) & 0xff;
                    g += (c >> 8) & 0xff;
                    b += c & 0xff;
                    n++;
                }
                out[horizontal ? line * w + i : i * w + line] = (a / n) << 24 | (r / n) << 16 | (g / n) << 8 | (b / n);
            }
        }
    }
}
