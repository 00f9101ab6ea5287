package com.jalrorix.wangxiao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.jalrorix.util.ServerConfig;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;

import java.util.concurrent.TimeUnit;

import apiserver.ApiServer;

/** The exercise review and the redo of an interrupt's exercises, opened by their routes as the web page opens them. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class ExerciseScreensTest {
    private static ApiServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = ApiServer.start(0);
        System.setProperty(ServerConfig.PROPERTY_BASE_URL, server.getBaseUrl());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    private static <T extends Activity> T open(String path, String key, String url, Class<T> screen) throws InterruptedException {
        ARouter.getInstance().build(path).withString(key, server.getBaseUrl() + url).navigation(RuntimeEnvironment.getApplication());
        Intent intent = null;
        for (long end = System.currentTimeMillis() + 10000; intent == null && System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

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
                "/school/classes/1/exercises_review", ExerciseReviewActivity.class);
        ExerciseReviewFragment review = waitFor(activity, ExerciseReviewFragment.class);
        assertEquals(3, ((RecyclerView) review.getView().findViewById(R.id.index_scroll_view)).getAdapter().getItemCount());
        assertEquals("The sky is blue on a clear day.", ((TextView) review.getView().findViewById(R.id.exercise_analyse)).getText().toString());
    }

    @Test
    public void redoStartsAtTheInterruptAskedFor() throws Exception {
        VerifyExerciseActivity activity = open("/jalrorixWangXiao/verifyExercise", "exercise_info_url",
                "/school/classes/1/exercise_info?interrupt_index=1", VerifyExerciseActivity.class);
        ExerciseVerifyFragment verify = waitFor(activity, ExerciseVerifyFragment.class);
        TextView index = verify.getView().findViewById(R.id.all_index);
        // the exercises show after the interrupt's opening countdowns
        for (long end = System.currentTimeMillis() + 10000; index.length() == 0 && System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
        }
        assertEquals("第3题/共3题", index.getText().toString());
        assertTrue(verify.getView().findViewById(R.id.answer).isShown());
    }
}
