package com.galveren.ienglish.speech.activity;

import android.app.Activity;
import android.os.Bundle;

import com.galveren.ienglish.speech.R;

/**
 * Asks for the purchase of the book's speech content; both answers hand over to the host app and close the
 * speech page (result 1103).
 */
public class SpeechContentActivity extends Activity {
    String bookId, moduleName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ienglish_activity_speech_content);
        setFinishOnTouchOutside(false);
        bookId = getIntent().getStringExtra("bookID");
        moduleName = getIntent().getStringExtra("moduleName");
        findViewById(R.id.speech_content_cancel).setOnClickListener(new SpeechContentCancelListener(this));
        findViewById(R.id.speech_content_buy).setOnClickListener(new SpeechContentFinishListener(this));
    }
}
