/*
 * Shows the score passed in the intent (0 when absent) and, after a background thread has read it
 * from the cache, the unit's best score.
 */
package com.galveren.ienglish.speech.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.galveren.flippedjxb.utils.ACache;
import com.galveren.ienglish.speech.R;

/**
 * The score of a finished speech test and the best score the unit has kept, read from the cache off the main thread.
 */
public class SpeechBestScoreActivity extends Activity {
    final SpeechBestScoreHandler handler = new SpeechBestScoreHandler(this);
    String bookId, moduleName;
    TextView bestView;

    /** The cache key of a unit's best test score. */
    public static String cacheKey(String bookId, String moduleName) {
        return "speech_best_" + bookId + "_" + moduleName;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ienglish_activity_speech_best_score);
        bookId = getIntent().getStringExtra("bookID");
        moduleName = getIntent().getStringExtra("moduleName");
        ((TextView) findViewById(R.id.speech_best_title)).setText(moduleName + " " + getString(R.string.speech_best_title));
        ((TextView) findViewById(R.id.speech_best_score)).setText(getString(R.string.speech_best_score,
                getIntent().getIntExtra("score", 0)));
        bestView = (TextView) findViewById(R.id.speech_best_best);
        findViewById(R.id.speech_best_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        new Thread(new Runnable() {
            @Override
            public void run() {
                String best = ACache.get(SpeechBestScoreActivity.this).getAsString(cacheKey(bookId, moduleName));
                // The cache is read off the main thread, and the result goes to the handler as
                // message 0x10 with the score as its obj; a missing entry sends 0.
                handler.obtainMessage(0x10, best == null ? 0 : Integer.parseInt(best)).sendToTarget();
            }
        }).start();
    }

    void showScore(int best) {
        // Fills the best-score text from the speech_best_best format.
        bestView.setText(getString(R.string.speech_best_best, best));
    }
}
