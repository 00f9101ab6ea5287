/*
 * Runs a unit's speech test inside SpeechActivity. onActivityCreated takes the word bank and
 * module name from that activity, creates the evaluator and player, shows the loading dialog and
 * loads the words on a background thread. After that the user plays a sentence (playSentence),
 * reads it (record, where a second tap stops the reading) and moves on with the action button:
 * onClick calls showNextSentence, or finishTest on the last sentence. currentIndex, chancesLeft,
 * currentScore and isEvaluating are shared by these methods and by the helper objects created with
 * this fragment. Player events reach the UI as uiHandler messages. sentences must hold at least
 * one entry before current, showNextSentence or finishTest run.
 */
package com.galveren.ienglish.speech.fragment;

import android.app.Fragment;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galveren.flippedjxb.dialog.LoadingDialog;
import com.galveren.flippedjxb.utils.ACache;
import com.galveren.flippedjxb.utils.FlippedjxbUtils;
import com.galveren.ienglish.speech.R;
import com.galveren.ienglish.speech.activity.SpeechActivity;
import com.galveren.ienglish.speech.activity.SpeechBestScoreActivity;
import com.galveren.ienglish.speech.model.SpeechSession;
import com.galveren.ienglish.speech.parser.SpeechUsageStats;
import com.iflytek.cloud.SpeechEvaluator;
import com.iflytek.ise.result.Result;
import com.galveren.ienglish.speech.parser.SpeechUiHelper;
import com.iflytek.ise.result.entity.Sentence;

import java.io.File;
import java.util.ArrayList;

/**
 * The speech test ("测语音") of a unit: up to 10 of its sentences, each read aloud, evaluated and scored with three
 * chances; a sentence keeps its best score, and the test's score (the mean of the best ones) is kept per unit.
 */
public class SpeechTestFragment extends Fragment implements View.OnClickListener {
    String evalType = "口语评测";
    /**
     * Set true only when startEvaluating returns 0; record() reads it to turn the next tap into a
     * stop.
     */
    boolean isEvaluating;
    String resultText;
    Result parsedResult;
    SpeechUsageStats usageStats;
    SpeechEvaluator evaluator;
    /**
     * currentIndex indexes sentences. record() refuses when chancesLeft is 0 or less. Moving on
     * resets chancesLeft to 3 and currentScore to 0.
     */
    int currentScore, currentIndex, chancesLeft;
    String[] wordScores;
    /**
     * A raw list of SpeechSession.Sentence2; current() and finishTest cast each element, so any
     * other type fails with ClassCastException.
     */
    ArrayList sentences = new ArrayList();
    SpeechSession wordBank;
    String title;
    /**
     * Message 4 is sent once prepareAsync has been issued, and message 5 when playback completes.
     */
    final UiHandler uiHandler = new UiHandler(this);
    MediaPlayer mediaPlayer;
    LoadingDialog loadingDialog;
    TextView titleView, indexView, sentenceView, scoreView, hintView;
    View recordingLayout, doneLayout;
    Button actionButton;
    PlayProgress progressBar;
    EvaluatorView evaluatorView;
    BottomBar bottomBar;
    Settings settings;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.ienglish_fragment_speech_test, container, false);
        titleView = (TextView) root.findViewById(R.id.speech_test_title);
        indexView = (TextView) root.findViewById(R.id.speech_test_index);
        sentenceView = (TextView) root.findViewById(R.id.speech_test_sentence);
        scoreView = (TextView) root.findViewById(R.id.speech_test_score);
        hintView = (TextView) root.findViewById(R.id.speech_test_hint);
        recordingLayout = root.findViewById(R.id.speech_test_recording);
        doneLayout = root.findViewById(R.id.speech_test_done);
        actionButton = (Button) root.findViewById(R.id.speech_test_action);
        progressBar = new PlayProgress((ProgressBar) root.findViewById(R.id.speech_test_progress));
        Button record = (Button) root.findViewById(R.id.speech_test_record);
        evaluatorView = new EvaluatorView(record);
        bottomBar = new BottomBar(root.findViewById(R.id.speech_test_play), record);
        actionButton.setOnClickListener(this);
        record.setOnClickListener(this);
        root.findViewById(R.id.speech_test_play).setOnClickListener(this);
        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        SpeechActivity activity = (SpeechActivity) getActivity();
        wordBank = activity.getWordBank();
        title = activity.getModuleName();
        settings = new Settings();
        usageStats = SpeechUsageStats.getInstance(activity.getApplicationContext());
        evaluator = SpeechEvaluator.createEvaluator(activity, null);
        mediaPlayer = new MediaPlayer();
        // playSentence only starts preparation; the player is ready only when this prepared
        // listener fires.
        mediaPlayer.setOnPreparedListener(new PlayerPreparedListener(this));
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                uiHandler.sendEmptyMessage(5);
            }
        });
        loadingDialog = new LoadingDialog(activity);
        // The dialog opens before the loading thread starts; onDestroy dismisses it if it is still
        // showing.
        loadingDialog.show();
        new Thread(new LoadWordsTask(this)).start();
    }

    /** 1 when the unit has sentences to test. */
    int checkWordsState() {
        // A null bank, a null list and an empty list all give 0.
        return wordBank != null && wordBank.getWords() != null && !wordBank.getWords().isEmpty() ? 1 : 0;
    }

    /** Words of the result, lower case, and their scores (0-5), each comma-separated. */
    String[] extractScores(ArrayList<Sentence> list) {
        return SpeechUiHelper.wordScores(list);
    }

    /** Whole seconds, rounded up. */
    int formatDuration(int millis) {
        // Rounds up: 0 gives 0, 1 gives 1, 1000 gives 1, and 1001 gives (1001+999)/1000 = 2.
        return (millis + 999) / 1000;
    }

    SpeechSession.Sentence2 current() {
        // Throws IndexOutOfBoundsException unless currentIndex is within sentences.
        return (SpeechSession.Sentence2) sentences.get(currentIndex);
    }

    void showNextSentence() {
        // The int addition happens before the concatenation, so index 0 of 10 shows "1/10".
        indexView.setText(currentIndex + 1 + "/" + sentences.size());
        sentenceView.setText(current().getText());
        // Clears the previous sentence's score and hint, disables and greys the action button, and
        // swaps back to the recording layout, so nothing carries over.
        scoreView.setText("");
        hintView.setText("");
        actionButton.setEnabled(false);
        actionButton.setBackgroundResource(R.drawable.ienglish_fragment_speech_test_grey);
        recordingLayout.setVisibility(View.VISIBLE);
        doneLayout.setVisibility(View.GONE);
        // A static flag on SpeechActivity, shared by every screen that reads it.
        if (SpeechActivity.isAutoPlay) {
            playSentence();
        }
    }

    /** The sentence's recording from the downloaded module, once the book's pay state allows it. */
    void playSentence() {
        final String path = current().getNetPath();
        // A null or empty path shows a toast and returns before the pay check.
        if (TextUtils.isEmpty(path)) {
            FlippedjxbUtils.showToast(getActivity(), getString(R.string.speech_test_download_first), 1000);
            return;
        }
        ((SpeechActivity) getActivity()).whenPaid(new Runnable() {
            @Override
            public void run() {
                try {
                    // reset() returns the player to its idle state, which setDataSource requires
                    // after an earlier sentence has played.
                    mediaPlayer.reset();
                    mediaPlayer.setDataSource(path);
                    mediaPlayer.prepareAsync();
                    uiHandler.sendEmptyMessage(4);
                } catch (Exception e) {
                    // A failure in setDataSource or prepareAsync skips message 4, because the
                    // exception is thrown before it is sent.
                    FlippedjxbUtils.showToast(getActivity(), getString(R.string.timeout), 1000);
                }
            }
        });
    }

    /** Reads the sentence aloud into the evaluator; a second tap ends the reading. */
    void record() {
        // While a reading is running, the tap only stops it; the chance check and the setup below
        // are skipped.
        if (isEvaluating) {
            evaluator.stopEvaluating();
            return;
        }
        if (chancesLeft <= 0) {
            FlippedjxbUtils.showToast(getActivity(), getString(R.string.speech_test_no_chance), 1000);
            return;
        }
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
        }
        String text = current().getText();
        evaluator.setParameter("language", "en_us");
        // A space in the trimmed text picks sentence mode: "How are you" reads as a sentence,
        // while " apple " reads as a word.
        evaluator.setParameter("category", text.trim().contains(" ") ? "read_sentence" : "read_word");
        // Silence limits in milliseconds: 5000 before speech starts and 1800 after it ends.
        evaluator.setParameter("vad_bos", "5000");
        evaluator.setParameter("vad_eos", "1800");
        // A single fixed cache file, which each reading overwrites.
        evaluator.setParameter("ise_audio_path", new File(getActivity().getCacheDir(), "speech_test.wav").getPath());
        // Each attempt counts as a request, and a non-zero start result also counts as a failure;
        // onDestroy uploads the totals.
        usageStats.countRequest();
        if (evaluator.startEvaluating(text, null, new EvaluatorCallback(this)) == 0) {
            isEvaluating = true;
            evaluatorView.recording();
        } else {
            usageStats.countFail();
        }
    }

    /** The test's score is the mean of the sentences' best scores; the unit keeps the highest one. */
    void finishTest() {
        int sum = 0;
        for (Object sentence : sentences) {
            sum += ((SpeechSession.Sentence2) sentence).getBestScore();
        }
        // This is integer division, so best scores of 80, 75 and 90 give 245/3 = 81. With no
        // sentences the division throws ArithmeticException.
        int score = sum / sentences.size();
        SpeechActivity activity = (SpeechActivity) getActivity();
        // The key comes from SpeechBestScoreActivity.cacheKey, so both screens read the same
        // entry.
        String key = SpeechBestScoreActivity.cacheKey(activity.getBookId(), title);
        ACache cache = ACache.get(activity);
        String best = cache.getAsString(key);
        // The stored value is replaced only when it is missing or strictly lower: a stored 80
        // stays against a new 80 and gives way to 85. The stored string must be numeric for
        // parseInt.
        if (best == null || Integer.parseInt(best) < score) {
            cache.put(key, String.valueOf(score));
        }
        // The next screen gets this test's score, even when the cached best is higher.
        startActivity(new Intent(activity, SpeechBestScoreActivity.class).putExtra("bookID", activity.getBookId())
                .putExtra("moduleName", title).putExtra("score", score));
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.speech_test_play) {
            playSentence();
        } else if (id == R.id.speech_test_record) {
            record();
        } else if (id == R.id.speech_test_action) {
            // On the last index the tap finishes the test. Otherwise the state is reset before
            // showNextSentence reads it.
            if (currentIndex < sentences.size() - 1) {
                currentIndex++;
                chancesLeft = 3;
                currentScore = 0;
                showNextSentence();
            } else {
                finishTest();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // evaluator, mediaPlayer and usageStats are all assigned in onActivityCreated, so this one
        // check guards all three releases.
        if (evaluator != null) {
            evaluator.destroy();
            mediaPlayer.release();
            usageStats.upload();
        }
        // Dismissing a dialog that is still showing keeps it from outliving its window.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /** The record button: "录音" while idle, "停止" while reading. */
    static class EvaluatorView {
        final Button button;

        EvaluatorView(Button button) {
            this.button = button;
        }

        void recording() {
            button.setText(R.string.speech_test_stop);
        }

        void reset() {
            button.setText(R.string.speech_test_record);
        }
    }

    /** The play and record buttons. */
    static class BottomBar {
        final View play, record;

        BottomBar(View play, View record) {
            this.play = play;
            this.record = record;
        }

        void setPlayEnabled(boolean enabled) {
            play.setEnabled(enabled);
        }

        void setRecordEnabled(boolean enabled) {
            record.setEnabled(enabled);
        }
    }

    /** Fills over the playing sentence's length. */
    static class PlayProgress {
        final ProgressBar bar;

        PlayProgress(ProgressBar bar) {
            this.bar = bar;
        }

        /**
         * The argument is in whole seconds and is widened to long milliseconds: 3 animates from 0
         * to 100 over 3000 ms.
         */
        void start(int seconds) {
            bar.setMax(100);
            android.animation.ObjectAnimator.ofInt(bar, "progress", 0, 100).setDuration(seconds * 1000L).start();
        }
    }

    /** Whether scored words are coloured (the preference "speech_highlight", on unless set off). */
    class Settings {
        /**
         * Read on every call, so a change to the preference applies without recreating the
         * fragment.
         */
        boolean isHighlightEnabled() {
            return PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean("speech_highlight", true);
        }
    }
}
