/*
 * Follows a web page's opensettings command into SettingsActivity and checks its defaults. It then
 * moves the download folder to the second storage volume and waits for an existing file to move
 * with it. The command goes through MainActivityTest's pageOf on a BaseWebViewActivity, and the
 * opened intent comes from its nextStarted. The move runs through two dialogs, first the list of
 * volumes and then a confirmation. The test follows its progress by polling the download path and
 * the old file.
 */
package com.valletix.jalrorix.ui;

import static com.valletix.jalrorix.ui.MainActivityTest.pageOf;
import static com.valletix.jalrorix.ui.MainActivityTest.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.preference.ListPreference;
import android.support.v7.app.AlertDialog;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.jalrorix.util.FileUtils;
import com.jalrorix.util.ServerConfig;
import com.valletix.jalrorix.utils.AppHelper;
import com.valletix.jalrorix.web.BaseWebViewActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import apiserver.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    private ApiServer server;

    @Before
    public void startServer() throws Exception {
        server = ApiServer.start(0);
        System.setProperty(ServerConfig.PROPERTY_BASE_URL, server.getBaseUrl());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void pageOpensSettingsWhereANewDownloadPathTakesTheDownloadsAlong() throws Exception {
        BaseWebViewActivity web = Robolectric.buildActivity(BaseWebViewActivity.class,
                new Intent().putExtra("url", server.getBaseUrl() + "/html/index.html")).setup().get();
        JsonObject command = new JsonObject();
        command.addProperty("command", "opensettings");
        pageOf(web).handleCommand(command);
        Intent opened = nextStarted(web);
        assertEquals(SettingsActivity.class.getName(), opened.getComponent().getClassName());
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, opened).setup().get();
        // The eye-care rest time defaults to the twenty-minute entry.
        assertEquals("20分钟", ((ListPreference) settings.findPreference("pref_save_time")).getEntry());
        // The other-settings group must be present and the environment type setting absent.
        assertTrue(settings.findPreference("pref_other") != null && settings.findPreference("pref_env_type") == null);

        // the phone's storage and its second volume are mounted; a book file lies in the current folder
        ShadowEnvironment.setExternalStorageState(Environment.getExternalStorageDirectory(), Environment.MEDIA_MOUNTED);
        for (File dir : settings.getExternalFilesDirs(null)) ShadowEnvironment.setExternalStorageState(dir, Environment.MEDIA_MOUNTED);
        // The current path is kept to find the other volume and to notice when the path changes.
        String oldPath = FileUtils.getDownloadPath(settings);
        File book = new File(AppHelper.getMainDir(settings), "book1/page1.jpg");
        book.getParentFile().mkdirs();
        // An empty file is enough, because only its presence at the old and the new place is
        // checked.
        new FileOutputStream(book).close();
        settings.onPreferenceTreeClick(settings.getPreferenceScreen(), settings.findPreference("pref_download_path"));
        AlertDialog choice = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView storages = choice.getListView();
        // The two mounted volumes give two choices.
        assertEquals(2, storages.getAdapter().getCount());
        int other = -1;
        for (int i = 0; i < 2; i++) {
            // other ends as the index whose path differs from the current one.
            if (!oldPath.equals(((SettingsActivity.StoragePathItem) storages.getAdapter().getItem(i)).path)) other = i;
        }
        shadowOf(storages).performItemClick(other);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waits up to 100 rounds for as long as the path is still the old one or the old file
        // still exists, moving looper time on by 50 ms each round.
        for (int i = 0; i < 100 && FileUtils.getDownloadPath(settings).equals(oldPath) | book.exists(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(book.exists());
        // getMainDir now resolves under the new path, so the same relative file must be found
        // there.
        assertTrue(new File(AppHelper.getMainDir(settings), "book1/page1.jpg").exists());
        // The preference's summary shows the new path.
        assertEquals(FileUtils.getDownloadPath(settings), settings.findPreference("pref_download_path").getSummary());
    }
}
