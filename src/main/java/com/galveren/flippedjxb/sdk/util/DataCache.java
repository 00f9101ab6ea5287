/*
 * Stores each value as a serialized Java object in its own file under flippedjxb_cache, named by
 * its key. A later put to the same key overwrites that file, and get reads it back. Neither method
 * passes on a failure: put prints it and get returns null.
 */
package com.galveren.flippedjxb.sdk.util;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/** The reader's small settings (guide flags, the reading-aloud settings), one file each in the app's files. */
public class DataCache {
    private static DataCache instance;
    private final File dir;

    private DataCache(Context context) {
        dir = new File(context.getFilesDir(), "flippedjxb_cache");
        dir.mkdirs();
    }

    public static synchronized DataCache getInstance(Context context) {
        // The first call fixes the folder from the application context; contexts passed on later
        // calls are ignored.
        if (instance == null) instance = new DataCache(context.getApplicationContext());
        return instance;
    }

    public void put(String key, Serializable value) {
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(new File(dir, key)))) {
            out.writeObject(value);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** The value stored under key, or null. */
    @SuppressWarnings("unchecked")
    public <T> T get(String key) {
        File file = new File(dir, key);
        if (!file.isFile()) return null;
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
            // The cast is unchecked, so a value of the wrong type fails at the caller's
            // assignment, not here.
            return (T) in.readObject();
        } catch (Exception e) {
            return null;
        }
    }
}
