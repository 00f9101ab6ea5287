/*
 * Checks that FaceRegisterActivity, started with the camera permission already granted, leaves the
 * shared FaceEngine not ready and adds no child views to its preview frame.
 */
package com.valtaro.library.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.view.ViewGroup;

import com.valtaro.library.R;
import com.valtaro.library.core.FaceEngine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Face registration with the camera allowed stops at the face model's licence check: no engine, no preview. */
@RunWith(RobolectricTestRunner.class)
public class FaceRegisterActivityTest {
    @Test
    public void refusedLicenceOpensNoCamera() {
        // The permission is granted first, so a missing permission cannot be the reason that no
        // preview appears.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        FaceRegisterActivity activity = Robolectric.buildActivity(FaceRegisterActivity.class).setup().get();
        assertFalse(FaceEngine.getInstance().isReady());
        // An empty aspectRatioFrameLayout is the test's sign that no camera preview view was
        // attached.
        assertEquals(0, ((ViewGroup) activity.findViewById(R.id.aspectRatioFrameLayout)).getChildCount());
    }
}
