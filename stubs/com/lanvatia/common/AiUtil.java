// Stand-in for the speech-evaluation SDK's file helper (com.lanvatia, not served by any registry).
package com.lanvatia.common;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

public class AiUtil {
    public static void writeToFile(String path, String text) {
        try (FileOutputStream out = new FileOutputStream(path)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
