/*
 * Checks the update offer that follows the app's start in three cases: a forced update whose
 * button closes the app, installing an already downloaded package through the FileProvider, and a
 * background download over a leftover partial file. Each test starts the ApiServer on a temporary
 * copy of its data, with force_below set in sysconfig.json. It then brings the app up with its
 * tabs through MainActivityTest.startWithTabs and waits for UpdateDialogActivity to start. The
 * server stops after each test, and MainActivityTest also uses copy.
 */
package com.valletix.jalrorix.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jalrorix.util.CacheKeyUtil;
import com.jalrorix.util.PrefUtils;
import com.jalrorix.util.ServerConfig;
import com.valletix.jalrorix.R;
import com.valletix.jalrorix.model.AppConfig;
import com.valletix.jalrorix.receiver.MainService;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

import apiserver.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class UpdateDialogActivityTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private ApiServer server;
    private final Context app = RuntimeEnvironment.getApplication();

    @After
    public void stopServer() {
        server.stop();
    }

    /** The server's data, forcing updates below the given version. */
    private void startServer(int forceBelow) throws Exception {
        // newFolder fails if the folder already exists, so startServer runs once per test.
        File data = folder.newFolder("data");
        copy(ApiServer.defaultDataDir(), data);
        File config = new File(data, "sysconfig.json");
        JsonObject template = new JsonParser().parse(new String(Files.readAllBytes(config.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
        // addProperty replaces any force_below already in the file.
        template.addProperty("force_below", forceBelow);
        Files.write(config.toPath(), template.toString().getBytes(StandardCharsets.UTF_8));
        // The server serves the edited copy, and its base URL goes into the system property the
        // app reads.
        server = ApiServer.start(0, data);
        System.setProperty(ServerConfig.PROPERTY_BASE_URL, server.getBaseUrl());
    }

    /** Copies a folder (the server's data) into another, as it is. */
    public static void copy(File from, File to) throws Exception {
        // Recurses into subfolders. Files.copy throws if a target file already exists, so to must
        // not already hold any of the names.
        for (File f : from.listFiles()) {
            File target = new File(to, f.getName());
            if (f.isDirectory()) {
                target.mkdirs();
                copy(f, target);
            } else {
                Files.copy(f.toPath(), target.toPath());
            }
        }
    }

    /** The app started with its tabs up offers the server's update. */
    private UpdateDialogActivity startAndOfferUpdate(MainActivity[] main) throws Exception {
        // books are not updated on Wi-Fi first (that waits ten seconds before the offer)
        PrefUtils.putBoolean(app, "pref_wifi_update", false);
        main[0] = MainActivityTest.startWithTabs();
        Intent update = null;
        // Polls up to 100 rounds, each moving the looper on by 100 ms, for the update screen that
        // MainActivity starts.
        for (int i = 0; i < 100 && update == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            update = shadowOf(main[0]).getNextStartedActivity();
            Thread.sleep(20);
        }
        // If nothing started during the wait, update is null and this line fails the test.
        assertEquals(UpdateDialogActivity.class.getName(), update.getComponent().getClassName());
        return Robolectric.buildActivity(UpdateDialogActivity.class, update).setup().visible().get();
    }

    @Test
    public void exitOfAForcedUpdateClosesTheApp() throws Exception {
        // force_below at 19000, against 0 in the other tests, gives a forced offer whose button
        // reads exit.
        startServer(19000);
        MainActivity[] main = new MainActivity[1];
        UpdateDialogActivity dialog = startAndOfferUpdate(main);
        assertEquals("退出", ((android.widget.TextView) dialog.findViewById(R.id.update_btn)).getText().toString());
        // The main screen is still open before the click, so its finishing afterwards comes from
        // the exit button.
        assertFalse(main[0].isFinishing());

        dialog.findViewById(R.id.update_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(dialog.isFinishing());
        assertTrue(main[0].isFinishing());
    }

    @Test
    public void downloadedUpdateInstallsThroughTheFileProvider() throws Exception {
        startServer(0);
        MainActivity[] main = new MainActivity[1];
        UpdateDialogActivity dialog = startAndOfferUpdate(main);
        // getApkFile derives the local package file from the update URL, and an empty file there
        // is taken as the finished download.
        File apk = UpdateDialogActivity.getApkFile(SysConfigTask.getCachedConfig(app).update_info.url);
        new FileOutputStream(apk).close();

        dialog.findViewById(R.id.update_btn2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent install = shadowOf(dialog).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The URI uses the app's fileprovider authority and download path and ends in the package
        // file's name.
        assertEquals("content://com.valletix.jalrorix.fileprovider/download/" + apk.getName(), install.getData().toString());
        assertTrue(dialog.isFinishing());
    }

    /** The update downloaded in the background over an earlier try's part, which the server does not resume, is the whole package. */
    @Test
    public void backgroundDownloadOverAnEarlierPartGivesTheWholePackage() throws Exception {
        startServer(0);
        MainActivity[] main = new MainActivity[1];
        UpdateDialogActivity dialog = startAndOfferUpdate(main);
        AppConfig.UpdateInfo info = SysConfigTask.getCachedConfig(app).update_info;
        File apk = UpdateDialogActivity.getApkFile(info.url);
        // A 100-byte _tmp file next to the target is the part left by an earlier try.
        Files.write(new File(apk.getPath() + "_tmp").toPath(), new byte[100]);
        // A connected Wi-Fi network is set, so the download runs as it does on Wi-Fi.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));

        // Clearing the recorded services makes the next started service the one the click starts.
        shadowOf(dialog).clearStartedServices();
        dialog.findViewById(R.id.update_btn2).performClick();
        // Robolectric only records service starts, so the intent is handed to a MainService
        // instance by hand.
        Robolectric.setupService(MainService.class).onStartCommand(shadowOf(dialog).getNextStartedService(), 0, 1);
        // Waits up to 200 × 20 ms, four seconds, for the finished package file to appear.
        for (int i = 0; i < 200 && !apk.exists(); i++) {
            Thread.sleep(20);
        }
        // Matching the config's md5 shows the file is the whole package and not the 100 leftover
        // bytes with more appended.
        assertEquals(info.md5, CacheKeyUtil.fileMd5(apk));
    }
}
