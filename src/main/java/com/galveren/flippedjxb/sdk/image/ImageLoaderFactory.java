/*
 * Hands out the loader for page pictures; create returns a new ImageLoader on each call.
 */
package com.galveren.flippedjxb.sdk.image;

import android.content.Context;

import com.cyvadex.access.ImageLoader;

/** The page pictures' loader. */
public class ImageLoaderFactory {
    public static ImageLoader create(Context context) {
        return new ImageLoader();
    }
}
