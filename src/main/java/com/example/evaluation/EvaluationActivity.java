/*
 * Runs a pronunciation-evaluation screen for one textbook page. A background task downloads the
 * page's exercise JSON, and onExerciseLoaded then builds the sentence carousel and the number
 * strip, starts the scoring engine and restores any saved results. Each engine callback fills a
 * slot of sentenceResults and refreshes the averages. On submit, startUpload gathers the results
 * whose recordings exist, uploads their audio one file at a time to OSS with the credentials
 * carried in the exercise JSON, and then posts the scores to the server. When a list of pages is
 * passed in, the same activity steps through them, reloading exercise data per page through
 * navigateAfterSubmit and loadNextPage; a main-thread Handler runs the delayed UI work.
 */
package com.example.evaluation;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.media.AudioManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider;
import com.alibaba.sdk.android.oss.internal.OSSAsyncTask;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.example.evaluation.api.EvaluationApiFactory;
import com.jalrorix.commonlib.model.BaseNetResult;
import com.example.evaluation.model.EvaluationBody;
import com.example.evaluation.model.Exercise;
import com.example.evaluation.model.SentenceBean;
import com.example.evaluation.model.WordBean;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.jalrorix.commonlib.activity.AbsEvalActivity;
import com.jalrorix.commonlib.event.EvalEvent;
import com.jalrorix.commonlib.event.LoginStatusEvent;
import com.jalrorix.commonlib.event.OssEvent;
import com.jalrorix.commonlib.model.Cmd;
import com.jalrorix.commonlib.model.EvalResult;
import com.jalrorix.commonlib.model.OssToken;
import cn.iwgang.simplifyspan.SimplifySpanBuild;
import cn.iwgang.simplifyspan.unit.SpecialTextUnit;
import com.jalrorix.tools.IntentUtil;
import com.jalrorix.util.AppUtils;
import com.jalrorix.util.FileUtils;
import com.jalrorix.util.Logger2;
import com.jalrorix.util.NetworkUtils;
import com.jalrorix.util.PrefUtils;
import com.jalrorix.util.ServerConfig.ApiClient;
import com.uraroji.garage.android.lame.AudioUtil;
import com.yarolegovich.discretescrollview.DiscreteScrollView;
import com.yarolegovich.discretescrollview.transform.DiscreteScrollItemTransformer;
import com.yarolegovich.discretescrollview.transform.Pivot;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;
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
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.util.Zip4jConstants;

import okhttp3.CacheControl;
import okhttp3.Request;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * com.example.evaluation.EvaluationActivity
 * 这个activity用于提供语音评测功能
 */
@Route(path = "/jalrorixEvaluation/openEvaluation")
public class EvaluationActivity extends AbsEvalActivity {
    /**
     * 页面链接
     *
     * @param url         云教材页面链接
     * @param book_id     云教材标识
     * @param page_no     云教材页面标识
     * @param extra       预留扩展字段
     * @param product_id  云教材教程id
     */

    public static String urlKey = "url";
    /**
     * Intent extra keys read in onCreate; productIdKey is also read back from the pay-result
     * broadcast to decide whether this page must reload.
     */
    public static String bookIdKey = "book_id";
    public static String pageNoKey = "page_no";
    public static String productIdKey = "product_id";
    public static String extraKey = "extra";
    /**
     * Built once when the class is initialized, so a base URL that ApiClient changes later does
     * not reach this field.
     */
    public static String postScoreUrl = ApiClient.getInstance().getBaseUrl() + "/api/app/postaudioscore";

    /**
     * Carousel with one card per exercise plus a trailing commit card at position
     * exercises.size(), as onCurrentItemChanged below treats any position at or past the list size
     * as the commit page.
     */
    @BindView(R.id.itemPicker)
    DiscreteScrollView itemPicker;
    /**
     * Horizontal strip of sentence numbers backed by numberAdapter, which shares the
     * sentenceResults array so scored slots can be shown there too.
     */
    @BindView(R.id.rvSentenceNumber)
    RecyclerView rvSentenceNumber;
    @BindView(R.id.tvCurrent)
    TextView tvCurrent;
    @BindView(R.id.tvTotal)
    TextView tvTotal;
    @BindView(R.id.tvAverageScore)
    TextView tvAverageScore;
    @BindView(R.id.ivBack)
    ImageView ivBack;
    @BindView(R.id.ivQuestion)
    ImageView ivQuestion;
    @BindView(R.id.flEvalContainer)
    FrameLayout flEvalContainer;
    @BindView(R.id.flTopScore)
    FrameLayout flTopScore;
    /**
     * Exercises of the currently loaded page; their indices are the index space for
     * sentenceResults, currentIndex and recognizedIndex.
     */
    private List<Exercise.ExercisesBean> exercises;
    /**
     * Set by onRecordStop and cleared by startEval; read together with receivedResult to decide
     * when an evaluation has fully ended.
     */
    public boolean recordStopped;
    /**
     * One slot per exercise, null until that sentence has a successful result; reallocated with
     * the exercise count each time a page's UI is built.
     */
    private SentenceBean[] sentenceResults;
    private Exercise exercise;
    private String productId;
    private int userId;
    private String pageUrl;
    private String bookId;
    private String pageNo;
    private String extra;
    private boolean buyable;
    private String buyUrl;
    /**
     * -1 means no exercise data has been loaded yet; onDestroy only reports the count when it has
     * been replaced by a server value.
     */
    private int remainCount = -1;
    /**
     * Snapshot of the experience count at load time, sent alongside the current remainCount in
     * error reports.
     */
    private int initialExperience;
    /**
     * Number of filled slots in sentenceResults; onEngineResult increments it only when a slot
     * goes from null to a result, so retries do not count twice.
     */
    private int completedCount = 0;
    /**
     * Holds the upload credentials and bucket from the exercise params, and during an upload also
     * the per-file fields that uploadSentences overwrites for each bean.
     */
    private OssToken ossToken;
    private String objectKeyPrefix;
    /**
     * Exercise index of the evaluation in progress, fixed at startEval so the result lands on that
     * sentence even if the user scrolls meanwhile.
     */
    private int recognizedIndex = -1;
    /**
     * Exposed through isAutoScroll; showBuyDialog switches it off.
     */
    private boolean autoScroll = true;
    private PopupWindow noAudioPopup;
    /**
     * Result of testAudio in onResume; a value of zero or less is treated as recording being
     * unavailable.
     */
    private int audioStatus = 1;
    /**
     * Results that have an existing audio file, rebuilt by collectValidBeans before saving or
     * uploading, and also filled from the saved progress file.
     */
    private SentenceBean[] submitBeans;
    /**
     * Handle to the OSS upload chain so the progress dialog's cancel button can dispose it.
     */
    private Disposable uploadDisposable;
    private BroadcastReceiver payReceiver;
    private LoadExerciseTask loadTask;
    /**
     * Set once the server accepts the scores, which stops onDestroy from reporting the experience
     * count separately.
     */
    private boolean submitted;
    private TextView tipView;
    private List<String> tipList;
    /**
     * Position in tipList of the tip shown in tipView; advanced by message 4.
     */
    private int tipIndex;

    /**
     * Handler created with the activity on the main thread; message 1 selects a sentence, 2
     * dismisses the no-audio popup, 3 switches to the offline_xs engine, 4 rotates the tip line.
     * All pending messages are dropped in onDestroy.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // obj carries the boxed currentIndex posted from onCurrentItemChanged, which
                    // is -1 when the commit card is shown.
                    selectSentence((int) msg.obj);
                    break;
                case 2:
                    noAudioPopup.dismiss();
                    break;
                case 3:
                    // The engine type field is changed before re-initializing, so later calls such
                    // as startEval take the non-online_cs branch.
                    enginetype = "offline_xs";
                    initSingEngine(enginetype);
                    break;
                case 4:
                    // Wraps around the tip list: with four tips, index 3 becomes 4 and is reset to
                    // 0. The message reposts itself every 3000 ms until onDestroy clears the
                    // queue.
                    tipIndex++;
                    if (tipIndex >= tipList.size()) {
                        tipIndex = 0;
                    }
                    tipView.setText(tipList.get(tipIndex));
                    handler.sendEmptyMessageDelayed(4, 3000);
                    break;
            }
        }
    };

    /**
     * Three network error tips, picked with nextInt(3), so the random bound must match the array
     * length.
     */
    private String[] errorTips = {
            "盒子发现您网络不见啦，快去找找！",
            "您的网络已中断/ 网络已断开，请重新连接",
            "网络有点差哦，建议换个网络环境试一下"};

    /**
     * Six tips for the no-audio popup, picked with nextInt(6) in showNoAudioHint.
     */
    private String[] expertTips = {
            "这句盒子不会哦，看你的啦！",
            "靠自己喽，你可以的！",
            "此时无声胜有声啦！",
            "这句太简单了，自己来吧！",
            "盒子把机会留给你喽！",
            "试试自己读的标不标准啦！"
    };

    /**
     * Routes the base class's engine callbacks into this activity's handlers for init, volume,
     * result, cancel and error.
     */
    private AbsEvalActivity.EngineResultCallback engineCallback = new AbsEvalActivity.EngineResultCallback() {
        @Override
        public void onInitFinished(boolean success, int errorCode, String errorMsg) {
            onEngineInit(success, errorCode, errorMsg);
        }

        @Override
        public void onVolumeChanged(int volume) {
            // Live recording volume is passed straight to the carousel adapter.
            sentenceAdapter.updateVolume(volume);
        }

        @Override
        public void onResult(EvalResult result) {
            onEngineResult(result);
        }

        @Override
        public void onCanceled() {
            // For online_cs a cancel ends the run at once; the other engines end it through the
            // recordStopped and receivedResult pair.
            if ("online_cs".equals(enginetype)) {
                isRunning = false;
            }
        }

        @Override
        public void onError(int errCode, String err) {
            handleError(errCode, err);
        }
    };

    private SentenceAdapter sentenceAdapter;
    private SentenceAdapter2 numberAdapter;
    /**
     * Set when online_cs fails to initialize or to evaluate; with engineInitialized it feeds
     * needsEngineRetry.
     */
    private boolean engineFailed;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the screen on while the page is open so it does not sleep during recording or
        // playback.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        //设置界面控件音量
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        setContentView(R.layout.evaluation_activity);
        ButterKnife.bind(this);
        // The tip line starts with the first tip and message 4 rotates it every three seconds.
        tipView = (TextView) findViewById(R.id.tvTopHint);
        tipList = new ArrayList<>();
        tipList.add("小贴士：数据保存后记得回来提交哦！");
        tipList.add("小贴士：清除缓存会清除评测数据哦！");
        tipList.add("小贴士：专家模式, 评分更精准哦！");
        tipList.add("小贴士：只有登录才会保存评测数据哦！");
        tipView.setText(tipList.get(tipIndex));
        handler.sendEmptyMessageDelayed(4, 3000);
        Intent intent = getIntent();
        pageUrl = intent.getStringExtra(urlKey);
        bookId = intent.getStringExtra(bookIdKey);
        pageNo = intent.getStringExtra(pageNoKey);
        extra = intent.getStringExtra(extraKey);
        loggedIn = AppUtils.isLoggedIn(this);
        // In multi-page mode the page at the passed index overrides the single-page extras; for
        // example with three pages and index 1, pageUrl and pageNo come from the second page.
        pages = (ArrayList<Cmd.Page>) intent.getSerializableExtra("pages");
        pageIndex = intent.getIntExtra("index", -1);
        scoreType = intent.getStringExtra("score_type");
        if (pages != null && pages.size() > 0 && pageIndex != -1) {
            Cmd.Page page = pages.get(pageIndex);
            pageUrl = page.url;
            pageNo = page.page_no + "";
        }
        // Reloads the exercise data when a pay result arrives for this page's product id, so buy
        // state and remaining counts are refreshed. It is registered with the local broadcast
        // manager and unregistered in onDestroy.
        payReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String productId = intent.getStringExtra(EvaluationActivity.productIdKey);
                if (!TextUtils.isEmpty(productId) && productId.equals(EvaluationActivity.this.productId)) {
                    new LoadExerciseTask().execute();
                }
            }
        };
        LocalBroadcastManager.getInstance(this).registerReceiver(payReceiver, new IntentFilter("jalrorix.action.pay_result"));
        // Colors are resolved before loading so getScoreColor has values when results or saved
        // progress arrive.
        initColors();
        // Kept in a field so onResume can cancel the load if the microphone check fails.
        loadTask = new LoadExerciseTask();
        loadTask.execute();
    }

    /**
     * Reloads exercises only on a change from logged out to logged in, since the data carries
     * user-specific counts; a logout event only clears the flag.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleLoginEvent(LoginStatusEvent event) {
        if (loggedIn || !event.isLogin) {
            if (!event.isLogin) {
                loggedIn = false;
            }
        } else {
            loggedIn = true;
            new LoadExerciseTask().execute();
        }
    }

    @Override
    protected void onResume() {
        // needLogin is set when an upload was interrupted to open the login page; returning logged
        // in resumes that upload.
        super.onResume();
        if (needLogin && loggedIn) {
            needLogin = false;
            startUpload();
        }
        try {
            // Prepares the recorder with an empty volume callback so testAudio can probe whether
            // recording works.
            initAudioUtil(new AudioUtil.VolumeCallBack() {
                @Override
                public void onCurrentVoice(double volume) {

                }
            });
            audioStatus = testAudio();
            // A failed probe shows an error dialog, cancels a still-running exercise load and
            // hides its progress indicator.
            if (audioStatus <= 0) {
                showErrorDialog("请检查是否开启了录音权限以及是否有其它应用正在使用录音", true);
                if (loadTask != null && !loadTask.isCancelled()) {
                    loadTask.cancel(true);
                }
                hideProgress();
            }
        } catch (Exception e) {
            showErrorDialog("请检查是否开启了录音权限以及是否有其它应用正在使用录音", true);
            if (loadTask != null && !loadTask.isCancelled()) {
                loadTask.cancel(true);
            }
            hideProgress();
        }
    }

    /**
     * Score colors resolved once by initColors.
     */
    private int colorFail, colorFine, colorExcellent;

    private void initColors() {
        Resources resources = getResources();
        colorFail = resources.getColor(R.color.evaluation_score_fail);
        colorFine = resources.getColor(R.color.evaluation_score_fine);
        colorExcellent = resources.getColor(R.color.evaluation_score_exl);
    }

    /**
     * Three bands: 85 and above, 60 to 84, and below 60. For example 72 gets the fine color and 59
     * the fail color.
     */
    public int getScoreColor(int score) {
        if (score >= 85) {
            return colorExcellent;
        } else if (score >= 60) {
            return colorFine;
        } else {
            return colorFail;
        }
    }

    /**
     * True once the carousel and number strip have been built for a page; single-page reloads
     * after that only refresh the carousel.
     */
    private boolean dataLoaded;

    /**
     * Runs on the main thread from onPostExecute after the exercise field has been filled.
     */
    private void onExerciseLoaded() {
        if (exercise == null) return;
        // A nonzero error_code shows the server's description and closes the screen.
        if (exercise.getError_code() == 0) {
            Exercise.UserinfoBean user = exercise.getUserinfo();
            Exercise.ParamsBean param = exercise.getParams();
            int join_count = user.getJoin_count();
            productId = user.getProduct_id();
            // The join count is saved to preferences.
            PrefUtils.putInt(this, "join_count", join_count);
            String enginetype = user.getEnginetype();
            userId = user.getUserid();
            ossToken = new OssToken();
            ossToken.endpoint = param.getEndpoint();
            ossToken.AccessKeyId = param.getAccessKeyId();
            ossToken.AccessKeySecret = param.getAccessKeySecret();
            objectKeyPrefix = param.getObjectKey();
            ossToken.Expiration = param.getExpiration();
            ossToken.SecurityToken = param.getSecurityToken();
            ossToken.bucketName = param.getBucketName();
            buyUrl = user.getBuy_url();
            // An empty buy URL means nothing has to be bought, so the page counts as buyable;
            // otherwise the server's isbuy flag decides.
            if (TextUtils.isEmpty(buyUrl)) {
                buyable = true;
            } else {
                buyable = user.isbuy();
            }
            remainCount = user.getExperience_count();
            initialExperience = remainCount;
            // In single-page mode a repeat load (after payment or login) only refreshes the cards
            // with new buy state; multi-page mode rebuilds everything because the page itself
            // changed.
            if (dataLoaded && pages == null) {
                sentenceAdapter.notifyDataSetChanged();
            } else {
                // Uses the server's engine type, with mix_xs when none is given.
                if (!TextUtils.isEmpty(enginetype)) {
                    this.enginetype = enginetype;
                } else {
                    this.enginetype = "mix_xs";
                }
                if (AppUtils.isDebug(this)) {
                    toast("引擎类型：" + this.enginetype);
                }
                // The engine is initialized only while engineInitialized is false; the result
                // arrives in onEngineInit through engineCallback.
                if (!engineInitialized) {
                    showProgress("正在初始化引擎...");
                    initEngineNoUI("phrases", this.enginetype, AppUtils.getUserId(this), engineCallback, true);
                }
                final String ruleUrl = user.getRule_url();
                exercises = exercise.getExercises();
                // An empty page hides the counters and returns before the adapters are built,
                // leaving dataLoaded unchanged.
                if (exercises.size() == 0) {
                    tvCurrent.setVisibility(View.INVISIBLE);
                    tvTotal.setVisibility(View.INVISIBLE);
                    toast("该页没有评测内容");
                    return;
                }
                // The total counts the commit card as an extra position; with 5 exercises it reads
                // "/6".
                tvCurrent.setText(String.valueOf(currentIndex + 1));
                tvTotal.setText("/" + String.valueOf(exercises.size() + 1));
                // Fresh empty slots for this page, filled below from saved progress when
                // available.
                sentenceResults = new SentenceBean[exercises.size()];
                if (AppUtils.isLoggedIn(this)) {
                    //尝试将保存的评测数据读出来
                    File file = new File(FileUtils.getStorageDir(this), AppUtils.getUserId(this) + "_" + bookId + "_" + pageNo);
                    // The name is built from intent and network values, so the canonical-path
                    // check makes sure it stays inside the storage directory before it is read.
                    if (isInStorageDir(file) && file.exists()) {
                        FileInputStream fis = null;
                        try {
                            fis = new FileInputStream(file);
                            ObjectInputStream ois = new ObjectInputStream(fis);
                            //noinspection unchecked
                            List<SentenceBean> data = (List<SentenceBean>) ois.readObject();
                            // Each restored bean goes back to its saved position, and
                            // completedCount becomes the number of saved beans. Any exception,
                            // including a position beyond the new array, is caught and logged,
                            // leaving the slots filled so far.
                            submitBeans = new SentenceBean[data.size()];
                            data.toArray(submitBeans);
                            completedCount = submitBeans.length;
                            for (SentenceBean bean : submitBeans) {
                                sentenceResults[bean.getPosition()] = bean;
                            }
                            updateAverage();
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            if (fis != null) {
                                try {
                                    fis.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                }

                sentenceAdapter = new SentenceAdapter(this);
                itemPicker.setAdapter(sentenceAdapter);
                ((DefaultItemAnimator) itemPicker.getItemAnimator()).setSupportsChangeAnimations(false);
                itemPicker.setItemTransitionTimeMillis(150);
                itemPicker.setItemTransformer(new ScaleTransformer(getApplicationContext(), true));
                // Keeping as many offscreen items as there are exercises lets every card stay laid
                // out while scrolling.
                itemPicker.setOffscreenItems(exercises.size());
                itemPicker.addOnItemChangedListener(new DiscreteScrollView.OnItemChangedListener<RecyclerView.ViewHolder>() {
                    @Override
                    public void onCurrentItemChanged(@Nullable RecyclerView.ViewHolder viewHolder, int currentPosition) {
                        // Ignores repeated callbacks for the position already current.
                        if (currentIndex == currentPosition) {
                            return;
                        }
                        // Any position past the last exercise is the commit card, stored as
                        // currentIndex -1 and rendered by showCommitPage.
                        if (currentPosition < exercises.size()) {
                            currentIndex = currentPosition;
                        } else {
                            currentIndex = -1;
                            showCommitPage(viewHolder);
                        }
                        // Pauses playback so audio from the previous card does not keep playing.
                        com.google.android.exoplayer.lib.ExoUtil exoUtil = getExoUtil();
                        if (exoUtil != null) {
                            exoUtil.setPlayWhenReady(false);
                        }
                        //延迟处理,连续切换时只处理最后一次
                        handler.removeMessages(1);
                        Message msg = Message.obtain();
                        msg.obj = currentIndex;
                        msg.what = 1;
                        handler.sendMessageDelayed(msg, 100);
                    }
                });
                rvSentenceNumber.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
                numberAdapter = new SentenceAdapter2(sentenceResults);
                ((DefaultItemAnimator) rvSentenceNumber.getItemAnimator()).setSupportsChangeAnimations(false);
                rvSentenceNumber.setAdapter(numberAdapter);
                // One-shot listener: it removes itself on the first layout pass and selects number
                // 0 once the strip has been measured.
                rvSentenceNumber.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        rvSentenceNumber.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        numberAdapter.setSelectedPosition(0);
                    }
                });
                // The question icon opens the rule URL from the loaded data, if there is one.
                ivQuestion.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!TextUtils.isEmpty(ruleUrl)) {
                            IntentUtil.openUrl(ruleUrl);
                        }
                    }
                });

                // Marks the UI as built, so the single-page reload branch above is taken next
                // time.
                dataLoaded = true;
            }
        } else {
            toast(exercise.getError_desc());
            finish();
        }
    }

    /**
     * With score type "level" the score maps to letter bands, for example 82 gives "A-", 45 gives
     * "D" and 0 gives the no-grade text; otherwise the number itself is returned as text.
     */
    public String getScoreGrade(int score) {
        if ("level".equals(scoreType)) {
            return score >= 90 ? "A+" :
                    score >= 85 ? "A" :
                            score >= 80 ? "A-" :
                                    score >= 75 ? "B+" :
                                            score >= 70 ? "B" :
                                                    score >= 60 ? "C" :
                                                            score >= 40 ? "D" :
                                                                    score >= 20 ? "E" :
                                                                            score >= 1 ? "F" :
                                                                                    "无";
        } else {
            return String.valueOf(score);
        }
    }

    /**
     * The holder can be null when the commit card has no view yet; a non-null holder is cast to
     * the commit card type, so it must belong to the commit position.
     */
    private void showCommitPage(@Nullable RecyclerView.ViewHolder viewHolder) {
        if (viewHolder == null) {
            return;
        }
        SentenceAdapter.CommitHolder commitHolder = (SentenceAdapter.CommitHolder) viewHolder;
        // Multi-page mode shows either the score summary with page navigation or the incomplete
        // hint; single-page mode only toggles its two hint layouts.
        if (pages != null && pages.size() != 0) {
            // The summary appears only when every sentence on this page has a result.
            if (completedCount == sentenceResults.length) {
                int color;
                if (avgScore >= 85) {
                    color = getResources().getColor(R.color.evaluation_score_exl);
                } else if (avgScore >= 60) {
                    color = getResources().getColor(R.color.evaluation_score_fine);
                } else {
                    color = getResources().getColor(R.color.evaluation_score_fail);
                }
                commitHolder.tvScore.setTextColor(color);
                commitHolder.tvScoreResult.setTextColor(color);
                int fluencyColor, integerColor, rhythmColor;
                if (fluencyScore >= 85) {
                    fluencyColor = getResources().getColor(R.color.evaluation_score_exl);
                } else if (fluencyScore >= 60) {
                    fluencyColor = getResources().getColor(R.color.evaluation_score_fine);
                } else {
                    fluencyColor = getResources().getColor(R.color.evaluation_score_fail);
                }
                commitHolder.tvFluency.setTextColor(fluencyColor);
                if (integrityScore >= 85) {
                    integerColor = getResources().getColor(R.color.evaluation_score_exl);
                } else if (integrityScore >= 60) {
                    integerColor = getResources().getColor(R.color.evaluation_score_fine);
                } else {
                    integerColor = getResources().getColor(R.color.evaluation_score_fail);
                }
                commitHolder.tvIntegrity.setTextColor(integerColor);
                if (rhythmScore >= 85) {
                    rhythmColor = getResources().getColor(R.color.evaluation_score_exl);
                } else if (rhythmScore >= 60) {
                    rhythmColor = getResources().getColor(R.color.evaluation_score_fine);
                } else {
                    rhythmColor = getResources().getColor(R.color.evaluation_score_fail);
                }
                commitHolder.tvRhythm.setTextColor(rhythmColor);
                commitHolder.tvScore.setText(getScoreGrade(avgScore));
                commitHolder.tvFluency.setText(String.valueOf(fluencyScore));
                commitHolder.tvIntegrity.setText(String.valueOf(integrityScore));
                commitHolder.tvRhythm.setText(String.valueOf(rhythmScore));
                // Message bands: below 60, 60 through 85, above 85.
                if (avgScore < 60) {
                    commitHolder.tvScoreResult.setText("加油，还需努力哦！");
                } else if (avgScore <= 85) {
                    commitHolder.tvScoreResult.setText("不错，下次加油哦！");
                } else {
                    commitHolder.tvScoreResult.setText("真棒，还请继续保持哦！");
                }
                commitHolder.llEvalUnComplete.setVisibility(View.GONE);
                commitHolder.llEvalComplete.setVisibility(View.GONE);
                commitHolder.llCommitPage.setVisibility(View.VISIBLE);
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) commitHolder.btnPageNext.getLayoutParams();
                // isAllFinish checks every other page, so it stays true when this page is the only
                // unfinished one.
                if (pages.size() != 1) {
                    boolean isAllFinish = true;
                    for (int i = 0; i < pages.size(); i++) {
                        Cmd.Page page = pages.get(i);
                        if (i != pageIndex && !page.isFinish) {
                            isAllFinish = false;
                            break;
                        }
                    }
                    Cmd.Page page = pages.get(pageIndex);
                    // First page: when only this page is left, the left button becomes "next page"
                    // and the right one submits; otherwise only a "next page" button is shown.
                    if (pageIndex == 0) {
                        if (isAllFinish && !page.isFinish) {
                            commitHolder.btnPagePre.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // nextAction tells navigateAfterSubmit where to go: 0 submits
                                    // and finishes or jumps to an unfinished page, 1 goes to the
                                    // previous page, 2 to the next.
                                    nextAction = 2;
                                    // With no new result on an already submitted page, there is
                                    // nothing to upload, so navigation happens directly.
                                    if (!hasResult && page.is_submit) {
                                        navigateAfterSubmit(null);
                                    } else {
                                        startUpload();
                                    }
                                }
                            });
                            commitHolder.btnPageNext.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    nextAction = 0;
                                    startUpload();
                                }
                            });

                            // Margins are adjusted on the shared layout params and applied once
                            // after the branches.
                            layoutParams.rightMargin = AppUtils.dp2px(EvaluationActivity.this, 0);
                            commitHolder.btnPagePre.setVisibility(View.VISIBLE);
                            commitHolder.btnPagePre.setText("下一页");
                            commitHolder.btnPageNext.setText("提交成绩");
                        } else {
                            commitHolder.btnPageNext.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    nextAction = 2;
                                    if (!hasResult && page.is_submit) {
                                        navigateAfterSubmit(null);
                                    } else {
                                        startUpload();
                                    }
                                }
                            });
                            layoutParams.rightMargin = AppUtils.dp2px(EvaluationActivity.this, 8);
                            commitHolder.btnPagePre.setVisibility(View.GONE);
                            commitHolder.btnPageNext.setText("下一页");
                        }
                    } else if (pageIndex == pages.size() - 1) {
                        commitHolder.btnPagePre.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                nextAction = 1;
                                if (!hasResult && page.is_submit) {
                                    navigateAfterSubmit(null);
                                } else {
                                    startUpload();
                                }

                            }
                        });
                        commitHolder.btnPageNext.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                nextAction = 0;
                                startUpload();
                            }
                        });

                        layoutParams.rightMargin = AppUtils.dp2px(EvaluationActivity.this, 0);
                        commitHolder.btnPagePre.setVisibility(View.VISIBLE);
                        commitHolder.btnPagePre.setText("上一页");
                        commitHolder.btnPageNext.setText("提交成绩");
                    } else {
                        commitHolder.btnPagePre.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                nextAction = 1;
                                if (!hasResult && page.is_submit) {
                                    navigateAfterSubmit(null);
                                } else {
                                    startUpload();
                                }
                            }
                        });
                        commitHolder.btnPageNext.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                nextAction = 2;
                                if (!hasResult && page.is_submit) {
                                    navigateAfterSubmit(null);
                                } else {
                                    startUpload();
                                }
                            }
                        });
                        layoutParams.rightMargin = AppUtils.dp2px(EvaluationActivity.this, 0);
                        commitHolder.btnPagePre.setVisibility(View.VISIBLE);
                        commitHolder.btnPagePre.setText("上一页");
                        commitHolder.btnPageNext.setText("下一页");
                    }
                } else {
                    commitHolder.btnPageNext.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            nextAction = 0;
                            startUpload();
                        }
                    });
                    layoutParams.rightMargin = AppUtils.dp2px(EvaluationActivity.this, 8);
                    commitHolder.btnPagePre.setVisibility(View.GONE);
                    commitHolder.btnPageNext.setText("提交成绩");
                }
                commitHolder.btnPageNext.setLayoutParams(layoutParams);
            } else {
                // Not all sentences are scored yet, so only the incomplete hint is shown.
                commitHolder.llEvalUnComplete.setVisibility(View.VISIBLE);
                commitHolder.llEvalComplete.setVisibility(View.GONE);
                commitHolder.llCommitPage.setVisibility(View.GONE);

            }
        } else {
            // Single-page mode shows the complete hint when every slot is filled and the
            // incomplete hint otherwise.
            commitHolder.llEvalComplete.setVisibility(completedCount == sentenceResults.length ? View.VISIBLE : View.GONE);
            commitHolder.llEvalUnComplete.setVisibility(completedCount != sentenceResults.length ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Carousel position of the shown sentence, or -1 while the commit card is shown.
     */
    private int currentIndex;

    /**
     * Called from message 1 after the debounce; index -1 means the commit card.
     */
    private void selectSentence(int index) {
        if (index != -1) {
            rvSentenceNumber.scrollToPosition(index);
            sentenceAdapter.refreshItemMode(index);
            // The label reads the currentIndex field, which normally equals the posted index.
            tvCurrent.setText(1 + currentIndex + "");
        } else {
            // The commit card is shown as the last number, exercises.size() + 1.
            tvCurrent.setText((exercises.size() + 1) + "");
        }
        // The number strip is updated in both cases, with -1 for the commit card.
        numberAdapter.setSelectedPosition(index);
    }

    private boolean needLogin;
    private boolean singleWord;
    public boolean expertMode;
    public boolean receivedResult;

    /**
     * Resets the completion flags before each run so stale values from the previous sentence
     * cannot end this one early.
     */
    public void startEval(String evalContent, int currentIndex) {
        isRunning = true;
        recordStopped = false;
        evalErr = false;
        receivedResult = false;
        recognizedIndex = currentIndex;
        String wavePath;
        engineCanceled = false;
        // For online_cs, text without spaces is scored as a word: "apple" is one token and uses
        // word mode, "good morning" is two and uses phrases mode. When evalContent is null,
        // singleWord keeps its previous value.
        if ("online_cs".equals(enginetype)) {
            // 判断是否为单词评测
            if (evalContent != null) {
                Logger2.e("evaluation", "evalContent =" + evalContent + ".");
                String[] engineParamSplit = evalContent.split(" ");
                Logger2.e("evaluation", Arrays.toString(engineParamSplit));
                singleWord = (engineParamSplit.length == 1 ? true : false);
            }
            // buildWavPath also stores recordPath, which onEngineResult attaches to the result.
            wavePath = buildWavPath(currentIndex);
            if (singleWord) {
                setEvalType("word");
                startCSEngine(evalContent, 0, "word", wavePath);
            } else {
                setEvalType("phrases");
                startCSEngine(evalContent, 0, "phrases", wavePath);
            }
            if (AppUtils.isDebug(this)) {
                toast(singleWord ? "word" : "phrases");
            }
        } else {
            // Other engines always score in phrases mode and also get the user id.
            singleWord = false;
            wavePath = buildWavPath(currentIndex);
            startSingEngine(evalContent, 0, "phrases", wavePath, String.valueOf(userId));
        }

    }

    /**
     * Path of the latest recording, created by buildWavPath and attached to the next successful
     * result.
     */
    private String recordPath;

    /**
     * 引擎结束
     */
    private void onEngineResult(EvalResult result) {
        // Stores one engine result into the slot for recognizedIndex and refreshes the cards and
        // averages.
        Log.i("TAG", "EvaluationActivity onEngineStop()");
        // online_cs ends on the result alone. Other engines stay running until both the result and
        // the record stop have arrived: if the result comes first, isRunning stays true and
        // onRecordStop clears it.
        if ("online_cs".equals(enginetype)) {
            isRunning = false;
        } else {
            //配合recordStopped判断引擎是否结束
            receivedResult = true;
            Logger2.log("isRunning", "onEngineStop, evalErr = " + evalErr + ", recordStop = " + recordStopped);
            if (evalErr) {
                isRunning = false;
            } else {
                isRunning = !recordStopped;
            }
        }
        // A success result must point at an existing recording file, otherwise an error is shown
        // and nothing is stored.
        boolean success = result != null && "success".equals(result.result_type);
        if (success) {
            String audioPath = Uri.parse(result.localpath).getPath();
            if (audioPath == null) {
                showErrorDialog("录音失败，请重新录制！", false);
                return;
            } else {
                if (!new File(audioPath).exists()) {
                    showErrorDialog("录音失败，请重新录制！", false);
                    return;
                }
            }
        }
        // In expert mode each result callback that gets here, scored or not, uses one experience,
        // never going below zero.
        if (expertMode) {
            if (remainCount > 0) {
                remainCount--;
            } else {
                remainCount = 0;
            }
        }
        if (result != null && "success".equals(result.result_type)) {
            hasResult = true;
            SentenceBean sentenceResult = new SentenceBean();
            List<WordBean> words = new ArrayList<>();
            // A single word has only one score, so all four sub-scores take it and the word comes
            // from the first detail entry.
            if (singleWord) {
                sentenceResult.setIntegrity((int) result.score);
                sentenceResult.setOverall((int) result.score);
                sentenceResult.setFluency((int) result.score);
                sentenceResult.setRhythm((int) result.score);
                WordBean wordBean = new WordBean(result.detail.get(0).word, (int) result.score);
                words.add(wordBean);
            } else {
                // The rhythm field is filled from the engine's pron value.
                int integrity, fluency, rhythm;
                integrity = (int) result.integrity;
                fluency = (int) result.fluency;
                rhythm = (int) result.pron;
                sentenceResult.setIntegrity(integrity);
                sentenceResult.setOverall((int) result.score);
                sentenceResult.setFluency(fluency);
                sentenceResult.setRhythm(rhythm);
                if (result.detail != null && !result.detail.isEmpty()) {
                    for (EvalResult.Detail detail : result.detail) {
                        // Detail scores arrive as strings and are truncated, so "87.6" becomes 87.
                        WordBean wordBean = new WordBean(detail.word, (int) Float.parseFloat(detail.score));
                        words.add(wordBean);
                    }
                }
            }
            sentenceResult.setWords(words);
            sentenceResult.setEngine_used(enginetype);
            sentenceResult.setUploadFile(new File(recordPath));
            sentenceResult.setMp3Path(recordPath);
            if (expertMode) {
                sentenceResult.isExpertMode = expertMode;
            }
            //retry后会出现这种情况
            if (sentenceResults[recognizedIndex] != null) {
                File uploadFile = sentenceResults[recognizedIndex].getUploadFile();
                if (uploadFile != null && uploadFile.exists()) {
                    //删除旧的录音文件
                    uploadFile.delete();
                }
            } else {
                completedCount++;
            }
            // The position is stored on the bean because saved progress and the upload body use it
            // to find the exercise again.
            sentenceResults[recognizedIndex] = sentenceResult;
            sentenceResult.setPosition(recognizedIndex);
            sentenceAdapter.notifyItemChanged(recognizedIndex);
            numberAdapter.notifyItemChanged(recognizedIndex);
            updateAverage();
        }
    }

    /**
     * Set on successful init of a non-online_cs engine, and cleared before re-extracting resources
     * after error 70014.
     */
    private boolean engineInitialized;

    @Override
    protected void onRecordStop() {
        // Mirrors onEngineResult: a cancel or an error ends the run here, and otherwise it keeps
        // running until a result has been received.
        recordStopped = true;
        Logger2.log("isRunning", "onRecordStop, evalErr = " + evalErr + ", onReceiveResult = " + receivedResult);
        if (engineCanceled) {
            isRunning = false;
        } else if (evalErr) {
            isRunning = false;
        } else {
            //未收到结果时仍在等待引擎
            isRunning = !receivedResult;
        }

    }

    @Override
    protected void resetEval() {
        // Clears the card of the sentence that was being recorded, for example after error 30000.
        sentenceAdapter.resetRecord(recognizedIndex);
    }

    /**
     * 计算综合得分
     */
    private void updateAverage() {
        // Sums over the scored slots but divides by the total number of slots, so unscored
        // sentences count as zero. With 4 sentences scored 80 and 90 only, the average is 170 / 4
        // = 42, truncated by integer division.
        int i = 0, j = 0, k = 0, w = 0;
        for (SentenceBean sentenceResult : sentenceResults) {
            if (sentenceResult != null) {
                i += sentenceResult.getOverall();
                j += sentenceResult.getFluency();
                k += sentenceResult.getIntegrity();
                w += sentenceResult.getRhythm();
            }
        }
        avgScore = i / sentenceResults.length;
        fluencyScore = j / sentenceResults.length;
        integrityScore = k / sentenceResults.length;
        rhythmScore = w / sentenceResults.length;
        // Shows the overall grade in the color of its score band.
        SimplifySpanBuild builder = new SimplifySpanBuild(this, tvAverageScore);
        builder.append("综合得分：").append(new SpecialTextUnit(getScoreGrade(avgScore)).setTextColor(getScoreColor(avgScore)));
        tvAverageScore.setText(builder.build());
    }


    /**
     * 引擎初始化结束
     */
    private void onEngineInit(boolean success, int errorCode, String errorMsg) {
        // For online_cs a failure sets engineFailed and posts message 3 to fall back to
        // offline_xs; success needs no further step.
        hideProgress();
        if (enginetype.equals("online_cs")) {
            if (!success) {
                engineFailed = true;
                handler.sendEmptyMessage(3);
                toast("初始化引擎失败");
            }
            return;
        } else {
            if (success) {
                // On success, the engine's SSError.txt log is deleted once it exceeds 5 * 1024 *
                // 1024 = 5242880 bytes.
                engineInitialized = true;
                engineFailed = false;
                File file = new File(getExternalFilesDir(null), "SSError.txt");
                if (file.exists() && file.length() > 5 * 1024 * 1024) {
                    file.delete();
                }
                return;
            }
            // Error code 0 gets a retryable error dialog; without network the screen closes, since
            // reporting needs a connection; otherwise the report dialog is shown.
            if (errorCode == 0) {
                showErrorDialog("引擎初始化失败，请重试", true);
                return;
            } else if (!NetworkUtils.isConnected(this)) {
                toast("引擎初始化失败，如果要联系客服请先联网哦");
                finish();
                return;
            }
        }
        showReportDialog(errorCode, errorMsg);
    }

    /**
     * Maps engine error codes to UI reactions; with online_cs every error also falls back to
     * offline_xs at the end.
     */
    protected void handleError(int errCode, String err) {
        Log.i("TAG", "EvaluationActivity handleError() err = " + err);
        // If recording already stopped, no result is coming, so the run ends here.
        if (recordStopped) {
            isRunning = false;
        }
        // 30000 clears the card and says recording ran too long; 60002 only ends the run; 70012
        // asks to slow down; 70013 reports low storage; 70014 offers reporting or a fresh engine
        // init that extracts the offline resources again.
        if (errCode == 30000) {
            resetEval();
            toast("录音过长，已自动停止录音");
        } else if (errCode == 60002) {
            isRunning = false;
        } else if (errCode == 70012) {
            showDialog("温馨提示", "您的操作过于频繁，请您稍后评测！", "好的", new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
        } else if (errCode == 70013) {
            showErrorDialog("您的手机存储空间不足，请及时清理", true);
        } else if (errCode == 70014) {
            showDialog("提示", "解压离线资源失败，是否上报客服？", "上报客服", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    reportError(errCode, err);
                }
            }, "重新解压", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dropping the engine and clearing engineInitialized makes the init below
                    // start from scratch instead of being skipped.
                    singEngine = null;
                    engineInitialized = false;
                    showProgress("正在重新解压离线资源，请稍等...");
                    initEngineNoUI("phrases", enginetype, AppUtils.getUserId(EvaluationActivity.this), engineCallback, true);

                }
            });
        } else if (errCode != 0 && err != null &&
                errCode != 28689 &&
                errCode != 28685 &&
                errCode != 28680 &&
                errCode != 28681 &&
                errCode != 28682 &&
                errCode != 28683 &&
                errCode != 28684 &&
                errCode != 28686 &&
                errCode != 28687 &&
                errCode != 28688 &&
                errCode != 28690
        ) {
            // Reached for any other nonzero code that has a message, except 28680 through 28690,
            // which get no dialog here.
            if (!NetworkUtils.isConnected(this)) {
                toast("评测失败，如果要联系客服请先联网哦");
            } else {
                showReportDialog(errCode, err);
            }
        }
        // With online_cs any error releases the engine singleton and posts message 3, so the next
        // evaluation uses offline_xs.
        if ("online_cs".equals(enginetype)) {
            toast("评测失败，请稍后重试...");
            engineFailed = true;
            if (engineSingleton != null) {
                engineSingleton.release();
                engineSingleton = null;
            }
            handler.sendEmptyMessage(3);
        } else if (err != null && errCode == 0) {
            toast(err);
        }
    }

    /**
     * Asks before sending anything; confirming calls reportError with the same code and message.
     */
    private void showReportDialog(final int errCode, final String err) {
        showDialog("提示", "评测失败，是否上报错误信息？", "确定", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reportError(errCode, err);
            }
        }, "取消", null);
    }

    /**
     * The report carries page, buy state, the sentence text (empty when recognizedIndex is -1),
     * experience counts and engine settings.
     */
    private void reportError(int errCode, String err) {
        Map<String, Object> props = new HashMap<>();
        props.put("uploadtype", "recognize_failed");
        props.put("bookid", bookId);
        props.put("page_no", pageNo);
        props.put("url", pageUrl);
        props.put("isbuy", buyable);
        props.put("recognize_content", recognizedIndex == -1 ? "" : exercise.getExercises().get(recognizedIndex).getQuestion().getContent_display());
        props.put("experience_count", initialExperience);
        props.put("remain_count", remainCount);
        props.put("errCode", errCode);
        props.put("errormsg", err);
        props.put("enginetype", enginetype);
        props.put("switchToNative", switchToNative);
        props.put("isChEval", isChEval);
        if (singleWord) {
            props.put("coreType", "en.word.score");
        } else {
            props.put("coreType", "en.sent.score");
        }
        // The serialized props and the log description from buildLogJson are passed to
        // connectKefu.
        connectKefu(new Gson().toJson(props), true, buildLogJson());
    }

    /**
     * Describes the log file to attach: when SSError.txt exists, crash.txt and SSError.txt are
     * zipped into crash.zip, otherwise crash.txt is used. The upload name is "/" + user_book_page
     * with .zip or .txt.
     */
    private String buildLogJson() {
        JsonObject json = new JsonObject();
        json.addProperty("objectKey", "voicetest/applog");
        File crashFile = new File(getExternalFilesDir(null), "crash.txt");
        File errorFile = new File(getExternalFilesDir(null), "SSError.txt");
        File zipFile = new File(getExternalFilesDir(null), "crash.zip");
        if (errorFile.exists()) {
            // The old archive is deleted first so the new zip does not add to a previous one.
            if (zipFile.exists()) {
                zipFile.delete();
            }
            try {
                ZipFile archive = new ZipFile(zipFile);
                ZipParameters parameters = new ZipParameters();
                parameters.setCompressionMethod(Zip4jConstants.COMP_DEFLATE);
                parameters.setCompressionLevel(Zip4jConstants.DEFLATE_LEVEL_NORMAL);
                archive.addFile(crashFile, parameters);
                archive.addFile(errorFile, parameters);
            } catch (ZipException e) {
                e.printStackTrace();
            }
        }

        StringBuilder sb = new StringBuilder();
        sb.append("/").append(AppUtils.getUserId(this)).append("_").append(bookId).append("_").append(pageNo);
        File file;
        if (zipFile.exists()) {
            file = zipFile;
            sb.append(".zip");
        } else {
            file = crashFile;
            sb.append(".txt");
        }
        json.addProperty("filePath", file.getAbsolutePath());
        json.addProperty("fileName", sb.toString());
        Logger2.log("collectLogInfo: " + json);
        return new Gson().toJson(json);
    }

    @OnClick(R.id.ivBack)
    void back() {
        exitPage();
    }

    @Override
    public void onBackPressed() {
        exitPage();
    }

    /**
     * The experience count is reported separately only when nothing was submitted, data was
     * loaded, the screen is in single-page mode, a result exists and the page is not buyable,
     * because a submit carries experience_count in its body.
     */
    @Override
    protected void onDestroy() {
        if (!submitted && remainCount != -1 && pages == null && hasResult && !buyable) {
            String url = ApiClient.getInstance().getBaseUrl() + "/api/app/update_exp_count?exp_count=" + remainCount;
            EvalService.startUploadExperienceCount(this, url);
        }
        // Removing all messages stops the tip loop and any pending selection or popup dismissal.
        handler.removeCallbacksAndMessages(null);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(payReceiver);
        super.onDestroy();
    }

    public void showBuyDialog() {
        // Auto scrolling is turned off while the buy dialog is shown.
        setAutoScroll(false);
        showDialog("提示", "专家模式需要先购买哦！您当前专家模式的剩余体验次数为" + getRemainCount() + "次，是否购买？", "立即购买", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IntentUtil.openUrl(getBuyUrl());
            }
        }, "考虑一下", null);
    }

    private void exitPage() {
        // Without loaded results there is nothing to save, so the screen closes at once.
        if (sentenceResults == null) {
            finish();
            return;
        }
        boolean isAllCompleted = true;
        boolean isNotCompleted = true;
        for (SentenceBean sentenceResult : sentenceResults) {
            if (sentenceResult == null) {
                isAllCompleted = false;
            } else {
                isNotCompleted = false;
            }
        }
        // Single-page mode counts as already submitted, so leaving with no new result closes at
        // once.
        boolean isSubmit = pages != null ? pages.get(pageIndex).is_submit : true;
        if (!hasResult && isSubmit) {
            finish();
        } else if (isNotCompleted) {
            finish();
        } else {
            // Multi-page mode: an incomplete page offers save-and-exit or continue; a complete
            // page offers save-and-exit or submit.
            if (pages != null) {
                if (!isAllCompleted) {
                    showDialog("温馨提示", "你还未完成评测哦，盒子深情挽留你继续完成哦！", "退出", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            saveProgress();
                            finish();
                        }
                    }, "继续", null, "取消", null);
                } else {
                    showDialog("温馨提示", "你的努力成果还没有告诉盒子，提交了再离开吧！", "取消", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            saveProgress();
                            finish();
                        }
                    }, "提交成绩", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (NetworkUtils.isConnected(EvaluationActivity.this)) {
                                if (AppUtils.isLoggedIn(EvaluationActivity.this)) {
                                    // submitAfterLogin makes navigateAfterSubmit close the screen
                                    // instead of searching for unfinished pages.
                                    nextAction = 0;
                                    submitAfterLogin = true;
                                    startUpload();
                                } else {
                                    needLogin = true;
                                    IntentUtil.openLogin();
                                }
                            } else {
                                toast(errorTips[new Random().nextInt(3)]);
                            }
                        }
                    });
                }
            } else {
                // Single-page mode: submit, save-and-exit (labelled just "exit" when logged out,
                // since saveProgress only writes for logged-in users), or cancel.
                showDialog("温馨提示", "你的努力成果还没有告诉盒子，提交了再离开吧！", "提交", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (NetworkUtils.isConnected(EvaluationActivity.this)) {
                            if (AppUtils.isLoggedIn(EvaluationActivity.this)) {
                                startUpload();
                            } else {
                                needLogin = true;
                                IntentUtil.openLogin();
                            }
                        } else {
                            toast(errorTips[new Random().nextInt(3)]);
                        }
                    }
                }, AppUtils.isLoggedIn(this) ? "保存并退出" : "退出", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        saveProgress();
                        finish();
                    }
                }, "取消", null);
            }
        }
    }

    /**
     * Writes the results that have recording files as a serialized list under the same name
     * onExerciseLoaded reads, replacing any earlier file. It does nothing when logged out or when
     * the name resolves outside the storage directory, and exceptions are only logged.
     */
    private void saveProgress() {
        /* 实现离线保存功能 */
        if (AppUtils.isLoggedIn(this)) {
            try {
                File file = new File(FileUtils.getStorageDir(this), AppUtils.getUserId(this) + "_" + bookId + "_" + pageNo);
                if (!isInStorageDir(file)) {
                    return;
                }
                FileOutputStream fos = new FileOutputStream(file);
                ObjectOutputStream oos = new ObjectOutputStream(fos);
                submitBeans = collectValidBeans();
                oos.writeObject(Arrays.asList(submitBeans));
                oos.close();
                fos.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /* 录音文件命名格式: 教材_页码_句子序号_时间戳.wav */
    private String buildWavPath(int index) {
        // Names the recording bookId_pageNo_(index+1)_timestamp.wav; with book "b1", page "3" and
        // index 0 this is b1_3_1_<yyyyMMddHHmmss>.wav. The timestamp has one-second resolution.
        String timetamp = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA).format(new Date());
        File wavFile = new File(FileUtils.getStorageDir(this), bookId + "_" + pageNo + "_" + (index + 1) + "_" + timetamp + ".wav");
        // If the name resolves outside the storage directory, it is rebuilt from its last path
        // component only.
        if (!isInStorageDir(wavFile)) {
            wavFile = new File(FileUtils.getStorageDir(this), wavFile.getName());
        }
        recordPath = wavFile.getAbsolutePath();
        return recordPath;
    }

    /**
     * Canonical paths resolve ".." and symbolic links before comparing; adding the separator keeps
     * a sibling such as ".../files2" from matching base ".../files". An IOException counts as
     * outside.
     */
    private boolean isInStorageDir(File file) {
        try {
            String base = new File(FileUtils.getStorageDir(this), ".").getCanonicalPath();
            String path = file.getCanonicalPath();
            return path.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * 汇总评测数据并上传oss,最后提交服务器
     */
    public void startUpload() {
        // Needs network first; when logged out it opens login and sets needLogin so onResume
        // restarts the upload on return.
        if (!NetworkUtils.isConnected(this)) {
            toast(errorTips[new Random().nextInt(3)]);
            return;
        }
        if (AppUtils.isLoggedIn(this)) {
            submitBeans = collectValidBeans();
            uploadSentences(submitBeans);
        } else {
            needLogin = true;
            IntentUtil.openLogin();
        }
    }

    private SentenceBean[] collectValidBeans() {
        // Clamps completedCount to the exercise count before filtering.
        if (completedCount > exercises.size()) {
            completedCount = exercises.size();
        }
        List<SentenceBean> tempList = new ArrayList<>();
        for (SentenceBean sentenceResult : sentenceResults) {
            // Only results whose recording file still exists are kept, so deleted or cleared
            // recordings are neither uploaded nor submitted.
            if (sentenceResult != null && sentenceResult.getUploadFile().exists()) {
                tempList.add(sentenceResult);
            }
        }
        submitBeans = new SentenceBean[tempList.size()];
        submitBeans = tempList.toArray(submitBeans);
        return submitBeans;
    }

    private void uploadSentences(SentenceBean[] submitBeans) {
        // Cancelling the dialog disposes the chain, which runs the emitter's Cancellable and stops
        // the OSS task in progress.
        showDeterminateProgress("请稍等", "正在上传...", "取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideDeterminateProgress();
                if (uploadDisposable != null && !uploadDisposable.isDisposed()) {
                    uploadDisposable.dispose();
                }
            }
        });
        // One-element array so the callbacks can change it; it starts at 1 because it counts the
        // file being uploaded, shown as "1/N".
        final int[] uploadCount = {1};
        // concatMap subscribes to one file's upload at a time, so the shared ossToken fields
        // always describe the file in progress.
        uploadDisposable = Flowable.fromArray(submitBeans).subscribeOn(Schedulers.newThread()).concatMap(new Function<SentenceBean, Flowable<OssEvent>>() {
            @Override
            public Flowable<OssEvent> apply(@NonNull SentenceBean sentenceBean) throws Exception {
                Log.i("TAG", "EvaluationActivity concatMap call()");
                // These per-file fields are written to the single shared ossToken and read later
                // by the upload callbacks; concatMap maps the next bean only once this file's
                // upload has finished.
                ossToken.uploadFile = sentenceBean.getUploadFile();
                ossToken.objectKey = objectKeyPrefix + sentenceBean.getUploadFile().getName();
                return Flowable.create(new FlowableOnSubscribe<OssEvent>() {
                    @Override
                    public void subscribe(@NonNull final FlowableEmitter<OssEvent> emitter) throws Exception {
                        Log.i("TAG", "EvaluationActivity flatMap call()");
                        // A new client is built for each file from the credentials stored in
                        // ossToken.
                        OSSStsTokenCredentialProvider credentialProvider = new OSSStsTokenCredentialProvider(ossToken.AccessKeyId, ossToken.AccessKeySecret, ossToken.SecurityToken);
                        OSSClient oss = new OSSClient(EvaluationActivity.this, ossToken.endpoint, credentialProvider);
                        PutObjectRequest put = new PutObjectRequest(ossToken.bucketName, ossToken.objectKey, ossToken.uploadFile.getAbsolutePath());
                        put.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {
                            @Override
                            public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {
                                // Progress events carry byte counts for the dialog's percentage.
                                emitter.onNext(new OssEvent(ossToken.uploadFile, currentSize, totalSize));
                                Log.i("TAG", "EvaluationActivity onProgress() current = " + currentSize + "; toal = " + totalSize);
                            }
                        });
                        final OSSAsyncTask task = oss.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
                            @Override
                            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                                Log.i("TAG", "EvaluationActivity onSuccess()");
                                // The result event is sent before completion, so uploadCount
                                // advances before the next file starts.
                                emitter.onNext(new OssEvent(ossToken.uploadFile, request.getObjectKey()));
                                emitter.onComplete();
                            }

                            @Override
                            public void onFailure(PutObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
                                Log.i("TAG", "EvaluationActivity onFailure() :" + clientExcepion + ":::" + serviceException);
                                // No error is sent after a cancel, as the subscriber is already
                                // gone.
                                if (!emitter.isCancelled()) {
                                    emitter.onError(new Exception("上传失败"));
                                }
                            }
                        });
                        //取消订阅时取消上传任务
                        emitter.setCancellable(new Cancellable() {
                            @Override
                            public void cancel() throws Exception {
                                Log.i("TAG", "EvaluationActivity cancel()");
                                if (task != null && !task.isCompleted()) {
                                    task.cancel();

                                }
                            }
                        });
                    }
                }, BackpressureStrategy.LATEST).subscribeOn(Schedulers.newThread());
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<OssEvent>() {
            @Override
            public void accept(OssEvent event) throws Exception {
                if (event.type == OssEvent.OssEventType.PROGRESS) {
                    // Percentage in long arithmetic: 30 KB of 120 KB gives 30 * 100 / 120 = 25.
                    int progress = (int) (event.current * 100 / event.total);
                    updateDeterminateProgress("正在上传..." + progress + "%，已上传" + uploadCount[0] + "/" + submitBeans.length, progress);
                } else if (event.type == OssEvent.OssEventType.RESULT) {
                    uploadCount[0]++;
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                Log.i("TAG", "EvaluationActivity onError() :" + throwable.getMessage());
                // Any upload error ends the chain and leads to the retry dialog.
                submitEvaluation(false);
            }
        }, new Action() {
            @Override
            public void run() throws Exception {
                Log.i("TAG", "EvaluationActivity onNext() 上传音频完成");
                // Runs after every file has uploaded; with no beans the chain completes at once
                // and the scores are posted with an empty detail array.
                submitEvaluation(true);
            }
        });
    }

    private void submitEvaluation(boolean success) {
        // A failed upload offers to retry with the same submitBeans, which are not rebuilt.
        if (!success) {
            hideDeterminateProgress();
            showDialog("提示", "音频上传失败，是否重新上传？", "重新上传", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    uploadSentences(submitBeans);
                }
            }, "取消", null);
            return;
        }
        EvaluationBody body = buildEvaluationBody(success);
        // The server call runs on the io scheduler and reports back on the main thread.
        EvaluationApiFactory.createService().postEvaluation(postScoreUrl, body)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new io.reactivex.observers.DisposableObserver<BaseNetResult>() {
                    @Override
                    public void onComplete() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        hideDeterminateProgress();
                        if (AppUtils.isDebug(EvaluationActivity.this)) {
                            showErrorDialog(e.getMessage(), false);
                        }
                        toast("提交评测数据失败");
                    }

                    @Override
                    public void onNext(final BaseNetResult result) {
                        hideDeterminateProgress();
                        if (result == null) {
                            toast("提交信息出错");
                        } else if (result.error_code == 0) {
                            submitted = true;
                            toast("提交成功");
                            if (pages != null) {
                                final Cmd.Page page = pages.get(pageIndex);
                                page.isFinish = true;
                                page.is_submit = true;
                                EventBus.getDefault().post(new EvalEvent());
                                navigateAfterSubmit(result.result_url);
                            } else {
                                finish();
                                IntentUtil.openUrl(result.result_url);
                            }
                        } else {
                            toast("提交信息出错!");
                        }
                    }
                });
    }

    @android.support.annotation.NonNull
    private EvaluationBody buildEvaluationBody(final boolean success) {
        EvaluationBody body = new EvaluationBody();
        body.book_id = bookId;
        body.page_id = pageNo;
        body.experience_count = remainCount;
        body.avg_score = avgScore;
        if (!TextUtils.isEmpty(extra)) {
            body.extra = extra;
        }
        body.detail = new EvaluationBody.Detail[submitBeans.length];
        // This local list comes from the current exercise and hides the field of the same name.
        List<Exercise.ExercisesBean> exercises = exercise.getExercises();
        for (int i = 0; i < submitBeans.length; i++) {
            SentenceBean sentenceResult = submitBeans[i];
            if (sentenceResult != null) {
                Exercise.ExercisesBean exerciseBean = exercises.get(sentenceResult.getPosition());
                body.detail[i] = new EvaluationBody.Detail();
                body.detail[i].exercise_id = exerciseBean.getId();
                body.detail[i].pron = sentenceResult.getRhythm();
                body.detail[i].fluency = sentenceResult.getFluency();
                body.detail[i].integrity = sentenceResult.getIntegrity();
                body.detail[i].text = exerciseBean.getQuestion().getContent();
                body.detail[i].score = sentenceResult.getOverall();
                if (success) {
                    // mp3name is the name of the recorded file, the same name used as the suffix
                    // of its OSS object key.
                    File file = new File(sentenceResult.getMp3Path());
                    body.detail[i].mp3name = file.getName();
                } else {
                    body.detail[i].mp3name = "";
                }
                body.detail[i].engine_used = sentenceResult.getEngine_used();
            }
        }
        return body;
    }

    public SentenceBean[] getSentenceResults() {
        return sentenceResults;
    }

    public Exercise getExercise() {
        return exercise;
    }

    /**
     * Scrolls the carousel and updates the 1-based counter right away, without waiting for the
     * debounced selection.
     */
    public void scrollToItem(int position) {
        itemPicker.smoothScrollToPosition(position);
        tvCurrent.setText(String.valueOf(position + 1));
    }

    public boolean isBuyable() {
        return buyable;
    }

    public String getBuyUrl() {
        return buyUrl;
    }

    public int getRemainCount() {
        return remainCount;
    }

    /**
     * Marks every scored non-expert result as expert and charges one experience each, never going
     * below zero; with 3 remaining and 5 such results the count becomes 0.
     */
    public void useExperience() {
        int count = 0;
        for (SentenceBean each : sentenceResults) {
            if (each != null && !each.isExpertMode) {
                count++;
                each.isExpertMode = true;
            }
        }
        remainCount -= count;
        if (remainCount < 0) {
            remainCount = 0;
        }
    }

    public void setAutoScroll(boolean autoScroll) {
        this.autoScroll = autoScroll;
    }

    public boolean isAutoScroll() {
        return autoScroll;
    }

    public void showNoAudioHint() {
        // The popup is created once and reused; its dismiss listener removes the pending
        // auto-dismiss and restores the window alpha.
        if (noAudioPopup == null) {
            View popupView = LayoutInflater.from(this).inflate(R.layout.evaluation_no_audio_hint, flEvalContainer, false);
            noAudioHint = (TextView) popupView.findViewById(R.id.tvNoAudioHint);
            noAudioPopup = new PopupWindow(popupView, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, true);
            noAudioPopup.setTouchable(true);
            noAudioPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {

                @Override
                public void onDismiss() {
                    handler.removeMessages(2);
                    setWindowAlpha(1f);
                }
            });
        }
        // Each showing picks a random tip, dims the window to 0.3 and posts message 2 to dismiss
        // the popup after 2500 ms.
        noAudioHint.setText(expertTips[new Random().nextInt(6)]);
        noAudioPopup.setAnimationStyle(R.style.popwin_anim_style);
        setWindowAlpha(0.3f);
        noAudioPopup.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
        handler.sendEmptyMessageDelayed(2, 2500);
    }

    private TextView noAudioHint;

    /**
     * Changes the whole window's alpha, which dims everything behind the popup.
     */
    private void setWindowAlpha(float activeAlpha) {
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.alpha = activeAlpha;
        getWindow().setAttributes(params);
    }

    @Override
    public void playStateChange(boolean playWhenReady, int playbackState) {
        super.playStateChange(playWhenReady, playbackState);
        // The adapter gets the shown card's index so it can update that card's play controls.
        sentenceAdapter.refreshPlayState(playWhenReady, playbackState, currentIndex);
    }

    @Override
    public void playError(ExoPlaybackException error) {
        super.playError(error);
        sentenceAdapter.onPlaybackError(error, currentIndex);
    }

    /**
     * Scales cards by distance from the centre: position 0 gives scale 1, position 0.5 gives 0.5 *
     * 0.15 + 0.85 = 0.925, and position 1 gives 0.85. On Lollipop and later, elevation follows the
     * same factor up to 8 dp.
     */
    static class ScaleTransformer implements DiscreteScrollItemTransformer {

        private float elevationSize;
        private boolean enableElevation;

        ScaleTransformer(Context context, boolean enableElevation) {
            elevationSize = AppUtils.dp2px(context, 8);
            this.enableElevation = enableElevation;
        }

        private Pivot pivotX = Pivot.X.CENTER.create();
        private Pivot pivotY = Pivot.Y.CENTER.create();
        private float minScale = 0.85f;
        private float maxScale = 1f;
        private float scaleRange = maxScale - minScale;

        @Override
        public void transformItem(View view, float position) {
            pivotX.setOn(view);
            pivotY.setOn(view);
            float floatScale = 1 - Math.abs(position);
            float scale = floatScale * scaleRange + minScale;
            view.setScaleX(scale);
            view.setScaleY(scale);
            if (enableElevation && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                view.setElevation(floatScale * elevationSize);
            }
        }
    }

    /**
     * True when an engine has failed and none has been initialized yet.
     */
    public boolean needsEngineRetry() {
        return engineFailed && !engineInitialized;
    }

    /**
     * 页面
     */
    public ArrayList<Cmd.Page> pages;
    /**
     * 页面索引
     */
    private int pageIndex = -1;
    /**
     * 分数类型
     */
    public String scoreType;
    /**
     * Login state tracked through handleLoginEvent; only a change from logged out to logged in
     * triggers a reload.
     */
    private boolean loggedIn;
    /**
     * True once this page has a successful result; reset by loadNextPage.
     */
    private boolean hasResult;
    /**
     * Page averages written by updateAverage, used by the commit card and the submit body.
     */
    private int avgScore;
    private int fluencyScore;
    private int integrityScore;
    private int rhythmScore;

    /**
     * 0 submits and then finishes or goes to an unfinished page, 1 goes to the previous page, 2 to
     * the next; reset to 0 in loadNextPage.
     */
    private int nextAction;

    /**
     * 提交成绩后操作
     */
    private void navigateAfterSubmit(String url) {
        // Progress is saved before leaving the page; single-page mode has pageIndex -1 and so
        // skips the navigation below.
        if (hasResult) {
            saveProgress();
        }
        if (pageIndex >= 0 && pageIndex < pages.size()) {
            if (nextAction == 0) {
                // Jumps to the first unfinished page, including ones before this page; with finish
                // flags [true, false, true], pageIndex becomes 1.
                if (!submitAfterLogin) {
                    //查找第一个未完成的页面
                    boolean isAllFinish = true;
                    for (int i = 0; i < pages.size(); i++) {
                        Cmd.Page p = pages.get(i);
                        if (!p.isFinish) {
                            pageIndex = i;
                            isAllFinish = false;
                            break;
                        }
                    }
                    if (!isAllFinish) {
                        showDialog("温馨提示", "您还有未完成的作业哦，请继续完成！", "继续", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                loadNextPage();
                            }
                        }, "取消", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                finish();
                                if (!TextUtils.isEmpty(url)) {
                                    IntentUtil.openUrl(url);
                                }
                            }
                        });
                    } else {
                        finish();
                        if (!TextUtils.isEmpty(url)) {
                            IntentUtil.openUrl(url);
                        }
                    }
                } else {
                    // After a submit started from the exit dialog, the screen just closes.
                    finish();
                }

            } else if (nextAction == 1) {
                // Moving off either end of the list is handled by loadNextPage, which closes the
                // screen when the index is out of range.
                pageIndex--;
                loadNextPage();
            } else if (nextAction == 2) {
                pageIndex++;
                loadNextPage();
            }
        }
    }

    private boolean submitAfterLogin;
    /**
     * 读取下一页
     */
    private void loadNextPage() {
        // Clears the per-page state before loading; exercise is nulled so a failed load is seen in
        // onLoaded, and the page's UI is rebuilt in onExerciseLoaded.
        exercise = null;
        hasResult = false;
        submitAfterLogin = false;
        avgScore = 0;
        fluencyScore = 0;
        integrityScore = 0;
        rhythmScore = 0;
        completedCount = 0;
        currentIndex = 0;
        nextAction = 0;
        tvAverageScore.setText("");
        if (pageIndex >= 0 && pageIndex < pages.size()) {
            final Cmd.Page page = pages.get(pageIndex);
            pageUrl = page.url;
            pageNo = page.page_no + "";
            new LoadExerciseTask().execute();
        } else {
            finish();
        }
    }

    /**
     * Inner AsyncTask: doInBackground writes the activity's exercise field off the main thread and
     * onPostExecute reads it on the main thread.
     */
    private class LoadExerciseTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            showProgress("正在加载数据...");
        }

        @Override
        protected Void doInBackground(Void... params) {
            // FORCE_NETWORK skips the HTTP cache so each load gets current counts and buy state.
            Request request = new Request.Builder()
                    .cacheControl(CacheControl.FORCE_NETWORK)
                    .url(pageUrl)
                    .build();
            try {
                Response resp = getOkHttpClient().newCall(request).execute();
                // A non-success response leaves exercise as it was; the body is closed in both
                // cases.
                if (resp.isSuccessful()) {
                    byte[] bytes = resp.body().bytes();
                    // Decoded with the platform default charset, which is UTF-8 on Android.
                    String s = new String(bytes);
                    exercise = new Gson().fromJson(s, Exercise.class);
                }
                if (resp.body() != null) {
                    resp.body().close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            onLoaded(aVoid);
        }

        protected void onLoaded(Void aVoid) {
            // Results arriving after the screen started finishing are dropped.
            if (isFinishing()) {
                return;
            }
            hideProgress();
            if (exercise != null) {
                onExerciseLoaded();
            } else {
                toast("获取数据失败");
                finish();
            }
        }
    }
}
