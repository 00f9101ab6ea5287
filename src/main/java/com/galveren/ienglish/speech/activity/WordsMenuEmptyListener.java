/*
 * Click handler with an empty body; a view it is set on does nothing when tapped.
 */
package com.galveren.ienglish.speech.activity;

import android.view.View;

class WordsMenuEmptyListener implements View.OnClickListener {
    final WordsMenuActivity activity;

    WordsMenuEmptyListener(WordsMenuActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
    }
}
