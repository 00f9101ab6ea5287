/* Stand-in for the video cache library the app uses under com.jalrorix.videocache (an AndroidVideoCache-style local
 * caching proxy; not served by a registry): called members only. */
package com.jalrorix.videocache.file;

import android.net.Uri;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/** Names the cache file of a URL: the MD5 of the URL with the URL's file extension. */
public class UrlFileNameGenerator {
    public String generate(String url) {
        String path = Uri.parse(url).getPath();
        String extension = "";
        if (path != null) {
            int dot = path.lastIndexOf('.');
            if (dot > path.lastIndexOf('/') && path.length() - dot <= 5) extension = path.substring(dot);
        }
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(url.getBytes("UTF-8"));
            return String.format("%032x", new BigInteger(1, digest)) + extension;
        } catch (NoSuchAlgorithmException | java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
