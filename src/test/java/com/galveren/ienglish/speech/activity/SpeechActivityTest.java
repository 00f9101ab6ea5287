/*
 * Checks the speech page three ways: which sentences it lists for a book unit, how the practice
 * fragment's progress tracks a playing MediaPlayer, and how a purchase prompt broadcasts a pay
 * request and closes the page through a result code. For the first two, book data is seeded into
 * ACache under "speech_" plus the book ID, encrypted by ModuleData.encrypt. The page can therefore
 * load those units without the server. Only the unit-less case starts the local server, because
 * the first unit then has to come from its module list.
 */
package com.galveren.ienglish.speech.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.galveren.flippedjxb.utils.ACache;
import com.galveren.ienglish.Listener.IFlipped;
import com.galveren.ienglish.Listener.OpenListener;
import com.galveren.ienglish.ModuleData;
import com.galveren.ienglish.entrance.Flippedjxb;
import com.galveren.ienglish.speech.R;
import com.galveren.ienglish.speech.fragment.WordBaseFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SpeechActivityTest {

    /** openSpeechByTest opens the speech page of the named unit with that unit's sentences only; without a unit, the first. */
    @Test
    public void opensSentencesOfUnit() throws Exception {
        // Two units are cached for book B3D: Unit 1 has two voices and Unit 2 has one. Opening
        // Unit 1 must therefore give exactly 2 items, the second being "How are you?", with
        // nothing from Unit 2.
        ACache.get(RuntimeEnvironment.getApplication()).put("speech_B3D", ModuleData.encrypt("<root><moduleList>"
                + "<module><name>Unit 1</name><aliasName>U1</aliasName><startPage>1</startPage><endPage>4</endPage><voices>"
                + "<voice file='1.mp3' title='Good morning.' page='2'/><voice file='2.mp3' title='How are you?' page='3'/></voices></module>"
                + "<module><name>Unit 2</name><aliasName>U2</aliasName><startPage>5</startPage><endPage>8</endPage><voices>"
                + "<voice file='3.mp3' title='Goodbye.' page='6'/></voices></module></moduleList></root>"));
        Intent intent = ModuleData.launched(new Runnable() {
            public void run() {
                Flippedjxb.getService(IFlipped.class).openSpeechByTest(RuntimeEnvironment.getApplication(), "B3D", "Unit 1", null, (OpenListener) null);
            }
        });
        SpeechActivity activity = Robolectric.buildActivity(SpeechActivity.class, intent).setup().get();
        assertEquals(2, activity.listView.getAdapter().getCount());
        assertEquals("How are you?", activity.listView.getAdapter().getItem(1));

        // opened as the app opens it, without a unit: the SDK's first unit, from the module list of the SDK server
        apiserver.ApiServer server = ModuleData.serve();
        try {
            Intent first = ModuleData.launched(new Runnable() {
                public void run() {
                    Flippedjxb.getService(IFlipped.class).openSpeechByPractice(RuntimeEnvironment.getApplication(), "101_D", null, null, (OpenListener) null);
                }
            });
            final SpeechActivity practice = Robolectric.buildActivity(SpeechActivity.class, first).setup().get();
            // The adapter is only set once the server's module list has arrived, so item 0 is read
            // after this poll.
            ModuleData.await(() -> practice.listView.getAdapter() != null);
            assertEquals("Good morning.", practice.listView.getAdapter().getItem(0));
        } finally {
            server.stop();
        }
    }

    /** The practice page follows the sentence that plays. */
    @Test
    public void practiceFollowsPlayedSentence() throws Exception {
        ACache.get(RuntimeEnvironment.getApplication()).put("speech_B4P", ModuleData.encrypt("<root><moduleList>"
                + "<module><name>Unit 1</name><aliasName>U1</aliasName><startPage>1</startPage><endPage>4</endPage><voices>"
                + "<voice file='1.mp3' title='Good morning.' page='2'/></voices></module></moduleList></root>"));
        Intent intent = ModuleData.launched(new Runnable() {
            public void run() {
                Flippedjxb.getService(IFlipped.class).openSpeechByPractice(RuntimeEnvironment.getApplication(), "B4P", "Unit 1", null, (OpenListener) null);
            }
        });
        SpeechActivity activity = Robolectric.buildActivity(SpeechActivity.class, intent).setup().get();
        WordBaseFragment practice = (WordBaseFragment) activity.getFragmentManager().findFragmentById(R.id.speech_fragment);
        // Registers media info with Robolectric's ShadowMediaPlayer: a 1000 ms duration and no
        // preparation delay for this path, so setDataSource and prepare work without a real file.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("/sdcard/1.mp3"), new ShadowMediaPlayer.MediaInfo(1000, 0));
        activity.mediaPlayer.setDataSource("/sdcard/1.mp3");
        activity.mediaPlayer.prepare();
        activity.mediaPlayer.start();
        // follow gets a player that is already started, so its position moves as the main looper
        // is advanced by 500 ms below.
        practice.follow(activity.mediaPlayer, "Good morning.");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        android.widget.ProgressBar bar = (android.widget.ProgressBar) practice.getView().findViewById(R.id.word_base_progress);
        // 500 ms of a 1000 ms clip is half the duration, and the assertion accepts any progress
        // from 40 to 60 around that midpoint.
        assertTrue(bar.getProgress() >= 40 && bar.getProgress() <= 60);
    }

    /** Buying from the purchase prompt asks the host app to pay for the book, and the speech page closes. */
    @Test
    public void purchasePromptPaysAndClosesPage() throws Exception {
        final List<String> paid = new ArrayList<>();
        // Every local broadcast with the ORDER_PAY action is recorded as a bookID/ser string, so
        // the assertion sees exactly which pay requests were sent and how many.
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                paid.add(intent.getStringExtra("bookID") + "/" + intent.getSerializableExtra("ser"));
            }
        }, new IntentFilter("com.galveren.flippedjxb.ORDER_PAY"));
        SpeechContentActivity prompt = Robolectric.buildActivity(SpeechContentActivity.class, new Intent()
                .putExtra("bookID", "B9C").putExtra("moduleName", "Unit 1")).setup().get();
        prompt.findViewById(R.id.speech_content_buy).performClick();
        // LocalBroadcastManager delivers through the main looper, so idling it runs the click's
        // broadcast before paid is checked.
        shadowOf(Looper.getMainLooper()).idle();
        // Exactly one request is expected, for book B9C and module Unit 1, and the prompt must
        // return result code 1103.
        assertEquals("[B9C/Unit 1]", paid.toString());
        assertEquals(1103, shadowOf(prompt).getResultCode());

        SpeechActivity page = Robolectric.buildActivity(SpeechActivity.class, new Intent().putExtra("bookID", "B9C")
                .putExtra("moduleName", "Unit 1")).setup().get();
        // Passing 1103 as both request and result code back into the speech page must make it
        // finish.
        page.onActivityResult(1103, 1103, null);
        assertTrue(page.isFinishing());
    }
}
