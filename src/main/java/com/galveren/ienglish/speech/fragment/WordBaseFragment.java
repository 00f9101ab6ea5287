package com.galveren.ienglish.speech.fragment;

import android.app.Fragment;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galveren.ienglish.speech.R;

/**
 * The speaking practice ("练口语") over the unit's whole word bank: the sentence picked from the list is shown
 * while it plays, with how far it has played.
 */
public class WordBaseFragment extends Fragment {
    final Handler handler = new WordBaseHandler(this);
    TextView sentenceView;
    ProgressBar progressBar;
    MediaPlayer player;
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            int duration = player.getDuration();
            handler.obtainMessage(16, duration > 0 ? player.getCurrentPosition() * 100 / duration : 0).sendToTarget();
            if (player.isPlaying()) {
                handler.postDelayed(this, 100);
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.ienglish_fragment_word_base, container, false);
        sentenceView = (TextView) root.findViewById(R.id.word_base_sentence);
        progressBar = (ProgressBar) root.findViewById(R.id.word_base_progress);
        return root;
    }

    /** Follows the player that has started the given sentence. */
    public void follow(MediaPlayer player, String sentence) {
        this.player = player;
        sentenceView.setText(sentence);
        handler.removeCallbacks(tick);
        handler.post(tick);
    }

    void updateProgress(int percent) {
        progressBar.setProgress(percent);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        handler.removeCallbacks(tick);
    }
}
