package com.example.live;

import android.os.Bundle;
import android.widget.TextView;

import com.jalrorix.commonlib.activity.BaseActivity;

/**
 * The recorded lesson of a live room, opened by the web page's openVodLive command with the room number, domain,
 * password and nick name. The live SDK's video-on-demand player is not part of this build (see README): the screen
 * names the room that would play.
 */
public class WatchVideoActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_watch_video);
        ((TextView) findViewById(R.id.live_title)).setText(getString(R.string.live_vod_room,
                getIntent().getStringExtra("room_number"), getIntent().getStringExtra("domain")));
        ((TextView) findViewById(R.id.live_vod_user)).setText(getIntent().getStringExtra("nickname"));
    }
}
