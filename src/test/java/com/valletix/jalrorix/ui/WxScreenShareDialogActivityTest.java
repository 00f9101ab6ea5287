/*
 * Checks the screenshot share dialogs. The portrait dialog hands a saved screenshot to QQ through
 * the app's FileProvider and reports QQ's answer back to its caller. The WeChat friend share
 * without a screenshot closes at once with a failed result. Each test installs a package under the
 * target's name so that the target counts as present, then clicks a grid item by its position.
 */
package com.valletix.jalrorix.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.widget.GridView;

import com.valletix.jalrorix.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

@RunWith(RobolectricTestRunner.class)
public class WxScreenShareDialogActivityTest {

    @Test
    public void portraitShareHandsQQThePictureThroughTheFileProvider() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo qq = new PackageInfo();
        qq.packageName = "com.tencent.mobileqq";
        shadowOf(app.getPackageManager()).installPackage(qq);
        // The bytes are read back through the content URI later, so the check is an exact byte
        // match.
        byte[] picture = {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3};
        File screenshot = new File(app.getCacheDir(), "screenshot.png");
        try (FileOutputStream out = new FileOutputStream(screenshot)) {
            out.write(picture);
        }
        WxPortScreenShareDialogActivity share = Robolectric.buildActivity(WxPortScreenShareDialogActivity.class,
                new Intent(app, WxPortScreenShareDialogActivity.class).putExtra("shareImageFile", screenshot.getPath()))
                .setup().visible().get();
        // Position 2 in the grid is the QQ entry, as the package asserted below shows.
        shadowOf((GridView) share.findViewById(R.id.grid)).performItemClick(2);

        Intent sent = shadowOf(share).getNextStartedActivityForResult().intent;
        assertEquals("com.tencent.mobileqq", sent.getPackage());
        Uri lent = sent.getParcelableExtra(Intent.EXTRA_STREAM);
        assertTrue(lent.toString().startsWith("content://com.valletix.jalrorix.fileprovider/"));
        // The read-permission flag lets the receiving app open the content URI.
        assertTrue((sent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        ByteArrayOutputStream read = new ByteArrayOutputStream();
        // Reading through the ContentResolver goes through the FileProvider, which shows that the
        // URI maps back to the screenshot file.
        try (InputStream in = app.getContentResolver().openInputStream(lent)) {
            for (int b; (b = in.read()) >= 0; ) read.write(b);
        }
        assertArrayEquals(picture, read.toByteArray());

        // QQ answers that the picture was sent: the screen closes with the QQ share's success
        shadowOf(share).receiveResult(sent, Activity.RESULT_OK, new Intent());
        assertTrue(share.isFinishing());
        // The result carries success true and type qq back to the caller.
        assertTrue(shadowOf(share).getResultIntent().getBooleanExtra("success", false));
        assertEquals("qq", shadowOf(share).getResultIntent().getStringExtra("type"));
    }

    @Test
    public void weChatShareWithoutAScreenshotClosesWithAFailedResult() {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        shadowOf(app.getPackageManager()).installPackage(weChat);
        WxScreenShareDialogActivity share = Robolectric.buildActivity(WxScreenShareDialogActivity.class,
                new Intent(app, WxScreenShareDialogActivity.class)).setup().visible().get();
        // Position 1 is the WeChat friend entry, which reports wx_friend, and no shareImageFile
        // extra was given.
        shadowOf((GridView) share.findViewById(R.id.grid)).performItemClick(1);

        assertTrue(share.isFinishing());
        // getBooleanExtra defaults to true here, so a false result means the screen set success to
        // false itself.
        assertFalse(shadowOf(share).getResultIntent().getBooleanExtra("success", true));
        assertEquals("wx_friend", shadowOf(share).getResultIntent().getStringExtra("type"));
    }
}
