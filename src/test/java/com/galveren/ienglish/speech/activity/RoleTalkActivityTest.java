/*
 * Tests the role talk screens. openAsAmy writes an encrypted captions file and caches an encrypted
 * module list, opens the talk through the SDK entrance, and goes through the video list and the
 * role choice to RoleTalkActivity as Amy. The tests replace the microphone with a sample function
 * and drive recording in real time while polling the main looper. They check scoring, saving, the
 * best score list, playback, rejection, silence and the other-login broadcast. Score rows are
 * found through saved, which keys them by scoreKey() and the line's text.
 */
package com.galveren.ienglish.speech.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.example.evaluation.Microphone;
import com.galveren.flippedjxb.sdk.SDKClient;
import com.galveren.flippedjxb.sdk.dn.SdkApi;
import com.galveren.flippedjxb.utils.ACache;
import com.galveren.ienglish.Listener.IFlipped;
import com.galveren.ienglish.Listener.OpenListener;
import com.galveren.ienglish.ModuleData;
import com.galveren.ienglish.entrance.Flippedjxb;
import com.galveren.ienglish.speech.R;
import com.galveren.ienglish.speech.db.TalkScore;
import com.iss.access.db.sqlite.Selector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class RoleTalkActivityTest {
    /**
     * Amy's last caption, spoken from 2000 to 6000 ms; rejectedLineIsMarkedForRetry reads far too
     * little of it.
     */
    static final String LONG_LINE = "Hello Tom, my name is Amy and I come from a small town near the sea.";

    /** The microphone hears a voice for the first voicedMillis, then silence, at the pace of a real one. */
    static void microphone(long voicedMillis) {
        // The default amplitude is 6000; lowerScoreKeepsTheBest drops it to 500 to get a lower
        // score.
        microphone(voicedMillis, 6000);
    }

    static void microphone(final long voicedMillis, final int amplitude) {
        // Samples are numbered from the start, 16 per millisecond. For example, voicedMillis 150
        // makes samples 0 to 2399 loud and all later ones silent; 0 makes every sample silent.
        Microphone.hears(sample -> sample < voicedMillis * 16 ? amplitude : 0);
    }

    /**
     * Up to 500 rounds of a 20 ms sleep and a looper idle, about 10 s; unlike a silent wait, it
     * fails the test when the condition still does not hold.
     */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /** The role talk of a video opened as the host app opens it: its list, the video, the role Amy chosen. */
    static RoleTalkActivity openAsAmy() throws Exception {
        // The captions file is named by c32 of its relative path and placed in the "prefix"
        // directory, which the cache entry voice_B1C_C points to with a trailing slash.
        File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "prefix");
        dir.mkdirs();
        String captions = "<captions type='1'><caption role='Tom' start='0' end='900' text='Hi.'/>"
                + "<caption role='Amy' start='900' end='2000' text='Hello.'/>"
                + "<caption role='Amy' start='2000' end='6000' text='" + LONG_LINE + "'/></captions>";
        try (FileOutputStream out = new FileOutputStream(new File(dir,
                SDKClient.getService(SdkApi.class).c32("data/M1/mp4/captions/talk1.xml")))) {
            out.write(ModuleData.encrypt(captions).getBytes("UTF-8"));
        }
        ACache cache = ACache.get(RuntimeEnvironment.getApplication());
        // voice_B1C holds the encrypted module list with Module 1's one video, talk1.mp4, whose
        // captions are the file written above.
        cache.put("voice_B1C", ModuleData.encrypt("<root><moduleList><module><name>Module 1</name><aliasName>M1</aliasName>"
                + "<title>Hello</title><videos><video file='talk1.mp4' duration='65' title='At school'/></videos></module></moduleList></root>"));
        cache.put("voice_B1C_C", dir.getPath() + "/");
        Intent intent = ModuleData.launched(new Runnable() {
            public void run() {
                Flippedjxb.getService(IFlipped.class).openSpeechByTalk(RuntimeEnvironment.getApplication(), "B1C", "Module 1", null, (OpenListener) null);
            }
        });
        VideoListActivity list = Robolectric.buildActivity(VideoListActivity.class, intent).setup().get();
        // Each screen is built from the Intent the previous one recorded: video 0 opens the role
        // choice, whose first role row's second child picks Amy, as the assertion in
        // recordedLineIsScoredSavedAndListed confirms.
        list.openVideo(0);
        final RoleTalkChoicesActivity choices = Robolectric.buildActivity(RoleTalkChoicesActivity.class,
                shadowOf(list).getNextStartedActivity()).setup().get();
        waitFor(() -> choices.roleContainer.getChildCount() > 0);
        ((LinearLayout) choices.roleContainer.getChildAt(0)).getChildAt(1).performClick();
        choices.findViewById(R.id.role_talk_enter).performClick();
        final RoleTalkActivity talk = Robolectric.buildActivity(RoleTalkActivity.class,
                shadowOf(choices).getNextStartedActivity()).setup().visible().get();
        waitFor(() -> {
            try {
                return talk.adapter != null && saved(talk, 2) != null;
            } catch (Exception ex) {
                return false;
            }
        });
        return talk;
    }

    static void tapLine(RoleTalkActivity talk, int position) {
        ListView list = talk.listView;
        // The click passes the view the adapter builds for that position, as a real tap on the row
        // would.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    static TalkScore saved(RoleTalkActivity talk, int position) throws Exception {
        // Rows are keyed by scoreKey() joined with the line's text.
        return talk.db.findFirst(Selector.from(TalkScore.class).where("testId", "=", talk.scoreKey() + talk.talkList.getItems().get(position).getText()));
    }

    /** A tapped line of the chosen role is recorded and scored; the score shows on the line, is saved with its recording, and the best scores list it and play the recording. */
    @Test
    public void recordedLineIsScoredSavedAndListed() throws Exception {
        final RoleTalkActivity talk = openAsAmy();
        assertEquals("Amy", talk.roleName);
        // Sixty seconds of voice keeps the whole 0.8 s reading loud.
        microphone(60000);
        int score = record(talk, 1);
        assertTrue(score > 0);
        TextView shown = (TextView) talk.adapter.getView(1, null, talk.listView).findViewById(R.id.role_talk_item_score);
        assertEquals(String.valueOf(score), shown.getText().toString());
        TalkScore row = saved(talk, 1);
        assertEquals(score, row.getScore());
        assertTrue(new File(row.getRecordFile()).length() > 16000);
        assertEquals(-1, saved(talk, 0).getScore());

        talk.findViewById(R.id.role_talk_best).performClick();
        final RoleTalkBestScoreActivity best = Robolectric.buildActivity(RoleTalkBestScoreActivity.class,
                shadowOf(talk).getNextStartedActivity()).setup().get();
        ListView rows = (ListView) best.findViewById(R.id.lvBest);
        // The best score list has one row per line, three in all, and row 1 shows the new score.
        assertEquals(3, rows.getAdapter().getCount());
        TextView bestScore = (TextView) rows.getAdapter().getView(1, null, rows).findViewById(R.id.best_score_score);
        assertEquals(String.valueOf(score), bestScore.getText().toString());

        final AtomicLong played = new AtomicLong();
        // Sums the bytes each AudioTrack write receives; the wait ends when they equal the
        // recording's file length and the screen has stopped playing.
        ShadowAudioTrack.addAudioDataListener((track, data, format) -> played.addAndGet(data.length));
        rows.getAdapter().getView(1, null, rows).findViewById(R.id.best_score_play).performClick();
        final long length = new File(row.getRecordFile()).length();
        waitFor(() -> played.get() == length && !best.playing);
    }

    /** Taps the line and speaks it for 0.8 s, ended with the record button; gives the line's score once saved. */
    static int record(final RoleTalkActivity talk, int position) throws Exception {
        // The style is cleared first because scoring sets it; the wait below then sees only this
        // reading's result.
        talk.talkList.getItems().get(position).setStyle(null);
        tapLine(talk, position);
        speak(talk, 800);
        waitFor(() -> talk.talkList.getItems().get(position).getStyle() != null);
        // Joining the scoring thread makes sure the score is stored before it is read.
        talk.scoreThread.join();
        return talk.talkList.getItems().get(position).getScore();
    }

    /** Speaks into the started recording for the given time, then ends it with the record button. */
    static void speak(final RoleTalkActivity talk, long millis) throws Exception {
        // The record button gets its click listener once recording has started; the sleep is real
        // time because the microphone is paced in real time.
        waitFor(() -> talk.recordButton.hasOnClickListeners());
        Thread.sleep(millis);
        talk.recordButton.performClick();
    }

    /** The video plays on as a player would, 100 ms a step, until done. */
    static void playUntil(RoleTalkActivity talk, BooleanSupplier done) {
        // At most 100 steps: each moves a playing video 100 ms forward and lets 100 ms of looper
        // time pass.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            if (talk.player.isPlaying()) {
                talk.player.seekTo(talk.player.getCurrentPosition() + 100);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertTrue(done.getAsBoolean());
    }

    /** Start reading: Tom's line plays highlighted; each of Amy's lines stops the video to be spoken and scored, the next goes on, and the last ends in the results. */
    @Test
    public void rolePlayScoresTheChosenRolesLines() throws Exception {
        final RoleTalkActivity talk = openAsAmy();
        // A 6500 ms duration covers every caption, the last of which ends at 6000.
        shadowOf(talk.player).setDuration(6500);
        microphone(60000);
        talk.readTextView.performClick();
        // At position 0 Tom's line is selected and only it is highlighted, and nothing is recorded
        // yet.
        playUntil(talk, () -> talk.selectedIndex == 0);
        assertEquals(Arrays.asList(true, false, false), talk.selections);
        assertFalse(talk.evaluator.isEvaluating());
        // The video must stop at 900 ms, where Amy's first line starts, and recording must begin.
        playUntil(talk, () -> talk.evaluator.isEvaluating());
        assertEquals(900, talk.player.getCurrentPosition());
        assertFalse(talk.player.isPlaying());
        playUntil(talk, () -> talk.selectedIndex == 1);
        speak(talk, 800);
        waitFor(() -> talk.selectedIndex == 2 && talk.evaluator.isEvaluating());
        assertTrue(talk.talkList.getItems().get(1).getScore() > 0);
        assertEquals(2000, talk.player.getCurrentPosition());
        speak(talk, 2000);
        waitFor(() -> talk.totalView.getVisibility() == View.VISIBLE);
        assertTrue(talk.talkList.getItems().get(2).getScore() > 0);
        assertEquals(talk.talkList.getItems().get(1).getScore(), saved(talk, 1).getScore());
    }

    /** A lower score of a line leaves its best score and recording saved. */
    @Test
    public void lowerScoreKeepsTheBest() throws Exception {
        RoleTalkActivity talk = openAsAmy();
        microphone(60000);
        int best = record(talk, 1);
        String recording = saved(talk, 1).getRecordFile();
        long length = new File(recording).length();
        // A quieter voice, amplitude 500, must score lower. The saved score, the recording path
        // and the file length must stay those of the best reading.
        microphone(60000, 500);
        int lower = record(talk, 1);
        assertTrue(lower < best);
        assertEquals(best, saved(talk, 1).getScore());
        assertEquals(recording, saved(talk, 1).getRecordFile());
        assertEquals(length, new File(recording).length());
    }

    /** A reading far too short for its line is rejected: the line is marked for retry and nothing is saved. */
    @Test
    public void rejectedLineIsMarkedForRetry() throws Exception {
        final RoleTalkActivity talk = openAsAmy();
        microphone(150);
        tapLine(talk, 2);
        waitFor(() -> talk.retryIndex == 2);
        assertTrue(talk.evaluateResult.is_rejected);
        assertEquals(talk.getString(R.string.ienglish_role_talk_failure), talk.resultTip.getText().toString());
        assertEquals(null, talk.talkList.getItems().get(2).getStyle());
        assertEquals(-1, saved(talk, 2).getScore());
    }

    /** A recording with no voice ends in the evaluator's no-audio error: the line is marked for retry, with its toast. */
    @Test
    public void silentRecordingMarksRetry() throws Exception {
        final RoleTalkActivity talk = openAsAmy();
        // With every sample silent, the recording is stopped after 300 ms; the line is marked for
        // retry, the toast shows the expected text and nothing is saved.
        microphone(0);
        tapLine(talk, 1);
        waitFor(() -> talk.recordButton.hasOnClickListeners());
        Thread.sleep(300);
        talk.recordButton.performClick();
        waitFor(() -> talk.retryIndex == 1);
        assertEquals("检测到无音量或音量小", ShadowToast.getTextOfLatestToast());
        assertEquals(-1, saved(talk, 1).getScore());
    }

    /** A login on another device, told while a line is recorded, cancels the recording; its dialog closes the role talk. */
    @Test
    public void otherLoginStopsRecordingAndCloses() throws Exception {
        final RoleTalkActivity talk = openAsAmy();
        microphone(60000);
        tapLine(talk, 1);
        waitFor(() -> talk.recordButton.hasOnClickListeners());
        // Sent on the local broadcast manager with code 8001 while the recording runs; recording
        // must stop and the alert dialog must show.
        LocalBroadcastManager.getInstance(talk).sendBroadcast(new Intent("com.galveren.flippedjxb.SYSTEM_MESSAGE").putExtra("code", 8001));
        waitFor(() -> !talk.evaluator.isEvaluating());
        assertTrue(talk.alertDialog.isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        ViewGroup root = (ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
        ((ViewGroup) root.getChildAt(1)).getChildAt(0).performClick();
        assertTrue(talk.isFinishing());
        assertEquals(null, talk.talkList.getItems().get(1).getStyle());
    }
}
