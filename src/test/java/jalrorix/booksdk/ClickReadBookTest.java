/*
 * Opens book b1 in ClickReadActivity through BookManager.openBook and drives the viewer: track
 * taps, error reports, the share reward dialog, and the video and GIF pop-ups. Each test starts
 * its own ApiServer and configures BookManager against it. By default, open() first downloads the
 * book through BookDownloadTest.download. Started activities are captured and built by hand. Time
 * moves forward through run(), which advances the main looper while giving player and network
 * threads real time. The dialog helper finds the view of any dialog fragment that is showing.
 */
package jalrorix.booksdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jalrorix.util.AppUtils;
import com.jalrorix.util.PrefUtils;

import com.jalrorix.util.ServerConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.time.Duration;
import java.util.List;

import apiserver.ApiServer;
import apiserver.BookArea;
import jalrorix.booksdk.bean.BookAlertInfo;
import jalrorix.booksdk.view.ClickReadView;
import pl.droidsonroids.gif.GifDrawable;

/** The click-read viewer opened by BookManager.openBook on a downloaded book. */
@RunWith(RobolectricTestRunner.class)
public class ClickReadBookTest {
    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        server = ApiServer.start(0);
        Context app = RuntimeEnvironment.getApplication();
        // ServerConfig.init is called here before the base URL is set, which BookDownloadTest does
        // not do.
        ServerConfig.init(app);
        ServerConfig.setBaseUrl(app, server.getBaseUrl());
        BookManager.getInstance().configure(new DownloadConfig.Builder()
                .setCatalogueUrl(server.getBaseUrl())
                .setCacheDir(app.getFilesDir())
                .setBookDir(app.getCacheDir())
                .setHttpClient(ServerConfig.ApiClient.getOkHttpClient())
                .build());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Advances the main looper 50 ms at a time and sleeps 5 ms of real time after each step;
     * run(500) is 10 steps, 500 ms of looper time and about 50 ms of real sleep.
     */
    private static void run(long ms) throws InterruptedException {
        for (long t = 0; t < ms; t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(5);
        }
    }

    private static ClickReadActivity open() throws Exception {
        return open(true);
    }

    /** Downloads b1 (or not: a trial) and opens it in the click-read viewer as the book screens do (feedback entry shown). */
    private static ClickReadActivity open(boolean downloaded) throws Exception {
        // With downloaded false, nothing is downloaded and openBook receives true as its third
        // argument, the negation of downloaded.
        if (downloaded) BookDownloadTest.download(RuntimeEnvironment.getApplication(), "b1");
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        BookManager.getInstance().openBook(host, "b1", !downloaded, false, true);
        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(ClickReadActivity.class.getName(), started.getComponent().getClassName());
        ClickReadActivity reader = Robolectric.buildActivity(ClickReadActivity.class, started).setup().get();
        // The page view is added later, so the helper polls up to 100 times in 50 ms steps, then
        // runs one more second so the page can load.
        for (int i = 0; i < 100 && reader.findViewById(R.id.book_click_read) == null; i++) run(50);
        run(1000);
        return reader;
    }

    @Test
    public void tapOnATrackOfThePagePlaysIt() throws Exception {
        ClickReadActivity reader = open();
        ClickReadView page = reader.findViewById(R.id.book_click_read);
        // The tap is passed straight to the page's photo-tap listener in relative coordinates, so
        // no touch events or layout are needed.
        page.getOnPhotoTapListener().onPhotoTap(page, 0.5f, 0.7f);   // the second track of page 1
        run(500);
        assertTrue(reader.getExoUtil().getPlayer().getPlayWhenReady());
        // The player must be within 300 ms of position 1000 ms after half a second of run().
        assertEquals(1000, reader.getExoUtil().getPlayer().getCurrentPosition(), 300);
    }

    /** In a trial of a book not downloaded, a tapped track plays from the audio URL that its catalogue gives. */
    @Test
    public void trackOfABookNotDownloadedPlaysFromItsAudioUrl() throws Exception {
        ClickReadActivity reader = open(false);
        ClickReadView page = reader.findViewById(R.id.book_click_read);
        page.getOnPhotoTapListener().onPhotoTap(page, 0.5f, 0.2f);
        run(500);
        assertTrue(reader.getExoUtil().getPlayer().getPlayWhenReady());
        // The cache file for the track's audio URL must exist after playback starts, which shows
        // that the audio came from that URL.
        assertTrue(BookManager.getInstance().getCacheFile(server.getBaseUrl() + "/book/b1/audio/u1a.mp3").isFile());
    }

    /** A signed-in reader reports an error of the page: the error types come from the server, the chosen one is posted. */
    @Test
    public void errorReportOfThePageReachesTheServer() throws Exception {
        // User id 7 makes the reader signed in before the viewer is opened.
        AppUtils.userPrefs(RuntimeEnvironment.getApplication()).edit().putLong("user_id", 7L).commit();
        ClickReadActivity reader = open();
        reader.findViewById(R.id.header_more).performClick();
        android.view.View settings = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // The popup content is measured at an exact width of 480 px with an unspecified height, to
        // show it has content to display.
        settings.measure(android.view.View.MeasureSpec.makeMeasureSpec(480, android.view.View.MeasureSpec.EXACTLY), 0);
        assertTrue(settings.getMeasuredHeight() > 0);
        settings.findViewById(R.id.feedback).performClick();
        View dialog = null;
        // The report dialog appears later, so it is polled for up to 100 steps of 50 ms.
        for (int i = 0; i < 100 && dialog == null; i++) {
            run(50);
            dialog = dialog(reader);
        }
        ListView types = dialog.findViewById(R.id.dialog_list);
        // The list's entries are the error types that the server sent, and item 1 is chosen.
        assertEquals("The tap area is in the wrong place", types.getAdapter().getItem(1));
        types.setItemChecked(1, true);
        dialog.findViewById(R.id.dialog_ok).performClick();
        // The report is posted in the background, so the server's reports list is polled until it
        // has an entry.
        List<JsonObject> reports = server.area(BookArea.class).reports;
        for (int i = 0; i < 100 && reports.isEmpty(); i++) run(50);
        // Choosing item 1 must post error_code 102 for page 0.
        assertEquals("102", reports.get(0).get("error_code").getAsString());
        assertEquals("0", reports.get(0).get("page").getAsString());
    }

    /** A free book past its week asks for a share: its button shares the book, and the reward the server answers shows. */
    @Test
    public void shareOfAFreeBookPastItsWeekShowsTheReward() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        AppUtils.userPrefs(app).edit().putLong("user_id", 7L).commit();
        // The share route answers with the reward text that the dialog must show at the end.
        server.route("/share/b1", ex -> ex.json(new JsonParser().parse("{\"data\":{\"content\":\"再送7天\",\"use_url\":\"/use\"}}")));
        // An alert entry marks b1 as free, with its share URL pointing at that route.
        BookManager.getInstance().getDaoSession(app).getBookAlertInfoDao().insertOrReplace(new Gson().fromJson("{\"bookid\":\"b1\",\"isfree\":true,"
                + "\"share_content\":\"分享得7天\",\"share_url\":\"" + server.getBaseUrl() + "/share/b1\",\"wxshare\":{}}", BookAlertInfo.class));
        // A first-open time of 1 ms after the epoch makes the book look opened long ago, well past
        // its week.
        PrefUtils.put(app, "first_book_time" + "b1", 1L);
        ClickReadActivity reader = open();
        dialog(reader).findViewById(R.id.btn1).performClick();
        run(500);
        // The share screen started for a result is answered by hand with RESULT_OK and success
        // true, which lets the viewer request the reward.
        shadowOf(reader).receiveResult(shadowOf(reader).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().putExtra("success", true));
        run(1000);
        assertEquals("再送7天", ((TextView) dialog(reader).findViewById(R.id.content)).getText().toString());
    }

    /**
     * Returns the view of the last dialog fragment in the list that has a view, or null while no
     * dialog is shown.
     */
    private static View dialog(ClickReadActivity reader) {
        View shown = null;
        for (Fragment f : reader.getSupportFragmentManager().getFragments()) {
            if (f instanceof DialogFragment && f.getView() != null) shown = f.getView();
        }
        return shown;
    }

    /** A video area opens the video pop-up over the area, which plays the video; one without an address just closes. */
    @Test
    public void videoOfAnAreaPlaysInThePopUp() throws Exception {
        ClickReadActivity reader = open();
        // Every media source is given a 3000 ms duration and no preparation delay in the shadow
        // MediaPlayer.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        // The rectangle and the 16:9 ratio describe where the area lies on the page.
        reader.showVideo(server.getBaseUrl() + "/book/b1/audio/v.mp4", new RectF(10, 10, 110, 70), 16f / 9);
        VideoActivity video = Robolectric.buildActivity(VideoActivity.class, shadowOf(reader).getNextStartedActivity()).setup().get();
        // There is no real surface in Robolectric, so the texture listener is called directly with
        // a new SurfaceTexture to let playback start.
        video.videoView.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 320, 180);
        run(500);
        assertTrue(video.isPlaying());

        // finished in onCreate, it is destroyed without being shown
        VideoActivity empty = Robolectric.buildActivity(VideoActivity.class, new Intent(reader, VideoActivity.class)).create().destroy().get();
        assertTrue(empty.isFinishing());
    }

    /** A video that the player cannot open closes its pop-up with a message, as a player error does. */
    @Test
    public void videoThatCannotBeOpenedClosesThePopUp() throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        ClickReadActivity reader = open();
        String url = server.getBaseUrl() + "/book/b1/audio/gone.mp4";
        // An IOException is registered for that exact data source, so opening it fails the way an
        // unreadable file would.
        ShadowMediaPlayer.addException(DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.parse(url)), new IOException("unreadable"));
        reader.showVideo(url, new RectF(10, 10, 110, 70), 16f / 9);
        VideoActivity video = Robolectric.buildActivity(VideoActivity.class, shadowOf(reader).getNextStartedActivity()).setup().get();
        video.videoView.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 320, 180);
        run(500);
        assertEquals("播放失败", ShadowToast.getTextOfLatestToast());
        // The pop-up must finish itself after showing the playback-failure toast.
        assertTrue(video.isFinishing());
    }

    /** A GIF area that the page loaded into the cache opens the GIF pop-up, which animates it. */
    @Test
    public void gifOfAnAreaAnimatesInThePopUp() throws Exception {
        ClickReadActivity reader = open();
        String url = server.getBaseUrl() + "/book/b1/page/a.gif";
        // A single-frame 40 by 30 GIF is written with ImageIO at the cache path for the URL, so
        // the pop-up finds it already cached.
        java.awt.image.BufferedImage frame = new java.awt.image.BufferedImage(40, 30, java.awt.image.BufferedImage.TYPE_INT_RGB);
        javax.imageio.ImageIO.write(frame, "gif", BookManager.getInstance().getCacheFile(url));
        reader.showGif(url, new RectF(10, 10, 50, 40), 1f);
        GifActivity gif = Robolectric.buildActivity(GifActivity.class, shadowOf(reader).getNextStartedActivity()).setup().get();
        Drawable shown = ((ImageView) gif.findViewById(R.id.gif)).getDrawable();
        assertTrue(shown instanceof GifDrawable && ((GifDrawable) shown).isRunning());
        // An intrinsic width of 40 shows that the pop-up decoded the GIF written above.
        assertEquals(40, shown.getIntrinsicWidth());
    }

    /** The demo book that the app ships opens in the click-read viewer with its pages; a tap on its cover, which has
     * no tracks, is taken like a tap beside the tracks. */
    @Test
    public void demoBookOpensWithItsPages() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // The demo book needs no server or download, unlike the other tests.
        BookManager.getInstance().openDemoBook(host);
        ClickReadActivity reader = Robolectric.buildActivity(ClickReadActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        for (int i = 0; i < 100 && reader.findViewById(R.id.book_click_read) == null; i++) run(50);
        // The pager must hold the demo book's three pages.
        assertEquals(3, ((android.support.v4.view.ViewPager) reader.findViewById(R.id.view_pager)).getAdapter().getCount());
        assertFalse(reader.isFinishing());
        run(1000);
        ClickReadView cover = reader.findViewById(R.id.book_click_read);
        // The tap at relative point 0.5, 0.3 lands on the cover, which has no tracks, and the
        // viewer must stay open afterwards.
        cover.getOnPhotoTapListener().onPhotoTap(cover, 0.5f, 0.3f);
        run(500);
        assertFalse(reader.isFinishing());
    }
}
