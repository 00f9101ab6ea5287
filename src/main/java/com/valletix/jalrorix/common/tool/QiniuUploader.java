package com.valletix.jalrorix.common.tool;

import android.content.Context;

import com.jalrorix.util.ServerConfig;
import com.qiniu.android.common.FixedZone;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;
import com.qiniu.android.storage.persistent.FileRecorder;

import java.io.File;
import java.io.IOException;

/** Uploads works to Qiniu storage; an interrupted upload resumes from the records in a folder. */
public class QiniuUploader {

    private final UploadManager uploadManager;

    private QiniuUploader(UploadManager uploadManager) {
        this.uploadManager = uploadManager;
    }

    /** An uploader that keeps its resume records in the folder (without them when it cannot). */
    public static QiniuUploader create(String recordDir) {
        Configuration.Builder builder = configuration(ServerConfig.context());
        try {
            builder.recorder(new FileRecorder(recordDir));
        } catch (IOException e) {
            // uploads start over instead of resuming
        }
        return new QiniuUploader(new UploadManager(builder.build()));
    }

    /** The SDK's settings with the upload host of the app's server setting (ServerConfig). */
    public static Configuration.Builder configuration(Context context) {
        return new Configuration.Builder().zone(new FixedZone(new String[]{ServerConfig.getHost(context)}))
                .useHttps(ServerConfig.getBaseUrl(context).startsWith("https://"));
    }

    public void upload(File file, String key, String token, UpCompletionHandler handler, UploadOptions options) {
        uploadManager.put(file, key, token, handler, options);
    }
}
