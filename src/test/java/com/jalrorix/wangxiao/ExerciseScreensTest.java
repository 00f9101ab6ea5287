/*
 * Opens the exercise review, redo and replay screens through their ARouter routes against a local
 * ApiServer, then drives the paused main looper until their fragments or data show. The server
 * starts once for the class, and its base URL goes into the system property named by
 * ServerConfig.PROPERTY_BASE_URL before any screen is opened. open navigates a route, polls for
 * the intent it started and builds that activity with Robolectric. waitFor then advances the
 * looper until a fragment of the wanted type has a view. With the looper paused, posted work runs
 * only when a test idles it, so every wait here steps the looper explicitly.
 */
package com.jalrorix.wangxiao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.google.gson.JsonObject;
import com.jalrorix.wangxiao.bean.Schedule;
import com.jalrorix.util.ServerConfig;
import com.valletix.jalrorix.utils.PrefsUtil;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import apiserver.ApiServer;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

/** The replay, the exercise review and the redo of an interrupt's exercises, opened by their routes as the web page opens them. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class ExerciseScreensTest {
    private static ApiServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = ApiServer.start(0);
        // Set before any screen is built, so the server URL the app reads through ServerConfig
        // points at this server.
        System.setProperty(ServerConfig.PROPERTY_BASE_URL, server.getBaseUrl());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /**
     * Navigates to the route with one string extra, then polls every 20 ms for up to 10 s until
     * the application records a started intent.
     */
    private static <T extends Activity> T open(String path, String key, String value, Class<T> screen) throws InterruptedException {
        ARouter.getInstance().build(path).withString(key, value).navigation(RuntimeEnvironment.getApplication());
        Intent intent = null;
        for (long end = System.currentTimeMillis() + 10000; intent == null && System.currentTimeMillis() < end; Thread.sleep(20)) {
            // The paused looper must be idled for work the navigation posted to the main thread to
            // run.
            shadowOf(Looper.getMainLooper()).idle();
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        // Comparing the component's class name checks that the route maps to the expected screen.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // The shadow only records the started intent, so the activity is built and set up here
        // from that intent.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /**
     * Each round advances the looper clock by 100 ms, so delayed posts such as countdowns fire. A
     * fragment counts only once its view exists. After 10 s of wall time it throws an
     * AssertionError naming the type.
     */
    private static <F extends Fragment> F waitFor(FragmentActivity activity, Class<F> type) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
            for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
                if (type.isInstance(f) && f.getView() != null) return type.cast(f);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    @Test
    public void reviewShowsEveryExerciseOfTheClassWithItsAnalysis() throws Exception {
        ExerciseReviewActivity activity = open("/jalrorixWangXiao/exerciseReview", "exercises_review_url",
                server.getBaseUrl() + "/school/classes/1/exercises_review", ExerciseReviewActivity.class);
        ExerciseReviewFragment review = waitFor(activity, ExerciseReviewFragment.class);
        // The index list's adapter holds one item per exercise the review URL returns, so three
        // are expected.
        assertEquals(3, ((RecyclerView) review.getView().findViewById(R.id.index_scroll_view)).getAdapter().getItemCount());
        assertEquals("The sky is blue on a clear day.", ((TextView) review.getView().findViewById(R.id.exercise_analyse)).getText().toString());
    }

    @Test
    public void redoStartsAtTheInterruptAskedFor() throws Exception {
        // interrupt_index=1 asks the redo to start at that interrupt's exercises.
        VerifyExerciseActivity activity = open("/jalrorixWangXiao/verifyExercise", "exercise_info_url",
                server.getBaseUrl() + "/school/classes/1/exercise_info?interrupt_index=1", VerifyExerciseActivity.class);
        ExerciseVerifyFragment verify = waitFor(activity, ExerciseVerifyFragment.class);
        TextView index = verify.getView().findViewById(R.id.all_index);
        // the exercises show after the interrupt's opening countdowns
        for (long end = System.currentTimeMillis() + 10000; index.length() == 0 && System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
        }
        // The counter text is compared whole, so both the position and the total must match.
        assertEquals("第3题/共3题", index.getText().toString());
        // isShown is true only if the answer view and all its ancestors are visible.
        assertTrue(verify.getView().findViewById(R.id.answer).isShown());
    }

    @Test
    public void redoBackBeforeTheExercisesComeWaitsForThem() throws Exception {
        // the exercises come over a slow network: their request leaves once the back key has been pressed
        TestScheduler network = new TestScheduler();
        // The handler swaps in the TestScheduler for Schedulers.io(). Work scheduled on io then
        // waits until triggerActions, which holds the exercise request back until after the back
        // click.
        RxJavaPlugins.setIoSchedulerHandler(io -> network);
        VerifyExerciseActivity activity;
        try {
            activity = open("/jalrorixWangXiao/verifyExercise", "exercise_info_url",
                    server.getBaseUrl() + "/school/classes/1/exercise_info?interrupt_index=1", VerifyExerciseActivity.class);
            activity.findViewById(R.id.back).performClick();
            // No exercises have arrived yet, so the back key must not open the analysis layout.
            assertFalse(activity.findViewById(R.id.exercise_analyse_layout).isShown());
            // Runs every action queued on the test scheduler at its current virtual time, which
            // releases the exercise request.
            network.triggerActions();
        } finally {
            // Reset in finally so the io scheduler is restored for other tests even when an
            // assertion fails.
            RxJavaPlugins.reset();
        }
        // the back key opens the analysis of the exercises, once they have come
        waitFor(activity, ExerciseVerifyFragment.class);
        activity.findViewById(R.id.back).performClick();
        assertTrue(activity.findViewById(R.id.exercise_analyse_layout).isShown());
    }

    private static ReviewActivity openReplay() throws InterruptedException {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The replay screen gets a connected Wi-Fi network as its active network.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        String base = server.getBaseUrl() + "/school/classes/1/";
        JsonObject data = new JsonObject();
        data.addProperty("mp4", base + "replay.mp4");
        data.addProperty("title", "Unit 1 Hello");
        data.addProperty("class_id", 1);
        data.addProperty("lesson_id", 11);
        data.addProperty("get_review_data", base + "review_data");
        data.addProperty("exercise_eid", "e11");
        // Each of these keys maps to the class base URL plus the key; "pk_info", for example,
        // becomes ".../school/classes/1/pk_info".
        for (String key : new String[]{"submit_result", "pk_info", "class_score", "exercises_review", "next_lesson", "exercise"}) {
            data.addProperty(key, base + key);
        }
        // The whole JSON travels as the string extra "data" of the reviewClass route.
        return open("/jalrorixWangXiao/reviewClass", "data", data.toString(), ReviewActivity.class);
    }

    @Test
    public void replayGetsItsStagesAndAsksBeforeLeavingWithoutCredit() throws Exception {
        ReviewActivity activity = openReplay();
        // getReviewData stays null until the review data request has completed, so the looper is
        // stepped until it appears.
        for (long end = System.currentTimeMillis() + 10000; activity.getReviewData() == null && System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
        }
        Schedule.Stage interrupt = null;
        for (Schedule.Stage stage : activity.getReviewData().stage) {
            // If no stage has this name, interrupt stays null; if several do, the last one wins.
            if ("中断答题中".equals(stage.name)) interrupt = stage;
        }
        // after preview (300 s), grouping (30 s + 10 s) and the lesson video (600 s)
        assertEquals(940000, interrupt.start_at);
        // The stage content is a JSON element whose "exercises" array holds the interrupt's two
        // exercises.
        assertEquals(2, interrupt.content.getAsJsonObject().getAsJsonArray("exercises").size());
        assertEquals(2, activity.getReviewData().group_info.size());

        // Nothing has played, so back shows a confirmation dialog instead of leaving.
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        // Only the start of the message is checked, with 0.00% watched since playback never began.
        assertTrue(((TextView) confirm.findViewById(android.R.id.message)).getText().toString().startsWith("完整观看50%以上才可获得学分，您已经观看了0.00%"));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void replayLeftBeforeItPlaysKeepsTheWatchedRanges() throws Exception {
        String video = server.getBaseUrl() + "/school/classes/1/replay.mp4";
        HashMap<String, String> watched = new HashMap<>();
        // A watched range is stored for the replay video's URL before the screen opens, and it
        // must survive the exit unchanged.
        watched.put(video, "(0,120000)");
        PrefsUtil.setActualWatchProgress(RuntimeEnvironment.getApplication(), watched);
        ReviewActivity activity = openReplay();
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        // The stored range is read back by the same video URL key and must equal what was saved.
        assertEquals("(0,120000)", PrefsUtil.getActualWatchProgress(RuntimeEnvironment.getApplication()).get(video));
    }
}
