/*
 * Drives BookManager's lookup and download of book b1 against an ApiServer started fresh for each
 * test. BookManager is configured in setUp to use that server. The download helper records each
 * change of state from the DOWNLOAD_EVENT local broadcasts and polls the main looper until a state
 * of 4 or higher arrives or 20 s pass. Both tests here and ClickReadBookTest use that helper. The
 * second test puts a 100-byte partial archive in place and serves the full archive from a bare
 * HttpServer that sends no length, then checks that the finished file equals the whole archive.
 */
package jalrorix.booksdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.jalrorix.util.AppUtils;
import com.jalrorix.util.ServerConfig;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import apiserver.ApiServer;
import jalrorix.booksdk.bean.BookItem;
import jalrorix.booksdk.downloader.DownloadInfo;
import okhttp3.Request;

/** A book looked up and downloaded from the server through BookManager: the DOWNLOAD_EVENT states and the unzipped book. */
@RunWith(RobolectricTestRunner.class)
public class BookDownloadTest {
    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        server = ApiServer.start(0);
        Context app = RuntimeEnvironment.getApplication();
        // The base URL is set both in ServerConfig and as the catalogue URL, so the book info
        // request and the download both reach the test server.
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

    /** Downloads book b1 and waits for its last event; returns the states broadcast. */
    static List<Integer> download(Context app, String bookId) throws Exception {
        // With a null address, the second overload falls back to the downloadurl from the book's
        // catalogue entry.
        return download(app, bookId, null);
    }

    /** The same, from the given address (null: the book's own). */
    static List<Integer> download(Context app, String bookId, String url) throws Exception {
        final List<Integer> states = new ArrayList<>();
        // A new receiver is registered on each call and is not unregistered.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                DownloadInfo info = intent.getParcelableExtra("downloadInfo");
                // Only a change of state is appended, so repeated events that carry the same state
                // collapse into one entry.
                if (states.isEmpty() || states.get(states.size() - 1) != info.state) states.add(info.state);
            }
        }, new IntentFilter("com.jalrorix.booksdk.action.DOWNLOAD_EVENT"));
        // The book info is fetched first because the download needs its address and name.
        BookItem item = BookManager.getInstance().fetchBookInfo(app, bookId);
        assertNotNull(item);
        BookManager.getInstance().startDownload(app, bookId, url != null ? url : item.downloadurl, item.bookname);
        long end = System.currentTimeMillis() + 20000;
        // Local broadcasts are delivered through the main looper, so it is idled on every round;
        // the 20 ms sleep lets download threads make progress. The loop ends once the last state
        // is 4 or higher, or after 20 s, and callers must then check the final state themselves.
        while (System.currentTimeMillis() < end && (states.isEmpty() || states.get(states.size() - 1) < 4)) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return states;
    }

    @Test
    public void bookDownloadsUnzipsAndReportsEachState() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        List<Integer> states = download(app, "b1");
        // The final state must be exactly 4, and 3 must have been seen on the way there.
        assertEquals(4, (int) states.get(states.size() - 1));
        assertTrue(states.contains(3));
        // getBookState uses its own values, separate from the broadcast states.
        assertEquals(2, BookManager.getInstance().getBookState("b1"));
        // The page count, the extracted p2.png and the duration of 9 all come from the server's b1
        // archive, so they show it was unzipped and read.
        assertEquals(3, BookManager.getInstance().loadBookInfo("b1").bookpage.size());
        assertTrue(BookManager.getInstance().getBookshowFile("b1", "p2.png").isFile());
        assertEquals(9, BookManager.getInstance().getBookDuration("b1"));
    }

    /** A server that ignores the range and sends the book whole with no length completes a paused download: the archive is the book's. */
    @Test
    public void wholeAnswerWithoutLengthReplacesThePartialDownload() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        String url = AppUtils.formatUrl(BookManager.getInstance().fetchBookInfo(app, "b1").downloadurl);
        // The archive is fetched directly with the same OkHttp client, so the test holds the exact
        // bytes the finished file must equal.
        byte[] zip = ServerConfig.ApiClient.getOkHttpClient().newCall(new Request.Builder().url(url).build()).execute().body().bytes();
        HttpServer whole = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The handler never reads the request headers, so any Range header is ignored and the
        // whole archive is sent with status 200.
        whole.createContext("/", ex -> {
            ex.sendResponseHeaders(200, 0); // chunked, no Content-Length
            ex.getResponseBody().write(zip);
            ex.close();
        });
        whole.start();
        File all = BookManager.getInstance().getAllFile("b1");
        // The first 100 bytes of the archive are written to the ".tmp" file next to the final
        // file, as a paused download would leave them; the file must end up as the full archive,
        // not those 100 bytes with the whole archive appended.
        Files.write(new File(all.getPath() + ".tmp").toPath(), Arrays.copyOf(zip, 100));
        try {
            List<Integer> states = download(app, "b1", "http://127.0.0.1:" + whole.getAddress().getPort() + "/b1.zip");
            assertEquals(4, (int) states.get(states.size() - 1));
            assertArrayEquals(zip, Files.readAllBytes(all.toPath()));
        } finally {
            // A delay of 0 stops the extra server at once, even if an assertion failed.
            whole.stop(0);
        }
    }
}
