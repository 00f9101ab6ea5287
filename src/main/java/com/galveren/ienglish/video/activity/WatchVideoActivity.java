/*
 * Plays one video of a book with a subtitle list that follows playback. onCreate reads the book,
 * module, video name, position and url prefix from the intent. The lesson list comes from the
 * intent, else from the cache VideoListActivity writes, else from the SDK server. refreshView
 * picks the lesson and plays it from the downloaded module's files or requests it from the server.
 * loadSubtitle fills two parallel lists of times and lines, which updateProgress checks against
 * the video position to mark the current line.
 */
package com.galveren.ienglish.video.activity;

import android.app.Activity;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.galveren.flippedjxb.dialog.AlertDialog;
import com.galveren.flippedjxb.dialog.DownloadDialog;
import com.galveren.flippedjxb.sdk.SDKClient;
import com.galveren.flippedjxb.sdk.data.FileType;
import com.galveren.flippedjxb.sdk.db.DownloadInfo;
import com.galveren.flippedjxb.sdk.dn.SdkApi;
import com.galveren.flippedjxb.sdk.download.BookFileManager;
import com.galveren.flippedjxb.utils.ACache;
import com.galveren.flippedjxb.utils.FileUtil;
import com.galveren.ienglish.speech.model.TalkLesson;
import com.galveren.ienglish.speech.parser.VideoParser;
import com.galveren.ienglish.video.R;
import com.universalvideoview.UniversalVideoView;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Plays one animation of a module with its subtitles, which follow the video. A downloaded module plays from its
 * files; otherwise the SDK server signs the video's URL and sends its subtitles.
 */
public class WatchVideoActivity extends Activity implements View.OnClickListener {
    /**
     * Set in onCreate and cleared in onDestroy only if it still points here, so an older screen's
     * destroy leaves a newer screen's reference in place.
     */
    static WatchVideoActivity instance;
    /**
     * The groups are minutes, seconds, optional fraction digits and text; lines of any other shape
     * are skipped.
     */
    private static final Pattern LINE = Pattern.compile("\\[(\\d+):(\\d+)(?:\\.(\\d+))?\\](.*)");

    String bookId, moduleName, voiceName, urlPrefix;
    Serializable ser;
    int position;
    ArrayList<TalkLesson> mainList = new ArrayList<>();
    UniversalVideoView videoView;
    View playerLayout, videoLayout, fullScreenBar, bottomLayout, downloadView;
    ListView subtitleListView;
    SeekBar seekBar;
    TextView currentTimeText, totalTimeText;
    ImageView playButton;
    AlertDialog alertDialog;
    boolean isFullScreen;
    final Handler handler = new PlayerProgressHandler(this);
    /**
     * Parallel lists: subtitleTimes.get(i), in ms, is when subtitleLines.get(i) starts, and the
     * adapter shows subtitleLines directly.
     */
    final List<Integer> subtitleTimes = new ArrayList<>();
    final List<String> subtitleLines = new ArrayList<>();
    private ArrayAdapter<String> subtitleAdapter;
    /**
     * -1 means no line is marked yet, so the first line reached gets marked.
     */
    private int subtitleIndex = -1;
    private PlayerStatusReceiver receiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        setContentView(R.layout.ienglish_activity_watch_video);
        bookId = getIntent().getStringExtra("bookID");
        moduleName = getIntent().getStringExtra("moduleName");
        voiceName = getIntent().getStringExtra("voiceName");
        position = getIntent().getIntExtra("position", 0);
        urlPrefix = getIntent().getStringExtra("url");
        ser = getIntent().getSerializableExtra("ser");
        playerLayout = findViewById(R.id.watch_player);
        videoLayout = findViewById(R.id.watch_video_layout);
        fullScreenBar = findViewById(R.id.watch_fullscreen_bar);
        bottomLayout = findViewById(R.id.watch_bottom);
        downloadView = findViewById(R.id.watch_download);
        videoView = (UniversalVideoView) findViewById(R.id.watch_video);
        subtitleListView = (ListView) findViewById(R.id.watch_subtitles);
        seekBar = (SeekBar) findViewById(R.id.watch_seek);
        currentTimeText = (TextView) findViewById(R.id.watch_time);
        totalTimeText = (TextView) findViewById(R.id.watch_total);
        playButton = (ImageView) findViewById(R.id.watch_play);
        subtitleAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, subtitleLines);
        subtitleListView.setAdapter(subtitleAdapter);
        videoView.setVideoViewCallback(new WatchVideoPlayerListener(this));
        seekBar.setOnSeekBarChangeListener(new SeekBarChangeListener(this));
        findViewById(R.id.watch_back).setOnClickListener(new FinishClickListener(this));
        fullScreenBar.setOnClickListener(this);
        findViewById(R.id.watch_full).setOnClickListener(this);
        playButton.setOnClickListener(this);
        downloadView.setOnClickListener(this);
        receiver = new PlayerStatusReceiver(this);
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver,
                new IntentFilter("com.galveren.flippedjxb.SYSTEM_MESSAGE"));

        @SuppressWarnings("unchecked")
        ArrayList<TalkLesson> list = (ArrayList<TalkLesson>) getIntent().getSerializableExtra("mainList");
        // A list passed in the intent is used as it is, and neither the cache nor the server is
        // asked.
        if (list != null) {
            mainList = list;
            refreshView();
            return;
        }
        // Opened by module and video name: the book's saved video list, else the SDK server's.
        String data = ACache.get(this).getAsString(VideoListActivity.bookKey(bookId));
        if (!TextUtils.isEmpty(data)) {
            // Uses the same cache entry and "_F" url prefix as the list screen, so a list loaded
            // there is reused here.
            urlPrefix = ACache.get(this).getAsString(VideoListActivity.bookKey(bookId) + "_F");
            mainList = VideoParser.parseLessons(data);
            refreshView();
        } else {
            SDKClient.getService(SdkApi.class).gom("api/v1/books/videos?id=" + bookId, "{\"bookID\":\"" + bookId + "\"}",
                    new VideoInfoCallback(this));
        }
    }

    void saveData(String data) {
        ACache.get(this).put(VideoListActivity.bookKey(bookId), data);
    }

    /** Shows the video at position: the named one when the screen was opened by name. */
    void refreshView() {
        if (voiceName != null) {
            // Scans all rows without stopping, so if two videos share a file name the last one
            // wins; with no match the intent's position stays.
            for (int i = 0; i < mainList.size(); i++) {
                if (voiceName.equals(mainList.get(i).getVideoFile())) position = i;
            }
        }
        // An out-of-range position, such as 5 on a 3-video list, shows an error instead of
        // playing.
        if (position >= mainList.size()) {
            showError("未找到该动画");
            return;
        }
        TalkLesson lesson = mainList.get(position);
        ((TextView) findViewById(R.id.watch_title)).setText(lesson.getTitle());
        SdkApi api = SDKClient.getService(SdkApi.class);
        String module = lesson.getModuleName();
        // Alias M1 and video a.mp4 give data/M1/mp4/a.mp4 and data/M1/mp4/captions/a.lrc.
        String video = "data/" + module + "/mp4/" + lesson.getVideoFile();
        String subtitle = "data/" + module + "/mp4/captions/" + lesson.getVideoFile().replace(".mp4", "") + ".lrc";
        if (api.isModuleDownloaded(this, bookId, module)) {
            downloadView.setVisibility(View.GONE);
            DownloadInfo info = BookFileManager.getDownloadInfo(this, bookId, module, FileType.MP4);
            // Downloaded files sit under the MP4 save path in a folder named by c16 of the module,
            // each file named by c32 of its relative path.
            String root = info.getFileSavePath() + "/" + api.c16(module) + "/";
            videoView.setVideoPath(root + api.c32(video));
            String text = FileUtil.readFile(root + api.c32(subtitle));
            // A missing subtitle file leaves the subtitle lists untouched, and the video still
            // plays.
            if (text != null) loadSubtitle(text);
        } else {
            downloadView.setVisibility(View.VISIBLE);
            // The cache file is keyed by c32 of the book id joined to the video path; the callback
            // gets both the file and its path.
            String path = new File(getCacheDir(), "subtitle/" + api.c32(bookId + video)).getPath();
            // The request path is urlPrefix followed by the video's file name.
            api.gom(urlPrefix + lesson.getVideoFile(), "{\"bookID\":\"" + bookId + "\"}",
                    new SubtitleRequestCallback(this, new File(path), path));
        }
    }

    /** Subtitle lines "[mm:ss.xx]text", in time order. */
    void loadSubtitle(String subtitle) {
        subtitleTimes.clear();
        subtitleLines.clear();
        // Splitting on \n and trimming each line also drops a trailing \r.
        for (String line : subtitle.split("\n")) {
            Matcher m = LINE.matcher(line.trim());
            if (m.matches()) {
                // The fraction is padded or cut to three digits of milliseconds: ".5" gives 500,
                // ".25" gives 250 and ".1234" gives 123. No fraction gives 0.
                String fraction = m.group(3) == null ? "0" : (m.group(3) + "00").substring(0, 3);
                // "[01:02.5]Hi" gives (1*60+2)*1000+500 = 62500 ms and the line "Hi".
                subtitleTimes.add((Integer.parseInt(m.group(1)) * 60 + Integer.parseInt(m.group(2))) * 1000 + Integer.parseInt(fraction));
                subtitleLines.add(m.group(4).trim());
            }
        }
        // Resets the mark so updateProgress marks the first line reached in the new list.
        subtitleIndex = -1;
        subtitleAdapter.notifyDataSetChanged();
    }

    /** Marks the subtitle line of the playing time and scrolls to it. */
    void updateProgress() {
        int now = videoView.getCurrentPosition();
        int index = -1;
        // The loop stops at the first later time, so times must be ascending: with times 0, 2000
        // and 5000 and now at 3000, the index is 1.
        for (int i = 0; i < subtitleTimes.size() && subtitleTimes.get(i) <= now; i++) index = i;
        // Before the first line's time the index stays -1 and nothing is marked. An unchanged
        // index skips the check and scroll.
        if (index != subtitleIndex && index >= 0) {
            subtitleIndex = index;
            subtitleListView.setItemChecked(index, true);
            subtitleListView.post(new ListScrollRunnable(this, index));
        }
    }

    /** Goes to the time in ms; a negative time goes back to the start and stops. */
    void seekTo(int millis) {
        if (millis < 0) {
            videoView.seekTo(0);
            seekBar.setProgress(0);
            subtitleIndex = -1;
            // Drops the progress handler's pending what-1 messages so no update runs after the
            // reset.
            handler.removeMessages(1);
        } else {
            videoView.seekTo(millis);
        }
    }

    /** Back from full screen: the player's own size again. */
    void restoreLayout() {
        ViewGroup.LayoutParams params = playerLayout.getLayoutParams();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        playerLayout.setLayoutParams(params);
        seekBar.setVisibility(View.VISIBLE);
    }

    void showError(String msg) {
        alertDialog = new AlertDialog(this).builder().setMsg(msg).setCancelable(false)
                .setPositiveButton("确定", new FinishClickListener(this));
        alertDialog.show();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.watch_play) {
            if (videoView.isPlaying()) videoView.pause();
            else videoView.start();
        } else if (id == R.id.watch_full || id == R.id.watch_fullscreen_bar) {
            // Asks for the opposite of isFullScreen; the flag itself is not changed here.
            videoView.setFullscreen(!isFullScreen);
        } else if (id == R.id.watch_download) {
            DownloadDialog dialog = new DownloadDialog(this, R.style.dialog);
            dialog.setBookID(bookId);
            // The download dialog works on the current lesson's module alias, with the same title
            // form as the list screen.
            dialog.setModuleName(mainList.get(position).getModuleName());
            dialog.setDialogTitle(mainList.get(position).getModuleName() + "看动画");
            dialog.setListener(new DownloadWatchListener(this));
            dialog.show();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pauses when the screen leaves the foreground; nothing here resumes it on return.
        if (videoView.isPlaying()) videoView.pause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        // Removes every pending handler message and callback so none touch the views after
        // destroy.
        handler.removeCallbacksAndMessages(null);
        videoView.stopPlayback();
        if (instance == this) instance = null;
    }

}
