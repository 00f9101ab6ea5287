/*
 * Plays a recorded lesson, opens quiz, homework and end-of-class overlays as playback passes stage
 * start times from the fetched ReviewData, and reports how much of the video was watched and how
 * long the camera result was status 0. After setupVideo, message 200 repeats every 200 ms. Each
 * tick runs updateStage, which may switch overlays and, on the first tick with a known duration,
 * restores saved coverage; then recordProgress marks the current slice of a 10000-slot coverage
 * array. Coverage, focus time and answers from onExerciseFinished are posted by submitReview, from
 * the end stage or onDestroy. finish stores the resume position and the watched ranges in
 * preferences for the next visit.
 */
package com.jalrorix.wangxiao;

import android.content.Intent;
import com.valletix.jalrorix.utils.PrefsUtil;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.jalrorix.util.AppUtils;
import com.jalrorix.util.Logger2;
import com.jalrorix.util.NetworkUtils;
import com.jalrorix.util.PrefUtils;
import com.jalrorix.commonlib.model.EvalResult;
import com.jalrorix.wangxiao.api.ServiceFactory;
import com.jalrorix.wangxiao.bean.Exercise;
import com.jalrorix.wangxiao.bean.ResponseData;
import com.jalrorix.wangxiao.bean.ReviewData;
import com.jalrorix.wangxiao.bean.Schedule;
import com.jalrorix.wangxiao.event.ReviewSubmitEvent;
import com.jalrorix.wangxiao.util.FormatUtils;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

@Route(path = "/jalrorixWangXiao/reviewClass")
public class ReviewActivity extends BaseWangXiaoActivity {
    /**
     * Parent view that attachScreenshotLayout adds the screenshot view to.
     */
    FrameLayout rootLayout;
    /**
     * Comes from the intent's "mp4" value and is the key in both saved-progress maps.
     */
    String videoUrl;
    String title;
    long classId;
    long lessonId;
    /**
     * URL fetched by loadReviewData; exerciseEid is sent as "eid" and submitResult is the URL the
     * report is posted to.
     */
    String reviewDataUrl;
    String exerciseEid;
    String submitResult;
    /**
     * Milliseconds, read from the player on every tick while it plays or has ended; while it is
     * zero, recordProgress marks nothing and the restore waits.
     */
    long videoDuration;
    /**
     * Set only after a successful post; from then on submitReview returns at once.
     */
    boolean submitted;
    /**
     * Request body, reused on every submit attempt; addProperty replaces an existing key of the
     * same name.
     */
    JsonObject submitJson = new JsonObject();
    /**
     * One object per onExerciseFinished call, in call order; repeated calls for the same exercise
     * add repeated entries.
     */
    JsonArray exercisesJson = new JsonArray();

    /**
     * Position from the previous tick; findStageAt uses it both to spot seeks and as the lower
     * bound for stage start times.
     */
    private long lastPosition;
    //标记已经看过的进度
    private boolean[] watchedSegments = new boolean[10000];
    /**
     * Raised only when a slot flips from false to true, so it always equals the number of true
     * slots; watchedCount / 100 is the watched percentage.
     */
    private int watchedCount;
    /**
     * Zero means no earlier camera result, so the next result adds no time; onPause resets it.
     */
    private long lastDetectTime;
    //该次回看保持专注的时间
    private long focusTime;

    private ExoReviewFragment videoFragment;
    private InteruptReviewFragment interruptFragment;
    private ZuoYeFragment zuoyeFragment;
    private KeHouReviewFragment keHouFragment;

    private SurfaceTexture surfaceTexture;
    /**
     * True from onPause to onResume; camera results that arrive in that window are ignored.
     */
    private boolean inBackground;
    com.valtaro.library.core.PreviewCamera previewCamera;
    /**
     * Set only when onPause stops a video that was playing, so onResume restarts playback only in
     * that case.
     */
    boolean wasPlaying;
    /**
     * Null until loadReviewData succeeds; until then no stage is found and submitReview does
     * nothing.
     */
    private ReviewData reviewData;
    /**
     * Subscription of the submit request; it is non-null only while a post is in flight.
     */
    Disposable disposable;
    /**
     * Stays true until 2000 ms after the latest keepControlsVisible call.
     */
    boolean interacting;
    //已经出现过的场景
    private List<Schedule.Stage> shownStages = new ArrayList<>();

    public ReviewData getReviewData() {
        return reviewData;
    }

    /**
     * Pending 201 messages are removed before the new one is sent, so each call restarts the 2000
     * ms countdown.
     */
    public void keepControlsVisible() {
        interacting = true;
        handler.removeMessages(201);
        handler.sendEmptyMessageDelayed(201, 2000);
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what == 200) {
            updateStage();
            recordProgress();
            // Re-posts itself, so the tick loop runs until onDestroy removes message 200.
            handler.sendEmptyMessageDelayed(200, 200);
            return true;
        } else if (msg.what == 201) {
            interacting = false;
            return true;
        }
        return super.handleMessage(msg);
    }

    /**
     * Becomes true once the duration is known; finish saves watched ranges only after that.
     */
    private boolean progressInitialized;
    private void updateStage() {
        if (videoFragment != null && (videoFragment.isPlaying() || videoFragment.isEnded())) {
            videoDuration = videoFragment.getDuration();
            if (!progressInitialized && videoDuration > 0) {
                progressInitialized = true;
                restoreWatchedSegments();
            }

            // After playback ends the full duration is used, so the end-stage check in findStageAt
            // (less than 1000 ms left) is met.
            long position = videoFragment.isEnded() ? videoDuration : videoFragment.getCurrentPosition();
            Schedule.Stage newState = findStageAt(position, videoDuration);
            // A null result keeps the current stage; the comparison is against the stage field
            // held by the base class.
            if (newState != null && !newState.equals(stage)) {
                enterStage(newState);
                // Only stages with a positive max_duration get a timer; its ticks and its expiry
                // come back through onStageTick and onStageTimeUp.
                if (newState.max_duration > 0) {
                    startStageTimer(newState.max_duration);
                }
            }
            // Stored on every tick, even without a stage change, so the next seek check measures
            // only one tick's movement.
            lastPosition = position;
        }
    }

    private void recordProgress() {
        if (videoFragment != null && videoFragment.isPlaying()) {
            long position = videoFragment.getCurrentPosition();
            if (videoDuration > 0) {
                // Example: duration 600000 ms, position 90000 ms gives 90000 * 10000 / 600000 =
                // slot 1500.
                int index = (int) (position * watchedSegments.length / videoDuration);
                // A position at or past the duration would give 10000 or more, so it is skipped.
                if (index >= 0 && index < watchedSegments.length) {
                    if (!watchedSegments[index]) {
                        watchedSegments[index] = true;
                        watchedCount++;
                    }
                }
            }
        }
    }

    //以"(开始,结束)"的形式拼接已观看的区间
    private String buildWatchedRanges() {
        StringBuilder ranges = new StringBuilder();
        int tempIndex = -1;
        for (int i = 0; i < watchedSegments.length; i++) {
            // A true slot after a false one (or at index 0) starts a run.
            if (watchedSegments[i] && (i == 0 || !watchedSegments[i - 1])) {
                tempIndex = i;
            }
            // A true slot followed by a false one (or at the last index) closes the run and writes
            // it in milliseconds.
            if (watchedSegments[i] && (i == watchedSegments.length - 1 || !watchedSegments[i + 1])) {
                if (tempIndex != -1 && i != -1) {
                    ranges.append('(');
                    // Both bounds are slot start times; slots 0 to 1499 of a 600000 ms video give
                    // "(0,89940)".
                    ranges.append(videoDuration * tempIndex / watchedSegments.length);
                    ranges.append(',');
                    ranges.append(videoDuration * i / watchedSegments.length);
                    ranges.append(')');
                    tempIndex = -1;
                }
            }
        }
        return ranges.toString();
    }

    /**
     * Runs once, on the first tick with a known duration. It runs before any recordProgress call
     * can mark a segment, because handleMessage calls updateStage first. Overlapping stored ranges count each
     * segment once, and a range that ends past the current duration stops at its end.
     */
    private void restoreWatchedSegments() {
        videoFragment.setProgressData2(watchedSegments);
        HashMap<String, String> progressInfo = PrefsUtil.getActualWatchProgress(this);
        if (progressInfo != null && !TextUtils.isEmpty(progressInfo.get(videoUrl))) {
            // "(0,100)(200,300)" splits into "", "0", "100", "", "200", "300" (the trailing empty
            // is dropped), so each range takes three entries with an empty one first.
            String[] progresses = progressInfo.get(videoUrl).split("[(),]");
            // A count that is not a multiple of three means the stored text is malformed; nothing
            // is restored.
            if (progresses.length % 3 != 0) {
                return;
            }
            for (int i = 0; i < progresses.length; i += 3) {
                // Milliseconds go back to slots: 89940 in a 600000 ms video gives 10000 * 89940 /
                // 600000 = 1499, matching buildWatchedRanges.
                int start = (int) (watchedSegments.length * Long.parseLong(progresses[i + 1]) / videoDuration);
                int end = (int) (watchedSegments.length * Long.parseLong(progresses[i + 2]) / videoDuration);
                for (int j = start; j <= end && j < watchedSegments.length; j++) {
                    if (!watchedSegments[j]) {
                        watchedSegments[j] = true;
                        ++watchedCount;
                    }
                }
            }
        }
    }

    /**
     * Returns the first stage in list order that qualifies; when nothing qualifies it returns
     * null, which updateStage ignores.
     */
    private Schedule.Stage findStageAt(long position, long duration) {
        if (reviewData != null && reviewData.stage != null) {
            //进度跳动过大（拖动进度）时不切换场景
            if (Math.abs(position - lastPosition) > 1000) return null;
            for (Schedule.Stage state : reviewData.stage) {
                // Both bounds are strict: with lastPosition 29800 and position 30000, a stage at
                // 29900 fires, and one at exactly 30000 waits for the next tick.
                if (state.start_at > lastPosition && state.start_at < position && !shownStages.contains(state)) {
                    return state;
                }
            }
            // In the last second of the video, with no other stage due, a new end-of-class stage
            // is created.
            if (duration - position < 1000) {
                return new Schedule.Stage("回放制作中");
            }
        }
        return null;
    }

    private void enterStage(Schedule.Stage newState) {
        Logger2.debug("场景切换: " + stage + " -> " + newState);
        stage = newState;
        // Every stage pauses the video; only these three names open an overlay, and any other name
        // only becomes the current stage.
        switch (newState.name) {
            case "中断答题中": {
                videoFragment.setPlayWhenReady(false);
                // Marked as shown so findStageAt will not offer it again.
                shownStages.add(newState);
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                interruptFragment = new InteruptReviewFragment();
                Type listType = new TypeToken<List<Exercise>>(){}.getType();
                // The stage content is read as an object with "exercises" and "group_answers"
                // arrays, which Gson turns into typed lists for the overlay.
                JsonObject data = (JsonObject) newState.content;
                JsonArray exercisesJson = data.get("exercises").getAsJsonArray();
                JsonArray answersJson = data.get("group_answers").getAsJsonArray();
                List<Exercise> exercises = new Gson().fromJson(exercisesJson, listType);
                listType = new TypeToken<List<ReviewData.GroupAnswer>>(){}.getType();
                List<ReviewData.GroupAnswer> answers = new Gson().fromJson(answersJson, listType);
                interruptFragment.setExercises(exercises);
                interruptFragment.setGroupAnswers(answers);
                ft.setCustomAnimations(R.anim.wx_slide_top_in, R.anim.wx_slide_top_out);
                ft.replace(R.id.fullscreen_frame, interruptFragment, "中断答题中");
                ft.commitAllowingStateLoss();
                break;
            }
            case "布置作业":
                videoFragment.setPlayWhenReady(false);
                // Only one homework overlay exists until clearStageFragments drops the reference.
                if (zuoyeFragment == null) {
                    FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                    zuoyeFragment = ZuoYeFragment.newInstance();
                    ft.replace(R.id.fullscreen_frame, zuoyeFragment, "布置作业");
                    ft.commitAllowingStateLoss();
                }
                break;
            case "回放制作中":
                videoFragment.setPlayWhenReady(false);
                // The timer is stopped and the report is submitted before the end overlay is
                // shown; the null check makes this happen once per overlay.
                stopStageTimer();
                if (keHouFragment == null) {
                    submitReview();
                    FragmentTransaction ft2 = getSupportFragmentManager().beginTransaction();
                    keHouFragment = new KeHouReviewFragment();
                    ft2.replace(R.id.fullscreen_frame, keHouFragment, "回放制作中");
                    ft2.commitAllowingStateLoss();
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onStageTick(int timeLeft) {
        Logger2.info("onStageTimerTick: " + timeLeft);
        if (interruptFragment != null) {
            interruptFragment.onStageChanged2(stage, timeLeft);
        }
        if (zuoyeFragment != null) {
            zuoyeFragment.onStageChanged2(stage, timeLeft);
        }
    }

    @Override
    protected void onStageTimeUp() {
        clearStageFragments();
    }

    /**
     * Removes all overlays in one transaction, resumes playback and clears stage, so the next
     * stage found counts as a change.
     */
    void clearStageFragments() {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        if (interruptFragment != null) {
            ft.setCustomAnimations(R.anim.wx_slide_top_in, R.anim.wx_slide_top_out);
            ft.remove(interruptFragment);
            interruptFragment = null;
        }
        if (zuoyeFragment != null) {
            ft.remove(zuoyeFragment);
            zuoyeFragment = null;
        }
        if (keHouFragment != null) {
            ft.remove(keHouFragment);
            keHouFragment = null;
        }
        ft.commitAllowingStateLoss();
        if (videoFragment != null) {
            videoFragment.setPlayWhenReady(true);
        }
        stage = null;
    }

    @Override
    protected void loadSounds() {
    }

    @Override
    protected Bitmap captureBitmap() {
        // While the quiz overlay is up, the screenshot is of the quiz and not the video frame.
        if (isCurrentStage("中断答题中") && interruptFragment != null) {
            return interruptFragment.captureBitmap();
        } else {
            return videoFragment.getCurrentFrame();
        }
    }

    @Override
    protected void attachScreenshotLayout(View view) {
        // 200 dp wide with 8 dp margins; with only BOTTOM gravity the FrameLayout puts it at the
        // left edge.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(AppUtils.dp2px(this, 200), ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.BOTTOM;
        params.leftMargin = AppUtils.dp2px(this, 8);
        params.bottomMargin = AppUtils.dp2px(this, 8);
        rootLayout.addView(view, params);
    }

    @Override
    protected long getClassId() {
        return classId;
    }

    @Override
    protected long getLessonId() {
        return lessonId;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_wx_review);
        rootLayout = (FrameLayout) findViewById(R.id.root_layout);
        findViewById(R.id.screenShot).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                takeScreenshot();
            }
        });

        // Without a network the method returns before the preview camera is created, so
        // previewCamera stays null. onResume, onPause and onDestroy check for that.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            showErrorDialog("当前无网络，请检查网络连接", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            return;
        }
        // On mobile data the video starts only after the user picks "继续"; the camera below is set
        // up either way.
        if (!NetworkUtils.isWifi(this)) {
            showDialog("提示", "您当前正在使用移动网络，视频将消耗流量进行播放，要继续播放吗？", "继续", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setupVideo();
                }
            }, "退出", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        } else {
            setupVideo();
        }

        initPreviewCamera();
        surfaceTexture = new SurfaceTexture(-1);
        previewCamera = new com.valtaro.library.core.PreviewCamera();
        previewCamera.openCamera(this);
        previewCamera.setCallback(new com.valtaro.library.core.PreviewCamera.ResultCallback() {
            @Override
            public void onError(String s) {
                Logger2.error("onError: " + s);
            }

            @Override
            public void onResult(com.valtaro.library.core.DetectResult detectResult) {
                if (inBackground) return;
                // Example: results at 1000 and 1300 ms, with the second one status 0, add 300 ms
                // to focusTime.
                long now = System.currentTimeMillis();
                long timeSinceLastUpdate = 0;
                if (lastDetectTime != 0) {
                    timeSinceLastUpdate = now - lastDetectTime;
                }
                lastDetectTime = now;
                if(detectResult.status == 0) {
                    focusTime += timeSinceLastUpdate;
                }
            }
        });

    }

    @Override
    protected void handleIntent(Intent intent) {
        // If parsing fails, the method returns and every field keeps its default value.
        String dataJson = intent.getStringExtra("data");
        JsonObject data;
        try {
            data = new JsonParser().parse(dataJson).getAsJsonObject();
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        videoUrl = data.get("mp4").getAsString();
        title = data.get("title").getAsString();
        classId = data.get("class_id").getAsLong();
        lessonId = data.get("lesson_id").getAsLong();
        reviewDataUrl = data.get("get_review_data").getAsString();
        exerciseEid = data.get("exercise_eid").getAsString();
        submitResult = data.get("submit_result").getAsString();
        // These values go into the extraParams map held by the base class.
        extraParams.put("pk_info", data.get("pk_info").getAsString());
        extraParams.put("class_score", data.get("class_score").getAsString());
        extraParams.put("exercises_review", data.get("exercises_review").getAsString());
        extraParams.put("next_lesson", data.get("next_lesson").getAsString());
        extraParams.put("exercise", data.get("exercise").getAsString());
    }

    @Override
    protected void handleOrientation(int orientation) {

    }

    /**
     * Appends one result to the exercises array sent in the report; the speed field takes costTime
     * as given.
     */
    public void onExerciseFinished(Exercise exercise, boolean isCorrect, String answer, int score, long costTime) {
        JsonObject json = new JsonObject();
        json.addProperty("exercise_id", exercise.id);
        json.addProperty("is_correct", isCorrect);
        json.addProperty("user_answer", answer);
        json.addProperty("score", score);
        json.addProperty("speed", costTime);
        exercisesJson.add(json);
    }

    public boolean isSubmitting() {
        // True while a post is in flight: onSubscribe sets the disposable and either result clears
        // it.
        return disposable != null && !disposable.isDisposed();
    }
    
    void submitReview() {
        // Stops after one success, while a post is in flight, or before review data has loaded.
        if (submitted) return;
        if (isSubmitting()) return;
        if (reviewData == null) return;
        // Example: 6000 true slots give 60%, and with 600000 ms of video reviewDuration is 600000
        // * 60 / 100 = 360000.
        final float rate = watchedCount * 100f / watchedSegments.length;
        final long reviewDuration = (long) (videoDuration * rate / 100);
        submitJson.addProperty("video_duration", videoDuration);
        submitJson.addProperty("review_duration", reviewDuration);
        submitJson.addProperty("focus_time", focusTime);
        submitJson.addProperty("eid", exerciseEid);
        // The watched ranges from buildWatchedRanges go in as "integrity".
        submitJson.addProperty("integrity", buildWatchedRanges());
        submitJson.add("exercises", exercisesJson);
        // The network call runs on the io scheduler and the callbacks run on the main thread.
        ServiceFactory.create()
                .postResponse(submitResult, submitJson)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ResponseData>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        disposable = d;
                    }

                    @Override
                    public void onNext(ResponseData value) {
                        Logger2.debug("提交数据成功");
                        submitted = true;
                        disposable = null;
                        EventBus.getDefault().post(new ReviewSubmitEvent());
                        // The credit toast appears only when over half was watched and only once
                        // per class and lesson; the same flag lets onBackPressed skip the exit
                        // prompt.
                        if (rate > 50 && !PrefUtils.getBoolean(getApplicationContext(), "wx_review_"+classId+"_"+lessonId, false)) {
                            toast("提交成功，请及时领取学分哦！");
                            PrefUtils.putBoolean(getApplicationContext(), "wx_review_"+classId+"_"+lessonId, true);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        // Clearing the disposable without setting submitted lets a later call post
                        // again.
                        disposable = null;
                        // The event is posted on failure as well as on success.
                        EventBus.getDefault().post(new ReviewSubmitEvent());
                        toast("提交失败，请进入回看页面重试！");
                        Logger2.debug("提交数据失败");
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    private void setupVideo() {

        // A saved value is divided by 1000 and truncated, so 95000.0 becomes 95; without one the
        // player starts at 0.
        int position = 0;
        if (!TextUtils.isEmpty(videoUrl)) {
            HashMap<String, Double> progresses = PrefsUtil.getVideoProgress(this);
            if (progresses != null && progresses.get(videoUrl) != null) {
                double value = progresses.get(videoUrl);
                position = (int) (value / 1000);
            }
        }
        // A fragment kept by the manager under this tag is reused instead of creating a second
        // one.
        Fragment videoFragment = getSupportFragmentManager().findFragmentByTag("video_fragment");
        if (videoFragment == null) {
            videoFragment = ExoReviewFragment.newInstance(Uri.parse(videoUrl), title, position);
        }
        this.videoFragment = (ExoReviewFragment) videoFragment;
        this.videoFragment.setNavigationClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        //显示视屏
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.video_frame, videoFragment, "video_fragment")
                .commit();

        // The tick loop starts after 1000 ms while the review data loads; stages are checked only
        // after that data arrives.
        handler.sendEmptyMessageDelayed(200, 1000);
        loadReviewData(reviewDataUrl);
    }

    private void confirmExit() {
        // Same percentage as in submitReview; the message depends on whether it is above 50.
        float rate = watchedCount * 100f / watchedSegments.length;
        String msg = rate > 50 ?
                FormatUtils.format("回放学分仅计算一次，您本次观看了%.2f%%。观看时间越长，学分越高，确认要退出并提交本次观看成绩吗？", rate) :
                FormatUtils.format("完整观看50%%以上才可获得学分，您已经观看了%.2f%%，现在退出的话暂时无法获得学分哦！", rate);
        showDialog("提示", msg, "继续观看", null, "退出", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Once a submission with more than 50% has succeeded for this class and lesson, back exits
        // at once; otherwise the user is asked.
        if (PrefUtils.getBoolean(getApplicationContext(), "wx_review_"+classId+"_"+lessonId, false)) {
            super.onBackPressed();
        } else {
            confirmExit();
        }
    }

    private void loadReviewData(String dataUrl) {
        ServiceFactory.create()
                .getReviewData(dataUrl)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ReviewData>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(ReviewData value) {
                        // Holding this object is what lets findStageAt and submitReview proceed.
                        reviewData = value;
                    }

                    @Override
                    public void onError(Throwable e) {
                        toast("回放答题异常，建议您退出教室重新进入！");
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (videoFragment != null) {
            // Playback resumes only if onPause stopped it.
            if (wasPlaying) {
                wasPlaying = false;
                videoFragment.setPlayWhenReady(true);
            }
            videoFragment.setToolbarVisible(true);
            videoFragment.setFullScreenVisibility(View.GONE);
        }
        if (previewCamera != null) {
            previewCamera.startPreview(this, surfaceTexture);
        }
        inBackground = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (videoFragment != null && videoFragment.isPlaying()) {
            wasPlaying = true;
            videoFragment.setPlayWhenReady(false);
        }
        if (previewCamera != null) {
            previewCamera.stopPreview();
        }
        // Cleared so the time spent in the background is not counted as a gap at the next camera
        // result.
        lastDetectTime = 0;
        inBackground = true;

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the tick loop and the controls timer.
        handler.removeMessages(200);
        handler.removeMessages(201);
        if (previewCamera != null) {
            previewCamera.release();
            surfaceTexture.release();
        }
        // Final report; it returns at once if a post already succeeded or is still in flight.
        submitReview();
    }

    /**
     * This and the three callbacks below pass player and evaluation events to the quiz overlay
     * when one is shown.
     */
    @Override
    public void playStateChange(boolean playWhenReady, int playbackState) {
        super.playStateChange(playWhenReady, playbackState);
        if (interruptFragment != null) {
            interruptFragment.onStatusChanged(playWhenReady, playbackState);
        }
    }

    @Override
    public void onInitFinished(boolean success, int code, String message) {
        super.onInitFinished(success, code, message);
        if (interruptFragment != null) {
            interruptFragment.updateRecordButton(success);
        }
    }

    @Override
    public void onVolumeChanged2(int volume) {
        super.onVolumeChanged2(volume);
        if (interruptFragment != null) {
            interruptFragment.setVolume2(volume);
        }
    }

    @Override
    public void onResult2(EvalResult result) {
        super.onResult2(result);
        if (interruptFragment != null) {
            interruptFragment.onEvalResult(result);
        }
    }

    @Override
    public void finish() {
        super.finish();
        if (!TextUtils.isEmpty(videoUrl) && videoFragment != null) {
            HashMap<String, Double> progresses = PrefsUtil.getVideoProgress(this);
            if (progresses == null) {
                progresses = new HashMap<>();
            }
            // Within 1500 ms of the end the saved position is 0, so the next visit starts over;
            // e.g. 599000 of 600000 ms saves 0.
            double position = (Math.abs(videoFragment.getDuration() - videoFragment.getCurrentPosition()) > 1500) ? videoFragment.getCurrentPosition() : 0;
            progresses.put(videoUrl, position);
            PrefsUtil.setVideoProgress(this, progresses);
            HashMap<String, String> progressInfo = PrefsUtil.getActualWatchProgress(this);
            if (progressInfo == null) {
                progressInfo = new HashMap<>();
            }
            // Ranges are saved only after the restore has run; the saved string then holds the
            // earlier ranges merged with this visit's.
            if (progressInitialized) {
                progressInfo.put(videoUrl, buildWatchedRanges());
                PrefsUtil.setActualWatchProgress(this, progressInfo);
            }
        }
    }
}
