package com.example.evaluation;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.support.v7.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.jalrorix.commonlib.model.Cmd;
import com.jalrorix.util.PrefUtils;
import com.jalrorix.util.ServerConfig;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import apiserver.ApiServer;
import apiserver.AppApiArea;

/** The speech evaluation screens against the API server stand-in, on a voice fed to the microphone. */
@RunWith(RobolectricTestRunner.class)
public class EvaluationJobsTest {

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

    /** The microphone hears a steady voice, at the pace of a real one (16 kHz, 16 bit). */
    @Before
    public void voice() {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putLong("user_id", 42).commit();
        Microphone.hears(sample -> 6000);
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertTrue(done.getAsBoolean());
    }

    /** Runs the main looper for a while of real time, as the recorder records. */
    private static void speak(long millis) throws InterruptedException {
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent.setClass(RuntimeEnvironment.getApplication(), type))
                .setup().visible().get();
    }

    private EvaluationActivity openSentences() throws InterruptedException {
        EvaluationActivity eval = open(EvaluationActivity.class, new Intent()
                .putExtra("url", server.getBaseUrl() + "/api/eval/page/1").putExtra("book_id", "b1").putExtra("page_no", "1"));
        waitFor(() -> eval.itemPicker.getLayoutManager() != null && eval.itemPicker.getLayoutManager().findViewByPosition(0) != null);
        return eval;
    }

    private static void touch(View view, int action) {
        MotionEvent event = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, 5, 5, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** Holds the sentence's record button for a while of speech, then waits for its score; returns the recording. */
    private static File recordSentence(EvaluationActivity eval, int position, long millis) throws InterruptedException {
        eval.scrollToItem(position);
        waitFor(() -> eval.itemPicker.getLayoutManager().findViewByPosition(position) != null);
        View record = eval.itemPicker.getLayoutManager().findViewByPosition(position).findViewById(R.id.ivRecord);
        touch(record, MotionEvent.ACTION_DOWN);
        speak(millis);
        touch(record, MotionEvent.ACTION_UP);
        waitFor(() -> eval.getSentenceResults()[position] != null && !eval.isRunning);
        return eval.getSentenceResults()[position].getUploadFile();
    }

    @Test
    public void sentenceRecordedScoredAndKept() throws Exception {
        EvaluationActivity eval = openSentences();
        recordSentence(eval, 0, 1500);
        waitFor(() -> eval.tvAverageScore.getText().toString().startsWith("综合得分："));
        // two sentences, one scored: the average is half its score
        int average = Integer.parseInt(eval.tvAverageScore.getText().toString().substring("综合得分：".length()));
        assertTrue(average > 20);
        assertFalse(eval.isRunning);
        // saved on leaving, the page opened again shows the score
        eval.ivBack.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        waitFor(eval::isFinishing);
        EvaluationActivity again = openSentences();
        waitFor(() -> eval.tvAverageScore.getText().toString().equals(again.tvAverageScore.getText().toString()));
    }

    @Test
    public void recordingsUploadedUnderTheirOwnKeysAndExpertTrialSpent() throws Exception {
        // signed in: the page, its upload folder and its one expert-mode trial are the user's
        PrefUtils.putString(RuntimeEnvironment.getApplication(), "sessionid", "42");
        EvaluationActivity eval = openSentences();
        eval.itemPicker.getLayoutManager().findViewByPosition(0).findViewById(R.id.tvModeSwitch).performClick();
        assertTrue(eval.expertMode);
        File[] recordings = {recordSentence(eval, 0, 1500), recordSentence(eval, 1, 2200)};
        eval.ivBack.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(eval::isFinishing);
        for (File recording : recordings) {
            assertArrayEquals(Files.readAllBytes(recording.toPath()),
                    server.area(AppApiArea.class).objects.get("evaluation/42/" + recording.getName()));
        }
        // the trial spent went with the score: the page opened again refuses expert mode
        EvaluationActivity again = openSentences();
        again.itemPicker.getLayoutManager().findViewByPosition(0).findViewById(R.id.tvModeSwitch).performClick();
        assertEquals("您的专家模式体验次数已用完，是否前往购买？",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        assertFalse(again.expertMode);
    }

    /** The Chinese passage's page in a core type. */
    private static Intent passage(String coreType) {
        Cmd.Page page = new Cmd.Page();
        page.url = server.getBaseUrl() + "/api/eval/page/cn1";
        ArrayList<Cmd.Page> pages = new ArrayList<>();
        pages.add(page);
        return new Intent(RuntimeEnvironment.getApplication(), ChineseEvalActivity.class).putExtra("core_type", coreType)
                .putExtra("book_id", "b1").putExtra("matchId", coreType).putExtra("title", "春晓").putExtra("pages", pages);
    }

    /** Opens the Chinese passage in a core type, reads it aloud and returns the screen with its score shown. */
    private ChineseEvalActivity readPassage(String coreType) throws InterruptedException {
        ChineseEvalActivity eval = open(ChineseEvalActivity.class, passage(coreType));
        waitFor(() -> eval.tvEvalContent.getText().length() > 0);
        eval.ivStartRecord.performClick();
        // the recorder starts after the "ready" sound, and stops only once it has run a few seconds
        waitFor(() -> eval.tvStartRecord.getText().toString().equals("00:01"));
        speak(3500);
        eval.ivStartRecord.performClick();
        waitFor(() -> eval.scoreGroup.getVisibility() == View.VISIBLE);
        String score = eval.tvScore.getText().toString();
        assertTrue(score, score.endsWith("分") && Integer.parseInt(score.substring(0, score.length() - 1)) > 40);
        return eval;
    }

    @Test
    public void chinesePassageScoredPerCharacterAndKept() throws Exception {
        ChineseEvalActivity eval = readPassage("cn_sent");
        // the loading dialog has gone with the page and the engine loaded
        assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
        assertEquals("春眠不觉晓处处闻啼鸟", eval.tvEvalContent.getText().toString());
        // the result is kept: the page opened again shows it
        ChineseEvalActivity again = open(ChineseEvalActivity.class, eval.getIntent());
        waitFor(() -> again.scoreGroup.getVisibility() == View.VISIBLE);
        assertEquals(eval.tvScore.getText().toString(), again.tvScore.getText().toString());
    }

    @Test
    public void paragraphScoredPerSentence() throws Exception {
        ChineseEvalActivity eval = readPassage("paragraph");
        // every character of both sentences, each with its own colour
        assertEquals("春眠不觉晓处处闻啼鸟", eval.tvEvalContent.getText().toString().replace(" ", ""));
    }

    @Test
    public void passageLeftInItsRecordingsFirstSecondsCanBeRecordedAgain() throws Exception {
        ActivityController<ChineseEvalActivity> screen = Robolectric.buildActivity(ChineseEvalActivity.class, passage("cn_sent")).setup().visible();
        ChineseEvalActivity eval = screen.get();
        waitFor(() -> eval.tvEvalContent.getText().length() > 0);
        eval.ivStartRecord.performClick();
        waitFor(() -> eval.tvStartRecord.getText().toString().equals("00:01"));
        speak(1000);
        // left and back before a stop tap is taken: the recording is scored, and the record button takes taps again
        screen.pause().stop().restart().start().resume();
        waitFor(() -> eval.scoreGroup.getVisibility() == View.VISIBLE);
        eval.ivEvalAgain.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        eval.ivStartRecord.performClick();
        assertEquals("00:00", eval.tvStartRecord.getText().toString());
    }

    @Test
    public void passageLeftDuringTheReadySoundRecordsNothing() throws Exception {
        ActivityController<ChineseEvalActivity> screen = Robolectric.buildActivity(ChineseEvalActivity.class, passage("cn_sent")).setup().visible();
        ChineseEvalActivity eval = screen.get();
        waitFor(() -> eval.tvEvalContent.getText().length() > 0);
        eval.ivStartRecord.performClick();
        screen.pause().stop().restart().start().resume();
        speak(1100);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        // the recording ended as the screen was left: none starts after the sound, and the screen waits for a tap
        assertFalse(eval.singEngine.isRecording());
        assertEquals(View.GONE, eval.evaluatingGroup.getVisibility());
        eval.ivStartRecord.performClick();
        assertEquals("00:00", eval.tvStartRecord.getText().toString());
    }
}
