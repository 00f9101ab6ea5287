/*
 * Shows a splash layout for two seconds, then opens the book passed in the launching intent
 * through BookManager and finishes itself.
 */
package com.valletix.jalrorix.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.valletix.jalrorix.R;

import jalrorix.booksdk.bean.BookList;
import jalrorix.booksdk.BookManager;

public class RenjiaoSplashActivity extends Activity{
    private Runnable openTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_renjiao_splash);
        openTask = new Runnable() {
            @Override
            public void run() {
                openBook();
            }
        };
        // The 2000 ms delay is posted on the splash view, so onDestroy can cancel the same
        // runnable on the same view.
        findViewById(R.id.splash).postDelayed(openTask, 2000);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // If the activity is destroyed before the delay ends, this stops openBook from running
        // afterwards.
        findViewById(R.id.splash).removeCallbacks(openTask);
    }

    private void openBook() {
        Intent intent = getIntent();
        BookList.Item item = intent.getParcelableExtra("item");
        // Flags that are absent from the intent read as false, and a missing item extra yields
        // null.
        boolean experience = intent.getBooleanExtra("experience", false);
        boolean evaluation = intent.getBooleanExtra("evaluation", false);
        BookManager.getInstance().openBook(this, null, item, experience, evaluation, evaluation);
        finish();
    }

    // Back is ignored while the splash is shown.
    @Override
    public void onBackPressed() {
    }
}
