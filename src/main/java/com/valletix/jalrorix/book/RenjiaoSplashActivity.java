/*
 * Shows a splash layout, then after two seconds reads a book id and two flags from the launching
 * intent, passes them to BookManager.openBook and finishes. The delayed task is posted on the
 * splash view in onCreate and removed from it in onDestroy. While it waits, the back key is
 * ignored because onBackPressed neither calls super nor finishes.
 */
package com.valletix.jalrorix.book;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.valletix.jalrorix.R;

import jalrorix.booksdk.BookManager;

public class RenjiaoSplashActivity extends Activity {
    private Runnable launchTask;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_renjiao_splash);
        launchTask = new Runnable() {
            @Override
            public void run() {
                launchBook();
            }
        };
        findViewById(R.id.splash).postDelayed(launchTask, 2000);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        findViewById(R.id.splash).removeCallbacks(launchTask);
    }

    private void launchBook() {
        Intent intent = getIntent();
        String publishbookid = intent.getStringExtra("publish_bookid");
        boolean experience = intent.getBooleanExtra("experience", false);
        boolean feedback = intent.getBooleanExtra("evaluation", false);
        // The evaluation flag fills both of the last two openBook arguments.
        BookManager.getInstance().openBook(this, publishbookid, experience, feedback, feedback);
        finish();
    }

    @Override
    public void onBackPressed() {
        // 阻止用户取消打开
    }
}
