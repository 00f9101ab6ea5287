/*
 * Serializable record of one recorded video. Its methods derive file paths under
 * filesDir/video/<videoId>; they only build File objects and neither create the directory nor
 * check that files exist.
 */
package com.valletix.jalrorix.model;

import android.content.Context;

import java.io.File;
import java.io.Serializable;

/**
 * 一个录好的作品视频：原始 mp4、转码后待上传的文件和转码中的临时文件都在它自己的目录下。
 */
public class VideoInfo implements Serializable {
    public String videoId;
    public int videoWidth;
    public int videoHeight;
    public int duration;

    public File getVideoDir(Context context) {
        // Example: videoId abc gives <filesDir>/video/abc, holding abc.mp4, abc_upload.mp4 and
        // abc_upload.tmp.
        return new File(new File(context.getFilesDir(), "video"), videoId);
    }

    public File getMp4File(Context context) {
        return new File(getVideoDir(context), videoId + ".mp4");
    }

    public File getUpLoadFile(Context context) {
        return new File(getVideoDir(context), videoId + "_upload.mp4");
    }

    public File getUpLoadTempFile(Context context) {
        return new File(getVideoDir(context), videoId + "_upload.tmp");
    }
}
