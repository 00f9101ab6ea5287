/*
 * Starts the image selector with a cap of one image, answers the system picker it launches with
 * two images, and checks that the screen finishes with exactly one result whose path points to a
 * non-empty file. Both picked content URIs are backed by PNG bytes registered with the shadow
 * content resolver, so the selector reads them as it would on a device.
 */
package com.jalrorix.imageselector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class ImageSelectorActivityTest {

    @Test
    public void picksThroughTheSystemPickerAndReturnsAtMostTheAskedNumberOfPaths() {
        Intent start = new Intent().putExtra("max_select_count", 1).putExtra("add_watermask", true);
        ActivityController<ImageSelectorActivity> controller =
                Robolectric.buildActivity(ImageSelectorActivity.class, start).setup();
        ImageSelectorActivity activity = controller.get();
        ShadowActivity shadow = shadowOf(activity);
        // setup() runs the activity through its start, so the picker intent is already recorded as
        // the next started activity.
        Intent picker = shadow.getNextStartedActivity();
        assertTrue(Intent.ACTION_GET_CONTENT.equals(picker.getAction()) || Intent.ACTION_PICK.equals(picker.getAction()));

        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        Uri first = Uri.parse("content://media/external/images/media/1");
        Uri second = Uri.parse("content://media/external/images/media/2");
        // Each URI gets its own ByteArrayInputStream because a stream can be read only once.
        shadowOf(activity.getContentResolver()).registerInputStream(first, new ByteArrayInputStream(png.toByteArray()));
        shadowOf(activity.getContentResolver()).registerInputStream(second, new ByteArrayInputStream(png.toByteArray()));
        ClipData clip = ClipData.newRawUri("images", first);
        clip.addItem(new ClipData.Item(second));
        Intent picked = new Intent();
        picked.setClipData(clip);
        // The result goes back for the same picker intent that was started, so Robolectric matches
        // it to the activity's request.
        shadow.receiveResult(picker, Activity.RESULT_OK, picked);

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        ArrayList<ImageSelectorActivity.Result> list = shadow.getResultIntent().getParcelableArrayListExtra("result_list");
        // Two URIs came back but max_select_count was 1, so only one result is expected.
        assertEquals(1, list.size());
        assertTrue(new File(list.get(0).path).length() > 0);
    }
}
