package com.jalrorix.hfx.ui;

import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.google.android.exoplayer.lib.ExoUtil;

/**
 * Plays the audio of a work (route /hfx/hfxPlayAudio): the "url" extra, under the "title" extra.
 * A tap on the screen pauses or resumes; leaving the screen stops it.
 */
@Route(path = "/hfx/hfxPlayAudio")
public class HfxPlayAudioActivity extends AppCompatActivity {

    private ExoUtil player;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String url = getIntent().getStringExtra("url");
        TextView title = new TextView(this);
        title.setText(getIntent().getStringExtra("title"));
        setContentView(title);
        if (TextUtils.isEmpty(url)) {
            finish();
            return;
        }
        player = new ExoUtil(this);
        player.play(Uri.parse(url));
        title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                player.pauseOrResume();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (player != null) {
            player.release();
        }
    }
}
