package com.valletix.jalrorix.common.tool;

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
        Configuration.Builder builder = new Configuration.Builder();
        try {
            builder.recorder(new FileRecorder(recordDir));
        } catch (IOException e) {
            // uploads start over instead of resuming
        }
        return new QiniuUploader(new UploadManager(builder.build()));
    }

    public void upload(File file, String key, String token, UpCompletionHandler handler, UploadOptions options) {
        uploadManager.put(file, key, token, handler, options);
    }
}
