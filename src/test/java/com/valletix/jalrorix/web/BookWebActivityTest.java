/*
 * Robolectric test of the book web screen's loading dialog, driven by the download broadcasts a
 * book download sends. A local API server is started before the test and stopped after it, with
 * its base URL set in ServerConfig. The test sends the same in-progress DownloadInfo twice and
 * idles the main looper after each send so the receiver runs. It then finds the dialog as the last
 * fragment and checks its labels and progress.
 */
package com.valletix.jalrorix.web;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.jalrorix.commonlib.view.TextProgress;
import com.jalrorix.util.AppUtils;
import com.jalrorix.util.ServerConfig;
import com.valletix.jalrorix.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import apiserver.ApiServer;
import jalrorix.booksdk.downloader.DownloadInfo;

@RunWith(RobolectricTestRunner.class)
public class BookWebActivityTest {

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
    public void downloadOfThePagesBookShowsItsProgressInTheLoadingDialog() {
        BookWebActivity page = Robolectric.buildActivity(BookWebActivity.class, new Intent()
                .putExtra("url", server.getBaseUrl() + "/book?bookid=b1").putExtra("bookId", "b1")).setup().visible().get();
        // what the reader's download task broadcasts while it downloads the book: the first event opens the dialog,
        // the next fills it
        DownloadInfo info = new DownloadInfo("b1", server.getBaseUrl() + "/download/book/b1.zip");
        info.state = 2;
        info.downloadedSize = 512 * 1024;
        // 512 KiB of 2048 KiB gives 512 / 2048 = 25 %, the progress the dialog's TextProgress must
        // show.
        info.totalSize = 2048 * 1024;
        AppUtils.sendBroadcast(page, new Intent("com.jalrorix.booksdk.action.DOWNLOAD_EVENT").putExtra("downloadInfo", info));
        shadowOf(Looper.getMainLooper()).idle();
        AppUtils.sendBroadcast(page, new Intent("com.jalrorix.booksdk.action.DOWNLOAD_EVENT").putExtra("downloadInfo", info));
        shadowOf(Looper.getMainLooper()).idle();

        // The dialog is taken to be the most recently added fragment, so any fragment added after
        // it would break this cast.
        BookWebActivity.LoadingDialog dialog = (BookWebActivity.LoadingDialog)
                page.getSupportFragmentManager().getFragments().get(page.getSupportFragmentManager().getFragments().size() - 1);
        assertEquals("正在下载", ((TextView) dialog.getDialog().findViewById(R.id.text1)).getText().toString());
        assertEquals("暂停下载", ((TextView) dialog.getDialog().findViewById(R.id.btn1)).getText().toString());
        assertEquals(25, ((TextProgress) dialog.getDialog().findViewById(R.id.textProgress)).getProgress());
    }
}
