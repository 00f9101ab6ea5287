/*
 * Checks, reads, writes, copies and deletes text files as UTF-8. readFile returns null on failure,
 * saveStringTofile throws, and copyFile only prints its errors.
 */
package com.galveren.flippedjxb.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/** Text files of the textbook SDK's modules (subtitles, caption and data files). */
public class FileUtil {

    /**
     * A null path counts as missing instead of throwing.
     */
    public static boolean exists(String path) {
        return path != null && new File(path).exists();
    }

    /** The file's text, or null when it cannot be read. */
    public static String readFile(String path) {
        // A null path is outside the try: new File(null) throws NullPointerException.
        File file = new File(path);
        try (FileInputStream in = new FileInputStream(file)) {
            // The buffer is sized by the file's length when it is opened; the loop stops when the
            // buffer is full or a read gives nothing more, and only the bytes read are decoded.
            byte[] data = new byte[(int) file.length()];
            int n = 0;
            for (int r; n < data.length && (r = in.read(data, n, data.length - n)) > 0; ) n += r;
            return new String(data, 0, n, StandardCharsets.UTF_8);
        } catch (IOException e) {
            return null;
        }
    }

    public static void removeFile(String path) {
        new File(path).delete();
    }

    public static void saveStringTofile(String text, File file) throws IOException {
        File dir = file.getParentFile();
        // A bare file name has no parent, so no folder is made.
        if (dir != null) dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        }
    }

    /** Copies a file, making the target's folder; a missing source copies nothing. */
    public static void copyFile(String from, String to) {
        File target = new File(to);
        if (target.getParentFile() != null) target.getParentFile().mkdirs();
        // The source opens first, so a missing source fails before the target file is created.
        try (FileInputStream in = new FileInputStream(from); FileOutputStream out = new FileOutputStream(target)) {
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
