/*
 * Exit button handler for the words menu: it passes the activity and its bookId to the SDK's dl
 * call, then finishes the activity.
 */
package com.galveren.ienglish.speech.activity;

import android.view.View;

import com.galveren.flippedjxb.sdk.SDKClient;
import com.galveren.flippedjxb.sdk.dn.SdkApi;

class WordsMenuExitListener implements View.OnClickListener {
    final WordsMenuActivity activity;

    WordsMenuExitListener(WordsMenuActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        SDKClient.getService(SdkApi.class).dl(activity, activity.bookId);
        activity.finish();
    }
}
