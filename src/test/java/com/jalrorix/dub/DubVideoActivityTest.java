/*
 * Runs the dub flow of DubVideoActivity against a local ApiServer started for the class. The page
 * JSON from /api/dub/page/1 yields two line cards, and each card is recorded by toggling its
 * record button. DubSaveVideoActivity is then started to submit the dub or save a draft.
 * Submissions are read back from the server's DubArea, drafts from the app's files. All waiting
 * goes through waitFor, which mixes real sleeps for background work with virtual looper time for
 * posted UI work.
 */
package com.jalrorix.dub;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jalrorix.hfx.R;
import com.jalrorix.util.ServerConfig;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import apiserver.ApiServer;
import apiserver.DubArea;

/** The dub of /hfx/dubVideo: a line recorded over each clip, then the dub submitted with its recordings. */
@RunWith(RobolectricTestRunner.class)
public class DubVideoActivityTest {

    private static ApiServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = ApiServer.start(0);
        System.setProperty(ServerConfig.PROPERTY_BASE_URL, server.getBaseUrl());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /**
     * Up to 400 rounds each sleep 10 ms and advance the main looper 100 ms, about 4 s of real and
     * 40 s of looper time. The condition is then asserted once more, so a timeout fails the test.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertTrue(done.getAsBoolean());
    }

    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        // setClass replaces any component the intent already names, so a started intent can be
        // opened as the given type.
        return Robolectric.buildActivity(type, intent.setClass(RuntimeEnvironment.getApplication(), type))
                .setup().visible().get();
    }

    @Test
    public void linesRecordedAndDubSubmitted() throws Exception {
        DubVideoActivity dub = open(DubVideoActivity.class, new Intent()
                .putExtra("json_url", server.getBaseUrl() + "/api/dub/page/1"));
        waitFor(() -> dub.cardRecyclerView.getChildCount() == 2);
        for (int i = 0; i < 2; i++) {
            TextView record = dub.cardRecyclerView.getChildAt(i).findViewById(R.id.dub_card_record);
            record.performClick();
            // Waits for the record button to show the label the test expects while recording, then
            // records 300 ms of real time so the recording has length.
            waitFor(() -> "停止".equals(record.getText().toString()));
            Thread.sleep(300);
            record.performClick();
            waitFor(() -> "重录".equals(record.getText().toString()));
        }
        // Read after both lines are recorded; the next started activity must be
        // DubSaveVideoActivity.
        Intent saveIntent = shadowOf(dub).getNextStartedActivity();
        assertEquals(DubSaveVideoActivity.class.getName(), saveIntent.getComponent().getClassName());
        DubSaveVideoActivity save = open(DubSaveVideoActivity.class, saveIntent);
        save.introEt.setText("我的配音");
        save.findViewById(R.id.submitBtn).performClick();
        waitFor(save::isFinishing);
        JsonObject submitted = server.area(DubArea.class).submitted.get(0);
        assertEquals("我的配音", submitted.get("intro").getAsString());
        assertEquals(2, submitted.getAsJsonObject("records").size());
        // Both recordings must appear under records, and record1 must be a positive number.
        assertTrue(submitted.getAsJsonObject("records").get("record1").getAsInt() > 0);
    }

    /** A line recorded again after the dub was saved as a draft leaves the draft's recording as it was. */
    @Test
    public void draftKeepsItsRecordingWhenALineIsRecordedAgain() throws Exception {
        DubVideoActivity dub = open(DubVideoActivity.class, new Intent()
                .putExtra("json_url", server.getBaseUrl() + "/api/dub/page/1"));
        waitFor(() -> dub.cardRecyclerView.getChildCount() == 2);
        File draftRecord = null;
        byte[] saved = null;
        // i % 2 visits cards 0, 1, 0. Both lines are recorded and a draft is saved after the
        // second. The first line is then recorded again for 900 ms instead of 300, so a new
        // recording would not match the saved bytes.
        for (int i = 0; i < 3; i++) {
            TextView record = dub.cardRecyclerView.getChildAt(i % 2).findViewById(R.id.dub_card_record);
            record.performClick();
            waitFor(() -> "停止".equals(record.getText().toString()));
            Thread.sleep(i == 2 ? 900 : 300);
            record.performClick();
            waitFor(() -> "重录".equals(record.getText().toString()));
            if (i == 1) {
                DubSaveVideoActivity save = open(DubSaveVideoActivity.class, shadowOf(dub).getNextStartedActivity());
                save.findViewById(R.id.saveBtn).performClick();
                save.finish();
                // Drafts are files whose names start with draft_ in the app's dub folder. The
                // first line of the first draft gives the recording path, whose bytes are kept for
                // the final comparison.
                File[] drafts = new File(dub.getFilesDir(), "dub").listFiles((dir, name) -> name.startsWith("draft_"));
                JsonObject draft = new JsonParser().parse(new String(Files.readAllBytes(drafts[0].toPath()), "UTF-8")).getAsJsonObject();
                draftRecord = new File(draft.getAsJsonArray("lines").get(0).getAsJsonObject().get("record").getAsString());
                saved = Files.readAllBytes(draftRecord.toPath());
            }
        }
        assertArrayEquals(saved, Files.readAllBytes(draftRecord.toPath()));
    }
}
