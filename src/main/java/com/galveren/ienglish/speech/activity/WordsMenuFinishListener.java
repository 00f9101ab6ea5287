/*
 * Finish button handler for the words menu: after the SDK's zf call it closes this screen, and
 * then also the WordsActivity instance held in that class's static field, if one is set.
 */
package com.galveren.ienglish.speech.activity;

import android.view.View;

import com.galveren.flippedjxb.sdk.SDKClient;
import com.galveren.flippedjxb.sdk.dn.SdkApi;

class WordsMenuFinishListener implements View.OnClickListener {
    final WordsMenuActivity activity;

    WordsMenuFinishListener(WordsMenuActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // The SDK call gets the book id and name before this screen finishes.
        SDKClient.getService(SdkApi.class).zf(activity, activity.bookId, activity.bookName);
        activity.finish();
        if (WordsActivity.instance != null) {
            WordsActivity.instance.finish();
        }
    }
}
