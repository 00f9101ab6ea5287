package com.galveren.flippedjxb.utils;

import java.io.File;

/** File checks of the book reader. */
public class FileUtil {
    public static boolean exists(String path) {
        return path != null && new File(path).exists();
    }
}
