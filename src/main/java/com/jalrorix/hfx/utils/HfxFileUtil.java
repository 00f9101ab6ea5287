package com.jalrorix.hfx.utils;

import android.content.Context;

import java.io.File;

/** Where a work keeps its files: one folder per work id. */
public class HfxFileUtil {

    public static File getUserWorkDir(Context context, String workId) {
        File dir = new File(new File(context.getFilesDir(), "hfx_works"), workId);
        dir.mkdirs();
        return dir;
    }

    public static File getStoryAudioFile(Context context, String workId) {
        return new File(getUserWorkDir(context, workId), "story.mp3");
    }

    public static File getCoverFile(Context context, String workId) {
        return new File(getUserWorkDir(context, workId), "cover.jpg");
    }

    /** The recording of one page of a picture book. */
    public static File getPageAudioFile(Context context, String workId, int page) {
        return new File(getUserWorkDir(context, workId), "page_" + page + ".mp3");
    }
}
