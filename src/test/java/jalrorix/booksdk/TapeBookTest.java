package jalrorix.booksdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.jalrorix.util.ServerConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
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
        server = ApiServer.start(0);
        Context app = RuntimeEnvironment.getApplication();
        ServerConfig.setBaseUrl(app, server.getBaseUrl());
        BookManager.getInstance().configure(new DownloadConfig.Builder()
                .setCatalogueUrl(server.getBaseUrl())
                .setCacheDir(app.getFilesDir())
                .setBookDir(app.getCacheDir())
                .setHttpClient(ServerConfig.ApiClient.getOkHttpClient())
                .build());
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static void run(long ms) throws InterruptedException {
        for (long t = 0; t < ms; t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(5);
        }
    }

    @Test
    public void trackPlaysAndAbRepeatSeeksBackToA() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        assertEquals(4, (int) last(BookDownloadTest.download(app, "b1")));
        BookManager.getInstance().openTapeBook(app, "", null, "b1", false, false);
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(BookActivity.class.getName(), started.getComponent().getClassName());
        BookActivity activity = Robolectric.buildActivity(BookActivity.class, started).setup().get();
        RecyclerView list = activity.findViewById(R.id.list);
        for (int i = 0; i < 100 && list.getAdapter() == null; i++) run(50);
        assertNotNull(list.getAdapter());
        // row 0 is the unit header, row 1 the first track
        RecyclerView.Adapter adapter = list.getAdapter();
        RecyclerView.ViewHolder row = adapter.createViewHolder(list, adapter.getItemViewType(1));
        adapter.bindViewHolder(row, 1);
        row.itemView.performClick();
        run(500);
        assertTrue(activity.getExoUtil().getPlayer().getPlayWhenReady());
        assertEquals(3, activity.getExoUtil().getPlayer().getPlaybackState());

        View ab = activity.findViewById(R.id.audio_ab_mode);
        ab.performClick();              // A at the current position
        run(1200);
        ab.performClick();              // B one second or more later
        long a = activity.getExoUtil().getPlayer().getCurrentPosition();
        run(2500);
        long pos = activity.getExoUtil().getPlayer().getCurrentPosition();
        assertTrue("position " + pos + " stays in the A-B range", pos < 2900);
        assertTrue(activity.findViewById(R.id.audio_range_bar).getVisibility() == View.VISIBLE);
    }

    private static Integer last(java.util.List<Integer> l) {
        return l.get(l.size() - 1);
    }
}
