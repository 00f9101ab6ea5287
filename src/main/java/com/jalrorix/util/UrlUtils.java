package com.jalrorix.util;

import android.text.TextUtils;

import com.bumptech.glide.load.model.GlideUrl;

/** Addresses handed to Glide. */
public class UrlUtils {

    /**
     * What Glide loads for a URL: an address of the app's server (a path is made absolute on the base URL) as a
     * GlideUrl, which the app's OkHttp loader fetches; a file:, content: or data: address as it is.
     */
    public static Object toGlideModel(String url) {
        String full = AppUtils.formatUrl(url);
        if (TextUtils.isEmpty(full) || !(full.startsWith("http://") || full.startsWith("https://"))) return full;
        return new GlideUrl(full);
    }
}
