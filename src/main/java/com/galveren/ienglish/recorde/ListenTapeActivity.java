/*
 * Loads the book's tape list once, from the ACache copy or else from the SDK server, and keeps it
 * in tapeList together with two parallel flag lists that TapeListAdapter draws: the A-B loop marks
 * and the playing row. Every way of starting a tape (row tap, play, previous, next) goes through
 * onTapeClicked, which checks the pay state first, then loadTrack, which picks a local file or a
 * signed URL, then startTrack. A single MediaPlayer is reused for every tape. A 500 ms Timer task,
 * the handler and the broadcast receiver run alongside it until onDestroy tears them down.
 */
package com.galveren.ienglish.recorde;

import android.app.Activity;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.galveren.flippedjxb.dialog.AlertDialog;
import com.galveren.flippedjxb.activity.DownloadByModuleActivity;
import com.galveren.flippedjxb.dialog.DownloadDialog;
import com.galveren.flippedjxb.dialog.LoadingDialog;
import com.galveren.flippedjxb.sdk.SDKClient;
import com.galveren.flippedjxb.sdk.data.FileType;
import com.galveren.flippedjxb.sdk.db.DownloadInfo;
import com.galveren.flippedjxb.sdk.dn.SdkApi;
import com.galveren.flippedjxb.sdk.download.BookFileManager;
import com.galveren.flippedjxb.utils.ACache;
import com.galveren.ienglish.recorde.module.TapeItem;
import com.galveren.ienglish.recorde.parse.ModuleListParser;
import com.galveren.ienglish.recorde.timing.StudyRecorder;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * Listen to the tapes of a book: the tape list of every module (grouped under module headers), play, pause,
 * previous/next, single loop and A-B loop. A tape plays from the downloaded module, else from the URL the SDK server
 * signs for it; a tape of a book that is not paid for opens the buy dialog.
 */
public class ListenTapeActivity extends Activity implements View.OnClickListener {

    /**
     * The step to resume once PayStateListener has the pay state; this screen passes OPEN_TAPE
     * with no target and DOWNLOAD with the module alias.
     */
    enum OpenAction {OPEN_TAPE, DOWNLOAD, OPEN_UPDATE, OPEN_DOWNLOAD}

    /**
     * Set in onCreate; onDestroy clears it only while it still points at this screen, so a later
     * screen's reference is kept.
     */
    static ListenTapeActivity instance;
    /** Playing over mobile data was allowed once: later tapes do not ask again. */
    static boolean allowMobileData;

    String bookId, moduleName, voiceName, urlPrefix;
    Serializable ser;
    /**
     * Holds two entries per book: the tape list JSON under bookId + "_tape" and the URL prefix for
     * streaming under bookId.
     */
    ACache urlPrefixMap;
    ArrayList<TapeItem> tapeList = new ArrayList<>();
    TapeListView listView;
    TapeListAdapter adapter;
    /**
     * One entry per tape row: null means unmarked, true marks loop point A and false marks B.
     */
    List<Boolean> labelFlags = new ArrayList<>();
    List<Boolean> playingFlags = new ArrayList<>();
    SeekBar seekBar;
    TextView timeText, titleText;
    ImageView playButton;
    MediaPlayer mediaPlayer;
    AlertDialog alertDialog;
    LoadingDialog progressDialog;
    boolean paid, checkingPay, seeking, singleLoop, abLoop;
    /**
     * True until a tape starts, so the handler shows no time before anything plays.
     */
    boolean paused = true;
    /**
     * -1 means no tape chosen yet and no A or B mark set.
     */
    int currentIndex = -1, loopStart = -1, loopEnd = -1;
    private String playUrl;
    private Timer timer;
    private MediaFormatUtils ticker;
    private ListenTapeMessageReceiver receiver;
    private StudyRecorder recorder;

    /**
     * Built on the main looper because it writes to views; a what of 0 refreshes the
     * "position/duration" text while a tape plays.
     */
    final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0 && mediaPlayer != null && !paused) {
                timeText.setText(MediaFormatUtils.format(mediaPlayer.getCurrentPosition()) + "/"
                        + MediaFormatUtils.format(mediaPlayer.getDuration()));
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        setContentView(R.layout.ienglish_activity_listen_tape);
        bookId = getIntent().getStringExtra("bookID");
        moduleName = getIntent().getStringExtra("moduleName");
        voiceName = getIntent().getStringExtra("voiceName");
        ser = getIntent().getSerializableExtra("ser");
        urlPrefixMap = ACache.get(this);
        progressDialog = new LoadingDialog(this);

        titleText = (TextView) findViewById(R.id.tape_title);
        timeText = (TextView) findViewById(R.id.tape_time);
        seekBar = (SeekBar) findViewById(R.id.tape_seek);
        playButton = (ImageView) findViewById(R.id.tape_play);
        listView = new TapeListView(this);
        ((FrameLayout) findViewById(R.id.tape_list)).addView(listView);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onTapeClicked(position);
            }
        });
        findViewById(R.id.tape_back).setOnClickListener(new CloseClickListener(this));
        findViewById(R.id.tape_menu).setOnClickListener(new ShowMenuClickListener(this));
        playButton.setOnClickListener(this);
        findViewById(R.id.tape_prev).setOnClickListener(this);
        findViewById(R.id.tape_next).setOnClickListener(this);
        // seeking stays true while the thumb is held; the player jumps only on release. Progress
        // is in milliseconds because startTrack sets the bar's max to the duration.
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
                seeking = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
                seeking = false;
                if (mediaPlayer != null) mediaPlayer.seekTo(bar.getProgress());
            }
        });
        // Created once and reset for each tape in startTrack; released in onDestroy.
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnCompletionListener(new PlaybackCompletionListener(this));
        timer = new Timer();
        // Runs ProgressTimerTask at once and then every 500 ms until onDestroy cancels the timer.
        timer.schedule(new ProgressTimerTask(this), 0, 500);
        ticker = new MediaFormatUtils(this);
        recorder = new StudyRecorder(this, getIntent().getStringExtra("type"));
        receiver = new ListenTapeMessageReceiver(this);
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver,
                new IntentFilter("com.galveren.flippedjxb.SYSTEM_MESSAGE"));
        loadData();
    }

    /** The tape list of the book: the saved one, else the SDK server's. */
    void loadData() {
        // A saved list skips the server entirely. For bookId "12" the list is read from key
        // "12_tape" and the prefix from "12".
        String data = urlPrefixMap.getAsString(bookKey());
        if (!TextUtils.isEmpty(data)) {
            urlPrefix = urlPrefixMap.getAsString(bookId);
            tapeList = ModuleListParser.start(data);
            initList();
            return;
        }
        // The loading dialog stays up until initList or handleError dismisses it.
        progressDialog.show();
        SDKClient.getService(SdkApi.class).gom("api/v1/books/tapes?id=" + bookId, "{\"bookID\":\"" + bookId + "\"}",
                new LoadDataCallback(this));
    }

    private String bookKey() {
        return bookId + "_tape";
    }

    void saveTapeData(String data) {
        urlPrefixMap.put(bookKey(), data);
    }

    /**
     * Rebuilds both flag lists at the size of tapeList, so indexes in them, in the adapter and in
     * currentIndex line up.
     */
    void initList() {
        progressDialog.dismiss();
        labelFlags = new ArrayList<>();
        playingFlags = new ArrayList<>();
        int select = -1;
        for (int i = 0; i < tapeList.size(); i++) {
            labelFlags.add(null);
            playingFlags.add(false);
            // A row matches when its module is the requested one and either no voice was requested
            // or its file name is that voice.
            if (!TextUtils.isEmpty(moduleName) && moduleName.equals(tapeList.get(i).getModuleName())
                    && (TextUtils.isEmpty(voiceName) || voiceName.equals(tapeList.get(i).getFileName()))) {
                // Only the first match is kept. With no match, select stays -1 and row 0 is shown.
                if (select < 0) select = i;
            }
        }
        adapter = new TapeListAdapter(this, tapeList, labelFlags, playingFlags,
                SDKClient.getService(SdkApi.class).getCurrentUser(this).getUserID());
        listView.setAdapter(adapter);
        // Posted so the selection runs after the list has taken the new adapter.
        listView.post(new SelectPositionRunnable(this, Math.max(select, 0)));
        if (tapeList.isEmpty()) showMessage("暂无磁带内容");
    }

    void handleError(String msg) {
        progressDialog.dismiss();
        // Not cancelable: the only way out is the button, which goes to RefreshClickListener.
        alertDialog = new AlertDialog(this).builder().setMsg(msg).setCancelable(false)
                .setPositiveButton("确定", new RefreshClickListener(this));
        alertDialog.show();
    }

    /** A tape row was tapped: it plays once the book's pay state allows it. */
    void onTapeClicked(int position) {
        // Set before the pay check so that, once the check allows it, openTape plays this row.
        currentIndex = position;
        if (paid) {
            openTape();
        } else {
            checkPay(OpenAction.OPEN_TAPE, null);
        }
    }

    /** The download icon of a module header was tapped. */
    void onDownloadClicked(String alias) {
        if (paid) {
            downloadModule(alias);
        } else {
            checkPay(OpenAction.DOWNLOAD, alias);
        }
    }

    private void checkPay(OpenAction action, String target) {
        // The request's answer goes to PayStateListener with the action and target to resume.
        checkingPay = true;
        progressDialog.show();
        SDKClient.getService(SdkApi.class).requestSystemData(this, bookId, new PayStateListener(this, action, target));
    }

    void openTape() {
        loadTrack(currentIndex);
    }

    /** Plays the tape at index: from the downloaded module, else from the URL the server signs for it. */
    void loadTrack(int index) {
        // Out-of-range indexes do nothing, which also covers an empty list.
        if (index < 0 || index >= tapeList.size()) return;
        currentIndex = index;
        TapeItem item = tapeList.get(index);
        SdkApi api = SDKClient.getService(SdkApi.class);
        if (api.isModuleDownloaded(this, bookId, item.getAliasName())) {
            DownloadInfo info = BookFileManager.getDownloadInfo(this, bookId, item.getAliasName(), FileType.AUDIO);
            File file = new File(info.getFileSavePath(), api.c16(item.getAliasName()) + "/"
                    + api.c32("data/" + item.getAliasName() + "/audio/" + item.getFileName()));
            setPlayUrl(file.getPath());
            startTrack(index);
        } else {
            // Asks the server for the play URL of prefix + file name; PlayUrlCallback gets the
            // index to start.
            api.gom(urlPrefix + item.getFileName(), "{\"bookID\":\"" + bookId + "\"}", new PlayUrlCallback(this, index));
        }
    }

    void setPlayUrl(String url) {
        playUrl = url;
    }

    void startTrack(int position) {
        try {
            // reset returns the player to its idle state, the only state in which setDataSource is
            // accepted, whatever the previous tape left behind.
            mediaPlayer.reset();
            mediaPlayer.setDataSource(playUrl);
            // Synchronous prepare blocks the calling thread until the source is ready. Any failure
            // here shows the timeout message and leaves the play state unchanged.
            mediaPlayer.prepare();
            mediaPlayer.start();
        } catch (Exception e) {
            showMessage(getString(R.string.timeout));
            return;
        }
        currentIndex = position;
        paused = false;
        // The bar's max is set to the duration in milliseconds, so its progress can be passed
        // straight to seekTo.
        seekBar.setMax(mediaPlayer.getDuration());
        titleText.setText(tapeList.get(position).getDisplayName());
        playButton.setImageResource(R.drawable.ienglish_btn_tapepause);
        ticker.start();
        recorder.start("audio");
        listView.post(new SelectPositionRunnable(this, position));
    }

    void stopPlayback() {
        // Pauses rather than stops, so the play button can resume with start() without preparing
        // again.
        if (mediaPlayer != null && mediaPlayer.isPlaying()) mediaPlayer.pause();
        ticker.stop();
        if (currentIndex >= 0 && currentIndex < tapeList.size()) {
            // The recorder is told the module and file of the tape that was playing.
            recorder.stop(tapeList.get(currentIndex).getModuleName(), tapeList.get(currentIndex).getFileName());
        }
    }

    void resetPlayState() {
        paused = true;
        playButton.setImageResource(R.drawable.ienglish_btn_tapeplay);
    }

    void downloadModule(String alias) {
        DownloadDialog.show(this, bookId, alias, alias + "听磁带", new DownloadDialog.OnDownloadListener() {
            @Override
            public void onSuccess() {
                // Redraws the list once the module download has finished.
                adapter.notifyDataSetChanged();
            }
        });
    }

    /** Opens the SDK's module download page (update or book download). */
    void openModule(String action, String title) {
        DownloadByModuleActivity.start(this, bookId, action, title);
    }

    void showMessage(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    void showBuyDialog() {
        alertDialog = new AlertDialog(this).builder().setMsg("购买后可收听全部磁带").setCancelable(false)
                .setPositiveButton("购买", new OrderClickListener(this))
                .setNegativeButton("取消", new RefreshClickListener(this));
        alertDialog.show();
    }

    /** The play-mode menu: plain, single loop, A-B loop from the current tape to the last marked one. */
    void showMenu() {
        // The message names the current mode; the first button toggles single loop and turns off
        // A-B, the second sets or clears a loop mark.
        alertDialog = new AlertDialog(this).builder().setMsg(singleLoop ? "单曲循环" : abLoop ? "AB循环" : "顺序播放")
                .setPositiveButton("单曲循环", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        singleLoop = !singleLoop;
                        abLoop = false;
                    }
                }).setNegativeButton("AB循环", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        markLoop();
                    }
                });
        alertDialog.show();
    }

    /** The first mark is A, the second B; a third clears the loop. */
    void markLoop() {
        singleLoop = false;
        if (currentIndex < 0) return;
        // Example: a mark at index 2 sets A = 2; a mark at 5 then sets B = 5 and turns on abLoop;
        // a further mark clears both. A second mark at or before A, such as 1 after A = 2, also
        // clears.
        if (loopStart < 0) {
            loopStart = currentIndex;
            labelFlags.set(currentIndex, true);
        } else if (loopEnd < 0 && currentIndex > loopStart) {
            loopEnd = currentIndex;
            labelFlags.set(currentIndex, false);
            abLoop = true;
        } else {
            for (int i = 0; i < labelFlags.size(); i++) labelFlags.set(i, null);
            loopStart = loopEnd = -1;
            abLoop = false;
        }
        if (adapter != null) adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tape_play) {
            // With no tape chosen yet, play starts the first row through the pay check.
            if (currentIndex < 0) {
                if (!tapeList.isEmpty()) onTapeClicked(0);
            } else if (mediaPlayer.isPlaying()) {
                stopPlayback();
                resetPlayState();
            } else if (paused && playUrl != null) {
                mediaPlayer.start();
                recorder.start("audio");
                paused = false;
                playButton.setImageResource(R.drawable.ienglish_btn_tapepause);
                ticker.start();
            }
        } else if (id == R.id.tape_prev) {
            // Previous and next go through onTapeClicked, so each step checks the pay state again;
            // at either end of the list nothing happens.
            if (currentIndex > 0) onTapeClicked(currentIndex - 1);
        } else if (id == R.id.tape_next) {
            if (currentIndex < tapeList.size() - 1) onTapeClicked(currentIndex + 1);
        }
    }

    void finishActivity(boolean stop) {
        // Passing false closes the screen without touching playback; the later onDestroy still
        // stops it.
        if (stop) stopPlayback();
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistered first, so no broadcast reaches a screen that is being torn down.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        stopPlayback();
        timer.cancel();
        ticker.stop();
        handler.removeCallbacksAndMessages(null);
        // Released last, after stopPlayback and the handler cleanup have no further use for the
        // player.
        mediaPlayer.release();
        if (instance == this) instance = null;
    }

    /** The tape list, which marks the playing row. */
    static class TapeListView extends StickyListHeadersListView {
        TapeListView(android.content.Context context) {
            super(context);
        }

        /**
         * Sets at most one row, and only while a tape is playing. The cast holds because this view
         * is built with the activity as its context.
         */
        void setPlayingPosition(int position) {
            ListenTapeActivity activity = (ListenTapeActivity) getContext();
            for (int i = 0; i < activity.playingFlags.size(); i++) {
                activity.playingFlags.set(i, i == position && !activity.paused);
            }
            if (activity.adapter != null) activity.adapter.notifyDataSetChanged();
        }
    }
}
