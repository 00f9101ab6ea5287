/*
 * Drives the SDK's textbook flow under Robolectric against a local API server that each test
 * starts and stops. The flow covers sign-in and download of a book, the purchase check, the
 * reader's pages, tap areas, menu and catalogue, the authorization dialog, and the first sync with
 * its device state and speech counts. It also covers taking over an earlier version's download
 * records and the token refresh after a sign-in elsewhere. setUp points ServerConfig at the
 * server, grants storage access, gives every media source a 3000 ms duration and signs out any
 * earlier user, so each test starts signed out. The helpers download, open and await idle the main
 * looper in 25 ms steps, up to about five seconds, so that queued callbacks run before the
 * assertions.
 */
package com.galveren.ienglish.entrance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.galveren.flippedjxb.sdk.dn.SdkApi;
import com.galveren.flippedjxb.sdk.SDKClient;
import com.galveren.flippedjxb.activity.BookContentActivity;
import com.galveren.flippedjxb.sdk.R;
import com.galveren.flippedjxb.sdk.player.AudioPlayer;
import com.galveren.flippedjxb.sdk.task.TokenRefreshTask;
import com.galveren.flippedjxb.view.BookInfoRelativeLayout;

import com.galveren.flippedjxb.sdk.Listener.DownloadSingleFileListener;
import com.galveren.flippedjxb.sdk.Listener.SynDownloadListener;
import com.galveren.flippedjxb.sdk.Listener.SystemListener;
import com.galveren.flippedjxb.sdk.data.FileState;
import com.galveren.flippedjxb.sdk.data.FlippedjxbFile;
import com.galveren.flippedjxb.sdk.helper.CryptoUtils;
import com.galveren.flippedjxb.sdk.Config.DBManager;
import com.galveren.flippedjxb.sdk.db.SpeechTj;
import com.galveren.flippedjxb.sdk.download.SdkSettings;
import com.iss.access.DbUtils;
import com.iss.access.db.sqlite.Selector;
import com.galveren.ienglish.Listener.IFlipped;
import com.galveren.ienglish.Listener.IUser;
import com.galveren.ienglish.Listener.OpenListener;
import com.jalrorix.util.ServerConfig;
import com.valletix.jalrorix.Phone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import apiserver.ApiServer;
import apiserver.JxbArea;

/** A textbook downloaded from the SDK server through the SDK entrance, and the purchase gate in front of it. */
@RunWith(RobolectricTestRunner.class)
public class FlippedjxbTest {
    /**
     * A new one is started for every test; tearDown stops it, so no test sees another's server
     * state.
     */
    private ApiServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        // Started before ServerConfig is set, because setBaseUrl takes the URL this server
        // reports.
        server = ApiServer.start(0);
        app = RuntimeEnvironment.getApplication();
        ServerConfig.init(app);
        ServerConfig.setBaseUrl(app, server.getBaseUrl());
        // Granted before any test touches external storage, such as the saved book files and the
        // older database under the external storage directory.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // MediaInfo(3000, 0) gives every data source a 3000 ms duration and no preparation delay,
        // so the reader's players can prepare and play without real files.
        ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        // Clears a user signed in by an earlier test, so the first SDK call of each test has to
        // sign in again.
        Flippedjxb.getService(IUser.class).loginOut();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The host app's user (the phone) downloads book 101 (or the given one): the SDK signs the user in first. Returns what the listener heard. */
    private List<String> download(String phone) throws Exception {
        return download(phone, "101_A");
    }

    /**
     * Events are recorded in arrival order: SDK messages as they are, "unzipped" on success, and
     * "error <code>" on failure.
     */
    private List<String> download(String phone, String book) throws Exception {
        final List<String> events = new ArrayList<>();
        // Set before downloadFile; boughtBookDownloadsAndUnzips then checks that the SDK's current
        // user carries this id.
        Flippedjxb.setUserID(phone);
        new FlippedjxbFile(book).downloadFile(app, true, new DownloadSingleFileListener() {
            @Override
            public void onMessage(String message) {
                events.add(message);
            }

            @Override
            public void onUnzipSuccess() {
                events.add("unzipped");
            }

            @Override
            public void onError(int code, String message) {
                events.add("error " + code);
            }
        });
        // Two events end the wait: the sign-in message, then "unzipped" or an error. With the
        // server down only one error arrives, so the wait runs all 200 rounds, about 5 s, before
        // returning.
        await(events, 2);
        return events;
    }

    /**
     * Gives up silently after 200 rounds of idling and 25 ms sleeps, about 5 s, leaving it to the
     * caller's assertion on the list to report what did or did not arrive.
     */
    private static void await(List<?> events, int count) throws InterruptedException {
        for (int i = 0; i < 200 && events.size() < count; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
    }

    @Test
    public void boughtBookDownloadsAndUnzips() throws Exception {
        // Phone 13800000000 has bought 101_A on the server, so sign-in is followed by a completed
        // unzip.
        assertEquals("[登陆成功, unzipped]", download("13800000000").toString());
        assertEquals("13800000000", SDKClient.getService(SdkApi.class).getCurrentUser(app).getUserID());

        assertEquals(FileState.UNZIPSUCCESS, Flippedjxb.getBookState(app, "101_A"));
        assertEquals(1, Flippedjxb.getService(IFlipped.class).getAllBooks(app).size());
        // Each segment of the saved path is CryptoUtils.encrypt32 of its plain name: the
        // "bookDown" folder, then the book id, then "book.xml".
        File saved = new File(SDKClient.getService(SdkApi.class).getSavePath(),
                CryptoUtils.encrypt32("bookDown") + "/" + CryptoUtils.encrypt32("101_A") + "/" + CryptoUtils.encrypt32("book.xml"));
        assertTrue(saved.isFile());
    }

    /** Opens the downloaded book through the SDK's entrance, as the module screen does, and waits for its pages. */
    private BookContentActivity open(String book) throws Exception {
        // Holds 0 for success or the error code, so a single assertion checks which callback ran.
        final List<Integer> codes = new ArrayList<>();
        Flippedjxb.getService(IFlipped.class).openBook(app, book, new OpenListener() {
            @Override
            public void onSuccess() {
                codes.add(0);
            }

            @Override
            public void onError(int code, String message) {
                codes.add(code);
            }
        });
        // Asserted with no looper idling, so openBook must call its listener before it returns.
        assertEquals("[0]", codes.toString());
        // Robolectric only records started activities; the reader is built by hand from this
        // recorded Intent, which must name the reader and carry the book in "bookSN".
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(BookContentActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(book, opened.getStringExtra("bookSN"));

        // the phone's network state reaches the reader's receiver once it is registered, and the pages load;
        // the reader names the phone's id (which Robolectric lacks) to the SDK as this device
        Phone.setUp();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "phone-1");
        // setup() runs the reader through create, start and resume; the loop below then waits, up
        // to about 5 s and without failing, until the pager has an adapter, that is, until its
        // pages have loaded.
        BookContentActivity reader = Robolectric.buildActivity(BookContentActivity.class, opened).setup().get();
        ViewPager pages = reader.findViewById(R.id.id_viewpager);
        for (int i = 0; i < 200 && pages.getAdapter() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        return reader;
    }

    @Test
    public void openedBookShowsItsPagesAndATapAreaPlaysItsSentence() throws Exception {
        download("13800000000");
        BookContentActivity reader = open("101_A");
        ViewPager pages = reader.findViewById(R.id.id_viewpager);
        // Book 101_A as the server provides it yields four pages.
        assertEquals(4, pages.getAdapter().getCount());

        // Idling 2 s of looper time after the turn lets the page's delayed work lay out its
        // overlay of tap areas.
        pages.setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Page 1's overlay holds three areas: child 0 plays a sentence and child 2 opens a menu.
        BookInfoRelativeLayout areas = overlayWithAreas(pages);
        assertEquals(3, areas.getChildCount());
        View hello = areas.getChildAt(0);
        hello.performClick();
        assertTrue(hello.isSelected());
        // The played path ends in encrypt16 of the module folder and encrypt32 of the audio's
        // relative path, which shows that the tap played hello.mp3 of "MODULE 1 - Unit 1".
        assertTrue(AudioPlayer.getInstance().getPlaying().endsWith(
                CryptoUtils.encrypt16("MODULE 1 - Unit 1") + "/" + CryptoUtils.encrypt32("data/MODULE 1 - Unit 1/audio/hello.mp3")));

        // the page's menu lists its sound, which plays in the reader's music view
        areas.getChildAt(2).performClick();
        // Robolectric keeps the last shown popup menu; performIdentifierAction with the first
        // item's id runs the reader's handler as a tap on that item would.
        android.view.Menu menu = ShadowPopupMenu.getLatestPopupMenu().getMenu();
        assertEquals("Listen to the chant", menu.getItem(0).getTitle().toString());
        menu.performIdentifierAction(menu.getItem(0).getItemId(), 0);
        assertEquals(View.VISIBLE, reader.findViewById(R.id.listen_music).getVisibility());

        // the catalogue lists the book's module and its unit
        reader.findViewById(R.id.fyyl_img).performClick();
        // The catalogue opens in a popup window; listIn finds its ListView. The two rows are the
        // module and its indented unit.
        ListView rows = listIn(shadowOf(app).getLatestPopupWindow().getContentView());
        assertEquals(2, rows.getAdapter().getCount());
        assertEquals("MODULE 1  My classmates", rows.getAdapter().getItem(0));
        assertEquals("    Unit 1 Hello, my school", rows.getAdapter().getItem(1));
    }

    /** A page's grammar note shows a row for a label without its text and for a speaker whose line is empty. */
    @Test
    public void grammarNoteRowsWithoutTextShow() throws Exception {
        download("13800000000");
        BookContentActivity reader = open("101_A");
        // Called directly with a raw note, not one from the server, so the row building is tested
        // on exactly this input; it must produce two rows in yuanwen_layout.
        reader.onOriginalText("1|Hello[s]</TEXTFORMAT>Tony:");
        assertEquals(2, ((ViewGroup) reader.findViewById(R.id.yuanwen_layout)).getChildCount());
    }

    /** A reader the system recreates (no exitBook) leaves only its new copy listening to the network. */
    @Test
    public void recreatedReaderLeavesOneNetworkReceiver() throws Exception {
        download("13800000000");
        BookContentActivity reader = open("101_A");
        Intent network = new Intent(android.net.ConnectivityManager.CONNECTIVITY_ACTION);
        // Counted before recreate: if the old copy did not unregister while the new one registers,
        // the count after the recreation would be one higher.
        int receivers = shadowOf(app).getReceiversForIntent(network).size();
        reader.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(receivers, shadowOf(app).getReceiversForIntent(network).size());
    }

    /** The SDK's authorization, confirmed by a signed-in user, reports it granted and closes its spinner. */
    @Test
    public void confirmedAuthorizationIsGrantedAndClosesItsSpinner() throws Exception {
        download("13800000000");
        final List<Boolean> granted = new ArrayList<>();
        // sq needs an Activity for its dialog, so a bare one is built; granted::add records the
        // boolean answer.
        SDKClient.getService(SdkApi.class).sq(Robolectric.buildActivity(android.app.Activity.class).setup().get(), "授权?", granted::add);
        ArrayList<View> ok = new ArrayList<>();
        // The confirm button is found by its label text in the latest dialog's decor view, not by
        // an id.
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewsWithText(ok, "确定", View.FIND_VIEWS_WITH_TEXT);
        ok.get(0).performClick();
        // The answer comes asynchronously after the tap, so the wait is for one value.
        await(granted, 1);
        assertEquals("[true]", granted.toString());
        // The latest dialog by now is the spinner shown after the tap, and it must be dismissed
        // once the answer has arrived.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /** A book whose first module is not "MODULE 1 - Unit 1" opens: a page the pager drops asks the SDK's store about its module. */
    @Test
    public void bookWithAnotherFirstModuleOpens() throws Exception {
        download("13800000000", "102_A");
        BookContentActivity reader = open("102_A");
        // Two seconds of looper time let the pager finish its questions to the SDK's store; book
        // 102_A then has five pages.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(5, ((ViewPager) reader.findViewById(R.id.id_viewpager)).getAdapter().getCount());
    }

    /** A catalogue row's tap turns to the row's start page (after the covers), as the page jump does. */
    @Test
    public void catalogueRowTurnsToItsStartPage() throws Exception {
        download("13800000000", "102_A");
        BookContentActivity reader = open("102_A");
        reader.findViewById(R.id.fyyl_img).performClick();
        ListView rows = listIn(shadowOf(app).getLatestPopupWindow().getContentView());
        // Row 0 is another entry; row 1 is the first module, and tapping it (position 1, id 1)
        // must turn the pager to item 3.
        assertEquals("MODULE 1  My family", rows.getAdapter().getItem(1));
        rows.performItemClick(null, 1, 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, ((ViewPager) reader.findViewById(R.id.id_viewpager)).getCurrentItem());
    }

    /** The second first-use guide, shown on a swipe from two pages past the covers, stays away once tapped away. */
    @Test
    public void secondGuideTappedAwayStaysAwayOnLaterTurns() throws Exception {
        download("13800000000", "102_A");
        BookContentActivity reader = open("102_A");
        View screen = reader.getWindow().getDecorView();
        // Views tagged "1" are the guide overlays. This tap dismisses the first guide, then
        // setCurrentItem(2, false) jumps without animation, so the next swipe starts two pages
        // past the covers.
        screen.findViewWithTag("1").performClick();
        ViewPager pages = reader.findViewById(R.id.id_viewpager);
        pages.setCurrentItem(2, false);
        swipe(pages);
        screen.findViewWithTag("1").performClick();
        swipe(pages);
        // After the second guide was tapped away, a further swipe must not bring any guide back.
        assertEquals(null, screen.findViewWithTag("1"));
    }

    /** A finger's swipe to the next page: drag, release, and the pager settles. */
    private static void swipe(ViewPager pages) {
        // A drag by minus half the width moves the content left, which the pager settles as a turn
        // to the next page on release.
        pages.beginFakeDrag();
        pages.fakeDragBy(-pages.getWidth() / 2);
        pages.endFakeDrag();
    }

    /**
     * Depth-first search that returns the first BookInfoRelativeLayout having at least one child,
     * skipping empty ones, or null when none exists.
     */
    private static BookInfoRelativeLayout overlayWithAreas(View view) {
        if (view instanceof BookInfoRelativeLayout && ((ViewGroup) view).getChildCount() > 0) return (BookInfoRelativeLayout) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                BookInfoRelativeLayout found = overlayWithAreas(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * Depth-first search; the loop condition tests instanceof before the cast, so a view that is
     * not a group just returns null.
     */
    private static ListView listIn(View view) {
        if (view instanceof ListView) return (ListView) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView found = listIn(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    /** The reader's first sync of a book signs the host app's user in; the book is bought and this device is bound. */
    @Test
    public void firstSyncSignsTheUserInAndHearsTheBooksState() throws Exception {
        // There is no download first, so the sign-in in this test comes from requestSystemData
        // alone.
        Flippedjxb.setUserID("13800000000");
        final List<String> heard = new ArrayList<>();
        SDKClient.getService(SdkApi.class).requestSystemData(app, "101_A", new SystemListener() {
            @Override
            public void onMessage(int code, Object msg) {
                heard.add(code + " " + msg);
            }
        });
        // Waits for three messages; the assertion only checks that the three code-and-value
        // strings are among them, in any order, and shows all of them on failure.
        await(heard, 3);
        assertEquals("13800000000", SDKClient.getService(SdkApi.class).getCurrentUser(app).getUserID());
        assertTrue(heard.toString(), heard.contains("8006 true") && heard.contains("8005 false") && heard.contains("8004 false"));
        // The server records the signed-in user: the first entry of activeUsers must mention the
        // phone.
        assertTrue(server.area(JxbArea.class).activeUsers.values().iterator().next().toString().contains("13800000000"));
    }

    /** The sync sends the speech counts of past hours; those of the last hour, not sent, stay for a later upload. */
    @Test
    public void syncSendsPastSpeechCountsAndKeepsTheLastHours() throws Exception {
        // Two rows go through yytj, one three hours old and one stamped now, each with a request
        // frequency of 2.
        long now = System.currentTimeMillis();
        for (long at : new long[]{now - 3 * 3600000L, now}) {
            SpeechTj counts = new SpeechTj();
            counts.setXunfeiTimestamp(at);
            counts.setAppId(SdkSettings.getInstance().getAppId());
            counts.setUserId("13800000000");
            counts.setRequestFrequency(2);
            SDKClient.getService(SdkApi.class).yytj(counts, app);
        }
        Flippedjxb.setUserID("13800000000");
        SDKClient.getService(SdkApi.class).requestSystemData(app, "101_A", new SystemListener() {
            @Override
            public void onMessage(int code, Object msg) {
            }
        });
        DbUtils db = DbUtils.create(DBManager.getDaoConfig(app));
        // Polls, up to about 5 s, until the row count is no longer 2, that is, until the sync has
        // sent a row and removed it.
        for (int i = 0; i < 200 && db.count(Selector.from(SpeechTj.class)) == 2; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        // The server must have received exactly one stats entry, and the only local row left must
        // be the one stamped now.
        assertEquals(1, server.area(JxbArea.class).speechStats.size());
        List<SpeechTj> kept = db.findAll(Selector.from(SpeechTj.class));
        assertEquals(1, kept.size());
        assertEquals(now, kept.get(0).getXunfeiTimestamp());
    }

    /** The first download while the SDK server is out of reach ends in an error instead of waiting for good. */
    @Test
    public void firstDownloadWithTheServerDownEndsInAnError() throws Exception {
        // With the server stopped before the first download, sign-in cannot happen, so the
        // listener hears only "error 8001" and the download helper waits its full 5 s.
        server.stop();
        assertEquals("[error 8001]", download("13800000000").toString());
    }

    @Test
    public void bookNotBoughtIsRefusedAndDoesNotOpen() throws Exception {
        // Phone 13900000000 has not bought 101_A: the sign-in succeeds, then the download fails
        // with 9005.
        assertEquals("[登陆成功, error 9005]", download("13900000000").toString());

        assertEquals(FileState.DOWNLOADERROR, Flippedjxb.getBookState(app, "101_A"));
        final List<Integer> codes = new ArrayList<>();
        // This openBook must also answer before it returns, with 9007 for the book that failed to
        // download.
        Flippedjxb.getService(IFlipped.class).openBook(app, "101_A", new OpenListener() {
            @Override
            public void onSuccess() {
                codes.add(0);
            }

            @Override
            public void onError(int code, String message) {
                codes.add(code);
            }
        });
        assertEquals("[9007]", codes.toString());
    }

    /** Settings' sync of the download info takes over the books an earlier version recorded as downloaded. */
    @Test
    public void earlierVersionsDownloadsAreMigrated() throws Exception {
        // Rebuilds an earlier layout: a book folder named plainly "101_A" with an empty book.xml,
        // and flipped.db in ".flippedjxb" under external storage with a downloadInfo table.
        File book = new File(SDKClient.getService(SdkApi.class).getSavePath(), "101_A");
        assertTrue(book.mkdirs() && new File(book, "book.xml").createNewFile());
        File folder = new File(Environment.getExternalStorageDirectory(), ".flippedjxb");
        folder.mkdirs();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(new File(folder, "flipped.db"), null);
        old.execSQL("CREATE TABLE downloadInfo (fileName TEXT, fileState TEXT, fileSavePath TEXT)");
        // Two rows are stored, '101%all' with state '8' and '102%all' with state '3'. Progress
        // must count only one of them (0/1, then 1/1), and 101_A must end as UNZIPSUCCESS.
        old.execSQL("INSERT INTO downloadInfo VALUES ('101%all', '8', ?), ('102%all', '3', ?)", new Object[]{book.getPath(), book.getPath()});
        old.close();
        final List<String> events = new ArrayList<>();
        Flippedjxb.getService(IFlipped.class).syncDownloadInfo(app, new SynDownloadListener() {
            public void onStart() {
                events.add("start");
            }

            public void onProgress(int done, int total) {
                events.add(done + "/" + total);
            }

            public void onSuccess() {
                events.add("done");
            }

            public void onError(String msg) {
                events.add(msg);
            }
        });
        // Waits for start, two progress reports and done.
        await(events, 4);
        assertEquals("[start, 0/1, 1/1, done]", events.toString());
        assertEquals(FileState.UNZIPSUCCESS, Flippedjxb.getBookState(app, "101_A"));
    }

    @Test
    public void tokenTakenByASignInElsewhereIsReportedToTheReader() throws Exception {
        download("13800000000");
        final List<Integer> states = new ArrayList<>();
        // The task reports a code through the lambda. Its first run, with the token just issued,
        // must report nothing, so the wait for one event runs its full 5 s and the list stays
        // empty.
        TokenRefreshTask refresh = new TokenRefreshTask(app, code -> states.add(code));
        refresh.run();
        await(states, 1);
        assertEquals("[]", states.toString());

        // Posts a login for the same user straight to the server's auth endpoint, as a sign-in on
        // another device would; the next refresh must then report 1.
        HttpURLConnection elsewhere = (HttpURLConnection) new URL(server.getBaseUrl() + "/jxb/api/v1/auth/login").openConnection();
        elsewhere.setDoOutput(true);
        try (OutputStream out = elsewhere.getOutputStream()) {
            out.write("user_eid=13800000000".getBytes("UTF-8"));
        }
        // Reading the response code makes sure the login request has been sent and answered before
        // the refresh runs again.
        assertEquals(200, elsewhere.getResponseCode());
        refresh.run();
        await(states, 1);
        assertEquals("[1]", states.toString());
    }
}
