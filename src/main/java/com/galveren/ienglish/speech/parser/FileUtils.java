package com.galveren.ienglish.speech.parser;

/** Where the speech module's files are fetched from while a module is not downloaded: the server's url prefix. */
public class FileUtils {
    private static String baseUrl = "";

    public static void setBaseUrl(String url) {
        baseUrl = url == null ? "" : url;
    }

    public static String getBaseUrl() {
        return baseUrl;
    }
}
