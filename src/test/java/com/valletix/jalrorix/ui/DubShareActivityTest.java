/*
 * Checks that sharing a dub to WeChat leaves alone a cover bitmap that Glide still holds for
 * another request. The test starts the local ApiServer, installs a package under WeChat's name so
 * the share has a target, loads the cover through Glide and keeps that request, then opens
 * DubShareActivity with the same URL and clicks the WeChat button. The server is stopped in
 * finally, so a failed assertion does not leave it running.
 */
package com.valletix.jalrorix.ui;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.os.Looper;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.FutureTarget;
import com.valletix.jalrorix.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import apiserver.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class DubShareActivityTest {

    /** A WeChat share of a cover that another screen shows through the image loader leaves that screen's bitmap whole. */
    @Test
    public void weChatShareKeepsTheLoadersCover() throws Exception {
        // Port 0 lets the server pick a free port, and getBaseUrl carries that port into every URL
        // below.
        ApiServer server = ApiServer.start(0);
        try {
            Application app = RuntimeEnvironment.getApplication();
            PackageInfo weChat = new PackageInfo();
            weChat.packageName = "com.tencent.mm";
            weChat.signatures = new Signature[]{new Signature("00")};
            // Without an installed package under this name, the share screen would find no WeChat
            // to share to.
            shadowOf(app.getPackageManager()).installPackage(weChat);
            String cover = server.getBaseUrl() + "/download/img/cover.png";
            // the other screen holds its request, as a view target does while it shows the picture
            FutureTarget<Bitmap> shown = Glide.with(app).asBitmap().load(cover).submit();
            // Waits up to 1000 rounds of 10 ms, about ten seconds, and idles the main looper each
            // round so Glide's main-thread callbacks can complete the future.
            for (int i = 0; i < 1000 && !shown.isDone(); i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }

            DubShareActivity share = Robolectric.buildActivity(DubShareActivity.class, new Intent(app, DubShareActivity.class)
                    .putExtra("share_imgUrl", cover).putExtra("share_title", "My dub")
                    .putExtra("share_webpageUrl", server.getBaseUrl())).setup().visible().get();
            share.findViewById(R.id.share_weixin).performClick();
            // get returns the bitmap the loader holds, so a share that recycled it would make
            // isRecycled true.
            assertFalse(shown.get().isRecycled());
        } finally {
            server.stop();
        }
    }
}
