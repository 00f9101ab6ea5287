/*
 * Checks that Glide downloads an image into a non-empty file from the local ApiServer, using a
 * host that resolves only through the saved HTTP DNS table.
 */
package com.jalrorix.tools;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.Uri;
import android.os.Looper;

import com.bumptech.glide.Glide;
import com.jalrorix.util.AppUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Collections;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import apiserver.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class GlideConfigModuleTest {
    /** Glide loads through the app's HTTP client: a host that only the server's HTTP DNS table knows is reached. */
    @Test
    public void imagesLoadThroughTheAppClientAndItsHttpDns() throws Exception {
        ApiServer server = ApiServer.start(0);
        try {
            Context app = RuntimeEnvironment.getApplication();
            AppUtils.saveHttpDns(app, Collections.singletonMap("images.jalrorix.test", "127.0.0.1"));
            // The URL keeps the server's port but uses the host name mapped to 127.0.0.1.
            String url = "http://images.jalrorix.test:" + Uri.parse(server.getBaseUrl()).getPort() + "/download/img/cover.png";
            // The blocking get runs on its own thread, which leaves this thread free to idle the
            // main looper.
            Future<File> file = Executors.newSingleThreadExecutor().submit(() -> Glide.with(app).download(url).submit().get());
            // Up to 1000 rounds of 10 ms (about 10 s) run the main looper's queued tasks, so
            // Glide's main-thread steps can finish.
            for (int i = 0; i < 1000 && !file.isDone(); i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            assertTrue(file.get().length() > 0);
        } finally {
            // Stopping in finally keeps a failed download from leaving the server running.
            server.stop();
        }
    }
}
