/*
 * Tests the tape screen and the parsing of tape lists. One test signs in against the server from
 * ModuleData.serve, opens the tape screen through the SDK entrance, and checks its rows and
 * headers. It then plays a tape with Wi-Fi reported as connected and opens the module download
 * page. The other test encrypts TAPES the way the server sends module lists and checks the tapes
 * that ModuleListParser builds from it.
 */
package com.galveren.ienglish.recorde;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.TextView;

import com.galveren.flippedjxb.activity.DownloadByModuleActivity;
import com.galveren.flippedjxb.sdk.Listener.UserListener;
import com.galveren.flippedjxb.sdk.login.SyncManager;
import com.galveren.ienglish.ModuleData;
import com.galveren.ienglish.Listener.IFlipped;
import com.galveren.ienglish.Listener.OpenListener;
import com.galveren.ienglish.entrance.Flippedjxb;
import com.galveren.ienglish.recorde.module.TapeItem;
import com.galveren.ienglish.recorde.parse.ModuleListParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.List;

import apiserver.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class ListenTapeActivityTest {
    /**
     * Module 1 has two tapes, Module 2 has one whose title holds an escaped ampersand, Module 3
     * has none and Module 4 has one. The parse stops at Module 3, so Module 4's tape never appears
     * and three tapes result.
     */
    static final String TAPES = "<root><moduleList>"
            + "<module><name>Module 1</name><aliasName>M1</aliasName><title>Hello</title><tapes>"
            + "<tape file='m1a1.mp3' title='unita1_a2'/><tape file='m1w.mp3' title='u1_part2_word'/></tapes></module>"
            + "<module><name>Module 2</name><aliasName>M2</aliasName><tapes><tape file='m2.mp3' title='W&amp;E_reading'/></tapes></module>"
            + "<module><name>Module 3</name><aliasName>M3</aliasName></module>"
            + "<module><name>Module 4</name><aliasName>M4</aliasName><tapes><tape file='m4.mp3' title='x'/></tapes></module>"
            + "</moduleList></root>";

    /** openTape's Intent opens the tape list that the SDK server sends for the book, one header per module; a tape
     * of the bought book plays from the URL that the server gives for it; the module download page opens from it. */
    @Test
    public void opensTapeListOfBookAndPlaysATape() throws Exception {
        // The try/finally stops the server even when an assertion fails, so the port and thread do
        // not outlive the test.
        ApiServer server = ModuleData.serve();
        try {
            Flippedjxb.setUserID("13800000000");
            final List<Integer> login = new ArrayList<>();
            // Signs in before the screen opens and waits for any login answer, whatever its code.
            new SyncManager(RuntimeEnvironment.getApplication()).login("13800000000", new UserListener() {
                public void onMessage(int code, String msg) {
                    login.add(code);
                }
            });
            ModuleData.await(() -> !login.isEmpty());
            Intent intent = ModuleData.launched(new Runnable() {
                public void run() {
                    // Asks for book 101_A at "Module 2" with no listener; launched returns the
                    // Intent this call starts.
                    Flippedjxb.getService(IFlipped.class).openTape(RuntimeEnvironment.getApplication(), "101_A", "Module 2", null, (OpenListener) null);
                }
            });
            final ListenTapeActivity activity = Robolectric.buildActivity(ListenTapeActivity.class, intent).setup().get();
            // The adapter is assigned only once the server's tape list has arrived.
            ModuleData.await(() -> activity.adapter != null);

            assertEquals(3, activity.listView.getAdapter().getCount());
            View row = activity.adapter.getView(1, null, null);
            assertEquals("part2_word", ((TextView) row.findViewById(R.id.tv_danyuan2)).getText().toString());
            // Header 2 is Module 2's; its name ends in a space, and its download icon is visible.
            View header = activity.adapter.getHeaderView(2, null, null);
            assertEquals("Module 2 ", ((TextView) header.findViewById(R.id.tvTypeName)).getText().toString());
            assertEquals(View.VISIBLE, header.findViewById(R.id.ivDownload).getVisibility());

            ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
            ConnectivityManager net = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
            // A connected Wi-Fi network is reported as active before the tap.
            shadowOf(net).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                    ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
            // Clicking the wrapped list uses positions without headers, so position 0 is the first
            // tape, whose title must then show as "Activity 12".
            activity.listView.getWrappedList().performItemClick(null, 0, 0);
            assertTrue(ModuleData.await(() -> activity.mediaPlayer.isPlaying()));
            assertEquals("Activity 12", activity.titleText.getText().toString());

            // the download page lists the modules stored for the book when the tape screen opens it
            activity.openModule("downloadByBook", "听磁带下载");
            // Robolectric records the started page without launching it; the page is built from
            // that Intent. Its content's first child is the module ListView, with one module
            // starting "MODULE 1 - Unit 1".
            DownloadByModuleActivity page = Robolectric.buildActivity(DownloadByModuleActivity.class,
                    shadowOf(activity).getNextStartedActivity()).setup().get();
            android.widget.ListView modules = (android.widget.ListView) ((android.view.ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
            assertEquals(1, modules.getCount());
            assertTrue(modules.getItemAtPosition(0).toString().startsWith("MODULE 1 - Unit 1"));
        } finally {
            server.stop();
        }
    }

    /** Tapes carry their module's place; a module without tapes ends the list. Titles become short names. */
    @Test
    public void parsesTapesAndNamesThem() throws Exception {
        // The round trip through ModuleData.encrypt and the parser: Module 1's tapes carry index 0
        // and Module 2's tape index 1. "unita1_a2" is shown as "Activity 12" and "W&E_reading" as
        // "word_reading".
        List<TapeItem> tapes = ModuleListParser.start(ModuleData.encrypt(TAPES));
        assertEquals(3, tapes.size());
        assertEquals(0, tapes.get(1).getIndex());
        assertEquals(1, tapes.get(2).getIndex());
        assertEquals("Activity 12", tapes.get(0).getDisplayName());
        assertEquals("word_reading", tapes.get(2).getDisplayName());
    }
}
