/*
 * Exercises the speech test fragment's scoring rules, mostly without recording. openTest seeds one
 * cached unit with the given sentences and opens it through openSpeechByTest. scored builds
 * evaluator result XML, and result hands that XML to an EvaluatorCallback bound to the fragment,
 * then idles the main looper so the score, chances and buttons are updated before assertions. Only
 * the first test records, through Microphone.hears with a synthetic level. Each test seeds its own
 * book ID.
 */
package com.galveren.ienglish.speech.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.example.evaluation.Microphone;
import com.galveren.flippedjxb.utils.ACache;
import com.galveren.ienglish.Listener.IFlipped;
import com.galveren.ienglish.Listener.OpenListener;
import com.galveren.ienglish.ModuleData;
import com.galveren.ienglish.entrance.Flippedjxb;
import com.galveren.ienglish.speech.R;
import com.galveren.ienglish.speech.activity.SpeechActivity;
import com.galveren.ienglish.speech.activity.SpeechBestScoreActivity;
import com.iflytek.cloud.EvaluatorResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SpeechTestFragmentTest {

    /** The speech test of a unit opened through openSpeechByTest, its sentences loaded. */
    static SpeechTestFragment openTest(String bookId, String... texts) throws Exception {
        StringBuilder voices = new StringBuilder();
        // Each text becomes a voice on page 2 named by its index, e.g. texts {"Hello"} gives
        // <voice file='0.mp3' title='Hello' page='2'/>. Texts go in unescaped, so they must not
        // contain an apostrophe.
        for (int i = 0; i < texts.length; i++) voices.append("<voice file='").append(i).append(".mp3' title='").append(texts[i]).append("' page='2'/>");
        ACache.get(RuntimeEnvironment.getApplication()).put("speech_" + bookId, ModuleData.encrypt("<root><moduleList><module><name>Unit 1</name>"
                + "<aliasName>U1</aliasName><startPage>1</startPage><endPage>4</endPage><voices>" + voices + "</voices></module></moduleList></root>"));
        final String book = bookId;
        Intent intent = ModuleData.launched(new Runnable() {
            public void run() {
                Flippedjxb.getService(IFlipped.class).openSpeechByTest(RuntimeEnvironment.getApplication(), book, "Unit 1", null, (OpenListener) null);
            }
        });
        SpeechActivity activity = Robolectric.buildActivity(SpeechActivity.class, intent).setup().get();
        SpeechTestFragment test = (SpeechTestFragment) activity.getFragmentManager().findFragmentById(R.id.speech_fragment);
        // Polls for up to 200 × 10 ms, about 2 s, until sentences fills, then idles the looper so
        // the views showing them are updated.
        for (int i = 0; i < 200 && test.sentences.isEmpty(); i++) Thread.sleep(10);
        shadowOf(Looper.getMainLooper()).idle();
        return test;
    }

    static void result(SpeechTestFragment test, String xml) {
        // Delivers the XML straight to the fragment's callback with true as the second argument;
        // the idle afterwards runs the UI updates it posts.
        new EvaluatorCallback(test).onResult(new EvaluatorResult(xml), true);
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String scored(float total, boolean rejected, String... words) {
        // The total goes on both result and sentence, e.g. scored(3f, false, "good:3") gives
        // <result total_score='3.0' is_rejected='false'><sentence total_score='3.0'><word
        // content='good' total_score='3'/></sentence></result>.
        StringBuilder xml = new StringBuilder("<result total_score='" + total + "' is_rejected='" + rejected + "'><sentence total_score='" + total + "'>");
        // Each word is written content:score and split on the colon; a word without a colon fails
        // with an index out of bounds.
        for (String word : words) xml.append("<word content='").append(word.split(":")[0]).append("' total_score='").append(word.split(":")[1]).append("'/>");
        return xml.append("</sentence></result>").toString();
    }

    /** A sentence read into the microphone gets a score; it is kept as the sentence's best and takes a chance. */
    @Test
    public void readSentenceIsScoredAndKeptAsBest() throws Exception {
        SpeechTestFragment test = openTest("B5T", "Good morning, Miss Li.", "How are you?");
        assertEquals("1/2", test.indexView.getText().toString());
        // The heard level is 0 where sample / 4000 % 3 is 2 and 6000 otherwise. For example,
        // samples 0–7999 give 6000 and 8000–11999 give 0, so the input alternates sound and
        // silence.
        Microphone.hears(sample -> sample / 4000 % 3 == 2 ? 0 : 6000);
        test.getView().findViewById(R.id.speech_test_record).performClick();
        assertTrue(test.isEvaluating);
        // Records for 1.5 s of real time, idling the main looper every 20 ms so work posted during
        // recording runs.
        for (long end = System.currentTimeMillis() + 1500; System.currentTimeMillis() < end; Thread.sleep(20)) shadowOf(Looper.getMainLooper()).idle();
        test.getView().findViewById(R.id.speech_test_record).performClick();
        // Evaluation ends asynchronously, so up to 300 rounds each sleep 10 ms and advance the
        // looper 100 ms until isEvaluating clears.
        for (int i = 0; i < 300 && test.isEvaluating; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }

        int score = Integer.parseInt(test.scoreView.getText().toString());
        assertTrue(score > 0);
        assertEquals(score, test.current().getBestScore());
        // Chances start at 3, as the rejected-result test shows, so one scored reading leaves 2.
        assertEquals(2, test.chancesLeft);
        assertTrue(test.actionButton.isEnabled());
        assertTrue(test.current().getSpannable() != null);
    }

    /** A rejected or empty result takes no chance and leaves the score as it was. */
    @Test
    public void rejectedOrEmptyResultTakesNoChance() throws Exception {
        SpeechTestFragment test = openTest("B6T", "Good morning.");
        // A rejected result, even with a total of 4, leaves all 3 chances, a best score of 0 and
        // the action button disabled.
        result(test, scored(4f, true, "good:4", "morning:4"));
        assertEquals(3, test.chancesLeft);
        assertEquals(0, test.current().getBestScore());
        assertFalse(test.actionButton.isEnabled());

        result(test, scored(3f, false, "good:3", "morning:3"));
        // After the accepted 3.0, shown as 60, an empty result must take no chance and leave the
        // shown 60.
        result(test, "");
        assertEquals(2, test.chancesLeft);
        assertEquals("60", test.scoreView.getText().toString());
    }

    /** The best score is replaced only by a higher one; a one-word sentence is scored by its word. */
    @Test
    public void bestScoreOnlyReplacedByHigherOne() throws Exception {
        SpeechTestFragment test = openTest("B7T", "Hello");
        // With one word, the word's 4.5 decides, not the total of 2: 4.5 gives 90, just as 3 gives
        // 60 and 4 gives 80 elsewhere.
        result(test, scored(2f, false, "hello:4.5"));
        assertEquals(90, test.current().getBestScore());
        result(test, scored(3f, false, "hello:3"));
        assertEquals("60", test.scoreView.getText().toString());
        assertEquals(90, test.current().getBestScore());
        assertEquals("完 成", test.actionButton.getText().toString());
    }

    /** Finishing the test shows its score; the unit keeps its best test score. */
    @Test
    public void finishedTestShowsUnitsBestScore() throws Exception {
        SpeechTestFragment test = openTest("B8T", "Hello");
        result(test, scored(4f, false, "hello:4"));
        test.actionButton.performClick();
        Intent shown = shadowOf(test.getActivity()).getNextStartedActivity();
        assertEquals(80, shown.getIntExtra("score", 0));

        // Lowering the sentence's best to 50 makes the second finish score 50, below the first
        // finish's 80. The best screen must then keep 80 as the unit's best and show 50 as this
        // score.
        test.current().setBestScore(50);
        test.actionButton.performClick();
        Intent again = shadowOf(test.getActivity()).getNextStartedActivity();
        SpeechBestScoreActivity screen = Robolectric.buildActivity(SpeechBestScoreActivity.class, again).setup().get();
        // The best-score screen fills its text asynchronously, so this polls for up to about 2 s
        // until the text is non-empty.
        for (int i = 0; i < 200 && ((android.widget.TextView) screen.findViewById(R.id.speech_best_best)).length() == 0; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("最高分：80", ((android.widget.TextView) screen.findViewById(R.id.speech_best_best)).getText().toString());
        assertEquals("本次得分：50", ((android.widget.TextView) screen.findViewById(R.id.speech_best_score)).getText().toString());
    }
}
