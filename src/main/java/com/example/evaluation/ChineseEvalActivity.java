/*
 * Runs a timed read-aloud evaluation for each page: it fetches the page's exercise, records
 * through the inherited engine, colours each scored word, and uploads the recording and scores
 * before turning the page. The progress dialog closes only after both engine initialisation and
 * the exercise request have finished. A take passes through toggleRecord, a one-second handler
 * delay, a 300-second countdown that also starts auto-scrolling, and the engine callback that
 * saves and shows the result. Saved results are serialised per user and exercise, so a page
 * restores its score. Reference audio and recording share one player, so flags and per-mille
 * progress fields route each player event.
 */
package com.example.evaluation;

import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.constraint.Group;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider;
import com.alibaba.sdk.android.oss.internal.OSSAsyncTask;
import com.example.evaluation.api.EvaluationApiFactory;
import com.jalrorix.commonlib.model.BaseNetResult;
import com.example.evaluation.model.ChineseEvalBody;
import com.example.evaluation.model.Exercise;
import com.example.evaluation.view.SlowScrollView;
import com.example.evaluation.view.TextSizeSeekbar;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.jakewharton.rxbinding2.view.RxView;
import com.jalrorix.commonlib.activity.AbsEvalActivity;
import com.jalrorix.commonlib.event.OssEvent;
import com.jalrorix.commonlib.model.Cmd;
import com.jalrorix.commonlib.model.EvalResult;
import com.jalrorix.commonlib.model.OssToken;
import com.jalrorix.commonlib.model.ParagraphResult;
import cn.iwgang.simplifyspan.SimplifySpanBuild;
import cn.iwgang.simplifyspan.unit.SpecialTextUnit;
import com.jalrorix.tools.IntentUtil;
import com.jalrorix.util.AppUtils;
import com.jalrorix.util.FileUtils;
import com.jalrorix.util.NetworkUtils;
import com.jalrorix.util.PrefUtils;
import com.jalrorix.util.ServerConfig.ApiClient;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;
import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Cancellable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import pl.droidsonroids.gif.GifDrawable;

/**
 * Reached by its router path. It reads pages, core_type, engine_type, book_id, matchId, title,
 * score_type and index from the launching intent. It implements Handler.Callback so the delayed
 * countdown message comes back to handleMessage.
 */
@Route(path = "/jalrorixEvaluation/openChineseTest")
public class ChineseEvalActivity extends AbsEvalActivity implements Handler.Callback {

    /**
     * Built once, when the class loads, from the base URL the API client holds at that moment;
     * postScore posts the score body here.
     */
    public static String scoreUrl = ApiClient.getInstance().getBaseUrl() + "/api/app/postchinesescore";

    @BindView(R.id.backGroup)
    Group backGroup;
    @BindView(R.id.back)
    ImageView ivBack;
    @BindView(R.id.tvTitle)
    TextView tvTitle;
    @BindView(R.id.ivSwitchButton)
    ImageView ivSwitchButton;
    @BindView(R.id.rootView)
    View rootView;
    @BindView(R.id.scroll_view)
    SlowScrollView scrollView;
    @BindView(R.id.tvEvalContent)
    TextView tvEvalContent;
    @BindView(R.id.ivQuestion)
    ImageView ivQuestion;
    @BindView(R.id.detailGroup)
    Group detailGroup;
    @BindView(R.id.scoreGroup)
    Group scoreGroup;
    @BindView(R.id.tvScore)
    TextView tvScore;
    @BindView(R.id.tvResult)
    TextView tvResult;
    @BindView(R.id.tvScoreDetail)
    TextView tvScoreDetail;
    @BindView(R.id.ivPlayAudio)
    ImageView ivPlayAudio;
    @BindView(R.id.tvPlayAudio)
    TextView tvPlayAudio;
    @BindView(R.id.ivEvalAgain)
    ImageView ivEvalAgain;
    @BindView(R.id.tvEvalAgain)
    TextView tvEvalAgain;
    @BindView(R.id.ivEvaluating)
    ImageView ivEvaluating;
    @BindView(R.id.tvEvaluating)
    TextView tvEvaluating;
    @BindView(R.id.evaluatingGroup)
    Group evaluatingGroup;
    @BindView(R.id.evaluatingBg)
    View evaluatingBg;
    @BindView(R.id.tvStartRecord)
    TextView tvStartRecord;
    @BindView(R.id.ivStartRecord)
    ImageView ivStartRecord;
    @BindView(R.id.tvNextPage)
    TextView tvNextPage;
    @BindView(R.id.ivNextPage)
    ImageView ivNextPage;
    @BindView(R.id.tvPlayRecord)
    TextView tvPlayRecord;
    @BindView(R.id.ivPlayRecord)
    ImageView ivPlayRecord;
    @BindView(R.id.countDownGroup)
    Group countDownGroup;
    @BindView(R.id.tvCountDown)
    TextView tvCountDown;
    @BindView(R.id.ivCountDown)
    ImageView ivCountDown;
    @BindView(R.id.seekBarGroup)
    Group seekBarGroup;
    @BindView(R.id.seekBar)
    SeekBar seekBar;
    @BindView(R.id.tvCurrentTime)
    TextView tvCurrentTime;
    @BindView(R.id.tvTime)
    TextView tvTime;
    @BindView(R.id.tvTotalTime)
    TextView tvTotalTime;
    @BindView(R.id.ivLastPage)
    ImageView ivLastPage;
    @BindView(R.id.tvLastPage)
    TextView tvLastPage;
    @BindView(R.id.sizeSwitch)
    TextSizeSeekbar sizeSwitch;
    @BindView(R.id.ivBottomBg)
    ImageView ivBottomBg;
    @BindView(R.id.ivBackOut)
    ImageView ivBackOut;
    @BindView(R.id.alphaBg)
    View alphaBg;

    /**
     * Gate for the record button: it is false from the moment handleMessage starts the engine
     * until about two seconds into the countdown, and stopCountDown sets it back; toggleRecord
     * returns at once while it is false.
     */
    private boolean canRecord = true;

    private SoundPool soundPool;
    /**
     * Sound ids keyed by asset file name, such as eval-ready.mp3; loadSounds fills it on an io
     * thread, so a name looked up before loading finishes is simply not played.
     */
    private HashMap<String, Integer> soundIds = new HashMap<>();

    /**
     * The what value of the message that toggleRecord posts one second after a tap and that
     * handleMessage consumes to start the engine.
     */
    private static final int MSG_COUNTDOWN = 1000;
    private static final int COUNTDOWN_SECOND = 300; //倒计时秒数(s)
    /**
     * Public, and also read from the scroll watcher's own thread; every stop path and showResult
     * set it, and only a new take or a re-evaluation clears it.
     */
    public boolean evalStopped; //滚动是否停止
    private boolean recording; //是否正在录音
    private boolean countdownStarted; //是否已开始自动滚动
    /**
     * Tell which source the shared player is serving: a play tap sets one, playStateChange clears
     * it on pause or end, playError clears it too, and the seek bar restores it after a drag.
     */
    private boolean audioPlaying;
    private boolean recordPlaying;
    private String bookId, matchId, title, scoreType;
    /**
     * Stays -1 until a page button or the exit dialog sets it, and navigateAfterSubmit does
     * nothing for that value.
     */
    private int pageAction = -1;  //1:上一页，2：下一页，0：完成
    /**
     * Page list from the intent; pageIndex selects the current page, and only navigateAfterSubmit
     * moves it.
     */
    private ArrayList<Cmd.Page> pages;
    private int pageIndex;
    /**
     * Exercise for the current page; only its first entry is read, for the text, audio URL, id and
     * upload parameters.
     */
    private Exercise exercise;
    /**
     * Upload parameters copied from the exercise by fillOssToken; uploadFile also writes the file
     * and object key into it before each upload.
     */
    private OssToken ossToken;
    /**
     * Result currently on screen; cleared when a page has no usable saved result, and read by
     * buildEvalBody and by the back-out button.
     */
    private EvalResult evalResult;
    private String coreType; //paragraph / phrases_cn
    /**
     * Passed straight to the engine initialiser and sent back as engine_used in the score body.
     */
    private String engineType;

    private boolean engineInited; //引擎是否初始化完毕
    private boolean seekBarTracking; //seekBar是否被手指拖动中
    private boolean resultSaved; //是否保存了评测结果，以便录音界面退出时提示

    /**
     * Created in initIntentData with this activity as callback, so it exists before any record
     * tap; onDestroy removes its pending messages.
     */
    private Handler handler;
    private GifDrawable recordAnim;
    private GifDrawable audioAnim;
    private GifDrawable evaluatingAnim;

    /**
     * Last playback position of each source in thousandths of its duration, the same scale as the
     * seek bar max of 1000; a value strictly between 0 and 1000 makes the play button resume
     * instead of restarting.
     */
    private int recordProgress; //录音进度
    /**
     * Both are zeroed on page turns; each is also zeroed when the other source starts playing, or
     * when its own playback ends or fails.
     */
    private int audioProgress; //原音进度
    private int playingSource; //1:录音，2：原音

    /**
     * Key prefix from the exercise parameters; uploadFile appends the record file name to it to
     * form the upload key.
     */
    private String objectKeyPrefix;
    /**
     * Set once an exercise arrives; with engineInited it decides which of the two start-up tasks
     * closes the progress dialog.
     */
    private boolean exerciseLoaded;
    /**
     * Makes updateButtonsForRecording show the back group; navigateAfterSubmit clears it on every
     * page turn.
     */
    private boolean reEvaluating; //是否是重评

    /**
     * One handle per background job so onDestroy can stop them; requestDisposable holds the
     * exercise request or the upload, whichever started last.
     */
    private Disposable countdownDisposable;
    private Disposable requestDisposable;
    private Disposable scrollDisposable;
    private Disposable clickDisposable;

    /**
     * Offline messages; submit shows one of the three at random.
     */
    private String[] networkTips = new String[] {
            "盒子发现您网络不见啦，快去找找！",
            "您的网络已中断/ 网络已断开，请重新连接",
            "网络有点差哦，建议换个网络环境试一下"
    };

    /**
     * Binds the views, reads the intent (which also starts the exercise request), then shows a
     * progress dialog and starts sound loading and engine initialisation side by side.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the screen on for the whole screen's life, since a take can run for up to five
        // minutes.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Volume keys adjust the music stream, the same stream the SoundPool cues use.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        setDarkStatusIcon(true);
        setContentView(R.layout.activity_chinese_eval);
        ButterKnife.bind(this);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        // Must follow ButterKnife.bind: it sets the title, the seek bar and the text size on bound
        // views, and it starts loadPage.
        initIntentData();

        showProgress("正在初始化引擎");
        loadSounds();
        // Core type and engine type come from initIntentData, so this call must stay after it;
        // results arrive through engineCallback.
        initEngineNoUI(coreType, engineType, AppUtils.getUserId(this), engineCallback, false);
    }

    /**
     * Receives engine events; only initialisation and the final result are handled, and the other
     * hooks are empty.
     */
    private AbsEvalActivity.EngineResultCallback engineCallback = new EngineResultCallback() {

        @Override
        public void onInitFinished(boolean finished, int errId, String error) {
            // Set even when initialisation fails, so a later exercise load still hides the
            // progress dialog; the error dialog reports the failure itself.
            engineInited = true;
            if (finished) {
                // If the exercise request has not returned yet, its success handler hides the
                // dialog instead.
                if (exerciseLoaded) {
                    hideProgress();
                }
            } else {
                showErrorDialog("引擎初始化失败", true);
            }
        }

        @Override
        public void onCanceled() {

        }

        @Override
        public void onResult2(EvalResult result) {
            // A file under 1024 bytes counts as a take that was too short: it is deleted, and the
            // screen returns to the recording layout without a result.
            File file = getRecordFile();
            if (file.exists() && file.length() < 1024) {
                file.delete();
                toast("录音过短，请重新录制");
                onEvalFinished(false);
            } else {
                // Only a "success" result is saved to disk and shown; any other type gets a toast
                // unless isSingEngineStopped is set, and both branches end in the result layout.
                if ("success".equals(result.result_type)) {
                    saveResult(result);
                    showResult(result);
                } else {
                    if (!isSingEngineStopped) {
                        toast("评测失败，请重试！");
                    }
                }
                onEvalFinished(true);
            }
        }

        @Override
        public void onVolumeChanged2(int i) {

        }

        @Override
        public void onError3(int errId, String error) {

        }
    };

    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what == MSG_COUNTDOWN) { //初次倒计时
            // Ends the one-second ready phase that toggleRecord began.
            countDownGroup.setVisibility(View.GONE);
            // A recording that onStop ended before this message starts no engine: it ends with no result.
            if (!recording) {
                onEvalFinished(false);
                return true;
            }
            String savePath = getRecordFile().getAbsolutePath();
            String content = exercise.getExercises().get(0).getQuestion().getContent();
            // The text length given to the engine comes from calTextLength in paragraph mode and
            // from calCnTextLength in phrases_cn mode.
            int textLength = "paragraph".equals(coreType) ? calTextLength(content) : calCnTextLength(content);
            // Records to the same path that getRecordFile later checks for the size test, playback
            // and upload.
            startSingEngine(content, textLength, coreType, savePath, AppUtils.getUserId(this));

            ivStartRecord.setImageResource(R.drawable.evaluation_recording);
            ivPlayAudio.setVisibility(View.INVISIBLE);
            tvPlayAudio.setVisibility(View.INVISIBLE);
            // Blocks toggleRecord until updateCountDown allows stopping again, or the countdown stops.
            canRecord = false;
            // The first tick arrives at once, with 299 seconds remaining.
            startCountDown();
            return true;
        }
        return false;
    }

    /**
     * 更新倒计时
     * @param countdown 剩余秒数
     */
    private void updateCountDown(Long countdown) {
        // Countdown values run from 299 down to 0, one per second, so zero arrives 299 seconds
        // after the engine starts; it ends the take the same way a manual stop does, then waits
        // for the engine result.
        if (countdown == 0) {
            stopSingEngine();
            recording = false;
            evalStopped = true;
            ivStartRecord.setImageResource(R.drawable.evaluation_start_record);
            evaluatingGroup.setVisibility(View.VISIBLE);
            showEvaluatingAnim();
            tvCountDown.setVisibility(View.GONE);
            tvStartRecord.setText("点击开始录音");
        } else {
            // 300 - countdown - 1 is the interval index; stopping becomes possible from index 2,
            // e.g. countdown 297, about two seconds in.
            if (COUNTDOWN_SECOND - countdown - 1 >= 2) {
                canRecord = true;
            }
            // Remaining seconds show only on the ticks 10 down to 1; zero takes the other branch.
            if (countdown <= 10) {
                tvCountDown.setVisibility(View.VISIBLE);
                tvCountDown.setText(AppUtils.formatString("录音倒计时：%d s", countdown));
            }
            // 300 - countdown reaches 10 at countdown 290 (index 9), so auto-scroll starts about
            // nine seconds in; countdownStarted keeps it from starting twice in one take, and
            // onEvalFinished clears it.
            if (COUNTDOWN_SECOND - countdown >= 10 && !countdownStarted) {
                countdownStarted = true;
                startScrollWatcher();
            }

            // Elapsed time is shown as 300 - countdown seconds, one ahead of the index, so the
            // first tick (countdown 299) shows 1000 ms.
            int time = (int) ((COUNTDOWN_SECOND - countdown) * 1000);
            tvStartRecord.setText(AppUtils.formatTime(time, false));
        }
    }

    private void startCountDown() {
        // interval emits its first value, 0, immediately, and take caps it at 300 values, indices
        // 0 to 299; map turns each index into remaining seconds, e.g. index 0 becomes 299 and
        // index 299 becomes 0.
        Observable.interval(0, 1, TimeUnit.SECONDS)
                .take(COUNTDOWN_SECOND)
                .map(new Function<Long, Long>() {
                    @Override
                    public Long apply(Long aLong) throws Exception {
                        return COUNTDOWN_SECOND - aLong - 1;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Long>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // Kept so that stopCountDown and onDestroy can cancel the timer.
                        countdownDisposable = d;
                    }

                    @Override
                    public void onNext(Long aLong) {
                        updateCountDown(aLong);
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {
                        // Runs after the last tick and re-enables the record button.
                        stopCountDown();
                    }
                });
    }

    private void stopCountDown() {
        // Every stop path calls this, so it also reopens the record button that handleMessage
        // closed; the check skips disposing a timer that is already finished.
        canRecord = true;
        if (countdownDisposable != null && !countdownDisposable.isDisposed()) {
            countdownDisposable.dispose();
        }
    }

    private void showEvaluatingAnim() {
        // Decoded on first use and reused for every later take.
        if (evaluatingAnim == null) {
            try {
                evaluatingAnim = new GifDrawable(getResources(), R.drawable.evaluation_evaluating);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        ivEvaluating.setImageDrawable(evaluatingAnim);
        evaluatingAnim.start();
    }

    private void loadSounds() {
        // On an io thread, creates a pool for up to 10 streams at once and loads every file in the
        // cheval_sounds asset folder, keyed by file name.
        Observable.fromCallable(new Callable<String[]>() {
            @Override
            public String[] call() throws Exception {
                soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
                String[] files = getAssets().list("cheval_sounds");
                for (String file : files) {
                    AssetFileDescriptor afd = getAssets().openFd("cheval_sounds/" + file);
                    int soundId;
                    try {
                        soundId = soundPool.load(afd, 1);
                    } finally {
                        afd.close();
                    }
                    soundIds.put(file, soundId);
                }
                return files;
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe();
    }

    public void playSound(String name) {
        // Names that are unknown or not loaded yet are ignored; a known one plays once at full
        // volume on both channels, with priority 0, no loop and normal rate.
        Integer soundId = soundIds.get(name);
        if (soundIds.containsKey(name)) {
            soundPool.play(soundId, 1, 1, 0, 0, 1);
        }
    }

    private void initIntentData() {
        handler = new Handler(this);
        Intent intent = getIntent();
        pages = (ArrayList<Cmd.Page>) intent.getSerializableExtra("pages");
        String ctStr = intent.getStringExtra("core_type");
        // Any core_type starting with cn selects phrases_cn and every other value selects
        // paragraph; the extra must be present, since startsWith is called on it.
        if (ctStr.startsWith("cn")) {
            coreType = "phrases_cn";
        } else {
            coreType = "paragraph";
        }
        engineType = intent.getStringExtra("engine_type");
        bookId = intent.getStringExtra("book_id");
        matchId = intent.getStringExtra("matchId");
        title = intent.getStringExtra("title");
        scoreType = intent.getStringExtra("score_type");
        // index picks the starting page; for a value out of range, loadPage returns and nothing is
        // loaded.
        pageIndex = intent.getIntExtra("index", 0);
        tvTitle.setText(title);
        // Progress is kept in thousandths so that playUpdate and the drag handler share one scale.
        seekBar.setMax(1000);

        // The stored size is in pixels, defaulting to the normal text size dimension, and it is
        // converted because setTextSize without a unit takes sp.
        int textSizeInt = PrefUtils.getInt(this, "chinese_eval_textsize", getResources().getDimensionPixelSize(R.dimen.evaluation_normal_textsize));
        int textSizePx = AppUtils.px2sp(this, textSizeInt);
        tvEvalContent.setTextSize(textSizePx);
        initListeners();
        // Starts the first exercise request, so it must come after pages and pageIndex are set.
        loadPage();
    }

    private void initListeners() {
        seekBar.setOnSeekBarChangeListener(seekBarListener);
        // A newly selected size is applied and stored only when no take is running.
        sizeSwitch.setOnSizeChangedListener(new TextSizeSeekbar.OnSizeChangedListener() {
            @Override
            public void onSizeSelected(int size) {
                if (!recording) {
                    tvEvalContent.setTextSize(AppUtils.px2sp(ChineseEvalActivity.this, size));
                    PrefUtils.putInt(ChineseEvalActivity.this, "chinese_eval_textsize", size);
                }
            }
        });
        // Tapping the text, or the background below, closes the size picker.
        scrollView.setOnViewClickListener(new SlowScrollView.OnViewClickListener() {
            @Override
            public void onViewClick() {
                sizeSwitch.setVisibility(View.GONE);
            }
        });

        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sizeSwitch.setVisibility(View.GONE);
            }
        });

        // The detail group shows only while a finger holds the question icon; returning true on
        // down is what makes the view receive the later move, up and cancel events.
        ivQuestion.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        detailGroup.setVisibility(View.VISIBLE);
                        return true;
                    case MotionEvent.ACTION_MOVE:
                        return true;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        detailGroup.setVisibility(View.GONE);
                        return true;
                }
                return false;
            }
        });

        // Record taps are throttled to one per second, so a double tap cannot start and stop a
        // take together; toggleRecord applies the canRecord gate on top of this.
        clickDisposable = RxView.clicks(ivStartRecord)
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        toggleRecord();
                    }
                });
    }

    /**
     * With no result, all four result buttons are hidden; with a result, the previous-page button
     * appears from the second page on.
     */
    private void updateButtonsForResult(boolean hasResult) {
        if (!hasResult) {
            ivLastPage.setVisibility(View.INVISIBLE);
            tvLastPage.setVisibility(View.INVISIBLE);
            ivPlayRecord.setVisibility(View.INVISIBLE);
            tvPlayRecord.setVisibility(View.INVISIBLE);
            ivEvalAgain.setVisibility(View.INVISIBLE);
            tvEvalAgain.setVisibility(View.INVISIBLE);
            ivNextPage.setVisibility(View.INVISIBLE);
            tvNextPage.setVisibility(View.INVISIBLE);
        } else {
            if (pageIndex == 0) {
                ivLastPage.setVisibility(View.INVISIBLE);
                tvLastPage.setVisibility(View.INVISIBLE);
            } else {
                ivLastPage.setVisibility(View.VISIBLE);
                tvLastPage.setVisibility(View.VISIBLE);
            }
            // On the final page the next button turns into the finish button.
            if (pageIndex == pages.size()-1) {
                ivNextPage.setImageResource(R.drawable.evaluation_finish_selector);
                tvNextPage.setText("完成");
            } else {
                ivNextPage.setImageResource(R.drawable.evaluation_next_page_selector);
                tvNextPage.setText("下一页");
            }
            ivPlayRecord.setVisibility(View.VISIBLE);
            tvPlayRecord.setVisibility(View.VISIBLE);
            ivEvalAgain.setVisibility(View.VISIBLE);
            tvEvalAgain.setVisibility(View.VISIBLE);
            ivNextPage.setVisibility(View.VISIBLE);
            tvNextPage.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows the reference-audio and record buttons for a new take, plus the back group only during
     * a re-evaluation; hiding them also hides the back group.
     */
    private void updateButtonsForRecording(boolean isRecording) {
        if (isRecording) {
            ivPlayAudio.setVisibility(View.VISIBLE);
            tvPlayAudio.setVisibility(View.VISIBLE);
            ivStartRecord.setVisibility(View.VISIBLE);
            tvStartRecord.setVisibility(View.VISIBLE);
            if (reEvaluating) {
                backGroup.setVisibility(View.VISIBLE);
            }
        } else {
            ivPlayAudio.setVisibility(View.INVISIBLE);
            tvPlayAudio.setVisibility(View.INVISIBLE);
            ivStartRecord.setVisibility(View.INVISIBLE);
            tvStartRecord.setVisibility(View.INVISIBLE);
            backGroup.setVisibility(View.GONE);
        }
    }

    private void loadPage() {
        // Missing pages or an out-of-range index return before any request and leave the screen
        // unchanged.
        if (pages == null || pages.size() <= 0 || pageIndex < 0 || pageIndex >= pages.size()) {
            return;
        }
        Cmd.Page page = pages.get(pageIndex);
        showProgress("正在获取数据...");
        // The request replaces requestDisposable, so onDestroy disposes the latest request.
        requestDisposable = EvaluationApiFactory.createService()
                .getExercise(page.url)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Exercise>() {
                    @Override
                    public void accept(Exercise exerciseNew) throws Exception {
                        // error_code 0 means success; any other value, or a network error, closes
                        // the screen with a toast.
                        if (exerciseNew.getError_code() == 0) {
                            exercise = exerciseNew;
                            exerciseLoaded = true;
                            // The engine may still be starting; in that case onInitFinished hides
                            // the dialog.
                            if (engineInited) {
                                hideProgress();
                            }
                            // Upload parameters must be copied before any submit; restoreEvalState
                            // then picks between the saved score and a fresh take.
                            fillOssToken();
                            restoreEvalState();
                        } else {
                            toast("获取数据失败");
                            finish();
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        hideProgress();
                        toast("获取数据失败");
                        finish();
                    }
                });
    }

    /**
     * Fills three views from one result (the total score, the text recoloured word by word, and
     * the three sub-scores), then picks a rating line.
     */
    private void showResult(EvalResult result) {
        if (result == null) {
            return;
        }
        evalResult = result;

        // Setting evalStopped ends any scroll watcher still ticking, and scrolling to the top
        // shows the start of the coloured text.
        evalStopped = true;
        scrollView.scrollTo(0, 0);

        SimplifySpanBuild tvScoreBuilder = new SimplifySpanBuild(this, tvScore);
        // Level scoring shows only the letter; numeric scoring adds a size-12 unit suffix, e.g.
        // 85.7 shows as 85 plus the suffix.
        tvScoreBuilder.append(formatScore(result.score))
                .append(new SpecialTextUnit("level".equals(scoreType) ? "" : "分").setTextSize(12.0F));
        tvScore.setText(tvScoreBuilder.build());

        SimplifySpanBuild tvScoreDetailBuilder = new SimplifySpanBuild(this, tvEvalContent);

        for (EvalResult.Detail detail : result.detail) {
            // In phrases_cn mode each detail holds one word with its score as a string, parsed by
            // Integer.valueOf, so a non-integer string throws; a space follows any word ending in
            // . , ? or !.
            if ("phrases_cn".equals(coreType)) {
                int score = Integer.valueOf(detail.score);
                int color = getScoreColor(score);
                String word = detail.chWord;
                tvScoreDetailBuilder.append(new SpecialTextUnit(word)
                        .setTextColor(color));
                if (word.endsWith(".") || word.endsWith(",") || word.endsWith("?") || word.endsWith("!")) {
                    tvScoreDetailBuilder.append(" ");
                }
            } else {
                // In paragraph mode each detail holds its sentence's characters, and a space
                // follows every character.
                for (ParagraphResult.ResultBean.DetailsBean.SntDetailsBean wordDetail : detail.snt_details) {
                    int score = wordDetail.getScore();
                    int color = getScoreColor(score);
                    String word = wordDetail.getCharX();
                    tvScoreDetailBuilder.append(new SpecialTextUnit(word)
                            .setTextColor(color));
                    tvScoreDetailBuilder.append(" ");
                }
            }
        }
        tvEvalContent.setText(tvScoreDetailBuilder.build());

        SimplifySpanBuild tvScoreDetailsBuilder = new SimplifySpanBuild(this, tvScoreDetail);
        // Sub-scores are truncated, not rounded, e.g. 79.9 shows as 79, and each is coloured with
        // the same bands as the words.
        int fluency = (int) result.fluency;
        int integrity = (int) result.integrity;
        int pron = (int) result.pron;
        tvScoreDetailsBuilder.append("流畅度 ")
                .append(new SpecialTextUnit(String.valueOf(fluency)).setTextColor(getScoreColor(fluency)))
                .append("   完整度 ")
                .append(new SpecialTextUnit(String.valueOf(integrity)).setTextColor(getScoreColor(integrity)))
                .append("   标准度 ")
                .append(new SpecialTextUnit(String.valueOf(pron)).setTextColor(getScoreColor(pron)));
        tvScoreDetail.setText(tvScoreDetailsBuilder.build());

        // Rating bands are below 30, 30 up to 60, 60 up to 80, and 80 or more, e.g. 59.5 falls in
        // the second band.
        if (result.score < 30) {
            tvResult.setText(R.string.evaluation_eval_poor);
        } else if (result.score < 60) {
            tvResult.setText(R.string.evaluation_eval_bad);
        } else if (result.score < 80) {
            tvResult.setText(R.string.evaluation_eval_good);
        } else {
            tvResult.setText(R.string.evaluation_eval_excellent);
        }
    }

    /**
     * Level mode maps the score to a letter using the lower bounds 90, 80, 70, 60 and 1, e.g. 75
     * gives B and 0.5 gives the no-score text; numeric mode truncates to an int.
     */
    private String formatScore(float score) {
        if ("level".equals(scoreType)) {
            if (score >= 90) {
                return "A+";
            } else if (score >= 80) {
                return "A";
            } else if (score >= 70) {
                return "B";
            } else if (score >= 60) {
                return "C";
            } else if (score >= 1) {
                return "D";
            } else {
                return "无";
            }
        } else {
            return String.valueOf((int)score);
        }
    }

    private void restoreEvalState() {
        if (exercise != null) {
            // Each page visit starts with no new result, so leaving without recording needs no
            // prompt.
            resultSaved = false;
            EvalResult result = loadSavedResult();
            // Shows the plain text and record controls, and drops an earlier page's result, when
            // there is no saved file, the file cannot be read, or the saved type is not "success".
            if (result == null
                    || !"success".equals(result.result_type)) { //录音结果不存在或录音失败
                evalResult = null;
                // content_display is the text shown here, while handleMessage passes the separate
                // content field to the engine.
                String content = exercise.getExercises().get(0).getQuestion().getContent_display();
                tvEvalContent.setText(content);
                updateButtonsForResult(false);
                updateButtonsForRecording(true);
                scoreGroup.setVisibility(View.GONE);
            } else {
                // A saved success result appears with the result buttons, and the record controls
                // stay hidden until a re-evaluation.
                showResult(result);
                updateButtonsForResult(true);
                updateButtonsForRecording(false);
                scoreGroup.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Shared end of a take: clears countdownStarted so the next take can auto-scroll again, and if
     * recording is still set, also resets the record button and stops the timer.
     */
    private void onEvalFinished(boolean hasResult) {
        countdownStarted = false;
        evaluatingGroup.setVisibility(View.GONE);
        if (recording) {
            recording = false;
            evalStopped = true;
            ivStartRecord.setImageResource(R.drawable.evaluation_start_record);
            tvStartRecord.setText("点击开始录音");
            stopCountDown();
            tvCountDown.setVisibility(View.GONE);
        }

        // hasResult picks between the result layout and the recording layout.
        if (hasResult) {
            updateButtonsForResult(true);
            updateButtonsForRecording(false);
            scoreGroup.setVisibility(View.VISIBLE);
        } else {
            updateButtonsForResult(false);
            updateButtonsForRecording(true);
            scoreGroup.setVisibility(View.GONE);
        }
    }

    /**
     * Serialises the result to a file named from the user id (or unLogin), match id, book id and
     * exercise id joined by underscores; loadSavedResult rebuilds the same name.
     */
    private void saveResult(EvalResult result) {
        try {
            // Set before writing, so it stays true even if the write throws, and confirmExit and
            // the page buttons then treat the page as needing a submit.
            resultSaved = true;
            String username;
            if (AppUtils.isLogin(this)) {
                username = AppUtils.getUserId(this);
            } else {
                username = "unLogin";
            }
            File f = new File(FileUtils.getAppDir(this), username +
                    "_" + matchId +
                    "_" + bookId +
                    "_" + exercise.getExercises().get(0).getId());
            FileOutputStream fos = new FileOutputStream(f);
            ObjectOutputStream out = new ObjectOutputStream(fos);
            out.writeObject(result);
            fos.close();
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null when the file is absent or cannot be read or cast; restoreEvalState treats null
     * like a failed take.
     */
    private EvalResult loadSavedResult() {
        try {
            String username;
            if (AppUtils.isLogin(this)) {
                username = AppUtils.getUserId(this);
            } else {
                username = "unLogin";
            }
            File f = new File(FileUtils.getAppDir(this), username +
                    "_" + matchId +
                    "_" + bookId +
                    "_" + exercise.getExercises().get(0).getId());
            if (f.exists()) {
                try (FileInputStream fis = new FileInputStream(f); ObjectInputStream in = new ObjectInputStream(fis)) {
                    return (EvalResult) in.readObject();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The recording path uses a different key order (user, book, match, exercise) plus .wav;
     * without login it leaves out the match id and uses a record_ prefix, e.g. book 12 and
     * exercise 7 give record_12_7.wav.
     */
    private File getRecordFile() {
        if (AppUtils.isLogin(this)) {
            return new File(FileUtils.getAppDir(this), AppUtils.getUserId(this) + "_" + bookId + "_" + matchId + "_" + getExerciseId() + ".wav");
        }
        return new File(FileUtils.getAppDir(this), "record_" + bookId + "_" + getExerciseId() + ".wav");
    }

    /**
     * Falls back to 0 when no exercise is loaded or its list is empty, so record file names and
     * the score body still build.
     */
    private int getExerciseId() {
        try {
            return exercise.getExercises().get(0).getId();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    private String getAudioUrl() {
        return exercise.getExercises().get(0).getQuestion().getAudio();
    }

    /**
     * Engine timeouts get no handling on this screen.
     */
    @Override
    protected void handleEngineTimeout() {

    }

    @Override
    protected void onStop() {
        super.onStop();
        // Leaving the foreground stops an active recording. The engine still delivers a result,
        // which is shown on return; one still waiting for handleMessage starts no engine.
        if (recording) {
            recording = false;
            stopSingEngine();
            evalStopped = true;
            ivStartRecord.setImageResource(R.drawable.evaluation_start_record);
            tvStartRecord.setText("点击开始录音");
            evaluatingGroup.setVisibility(View.VISIBLE);
            showEvaluatingAnim();
            stopCountDown();
            tvCountDown.setVisibility(View.GONE);
        }
    }

    /**
     * Starts or stops a take; taps are dropped while canRecord is false, that is, from the engine
     * start until about two seconds into the countdown.
     */
    private void toggleRecord() {
        if (!canRecord) {
            return;
        }
        sizeSwitch.setVisibility(View.GONE);
        //如果要录制
        if (!recording) {
            // Only flags and views change at this point; the engine starts in handleMessage after
            // the one-second ready cue, so a stop tap before then leaves handleMessage to end the
            // take without a result.
            recording = true;
            evalStopped = false;

            countDownGroup.setVisibility(View.VISIBLE);
            ivPlayAudio.setVisibility(View.INVISIBLE);
            tvPlayAudio.setVisibility(View.INVISIBLE);
            backGroup.setVisibility(View.GONE);
            playSound("eval-ready.mp3");
            tvStartRecord.setText("00:00");
            // Pauses any reference or record playback before the take begins.
            getExoUtil().setPlayWhenReady(false);
            seekBarGroup.setVisibility(View.GONE);

            handler.sendEmptyMessageDelayed(MSG_COUNTDOWN, 1000);
        } else {
            // Manual stop: the engine is told to stop, and the evaluating animation stays up until
            // onResult2 calls onEvalFinished.
            recording = false;
            stopSingEngine();
            evalStopped = true;
            ivStartRecord.setImageResource(R.drawable.evaluation_start_record);
            tvStartRecord.setText("点击开始录音");
            evaluatingGroup.setVisibility(View.VISIBLE);
            showEvaluatingAnim();
            stopCountDown();
            tvCountDown.setVisibility(View.GONE);
        }
    }

    @OnClick({R.id.ivPlayAudio, R.id.ivLastPage, R.id.ivPlayRecord, R.id.ivEvalAgain, R.id.ivNextPage, R.id.ivSwitchButton, R.id.back, R.id.ivBackOut})
    public void onViewClicked(View view) {
        // One handler for all eight buttons bound by OnClick; each tap first closes the size
        // picker.
        int id = view.getId();
        sizeSwitch.setVisibility(View.GONE);
        if (id == R.id.ivPlayAudio) {
            // Ignored during a take; a tap while playing pauses, otherwise playback resumes if
            // audioProgress lies strictly between 0 and 1000, or starts again from the exercise
            // audio URL.
            if (!recording) {
                if (audioPlaying) {
                    getExoUtil().setPlayWhenReady(false);
                } else {
                    audioPlaying = true;
                    playingSource = 2;
                    if (audioProgress > 0 && audioProgress < 1000) {
                        getExoUtil().setPlayWhenReady(true);
                    } else {
                        getExoUtil().play(Uri.parse(getAudioUrl()));
                    }
                    seekBarGroup.setVisibility(View.VISIBLE);
                }
            }
        } else if (id == R.id.ivLastPage) { //上一页
            // Progress is reset because the next page has its own audio and recording.
            audioProgress = 0;
            recordProgress = 0;
            getExoUtil().setPlayWhenReady(false);
            seekBarGroup.setVisibility(View.GONE);
            // pageAction 1 tells navigateAfterSubmit to step back once the submit, or the shortcut
            // below, finishes.
            pageAction = 1;
            Cmd.Page page = pages.get(pageIndex);
            if (!resultSaved && page.is_submit) { //本页已提交且没有新的评测结果，直接翻页
                navigateAfterSubmit(null);
            } else {
                submit();
            }
        } else if (id == R.id.ivPlayRecord) {
            // Playing the recording needs the record file; resuming follows the same 0-to-1000
            // rule as the reference audio.
            File file = getRecordFile();
            if (recordPlaying) { //如果正在播放
                getExoUtil().setPlayWhenReady(false);
            } else { //如果要开始播放
                if (file.exists()) {
                    recordPlaying = true;
                    playingSource = 1;
                    if (recordProgress > 0 && recordProgress < 1000) {
                        getExoUtil().setPlayWhenReady(true);
                    } else {
                        getExoUtil().play(Uri.fromFile(file));
                    }
                    seekBarGroup.setVisibility(View.VISIBLE);
                } else {
                    seekBarGroup.setVisibility(View.GONE);
                    toast("录音文件不存在");
                }
            }
        } else if (id == R.id.ivEvalAgain) { //重评
            // Re-evaluation reopens the recording layout but keeps evalResult and the saved file,
            // so the back-out button can restore the earlier score.
            reEvaluating = true;
            updateButtonsForResult(false);
            updateButtonsForRecording(true);
            scoreGroup.setVisibility(View.GONE);
            seekBarGroup.setVisibility(View.GONE);
            evalStopped = false;
            scrollView.scrollTo(0, 0);
            getExoUtil().setPlayWhenReady(false);
            String contentCn = exercise.getExercises().get(0).getQuestion().getContent_display();
            tvEvalContent.setText(contentCn);
        } else if (id == R.id.ivNextPage) { //下一页
            audioProgress = 0;
            recordProgress = 0;
            getExoUtil().setPlayWhenReady(false);
            // Before the last page, a new result is submitted and an already submitted page just
            // turns; on the last page pageAction 0 always submits, and a successful post opens the
            // result URL and closes the screen.
            if (pageIndex < pages.size()-1) { //如果不是最后一页
                pageAction = 2;
                //本页已提交且没有新的评测结果时直接翻页
                Cmd.Page page = pages.get(pageIndex);
                if (!resultSaved && page.is_submit) {
                    navigateAfterSubmit(null);
                } else {
                    submit();
                }
                seekBarGroup.setVisibility(View.GONE);
            } else {
                pageAction = 0;
                submit();
            }
        } else if (id == R.id.back) {
            confirmExit();
        } else if (id == R.id.ivSwitchButton) {
            // Text size cannot change during a take.
            if (recording) {
                toast("请先停止评测");
                return;
            }
            if (sizeSwitch.getVisibility() == View.VISIBLE) {
                sizeSwitch.setVisibility(View.GONE);
            } else {
                sizeSwitch.setVisibility(View.VISIBLE);
            }
        } else if (id == R.id.ivBackOut) { //从重评中退出
            // Leaves re-evaluation by showing evalResult again; showResult returns early if it is
            // null.
            updateButtonsForRecording(false);
            updateButtonsForResult(true);
            scoreGroup.setVisibility(View.VISIBLE);
            showResult(evalResult);
        }
    }

    @Override
    public void onBackPressed() {
        confirmExit();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Disposes every stream, then removes the handler's messages so a pending countdown
        // message cannot start the engine after destruction.
        if (requestDisposable != null && !requestDisposable.isDisposed()) {
            requestDisposable.dispose();
        }
        if (scrollDisposable != null && !scrollDisposable.isDisposed()) {
            scrollDisposable.dispose();
        }
        if (clickDisposable != null && !clickDisposable.isDisposed()) {
            clickDisposable.dispose();
        }
        if (countdownDisposable != null && !countdownDisposable.isDisposed()) {
            countdownDisposable.dispose();
        }
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void resetEval() {
        evaluatingGroup.setVisibility(View.GONE);
    }

    /**
     * Copies the upload endpoint, credentials, expiry and bucket from the exercise parameters;
     * uploadFile completes the object key for each file.
     */
    private void fillOssToken() {
        ossToken = new OssToken();
        Exercise.ParamsBean paramsBean = exercise.getParams();
        ossToken.endpoint = paramsBean.getEndpoint();
        ossToken.AccessKeyId = paramsBean.getAccessKeyId();
        ossToken.AccessKeySecret = paramsBean.getAccessKeySecret();
        objectKeyPrefix = paramsBean.getObjectKey();
        ossToken.Expiration = paramsBean.getExpiration();
        ossToken.SecurityToken = paramsBean.getSecurityToken();
        ossToken.bucketName = paramsBean.getBucketName();
    }

    /**
     * Every page turn that needs a post goes through here: offline shows a random tip and stops,
     * logged-out opens login, and a missing record file stops with a toast, so pageAction stays
     * set but no page turn happens.
     */
    public void submit() {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            toast(networkTips[new Random().nextInt(3)]);
            return;
        }
        if (AppUtils.isLogin(this)) {
            // Uploads the record file for the current page, so its name must match the path the
            // engine wrote to.
            File file = getRecordFile();
            if (file.exists()) {
                uploadFile(file);
            } else {
                toast("音频不存在");
            }
        } else {
            IntentUtil.openLogin();
        }
    }

    private void uploadFile(final File file) {
        // The cancel button disposes requestDisposable, which fires the emitter's Cancellable and
        // cancels the upload task if it has not completed.
        showDeterminateProgress("请稍等", "正在上传...",
                "取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        hideDeterminateProgress();
                        if (requestDisposable != null && !requestDisposable.isDisposed()) {
                            requestDisposable.dispose();
                        }
                    }
                });
        // One-element array so the anonymous consumer can change a captured local; it reads 1
        // during the upload and becomes 2 when the result event arrives.
        final int[] uploadIndex = {1};
        // The upload runs on a new thread and its events are observed on the main thread;
        // completion and failure both lead to postScore, whose flag says whether the audio name
        // goes into the body.
        requestDisposable = Flowable.just(file)
                .subscribeOn(Schedulers.newThread())
                .flatMap(new Function<File, Flowable<OssEvent>>() {
                    @Override
                    public Flowable<OssEvent> apply(@NonNull final File file) throws Exception {
                        Log.i("TAG", "ChineseEvalActivity concatMap call()");
                        // Writes into the shared ossToken, so the object key is objectKeyPrefix
                        // followed by the .wav file name.
                        ossToken.uploadFile = file;
                        ossToken.objectKey = objectKeyPrefix + file.getName();
                        return Flowable.create(new FlowableOnSubscribe<OssEvent>() {
                            @Override
                            public void subscribe(@NonNull final FlowableEmitter<OssEvent> emitter) throws Exception {
                                Log.i("TAG", "ChineseEvalActivity flatMap call()");
                                // A fresh client with temporary token credentials is built for
                                // each upload.
                                OSSStsTokenCredentialProvider credentialProvider = new OSSStsTokenCredentialProvider(ossToken.AccessKeyId, ossToken.AccessKeySecret, ossToken.SecurityToken);
                                OSSClient ossClient = new OSSClient(ChineseEvalActivity.this, ossToken.endpoint, credentialProvider);
                                PutObjectRequest putObjectRequest = new PutObjectRequest(ossToken.bucketName, ossToken.objectKey, ossToken.uploadFile.getAbsolutePath());
                                // Each progress callback becomes a PROGRESS event; LATEST
                                // backpressure keeps only the newest one if the main thread falls
                                // behind.
                                putObjectRequest.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {
                                    @Override
                                    public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {
                                        emitter.onNext(new OssEvent(ossToken.uploadFile, currentSize, totalSize));
                                        Log.i("TAG", "ChineseEvalActivity onProgress() current = " + currentSize + "; toal = " + totalSize);
                                    }
                                });
                                // asyncPutObject returns at once; its callbacks finish the
                                // Flowable, and success sends one RESULT event with the object key
                                // before completing.
                                final OSSAsyncTask task = ossClient.asyncPutObject(putObjectRequest, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
                                    @Override
                                    public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                                        Log.i("TAG", "ChineseEvalActivity onSuccess()");
                                        emitter.onNext(new OssEvent(ossToken.uploadFile, request.getObjectKey()));
                                        emitter.onComplete();
                                    }

                                    @Override
                                    public void onFailure(PutObjectRequest request, ClientException clientExcepion,
                                                              ServiceException serviceException) {
                                        Log.i("TAG", "ChineseEvalActivity onFailure() :" + clientExcepion + ":::" + serviceException);
                                        // A cancelled upload raises no error and so never reaches
                                        // postScore.
                                        if (!emitter.isCancelled()) {
                                            emitter.onError(new Exception("上传失败"));
                                        }
                                    }
                                });
                                // Registered after the task exists, so disposal can cancel an
                                // upload that is still running.
                                emitter.setCancellable(new Cancellable() {
                                    @Override
                                    public void cancel() throws Exception {
                                        Log.i("TAG", "ChineseEvalActivity cancel()");
                                        if (task != null && !task.isCompleted()) {
                                            task.cancel();
                                        }
                                    }
                                });
                            }
                        }, BackpressureStrategy.LATEST).subscribeOn(Schedulers.newThread());
                    }
                })
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<OssEvent>() {
            @Override
            public void accept(OssEvent event) throws Exception {
                if (event.type == OssEvent.OssEventType.PROGRESS) {
                    // Percent of bytes sent, truncated, e.g. 300000 of 1200000 gives 25.
                    int percent = (int) (event.current * 100 / event.total);
                    updateDeterminateProgress("正在上传..." + percent + "%，已上传" + uploadIndex[0] + "/1", percent);
                } else if (event.type == OssEvent.OssEventType.RESULT) {
                    uploadIndex[0]++;
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                Log.i("TAG", "ChineseEvalActivity onError() :" + throwable.getMessage());
                // A failed upload still posts the score, but with an empty mp3name.
                postScore(false);
            }
        }, new Action() {
            @Override
            public void run() throws Exception {
                Log.i("TAG", "ChineseEvalActivity onNext() 上传音频完成");
                postScore(true);
            }
        });
    }

    private void postScore(boolean upload) {
        // Only error_code 0 moves on, and it passes result_url, which the finish action opens.
        ChineseEvalBody body = buildEvalBody(upload);
        EvaluationApiFactory.createService()
                .postChineseEval(scoreUrl, body)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribeWith(new io.reactivex.observers.DisposableObserver<BaseNetResult>() {
            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                hideDeterminateProgress();
                // The raw error message is shown only in debug builds.
                if (AppUtils.isDebug(ChineseEvalActivity.this)) {
                    showErrorDialog(e.getMessage(), false);
                }
                toast("提交评测数据失败");
            }

            @Override
            public void onNext(BaseNetResult result) {
                // The upload dialog closes on any reply.
                hideDeterminateProgress();
                if (result == null) {
                    toast("提交信息出错");
                } else {
                    if (result.error_code == 0) {
                        navigateAfterSubmit(result.result_url);
                    } else {
                        toast("提交信息出错!");
                    }
                }
            }

            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * Clears re-evaluation, then acts on pageAction: 1 steps back and 2 steps forward (each
     * reloading the page), 0 opens url and finishes, and -1 does nothing.
     */
    private void navigateAfterSubmit(String url) {
        reEvaluating = false;
        if (pageAction == 1) {
            pageIndex--;
            seekBarGroup.setVisibility(View.GONE);
            loadPage();
        } else if (pageAction == 2) {
            pageIndex++;
            seekBarGroup.setVisibility(View.GONE);
            loadPage();
        } else if(pageAction == 0) {
            // url is the result_url from a successful score post.
            IntentUtil.openUrl(url);
            finish();
        }
    }

    /**
     * The identifiers are always filled; text, scores and mp3name are filled only when a result is
     * shown, and mp3name holds the file name only if the upload succeeded and the file still
     * exists.
     */
    private ChineseEvalBody buildEvalBody(boolean uploadAudio) {
        ChineseEvalBody body = new ChineseEvalBody();
        body.book_id = bookId;
        body.exs_id = getExerciseId();
        body.mi_item_id = pages.get(pageIndex).mi_item_id;
        body.match_id = matchId;
        body.engine_used = engineType;
        if (evalResult != null) {
            body.text = evalResult.content;
            if (uploadAudio) {
                File file = getRecordFile();
                if (file.exists()) {
                    body.mp3name = file.getName();
                } else {
                    body.mp3name = "";
                }
            } else {
                body.mp3name = "";
            }
            // Scores are truncated to ints, e.g. 88.6 is sent as 88.
            body.score = (int)evalResult.score;
            body.fluency = (int)evalResult.fluency;
            body.pron = (int)evalResult.pron;
            body.integrity = (int)evalResult.integrity;
        }

        return body;
    }

    public void startScrollWatcher() {  //录音期间缓慢滚动文本，直到停止
        // The producer thread emits a tick every 50 ms, about 20 per second, and returns once
        // evalStopped is set; it checks after emitting, so one last tick can arrive, and the
        // consumer drops it by checking again.
        scrollDisposable = Flowable.create(new FlowableOnSubscribe<Integer>() {
            @Override
            public void subscribe(FlowableEmitter<Integer> emitter) throws Exception {
                while (true) {
                    SystemClock.sleep(50);
                    emitter.onNext(0);
                    if (evalStopped) {
                        return;
                    }
                }
            }
        }, BackpressureStrategy.LATEST).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Integer>() {
            @Override
            public void accept(Integer tick) throws Exception {
                if (!evalStopped) {
                    // Each tick calls startSlowScroll(0, 1, 50) on the main thread, in step with
                    // the 50 ms tick period.
                    scrollView.startSlowScroll(0, 1, 50);
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {

            }
        });
    }

    @Override
    public void playUpdate(long position, long buffered, long duration) {
        super.playUpdate(position, buffered, duration);
        // Progress in thousandths of the duration, e.g. 30000 ms of 120000 ms gives 250; a
        // duration of zero or less gives 0.
        int progress = duration <= 0? 0 : (int) (position * 1000 / duration);
        if (tvCurrentTime != null) tvCurrentTime.setText(AppUtils.formatTime((int) position));
        if (tvTotalTime != null) tvTotalTime.setText(AppUtils.formatTime((int) duration));
        // Skipped while the user drags the bar so the drag is not overwritten; the value goes to
        // whichever source flag is set.
        if (seekBar != null && !seekBarTracking && duration != 0) {
            seekBar.setProgress(progress);
            if (audioPlaying) {
                audioProgress = progress;
            }
            if (recordPlaying) {
                recordProgress = progress;
            }
        }
    }

    @Override
    public void playStateChange(boolean isPlaying, int state) {
        super.playStateChange(isPlaying, state);
        // When playback is really running, the active source's button shows its animation and the
        // other source's progress is reset, so switching sources restarts the other one from the
        // beginning.
        if (state == ExoPlayer.STATE_READY && isPlaying) { //正在播放
            if (audioPlaying) {
                try {
                    if (audioAnim == null) {
                        audioAnim = new GifDrawable(getResources(), R.drawable.evaluation_audio_anim);
                    }
                    recordProgress = 0;
                    ivPlayAudio.setImageDrawable(audioAnim);
                    audioAnim.start();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (recordPlaying) {
                try {
                    if (recordAnim == null) {
                        recordAnim = new GifDrawable(getResources(), R.drawable.evaluation_record_anim);
                    }
                    audioProgress = 0;
                    ivPlayRecord.setImageDrawable(recordAnim);
                    recordAnim.start();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } else if (state == ExoPlayer.STATE_ENDED || !isPlaying) {
            if (audioPlaying) {
                audioPlaying = false;
                ivPlayAudio.setImageResource(R.drawable.evaluation_play_audio_selector);
                if (state == ExoPlayer.STATE_ENDED) {
                    audioProgress = 0;
                }
            }
            if (recordPlaying) {
                recordPlaying = false;
                ivPlayRecord.setImageResource(R.drawable.evaluation_play_record_selector);
                if (state == ExoPlayer.STATE_ENDED) {
                    recordProgress = 0;
                }
            }

        }
    }

    @Override
    public void playError(ExoPlaybackException error) {
        // An error clears both the flag and the progress of the active source, so the next tap
        // restarts it from its URI.
        super.playError(error);
        if (audioPlaying) {
            audioPlaying = false;
            ivPlayAudio.setImageResource(R.drawable.evaluation_play_audio_selector);
            audioProgress = 0;
        }
        if (recordPlaying) {
            recordPlaying = false;
            ivPlayRecord.setImageResource(R.drawable.evaluation_play_record_selector);
            recordProgress = 0;
        }
    }

    private void confirmExit() {
        // Exit is blocked during a take; with no new result on this page, the screen closes
        // directly.
        if (recording) {
            toast("请先停止评测");
            return;
        }

        if (!resultSaved) {
            finish();
        } else {
            // On the last page the dialog offers exit or submit; on other pages it offers exit or
            // continue, and continue has no listener.
            if (pageIndex == pages.size()-1) {
                showDialog("温馨提示", "你的努力还没有告诉盒子，提交完成再离开吧！", "退出", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        finish();
                    }
                }, "提交", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // pageAction 0 makes a successful post open the finish URL and close the
                        // screen.
                        pageAction = 0;
                        submit();
                    }
                });
            } else {
                showDialog("温馨提示", "你还未完成评测哦，盒子深情挽留你继续完成哦！", "退出", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        finish();
                    }
                }, "继续", null);
            }
        }
    }

    /**
     * Three ARGB colour bands: 60 or below, 61 to 85, and above 85, e.g. 60 takes the first and 86
     * the third.
     */
    private int getScoreColor(int score) {
        return score <= 60 ? 0xfffe555c :
                score <= 85 ? 0xfffeaf5f :
                0xff1ed100;
    }

    /**
     * Seeks from the bar; seekBarTracking stops playUpdate from moving the bar while a finger is
     * on it.
     */
    private SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
        private long lastChangeTime;
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            seekBarTracking = true;
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            seekBarTracking = false;
            long time = SystemClock.elapsedRealtime();
            // A release within 500 ms of the last accepted seek is ignored.
            if (time - lastChangeTime > 500) {
                lastChangeTime = time;
                // The target position scales the duration by the progress in thousandths, e.g. 250
                // on a 120000 ms track seeks to 30000 ms.
                long seekto = getExoUtil().getPlayer().getDuration() * seekBar.getProgress() / 1000;
                getExoUtil().seekTo(seekto);
                // A pause may have cleared the flags; playingSource restores the one that matches
                // the player's current media.
                if (playingSource == 2) { //根据播放源恢复对应的播放标志
                    audioPlaying = true;
                }
                if (playingSource == 1) {
                    recordPlaying = true;
                }
            }
        }
    };
}
