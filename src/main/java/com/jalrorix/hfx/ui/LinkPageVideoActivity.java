/*
 * Shows a guide screen whose tip text comes from getTips and whose back button closes it; any
 * other click runs next. Subclasses replace the tip and the next step. Here, next asks the system
 * for a video, and onActivityResult resolves its file path and opens CutVideoActivity for the
 * work.
 */
package com.jalrorix.hfx.ui;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.jalrorix.hfx.R;

import butterknife.ButterKnife;

/** The guide before a video work: shows how it goes, then picks a video and opens the cutter. */
public class LinkPageVideoActivity extends AppCompatActivity {
    private static final int REQUEST_VIDEO = 1;
    /**
     * Read from the extras in onCreate and passed on to the next step; it is protected so
     * subclasses can use it in next.
     */
    protected String workId;

    public static void start(Context context, String workId) {
        context.startActivity(new Intent(context, LinkPageVideoActivity.class).putExtra("workId", workId));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hfx_activity_link_page);
        ButterKnife.bind(this);
        workId = getIntent().getStringExtra("workId");
        ((TextView) findViewById(R.id.tab_item_tips2)).setText(getTips());
    }

    protected String getTips() {
        return "选择一段大于10秒的视频，选好封面后即可提交作品";
    }

    /** The next step of the work, once the guide is read. */
    protected void next() {
        startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("video/*"), REQUEST_VIDEO);
    }

    /**
     * The back button closes the guide; any other view passed in runs the next step.
     */
    void onClick(View view) {
        if (view.getId() == R.id.back_btn) {
            finish();
        } else {
            next();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_VIDEO && resultCode == RESULT_OK && data != null && data.getData() != null) {
            Uri uri = data.getData();
            // Fallback for a uri that is not a media store item: the uri's own path, which for a
            // content uri need not be a real file path.
            String path = uri.getPath();
            // The media store's DATA column gives the file path that the cutter's retriever and
            // FFmpeg read.
            try (Cursor cursor = getContentResolver().query(uri, new String[]{MediaStore.Video.Media.DATA}, null, null, null)) {
                if (cursor != null && cursor.moveToFirst()) path = cursor.getString(0);
            } catch (Exception e) {
                // not a media store item: the path of the uri stays
            }
            // Both forms go on, the uri for playback and the path for reading and cutting; the
            // guide then closes, so back does not return to it.
            CutVideoActivity.openVideoActivity(this, uri, path, workId);
            finish();
        }
    }
}
