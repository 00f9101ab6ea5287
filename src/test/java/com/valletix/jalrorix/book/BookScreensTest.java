/*
 * Exercises the book shelf, grade list, book list, search, token gate and repair screens under
 * Robolectric against a local API server started fresh for each test. setUp points both
 * ServerConfig and the BookManager download config at that server, so requests from the screens
 * and from downloads reach it. Network work runs off the main thread, so tests wait through
 * waitFor, which alternates real sleeps with advancing the main looper. They inspect screens
 * through shows, which searches the visible text of the window's view tree. Some tests restart the
 * server on edited data, or seed prefs and saved books, before building an activity.
 */
package com.valletix.jalrorix.book;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalrorix.util.AppUtils;
import com.jalrorix.util.ServerConfig;
import com.valletix.jalrorix.R;
import com.valletix.jalrorix.utils.BookDownloadUtils;
import com.valletix.jalrorix.utils.PrefsUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import apiserver.ApiServer;
import jalrorix.booksdk.BookManager;
import jalrorix.booksdk.DownloadConfig;
import jalrorix.booksdk.bean.BookItem;
import jalrorix.booksdk.downloader.DownloadInfo;

/** The book shelf screens on the API server stand-in's books (b1: reference, free; b2: schoolbook, charged, code 9787107123456). */
@RunWith(RobolectricTestRunner.class)
public class BookScreensTest {
    private ApiServer server;
    private Context app;

    @Before
    public void setUp() throws Exception {
        server = ApiServer.start(0);
        app = RuntimeEnvironment.getApplication();
        // The app's base URL and the book SDK's catalogue URL must both name this server, and
        // configure runs before every test because each server gets a new port.
        ServerConfig.setBaseUrl(app, server.getBaseUrl());
        BookManager.getInstance().configure(new DownloadConfig.Builder().setCatalogueUrl(server.getBaseUrl())
                .setCacheDir(app.getFilesDir()).setBookDir(app.getCacheDir())
                .setHttpClient(ServerConfig.ApiClient.getOkHttpClient()).build());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Returns true as soon as done holds, trying up to 500 times. Each miss sleeps 10 ms so
     * background threads progress, then advances the main looper 20 ms so posted and delayed
     * callbacks run. After all rounds it checks once more and returns that result, for the caller
     * to assert.
     */
    static boolean waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 500; i++) {
            if (done.call()) return true;
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        return done.call();
    }

    /**
     * Collects text depth-first into out. isShown skips views hidden directly or through an
     * ancestor, so text of gone views never matches. Button and EditText extend TextView, so their
     * text is collected too.
     */
    static List<String> texts(View view, List<String> out) {
        if (view instanceof TextView && view.isShown()) out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), out);
        }
        return out;
    }

    static boolean shows(Activity activity, String text) {
        // A substring match, so text inside a longer label also counts.
        for (String s : texts(activity.getWindow().getDecorView(), new ArrayList<String>())) if (s.contains(text)) return true;
        return false;
    }

    /** A downloaded copy of b1, as the reader keeps it. */
    private BookItem downloadB1() throws Exception {
        // blockingFirst waits for the first list the server call emits; get(0) assumes it is not
        // empty.
        BookItem book = BookDownloadUtils.loadBookInfoRx(app, "b1").blockingFirst().get(0);
        BookManager.getInstance().startDownload(app, "b1", book.downloadurl, book.bookname);
        // Fails the calling test if b1 does not reach state 2 within waitFor's rounds.
        assertTrue(waitFor(() -> BookManager.getInstance().getBookState("b1") == 2));
        return book;
    }

    @Test
    public void myBooksSuggestTheServersBooksWithTheUsersTokenState() throws Exception {
        // commit writes synchronously, so the user id is stored before the token is saved under
        // the user code and before the activity starts.
        AppUtils.userPrefs(app).edit().putLong("user_id", 7L).commit();
        // a token the user holds for b2, stored under the user as the token check stores it, and no longer valid
        PrefsUtil.setAccessToken(app, "b2", "click", AppUtils.getUserCode(app), "stale");
        // The ctype extra selects the schoolbook shelf. The checks expect b2 with the stale
        // token's label and the suggestion heading, and no b1.
        Activity activity = Robolectric.buildActivity(BookMainActivity.class,
                new Intent(app, BookMainActivity.class).putExtra("ctype", "schoolbook")).setup().get();
        // Only the first check waits, because the list loads asynchronously; once the title
        // appears the other texts are checked at once.
        assertTrue(waitFor(() -> shows(activity, "Chinese Textbook Grade 3")));
        assertTrue(shows(activity, "为你推荐"));
        assertTrue(shows(activity, "已过期"));
        assertFalse(shows(activity, "English Book One"));
    }

    @Test
    public void aFailedDownloadShowsTheNetworkCheckOnMyBooksUntilADownloadCompletes() throws Exception {
        Activity activity = Robolectric.buildActivity(BookMainActivity.class).setup().get();
        View netCheck = activity.findViewById(R.id.net_check);
        // The same event the download service broadcasts; only the state differs between the two
        // sends.
        DownloadInfo info = new DownloadInfo("b1", server.getBaseUrl() + "/book/b1/all.zip");
        // State 5 is the value that must make net_check visible.
        info.state = 5;
        AppUtils.sendBroadcast(app, new Intent("com.jalrorix.booksdk.action.DOWNLOAD_EVENT").putExtra("downloadInfo", info));
        assertTrue(waitFor(() -> netCheck.getVisibility() == View.VISIBLE));
        // Reusing info with state 4 must hide net_check again.
        info.state = 4;
        AppUtils.sendBroadcast(app, new Intent("com.jalrorix.booksdk.action.DOWNLOAD_EVENT").putExtra("downloadInfo", info));
        assertTrue(waitFor(() -> netCheck.getVisibility() == View.GONE));
    }

    /** Taps the schoolbook grade list's folder of the Chinese textbook; the screen it starts. */
    private Intent openSchoolbookFolder() throws Exception {
        // Waits for three adapter items and clicks position 2, where the Chinese textbook folder
        // sits in the server data. The started intent is read from the grade activity's shadow and
        // is null if the click started nothing.
        GradeListActivity grades = Robolectric.buildActivity(GradeListActivity.class,
                new Intent(app, GradeListActivity.class).putExtra("type", "schoolbook")).setup().get();
        RecyclerView list = grades.findViewById(R.id.recyclerview);
        assertTrue(waitFor(() -> list.getAdapter().getItemCount() == 3));
        list.findViewHolderForAdapterPosition(2).itemView.performClick();
        return shadowOf(grades).getNextStartedActivity();
    }

    /** A grade list without a publisher table (the brand tables name none of its books' publishers) opens a folder's plain book list. */
    @Test
    public void gradeListWithoutPublishersOpensTheBookListOfTheFolder() throws Exception {
        // The server is replaced by one on a copied data dir, so the edit below leaves the default
        // data untouched. The base URL is set again because the new server has a new port.
        server.stop();
        java.nio.file.Path data = java.nio.file.Files.createTempDirectory("server-data");
        com.valletix.jalrorix.ui.UpdateDialogActivityTest.copy(ApiServer.defaultDataDir(), data.toFile());
        // Only this file changes in the copy; all other data stays as in the default set.
        java.nio.file.Files.write(data.resolve("native/brand_publish.json"), "{}".getBytes());
        server = ApiServer.start(0, data.toFile());
        ServerConfig.setBaseUrl(app, server.getBaseUrl());
        Intent next = openSchoolbookFolder();
        // With the default data the same click starts BookListActivity instead, as
        // gradeListOpensThePublisherListOfTheFolder expects.
        assertEquals(BookListActivity2.class.getName(), next.getComponent().getClassName());
        Activity books = Robolectric.buildActivity(BookListActivity2.class, next).setup().get();
        assertTrue(waitFor(() -> shows(books, "Chinese Textbook Grade 3")));
    }

    /** Feedback from a folder's book list (no publisher) tells the service the grade. */
    @Test
    public void bookListFeedbackWithoutAPublisherNamesTheGrade() throws Exception {
        // itemname and vdir are the extras the grade list passes on; no publisher extra is given.
        Activity books = Robolectric.buildActivity(BookListActivity2.class, new Intent(app, BookListActivity2.class)
                .putExtra("itemname", "三年级").putExtra("vdir", "chinese")).setup().get();
        assertTrue(waitFor(() -> shows(books, "Chinese Textbook Grade 3")));
        books.findViewById(R.id.feedback).performClick();
        // The feedback click starts the chat screen, whose kefu_order extra carries an order title
        // built from the grade name.
        Intent chat = shadowOf(books).getNextStartedActivity();
        assertEquals("年级:三年级", ((com.jalrorix.commonlib.model.OrderMessageEntity) chat.getSerializableExtra("kefu_order")).order_title);
    }

    /** A folder whose books have publishers opens the publisher list, each publisher from the grade list's table. */
    @Test
    public void gradeListOpensThePublisherListOfTheFolder() throws Exception {
        Intent next = openSchoolbookFolder();
        assertEquals(BookListActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("chinese", next.getStringExtra("vdir"));
        // The publisher list is built from the grade list's intent as is, and must show both
        // publisher texts of the book.
        Activity books = Robolectric.buildActivity(BookListActivity.class, next).setup().get();
        assertTrue(waitFor(() -> shows(books, "Chinese Textbook Grade 3")));
        assertTrue(shows(books, "人教版"));
        assertTrue(shows(books, "(人民教育出版社)"));
    }

    @Test
    public void searchFindsBooksByWordsOfTheTypeAndByCode() throws Exception {
        // The first search, by words with booktype 1 and type 1, must find b1 but not b2. The
        // second, by b2's code with booktype 0 and type 2, must find b2.
        Activity byWords = Robolectric.buildActivity(SearchActivity.class, new Intent(app, SearchActivity.class)
                .putExtra("query", "Book").putExtra("booktype", 1).putExtra("type", 1)).setup().get();
        assertTrue(waitFor(() -> shows(byWords, "English Book One")));
        assertFalse(shows(byWords, "Chinese Textbook Grade 3"));
        Activity byCode = Robolectric.buildActivity(SearchActivity.class, new Intent(app, SearchActivity.class)
                .putExtra("query", "9787107123456").putExtra("booktype", 0).putExtra("type", 2)).setup().get();
        assertTrue(waitFor(() -> shows(byCode, "Chinese Textbook Grade 3")));
    }

    @Test
    public void tokenGateRefusesADownloadedBookWithoutAValidToken() throws Exception {
        // b1 is downloaded first, so the refusal below concerns the token, not a missing book.
        downloadB1();
        Activity gate = Robolectric.buildActivity(CheckTokenActivity.class, new Intent(app, CheckTokenActivity.class)
                .putExtra("workId", "b1").putExtra("clickRead", true)).setup().get();
        // the check's progress dialog shows first; the refusal follows once the server answers
        assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() != null && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog)));
        // After the wait, the latest dialog is the refusal. Its message must be the expected
        // refusal text, and no activity may have been started.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("未购买", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertNull(shadowOf(gate).getNextStartedActivity());
    }

    @Test
    public void tokenGateOpensAPublishersBookThroughItsSplash() throws Exception {
        // A saved book with a publish_bookid and an sdk_id but no download. The next started
        // intent is read right after setup without waiting, so the gate must start the splash
        // synchronously.
        BookItem book = new BookItem();
        book.bookid = "r1";
        book.publish_bookid = "pb1";
        book.sdk_id = "renjiaosdk";
        BookManager.getInstance().saveBook(app, book);
        Activity gate = Robolectric.buildActivity(CheckTokenActivity.class, new Intent(app, CheckTokenActivity.class)
                .putExtra("workId", "r1").putExtra("clickRead", true).putExtra("experience", true)).setup().get();
        Intent next = shadowOf(gate).getNextStartedActivity();
        assertEquals(RenjiaoSplashActivity.class.getName(), next.getComponent().getClassName());
        // The splash gets the publisher's id, not the bookid r1.
        assertEquals("pb1", next.getStringExtra("publish_bookid"));
        assertTrue(gate.isFinishing());
    }

    @Test
    public void bookRepairDownloadsTheBookAgain() throws Exception {
        // The repair screen gets the book id and its server download URL, and downloads the book
        // again.
        BookItem book = BookDownloadUtils.loadBookInfoRx(app, "b1").blockingFirst().get(0);
        Activity repair = Robolectric.buildActivity(BookRepairActivity.class, new Intent(app, BookRepairActivity.class)
                .putExtra("BOOK_ID", "b1").putExtra("DOWNLOAD_URL", book.downloadurl)).setup().get();
        TextView tip = repair.findViewById(R.id.downloadTip);
        // contentEquals compares against the CharSequence that getText returns, which need not be
        // a String.
        assertTrue(waitFor(() -> "修复完成".contentEquals(tip.getText())));
        assertEquals(View.VISIBLE, repair.findViewById(R.id.testButton).getVisibility());
        assertEquals(2, BookManager.getInstance().getBookState("b1"));
    }
}
