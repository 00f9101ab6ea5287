/*
 * Robolectric tests of the free-video work flow: a video is picked from the phone, cut, transcoded
 * and uploaded through a page's upload command. Each test starts its own API server in a try block
 * and stops it in the finally. The picked video is a real MP4 made by ffmpeg in a temporary
 * folder. Its path sits in a static field that the MediaStore provider, registered under the media
 * authority, returns for every query. Uploads land in the server's WorksArea map, which the tests
 * compare with the files on disk, while the page's last evaluated JavaScript reports each upload's
 * result.
 */
package com.valletix.jalrorix.web;

import static com.valletix.jalrorix.ui.MainActivityTest.nextStarted;
import static com.valletix.jalrorix.ui.MainActivityTest.pageOf;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.MediaMetadataRetriever;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.SeekBar;

import com.google.gson.JsonParser;
import com.jalrorix.commonlib.fragment.AbsFragment;
import com.jalrorix.commonlib.fragment.AbsWebViewFragment;
import com.jalrorix.hfx.R;
import com.jalrorix.hfx.ui.CutVideoActivity;
import com.jalrorix.hfx.utils.HfxUtil;
import com.jalrorix.util.ServerConfig;
import com.valletix.jalrorix.Phone;
import com.valletix.jalrorix.model.VideoInfo;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Map;

import apiserver.ApiServer;
import apiserver.WorksArea;

/** A video work the page starts without the guide: the video picked from the phone is cut into the work, which a page uploads and hands in. */
@RunWith(RobolectricTestRunner.class)
public class VideoShowCommandTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    /**
     * The field is static because Robolectric instantiates the provider itself from its class; the
     * path must be set before the picked URI is resolved.
     */
    private static String video;

    /** The phone's media store, where a picked video's file is looked up. */
    public static class MediaStore extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{android.provider.MediaStore.Video.Media.DATA});
            cursor.addRow(new Object[]{video});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return "video/mp4";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void pickedVideoIsCutFromTheBarsSecondIntoTheWorkTranscodedWithItsSoundAndUploaded() throws Exception {
        ApiServer server = ApiServer.start(0);
        System.setProperty(ServerConfig.PROPERTY_BASE_URL, server.getBaseUrl());
        try {
            Phone.setUp();
            // a 15 s clip with sound on the phone, whose length its decoder reads
            video = folder.newFile("VID_15s.mp4").getPath();
            // This generates a 15 s, 320x180, 25 fps test pattern with a 440 Hz sine track; ffmpeg
            // must be on the PATH, and a nonzero exit fails the test before the app is touched.
            assertEquals(0, new ProcessBuilder("ffmpeg", "-y", "-v", "error", "-f", "lavfi", "-i", "testsrc=size=320x180:rate=25",
                    "-f", "lavfi", "-i", "sine=frequency=440", "-t", "15", "-pix_fmt", "yuv420p", video).inheritIO().start().waitFor());
            // The shadow retriever reports only the metadata registered for a path, so the 15000
            // ms length is registered here to match the clip.
            ShadowMediaMetadataRetriever.addMetadata(video, MediaMetadataRetriever.METADATA_KEY_DURATION, "15000");
            Robolectric.setupContentProvider(MediaStore.class, "media");
            BaseWebViewActivity web = Robolectric.buildActivity(BaseWebViewActivity.class,
                    new Intent().putExtra("url", server.getBaseUrl() + "/html/index.html")).setup().visible().get();
            AbsFragment page = pageOf(web);
            // The loginstatus command comes first, giving the page user id 1001 before the video
            // show starts.
            page.handleCommand(new JsonParser().parse("{\"command\":\"loginstatus\",\"status\":\"login\",\"userid\":\"1001\","
                    + "\"sessionid\":\"1001\"}").getAsJsonObject());
            page.handleCommand(new JsonParser().parse("{\"command\":\"appaction\",\"name\":\"createvideoshow\","
                    + "\"hide_native_guide\":true}").getAsJsonObject());
            // The chooser intent is answered with a content URI, as a gallery app returns a picked
            // video.
            Intent chooser = nextStarted(web);
            shadowOf(web).receiveResult(chooser, Activity.RESULT_OK,
                    new Intent().setData(Uri.parse("content://media/external/video/media/41")));

            Intent opened = nextStarted(web);
            CutVideoActivity cutter = Robolectric.buildActivity(CutVideoActivity.class, opened).setup().visible().get();
            ((SeekBar) cutter.findViewById(R.id.seekbar)).setProgress(2000);
            // The cut starts at progress 2000 of the 15000 ms clip, leaving 15000 - 2000 = 13000
            // ms, the duration asserted for the saved work.
            cutter.findViewById(R.id.submit_btn).performClick();
            // This polls up to 100 rounds of 100 ms looper time plus a 50 ms real sleep, because
            // cutting runs off the main thread and ends by finishing the cutter.
            for (int i = 0; i < 100 && !cutter.isFinishing(); i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(50);
            }
            VideoInfo work = HfxUtil.getVideoInfo(cutter, opened.getStringExtra("workId"));
            assertEquals(13000, work.duration);
            assertTrue(work.getMp4File(cutter).length() > 0);

            // a page of the app hands the work in (the first closed as the cutter opened): it is transcoded to
            // the upload size, sound included, and the upload goes on once the user, off Wi-Fi, confirms it
            BaseWebViewActivity works = Robolectric.buildActivity(BaseWebViewActivity.class,
                    new Intent().putExtra("url", server.getBaseUrl() + "/html/index.html")).setup().visible().get();
            // Off Wi-Fi the upload first asks for confirmation, so the latest dialog's positive
            // button is pressed right after the command.
            pageOf(works).handleCommand(new JsonParser().parse("{\"command\":\"upload\",\"id\":\"" + work.videoId
                    + "\",\"type\":\"freevideo\",\"parameters\":\"{}\"}").getAsJsonObject());
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            File upload = work.getUpLoadFile(cutter);
            for (int i = 0; i < 200 && !upload.exists(); i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(50);
            }
            Process probe = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries", "stream=codec_name,width",
                    "-of", "csv=p=0", upload.getPath()).redirectErrorStream(true).start();
            // With csv output and no section prefix, the expected text is the video stream as h264
            // at width 640, twice the source's 320, followed by the AAC sound stream.
            assertEquals("h264,640\naac", new String(probe.getInputStream().readAllBytes()).trim());
            // These bytes are kept to compare, byte for byte, with what the server's bucket
            // receives.
            byte[] transcoded = Files.readAllBytes(upload.toPath());

            // it goes to the works' Qiniu bucket and the work is handed in: the page hears of the success
            ShadowWebView view = shadowOf(((AbsWebViewFragment) pageOf(works)).getWebView());
            for (int i = 0; i < 200 && !String.valueOf(view.getLastEvaluatedJavascript()).contains("upload_result"); i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(50);
            }
            assertTrue(view.getLastEvaluatedJavascript(), view.getLastEvaluatedJavascript().contains("\"success\":true"));
            Map<String, byte[]> bucket = server.area(WorksArea.class).uploads;
            assertEquals(1, bucket.size());
            // Exactly one upload reached the bucket, and it is the transcoded file unchanged.
            assertArrayEquals(transcoded, bucket.values().iterator().next());
        } finally {
            server.stop();
        }
    }

    @Test
    public void twoWorksHandedInOneAfterTheOtherOnAPageAreBothUploaded() throws Exception {
        ApiServer server = ApiServer.start(0);
        System.setProperty(ServerConfig.PROPERTY_BASE_URL, server.getBaseUrl());
        try {
            Phone.setUp();
            // An active Wi-Fi connection is set, so this test clicks no confirmation dialog before
            // each upload.
            shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
                    .setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                            ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
            BaseWebViewActivity works = Robolectric.buildActivity(BaseWebViewActivity.class,
                    new Intent().putExtra("url", server.getBaseUrl() + "/html/index.html")).setup().visible().get();
            Map<String, byte[]> bucket = server.area(WorksArea.class).uploads;
            ShadowWebView view = shadowOf(((AbsWebViewFragment) pageOf(works)).getWebView());
            for (String id : new String[]{"1001_b1_7", "1001_b2_8"}) {
                VideoInfo work = new VideoInfo();
                work.videoId = id;
                // Each work is saved with its info and an upload file whose bytes are its own id,
                // so a bucket entry can be matched to its work by content.
                HfxUtil.saveVideoInfo(works, id, work);
                work.getVideoDir(works).mkdirs();
                Files.write(work.getUpLoadFile(works).toPath(), id.getBytes());
                // The bucket size is read before each command, so the wait below can tell when
                // this work's upload has arrived.
                int before = bucket.size();
                pageOf(works).handleCommand(new JsonParser().parse("{\"command\":\"upload\",\"id\":\"" + id
                        + "\",\"type\":\"freevideo\",\"parameters\":\"{}\"}").getAsJsonObject());
                // This waits until the bucket grows and the page has heard an upload_result, for
                // up to 200 rounds of 100 ms looper time and a 50 ms sleep.
                for (int i = 0; i < 200 && (bucket.size() == before || !String.valueOf(view.getLastEvaluatedJavascript()).contains("upload_result")); i++) {
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                    Thread.sleep(50);
                }
                // Matching by content checks that the second upload sent the second file rather
                // than the first one again.
                assertTrue(bucket.values().stream().anyMatch(data -> new String(data).equals(id)));
            }
            // Only the last reported result, which belongs to the second work, is checked for
            // success.
            assertTrue(view.getLastEvaluatedJavascript(), view.getLastEvaluatedJavascript().contains("\"success\":true"));
        } finally {
            server.stop();
        }
    }
}
