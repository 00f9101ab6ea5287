/*
 * Checks the splash activity's delayed hand-off to ClickReadActivity by advancing the main looper
 * in fixed steps. Nothing may start by 1500 ms, and the reader must start by 2100 ms with
 * publish_bookid passed on as book_id. The experience extra must arrive as experience_mode, and
 * the splash must be finishing. A second case recreates the splash mid-wait and requires exactly
 * one recorded start.
 */
package com.valletix.jalrorix.book;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;

import java.time.Duration;

import jalrorix.booksdk.ClickReadActivity;

@RunWith(RobolectricTestRunner.class)
public class RenjiaoSplashActivityTest {

    @Test
    public void splashOpensThePublishersBookInTheReaderAfterTwoSeconds() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RenjiaoSplashActivity.class)
                .putExtra("publish_bookid", "pb7").putExtra("experience", true);
        Activity splash = Robolectric.buildActivity(RenjiaoSplashActivity.class, intent).setup().get();
        // 1500 ms and then 600 more bracket the delay: the start must fall between them, or one of
        // the two assertions fails.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertNull(shadowOf(splash).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        Intent reader = shadowOf(splash).getNextStartedActivity();
        assertEquals(ClickReadActivity.class.getName(), reader.getComponent().getClassName());
        assertEquals("pb7", reader.getStringExtra("book_id"));
        assertTrue(reader.getBooleanExtra("experience_mode", false));
        assertTrue(splash.isFinishing());
    }

    /** A splash recreated while it waits (the phone turned) opens the book once. */
    @Test
    public void aSplashRecreatedWhileItWaitsOpensTheBookOnce() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RenjiaoSplashActivity.class)
                .putExtra("publish_bookid", "pb7");
        ActivityController<RenjiaoSplashActivity> splash = Robolectric.buildActivity(RenjiaoSplashActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        // Recreated at 1000 ms. The following 2100 ms covers a delay counted from either
        // instance's start, at 3100 ms and 2100 ms, so a second start would be recorded if both
        // fired.
        splash.recreate();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        // The application shadow records starts from both instances; the first poll must find one
        // start and the second none.
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        assertNotNull(app.getNextStartedActivity());
        assertNull(app.getNextStartedActivity());
    }
}
