package com.tencent.qcloud.timchat.utils;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The chat's file cache: downloaded sounds, videos and their snapshots, under the app's cache folder.
 */
public class TimFileUtil {

    private static File cacheDir() {
        File dir = new File(IMHelper.getInstance().getApplication().getCacheDir(), "tim");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    public static String getCacheFilePath(String fileName) {
        return new File(cacheDir(), fileName).getAbsolutePath();
    }

    public static boolean isCacheFileExist(String fileName) {
        return new File(cacheDir(), fileName).exists();
    }

    /** Writes the bitmap as a JPEG named fileName into the cache; its path, or "" when it could not be written. */
    public static String createFile(Bitmap bitmap, String fileName) {
        if (bitmap == null) {
            return "";
        }
        File file = new File(cacheDir(), fileName);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            return file.getAbsolutePath();
        } catch (IOException e) {
            return "";
        }
    }
}
