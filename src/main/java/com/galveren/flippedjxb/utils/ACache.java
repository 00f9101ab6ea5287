/*
 * Keeps strings in files named by the decimal hash code of their key, with one ACache per cache
 * folder. Each file holds a deadline in milliseconds (or -1 for none), a newline, then the value.
 * getAsString checks the deadline before it returns the value.
 */
package com.galveren.flippedjxb.utils;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;

/**
 * Small file cache: one file per key in the app's cache folder; a value saved with a lifetime (in seconds) reads
 * as null once it has run out.
 */
public class ACache {
    /**
     * Keyed by folder path, so every call from the same app reuses one instance.
     */
    private static final HashMap<String, ACache> instances = new HashMap<>();
    private final File dir;

    private ACache(File dir) {
        this.dir = dir;
        dir.mkdirs();
    }

    public static synchronized ACache get(Context context) {
        File dir = new File(context.getCacheDir(), "ACache");
        ACache cache = instances.get(dir.getPath());
        if (cache == null) {
            cache = new ACache(dir);
            instances.put(dir.getPath(), cache);
        }
        return cache;
    }

    public void put(String key, String value) {
        write(key, "-1\n" + value);
    }

    public void put(String key, String value, int saveTime) {
        // Example: saveTime 60 at 1,000,000 ms stores the deadline 1,060,000; the long literal
        // keeps a large lifetime from overflowing int.
        write(key, (System.currentTimeMillis() + saveTime * 1000L) + "\n" + value);
    }

    public String getAsString(String key) {
        File file = new File(dir, String.valueOf(key.hashCode()));
        if (!file.exists()) return null;
        try (FileInputStream in = new FileInputStream(file)) {
            byte[] data = new byte[(int) file.length()];
            int n = 0;
            // Reads until the buffer is full or the stream ends.
            while (n < data.length) {
                int r = in.read(data, n, data.length - n);
                if (r < 0) break;
                n += r;
            }
            String text = new String(data, 0, n, StandardCharsets.UTF_8);
            // Only the first newline splits, so the value itself may contain newlines.
            int cut = text.indexOf('\n');
            long deadline = Long.parseLong(text.substring(0, cut));
            // An expired entry's file is removed, so later reads find nothing.
            if (deadline != -1 && deadline < System.currentTimeMillis()) {
                file.delete();
                return null;
            }
            return text.substring(cut + 1);
        } catch (IOException | RuntimeException e) {
            // A file without a newline or with an unreadable deadline also ends here and reads as
            // null.
            return null;
        }
    }

    private void write(String key, String text) {
        try (FileOutputStream out = new FileOutputStream(new File(dir, String.valueOf(key.hashCode())))) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
