package com.galveren.ienglish.speech.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.galveren.flippedjxb.dialog.AlertDialog;
import com.galveren.flippedjxb.dialog.LoadingDialog;
import com.galveren.flippedjxb.sdk.SDKClient;
import com.galveren.flippedjxb.sdk.dn.SdkApi;
import com.galveren.flippedjxb.utils.FlippedjxbUtils;
import com.galveren.ienglish.speech.R;
import com.galveren.ienglish.speech.adapter.RoleTalkAdapter;
import com.galveren.ienglish.speech.db.TalkScore;
import com.galveren.ienglish.speech.model.TalkItem;
import com.galveren.ienglish.speech.model.TalkLesson;
import com.galveren.ienglish.speech.model.TalkList;
import com.galveren.ienglish.speech.view.CountdownButton;
import com.galveren.ienglish.speech.view.ResultTipView;
import com.iflytek.cloud.SpeechEvaluator;
import com.iflytek.ise.result.Result;
import com.galveren.ienglish.speech.parser.SpeechUiHelper;
import com.iflytek.ise.result.entity.Sentence;
import com.iss.access.db.sqlite.Selector;
import com.iss.access.exception.DbException;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The role talk of one video: its lines under the video. Play (mode 0) plays the video and follows its lines,
 * auto play (mode 1) plays each line and then records the user repeating it, and "start reading" (mode 2) plays the
 * dialogue with the user speaking the chosen role's lines. A tapped line of the chosen role is recorded; another
 * line plays. Each line is scored by the speech evaluator; the best score of each line and its recording are kept
 * in the TalkScore table, and the results list them, with the best scores one tap away.
 */
public class RoleTalkActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {
    static RoleTalkActivity instance;

    String bookId, userId, courseId, roleName;
    /** The folder of the recordings and of the score database: data_cache/&lt;user&gt;/&lt;book&gt;/. */
    String recordRoot;
    ArrayList<TalkLesson> lessons = new ArrayList<TalkLesson>();
    int lessonIndex, selectedRole;
    TalkList talkList;
    List<TalkScore> savedScores = new ArrayList<TalkScore>();
    com.iss.access.DbUtils db;

    VideoView player;
    SeekBar seekBar;
    TextView timeView, readTextView, totalView;
    ImageView autoPlayView, playView;
    View bestScoreView;
    ListView listView;
    CountdownButton recordButton;
    ResultTipView resultTip;
    RoleTalkAdapter adapter;
    LoadingDialog loadingDialog;
    AlertDialog alertDialog;
    RoleTalkMessageReceiver receiver;
    final Handler handler = new RoleTalkProgressHandler(this);

    List<Boolean> selections = new ArrayList<Boolean>();
    int selectedIndex = -1, playingIndex = -1, retryIndex = -1, playMode = -1;
    boolean paused = true;
    /** Mode 1 runs through all lines, recording each after it plays; a tapped line only plays. */
    boolean followAll;
    /** From the start of a recording to the end of speech. */
    boolean recording;

    SpeechEvaluator evaluator;
    Thread scoreThread;
    String resultText;
    Result evaluateResult;
    /** {words, word scores}, comma-separated, of the last accepted result. */
    String[] highlightInfo;
    int score;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        setContentView(R.layout.ienglish_activity_role_talk);
        bookId = getIntent().getStringExtra("bookID");
        courseId = bookId;
        lessons = (ArrayList<TalkLesson>) getIntent().getSerializableExtra("lessons");
        lessonIndex = getIntent().getIntExtra("lessonIndex", 0);
        selectedRole = getIntent().getIntExtra("selectedRole", 0);
        SdkApi api = SDKClient.getService(SdkApi.class);
        userId = api.getCurrentUser(this) == null ? "" : api.getCurrentUser(this).getUserID();
        File root = getExternalFilesDir(null) != null ? getExternalFilesDir(null) : getFilesDir();
        recordRoot = new File(root, "data_cache/" + userId + "/" + bookId).getPath() + "/";
        db = com.iss.access.DbUtils.create(this, recordRoot + api.c16(lessons.get(lessonIndex).getBookId()) + "/db",
                "learn.db", 1, null);

        player = (VideoView) findViewById(R.id.role_talk_video);
        seekBar = (SeekBar) findViewById(R.id.role_talk_seek);
        timeView = (TextView) findViewById(R.id.role_talk_time);
        playView = (ImageView) findViewById(R.id.role_talk_play);
        autoPlayView = (ImageView) findViewById(R.id.role_talk_auto_play);
        readTextView = (TextView) findViewById(R.id.role_talk_read);
        totalView = (TextView) findViewById(R.id.role_talk_total);
        bestScoreView = findViewById(R.id.role_talk_best);
        listView = (ListView) findViewById(R.id.role_talk_list);
        recordButton = (CountdownButton) findViewById(R.id.role_talk_record);
        resultTip = (ResultTipView) findViewById(R.id.role_talk_tip);
        findViewById(R.id.role_talk_back).setOnClickListener(this);
        playView.setOnClickListener(this);
        autoPlayView.setOnClickListener(this);
        readTextView.setOnClickListener(this);
        bestScoreView.setOnClickListener(this);
        listView.setOnItemClickListener(this);
        player.setOnCompletionListener(new RoleTalkCompletionListener(this));
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                seekBar.setMax(mp.getDuration());
            }
        });
        evaluator = SpeechEvaluator.createEvaluator(this, null);
        receiver = new RoleTalkMessageReceiver(this);
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver,
                new IntentFilter("com.galveren.flippedjxb.SYSTEM_MESSAGE"));

        final TalkLesson lesson = lessons.get(lessonIndex);
        String module = lesson.getBookId();
        player.setVideoPath(RoleTalkChoicesActivity.resourcePath(this, bookId, module)
                + api.c32("data/" + module + "/mp4/" + lesson.getVideoFile()));
        loadingDialog = new LoadingDialog(this);
        loadingDialog.show();
        new Thread(new Runnable() {
            @Override
            public void run() {
                final TalkList list = RoleTalkChoicesActivity.loadTalkList(RoleTalkActivity.this, bookId, lesson);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        showTalk(list);
                    }
                });
            }
        }).start();
    }

    void showTalk(TalkList list) {
        loadingDialog.dismiss();
        talkList = list;
        if (talkList.getItems().isEmpty()) {
            FlippedjxbUtils.showToast(this, getString(R.string.ienglish_role_talk_empty), 1000);
            return;
        }
        roleName = talkList.getItems().get(Math.min(selectedRole, talkList.getItems().size() - 1)).getRole();
        adapter = new RoleTalkAdapter(this, talkList.getItems());
        listView.setAdapter(adapter);
        new Thread(new RoleTalkInitDbTask(this)).start();
    }

    /** The key of this unit's rows: userId + courseId + module + unit. */
    String scoreKey() {
        TalkLesson lesson = lessons.get(lessonIndex);
        return userId + courseId + lesson.getBookId() + lesson.getUnitId();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (talkList == null || evaluator.isEvaluating() || playMode == 3) {
            return;
        }
        playMode = -1;
        if (position == retryIndex || talkList.getItems().get(position).getRole().equals(roleName)) {
            recordLine(position);
        } else {
            playLine(position, false);
        }
    }

    /** Plays one line of the video; when following all lines, its end starts the recording of it. */
    void playLine(int position, boolean follow) {
        TalkItem item = talkList.getItems().get(position);
        playMode = 1;
        followAll = follow;
        playingIndex = position;
        highlightItem(position);
        player.seekTo((int) item.getStartTime());
        player.start();
        paused = false;
        handler.sendEmptyMessage(1);
    }

    /** Pauses the video and records the line, scored against its text. */
    void recordLine(int position) {
        player.pause();
        paused = true;
        retryIndex = -1;
        highlightItem(position);
        TalkItem item = talkList.getItems().get(position);
        String path = recordRoot + SDKClient.getService(SdkApi.class).c16(lessons.get(lessonIndex).getBookId())
                + "/yypc/" + position + ".pcm";
        new File(path).getParentFile().mkdirs();
        // Time to speak: the line's length and two seconds more.
        long duration = item.getDuration() + 2000;
        evaluator.setParameter("language", "en_us");
        evaluator.setParameter("category", "read_sentence");
        evaluator.setParameter("vad_bos", "5000");
        evaluator.setParameter("vad_eos", "1800");
        evaluator.setParameter("speech_timeout", String.valueOf(duration));
        evaluator.setParameter("ise_audio_path", path);
        recording = evaluator.startEvaluating(item.getText(), null,
                new RoleTalkEvaluatorListener(this, position, path, duration)) == 0;
    }

    /** Ends the recording at the end of speech; once the result is in, the running mode goes on with the next line. */
    void stopRecording() {
        if (recording) {
            recording = false;
            evaluator.stopEvaluating();
            return;
        }
        recordButton.stopCountdown();
        recordButton.setVisibility(View.GONE);
        handler.post(new Runnable() {
            @Override
            public void run() {
                goOn();
            }
        });
    }

    void goOn() {
        if (retryIndex != -1 || selectedIndex < 0) {
            return;
        }
        if (playMode == 1 && followAll) {
            if (selectedIndex + 1 < talkList.getItems().size()) {
                playLine(selectedIndex + 1, true);
            } else {
                finishTalk();
            }
        } else if (playMode == 2 && selectedIndex == talkList.getItems().size() - 1) {
            finishTalk();
        } else if (playMode == 2) {
            player.seekTo((int) talkList.getItems().get(selectedIndex).getEndTime());
            player.start();
            paused = false;
            handler.sendEmptyMessage(2);
        }
    }

    /** Mode 0: the line under the video's position is the selected one. */
    void syncListenProgress() {
        int line = lineAt(player.getCurrentPosition());
        if (line != -1 && line != selectedIndex) {
            highlightItem(line);
        }
    }

    /** Mode 1: at the end of the playing line the video stops; following all lines, the user repeats it. */
    void syncFollowProgress() {
        if (playingIndex == -1) {
            return;
        }
        if (player.getCurrentPosition() >= talkList.getItems().get(playingIndex).getEndTime()) {
            player.pause();
            paused = true;
            int line = playingIndex;
            playingIndex = -1;
            if (followAll) {
                recordLine(line);
            }
        }
    }

    /** Mode 2: a line of the chosen role stops the video for the user to speak it; after the last line come the results. */
    void syncRolePlayProgress() {
        int position = player.getCurrentPosition();
        int line = lineAt(position);
        List<TalkItem> items = talkList.getItems();
        if (line != -1 && line != selectedIndex) {
            if (items.get(line).getRole().equals(roleName)) {
                recordLine(line);
                return;
            }
            highlightItem(line);
        }
        if (position >= items.get(items.size() - 1).getEndTime()) {
            finishTalk();
        }
    }

    int lineAt(int position) {
        for (int i = 0; i < talkList.getItems().size(); i++) {
            TalkItem item = talkList.getItems().get(i);
            if (position >= item.getStartTime() && position < item.getEndTime()) {
                return i;
            }
        }
        return -1;
    }

    /** Ends a run: the best scores of the unit, read once the last one is saved, make the result list. */
    void finishTalk() {
        player.pause();
        paused = true;
        playMode = 3;
        readTextView.setText(R.string.ienglish_role_talk_read);
        try {
            if (scoreThread != null) {
                scoreThread.join();
            }
            savedScores = db.findAll(Selector.from(TalkScore.class).where("bookId", "=", scoreKey()));
        } catch (InterruptedException ex) {
            return;
        } catch (DbException ex) {
            ex.printStackTrace();
        }
        if (savedScores.size() >= talkList.getItems().size()) {
            handler.sendEmptyMessage(3);
        }
    }

    void showResult(TalkList result) {
        adapter.setItems(result.getItems());
        adapter.notifyDataSetChanged();
        int sum = 0, count = 0;
        for (TalkItem item : result.getItems()) {
            if (item.getScore() >= 0) {
                sum += item.getScore();
                count++;
            }
        }
        totalView.setText(getString(R.string.ienglish_role_talk_total, count == 0 ? 0 : sum / count));
        totalView.setVisibility(View.VISIBLE);
        bestScoreView.setVisibility(View.VISIBLE);
    }

    void selectItem(int position) {
        handler.post(new RoleTalkSelectTask(this, position));
    }

    void highlightItem(int position) {
        selectItem(position);
        if (position >= 0) {
            listView.post(new RoleTalkScrollTask(this, position));
        }
    }

    /** {words, word scores} of the sentences, comma-separated, as highlightResult reads them. */
    String[] parseSentences(ArrayList<Sentence> sentences) {
        return SpeechUiHelper.wordScores(sentences);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.role_talk_back) {
            finish();
        } else if (talkList == null || talkList.getItems().isEmpty()) {
            return;
        } else if (id == R.id.role_talk_record) {
            // Ends the speech early; the end of speech then stops the recording.
            evaluator.stopEvaluating();
        } else if (evaluator.isEvaluating()) {
            return;
        } else if (id != R.id.role_talk_best) {
            // A new run shows the lines again in place of the results.
            adapter.setItems(talkList.getItems());
            adapter.notifyDataSetChanged();
        }
        if (id == R.id.role_talk_play) {
            if (!paused && playMode == 0) {
                player.pause();
                paused = true;
                playView.setImageResource(R.drawable.uvv_player_player_btn);
            } else {
                playMode = 0;
                player.start();
                paused = false;
                handler.sendEmptyMessage(0);
            }
        } else if (id == R.id.role_talk_auto_play) {
            playLine(0, true);
        } else if (id == R.id.role_talk_read) {
            if (playMode == 2 && !paused) {
                player.pause();
                paused = true;
                readTextView.setText(R.string.ienglish_role_talk_read);
            } else {
                playMode = 2;
                selectedIndex = -1;
                retryIndex = -1;
                readTextView.setText(R.string.ienglish_role_talk_stop);
                player.seekTo(0);
                player.start();
                paused = false;
                handler.sendEmptyMessage(2);
            }
        } else if (id == R.id.role_talk_best) {
            Intent intent = new Intent(this, RoleTalkBestScoreActivity.class);
            intent.putExtra("bookID", bookId);
            intent.putExtra("bookId", scoreKey());
            intent.putExtra("classFilePath", recordRoot);
            intent.putExtra("moduleName", lessons.get(lessonIndex).getBookId());
            startActivity(intent);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        player.pause();
        paused = true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        if (evaluator.isEvaluating()) {
            evaluator.cancel();
        }
        evaluator.destroy();
        if (instance == this) {
            instance = null;
        }
    }
}
