package com.jalrorix.hfx.ui;

import android.content.Context;
import android.content.Intent;

import com.valletix.jalrorix.hfx.ui.StoryRecordActivity;

/** The guide before a told story; its next step is the story recorder. */
public class LinkPageAudioActivity extends LinkPageVideoActivity {

    public static void start(Context context, String workId) {
        context.startActivity(new Intent(context, LinkPageAudioActivity.class).putExtra("workId", workId));
    }

    @Override
    protected String getTips() {
        return "找一个安静的地方，点击录音开始讲故事，可以暂停、试听和剪掉结尾";
    }

    @Override
    protected void next() {
        StoryRecordActivity.start(this, workId);
        finish();
    }
}
