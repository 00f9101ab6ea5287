/*
 * Glide bitmap transformation that rescales an image to a fixed height and keeps its aspect ratio.
 * The height given at construction also forms the cache key. equals, hashCode and
 * updateDiskCacheKey all use that key, so Glide treats two transformations with the same height as
 * interchangeable in its memory and disk caches.
 */
package com.valletix.jalrorix.utils;

import android.graphics.Bitmap;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.jalrorix.util.Logger2;

import java.nio.charset.Charset;
import java.security.MessageDigest;

public class FillSpaceTransformation extends BitmapTransformation {

    private static final String ID = "com.valletix.jalrorix.transformations.FillSpace";

    private final String cacheKey;
    private final byte[] cacheKeyBytes;
    private int height;

    /**
     * 按照给出的高度按比例调整图片
     * @param height
     */
    public FillSpaceTransformation(int height) {
        this.height = height;
        cacheKey = ID + height;
        cacheKeyBytes = cacheKey.getBytes(Charset.forName("UTF-8"));
    }

    @Override
    public Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        // A bitmap already at the target height is returned unchanged, with no copy made.
        if (toTransform.getHeight() == height) {
            return toTransform;
        }
        // The width is scaled by the same factor using integer division. For example, a 400x300
        // bitmap with height 150 gives 400*150/300 = 200, so the result is 200x150. The requested
        // outWidth and outHeight are not used.
        int width = toTransform.getWidth() * height / toTransform.getHeight();
        Logger2.logError(toTransform.getWidth() + "->" + width + ", " + toTransform.getHeight() + "->" + height);
        return Bitmap.createScaledBitmap(toTransform, width, height, true);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof FillSpaceTransformation && ((FillSpaceTransformation) o).cacheKey.equals(cacheKey);
    }

    @Override
    public int hashCode() {
        return cacheKey.hashCode();
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        messageDigest.update(cacheKeyBytes);
    }
}
