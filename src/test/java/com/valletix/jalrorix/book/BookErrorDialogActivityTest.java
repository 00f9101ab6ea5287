/*
 * Drives the failed-download dialog activity under Robolectric against a local API server, started
 * fresh for each test. Each activity is built from an intent whose error_message extra carries the
 * failed download as JSON, with the server's zip URL in it. The test checks the dialog's button
 * visibility and presses its first button, which starts a real download. It polls until the book
 * manager reports state 2, then opens the same dialog again to see the second button shown.
 */
package com.valletix.jalrorix.book;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.jalrorix.util.ServerConfig;
import com.valletix.jalrorix.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import apiserver.ApiServer;
import jalrorix.booksdk.BookManager;

/** The dialog the download service opens when a book download fails (extra error_message, the failed download as JSON). */
@RunWith(RobolectricTestRunner.class)
public class BookErrorDialogActivityTest {
    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        // Each test gets its own server, stopped in tearDown, so the URL placed in the JSON always
        // points at a running instance.
        server = ApiServer.start(0);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static View button(FragmentActivity activity, int id) {
        // Posted fragment work runs only when the main looper is drained, so without this
        // getFragments can still be empty and get(0) throws.
        shadowOf(Looper.getMainLooper()).idle();
        // Assumes the dialog fragment is the first fragment; the buttons are looked up in its
        // Dialog, not in the activity's own view tree.
        return ((DialogFragment) activity.getSupportFragmentManager().getFragments().get(0)).getDialog().findViewById(id);
    }

    @Test
    public void retryDownloadsTheBookAgainAndASecondFailureAlsoOffersSupport() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, BookErrorDialogActivity.class).putExtra("error_message",
                "{\"bookid\":\"b1\",\"bookname\":\"English Book One\",\"errorcode\":1204,\"url\":\"" + server.getBaseUrl() + "/book/b1/all.zip\"}");
        FragmentActivity first = Robolectric.buildActivity(BookErrorDialogActivity.class, intent).setup().get();
        assertEquals(View.GONE, button(first, R.id.btn2).getVisibility());
        button(first, R.id.btn1).performClick();
        assertTrue(first.isFinishing());
        // The download runs off the main thread, so this polls up to 500 rounds, about 5 s of real
        // sleep and 10 s of looper time, and stops early at state 2; the assertion below fails if
        // that state is never reached.
        for (int i = 0; i < 500 && BookManager.getInstance().getBookState("b1") != 2; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        assertEquals(2, BookManager.getInstance().getBookState("b1"));

        // Same intent as the first dialog, so only the earlier retry differs, and with it btn2
        // must now be visible.
        FragmentActivity second = Robolectric.buildActivity(BookErrorDialogActivity.class, intent).setup().get();
        assertEquals(View.VISIBLE, button(second, R.id.btn2).getVisibility());
    }
}
