package com.galveren.flippedjxb.sdk.util;

import com.galveren.flippedjxb.sdk.SDKClient;
import com.galveren.flippedjxb.sdk.dn.SdkApi;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** Reads a book's files; page layouts are kept in the SDK's data format, which decode reads (SdkApi.decryptData). */
public class FileUtils {
    public static String readFile(String path) throws IOException {
        return new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
    }

    public static String decode(String data) throws Exception {
        return SDKClient.getService(SdkApi.class).decryptData(data.trim());
    }
}
