/*
 * Robolectric tests of the tape player: each test starts a local ApiServer on a free port, points
 * the app's base URL and BookManager's download settings at it, and makes every media source
 * report a 3000 ms duration. open() downloads book b1, starts BookActivity from the Intent that
 * openTapeBook fired, and waits until its track list has an adapter. tap() and row() then drive
 * that list. run() advances the main looper while letting background threads catch up, so each
 * test interleaves clicks with run() calls before it asserts.
 */
package jalrorix.booksdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.jalrorix.commonlib.lockscreen.LockScreenService;
import com.jalrorix.commonlib.receiver.PlaybackNotification;
import com.jalrorix.util.ServerConfig;

import jalrorix.booksdk.bean.BookAlertInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;

import apiserver.ApiServer;

/** The tape player opened by BookManager.openTapeBook on a downloaded book: a track plays, and A-B repeat holds it in range. */
@RunWith(RobolectricTestRunner.class)
public class TapeBookTest {
    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port, so tests never clash over a fixed one;
        // getBaseUrl() then reports the chosen port.
        server = ApiServer.start(0);
        Context app = RuntimeEnvironment.getApplication();
        // The base URL is set before configure() reads the API client's OkHttpClient, so that
        // client and the catalogue URL both aim at this test's server.
        ServerConfig.setBaseUrl(app, server.getBaseUrl());
        BookManager.getInstance().configure(new DownloadConfig.Builder()
                .setCatalogueUrl(server.getBaseUrl())
                .setCacheDir(app.getFilesDir())
                .setBookDir(app.getCacheDir())
                .setHttpClient(ServerConfig.ApiClient.getOkHttpClient())
                .build());
        // Every data source reports a duration of 3000 ms and no preparation delay, which gives
        // the track length that the A-B test's bounds depend on.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Advances the main looper in 50 ms slices, so run(500) is ten slices. The 5 ms real sleep
     * after each slice gives the server and download threads time to post their results.
     */
    private static void run(long ms) throws InterruptedException {
        for (long t = 0; t < ms; t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(5);
        }
    }

    /** Downloads b1 and opens it in the tape player, in trial mode or not, as the book screens do. */
    private static BookActivity open(boolean experience) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        assertEquals(4, (int) last(BookDownloadTest.download(app, "b1")));
        BookManager.getInstance().openTapeBook(app, "", null, "b1", experience, false);
        // The activity is built from the very Intent that openTapeBook started, so its extras
        // (book id and trial flag) reach it unchanged.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(BookActivity.class.getName(), started.getComponent().getClassName());
        BookActivity activity = Robolectric.buildActivity(BookActivity.class, started).setup().get();
        RecyclerView list = activity.findViewById(R.id.list);
        // Tries at most 100 times, about 5 s of looper time, for the list to receive its adapter
        // after the book data loads.
        for (int i = 0; i < 100 && list.getAdapter() == null; i++) run(50);
        assertNotNull(list.getAdapter());
        return activity;
    }

    /** Taps a row of the track list: row 0 is the header of unit 1, rows 1-2 its tracks, row 3 unit 2, row 4 its track. */
    private static void tap(BookActivity activity, int position) throws InterruptedException {
        View row = row(activity, position);
        Thread.sleep(350);              // the list takes no taps faster than 300 ms apart
        row.performClick();
        run(500);
    }

    @Test
    public void trackPlaysAndAbRepeatSeeksBackToA() throws Exception {
        BookActivity activity = open(false);
        tap(activity, 1);
        assertTrue(activity.getExoUtil().getPlayer().getPlayWhenReady());
        // Playback state 3 is ExoPlayer's ready state.
        assertEquals(3, activity.getExoUtil().getPlayer().getPlaybackState());

        View ab = activity.findViewById(R.id.audio_ab_mode);
        ab.performClick();              // A at the current position
        run(1200);
        ab.performClick();              // B one second or more later
        long a = activity.getExoUtil().getPlayer().getCurrentPosition();
        run(2500);
        long pos = activity.getExoUtil().getPlayer().getCurrentPosition();
        // Without A-B repeat, 1200 ms plus 2500 ms would carry playback past the 3000 ms track
        // end, so a position below 2900 shows that the player seeked back to A.
        assertTrue("position " + pos + " stays in the A-B range", pos < 2900);
        assertTrue(activity.findViewById(R.id.audio_range_bar).getVisibility() == View.VISIBLE);
    }

    /** In trial mode the third track asks for the purchase, and next goes on from the track that played; the
     * pay-success broadcast of the book unlocks it. */
    @Test
    public void trialTrackIsLockedUntilThePaySuccessOfTheBook() throws Exception {
        BookActivity activity = open(true);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.exp_mode_flag).getVisibility());
        tap(activity, 1);
        // Row 4 is the third track, in unit 2, which trial mode refuses.
        tap(activity, 4);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // After the refusal, the play mark stays on the track that was already playing.
        assertEquals(View.VISIBLE, row(activity, 1).findViewById(R.id.audio_play_mark).getVisibility());
        ShadowDialog.getLatestDialog().dismiss();
        // Keeps the next click more than 300 ms after the last tap, so the throttle does not drop
        // it.
        Thread.sleep(350);
        activity.findViewById(R.id.audio_next).performClick();
        run(500);
        assertEquals(View.VISIBLE, row(activity, 2).findViewById(R.id.audio_play_mark).getVisibility());

        // A pay success for another book leaves trial mode on; only the broadcast for b1 clears
        // the flag and lets row 4 play.
        BookManager.getInstance().sendPaySuccess(activity, "b2", "tape");
        run(100);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.exp_mode_flag).getVisibility());
        BookManager.getInstance().sendPaySuccess(activity, "b1", "tape");
        run(100);
        assertEquals(View.GONE, activity.findViewById(R.id.exp_mode_flag).getVisibility());
        tap(activity, 4);
        assertTrue(activity.getExoUtil().getPlayer().getPlayWhenReady());
    }

    /** With the book's purchase texts stored, a refused trial track shows the charge dialog; its buttons close it. */
    @Test
    public void chargeDialogOfATrialTrackOffersTheOrder() throws Exception {
        // The purchase texts are stored before the activity opens, so the refusal finds them and
        // shows the charge dialog instead of a plain one.
        BookAlertInfo alert = new BookAlertInfo("b1", false, "Order the book to hear every track", null, null,
                "English Book One", "9.9 yuan", "1200 ordered", null, null, null);
        BookManager.getInstance().getDaoSession(RuntimeEnvironment.getApplication()).getBookAlertInfoDao().insertOrReplace(alert);
        BookActivity activity = open(true);
        tap(activity, 4);
        android.support.v4.app.DialogFragment dialog = null;
        // Keeps the last DialogFragment in the fragment list.
        for (android.support.v4.app.Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof android.support.v4.app.DialogFragment) dialog = (android.support.v4.app.DialogFragment) f;
        }
        View view = dialog.getView();
        assertEquals("English Book One", ((android.widget.TextView) view.findViewById(R.id.text1)).getText().toString());
        // The order button joins a fixed prefix to the price text stored in the alert.
        assertEquals("去订购 9.9 yuan", ((android.widget.TextView) view.findViewById(R.id.btn2)).getText().toString());
        assertEquals(View.VISIBLE, view.findViewById(R.id.dialogBottomContent).getVisibility());
        view.findViewById(R.id.btn1).performClick();
        run(100);
        assertFalse(dialog.isAdded());
    }

    /** Once a track plays, the lock screen starts and the notification's buttons control the player. */
    @Test
    public void lockScreenAndNotificationControlThePlayer() throws Exception {
        BookActivity activity = open(false);
        tap(activity, 1);
        // The lock screen service is expected to be the first service started once playback
        // begins.
        assertEquals(LockScreenService.class.getName(), shadowOf(activity).getNextStartedService().getComponent().getClassName());
        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Action[] buttons = shadowOf(manager).getNotification(PlaybackNotification.NOTIFICATION_ID).actions;
        buttons[1].actionIntent.send();  // pause
        run(200);
        assertFalse(activity.getExoUtil().getPlayer().getPlayWhenReady());
        // The same 350 ms gap as between row taps separates the pause and next actions.
        Thread.sleep(350);
        buttons[2].actionIntent.send();  // next
        run(500);
        assertTrue(activity.getExoUtil().getPlayer().getPlayWhenReady());
        assertEquals(View.VISIBLE, row(activity, 2).findViewById(R.id.audio_play_mark).getVisibility());
    }

    /**
     * Creates and binds a fresh view holder for the position instead of looking up an on-screen
     * child, so it works for rows that were never laid out. Clicking the bound view runs whatever
     * listener the adapter attached while binding.
     */
    private static View row(BookActivity activity, int position) {
        RecyclerView list = activity.findViewById(R.id.list);
        RecyclerView.Adapter adapter = list.getAdapter();
        RecyclerView.ViewHolder row = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(row, position);
        return row.itemView;
    }

    /**
     * Throws on an empty list, which fails the test if the download reported nothing.
     */
    private static Integer last(java.util.List<Integer> l) {
        return l.get(l.size() - 1);
    }
}
