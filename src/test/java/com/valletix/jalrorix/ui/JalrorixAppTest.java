/*
 * Checks what the application does once Robolectric starts it. The application must be JalrorixApp
 * and must have created two notification channels, the second at low importance. ARouter's route
 * tables must also be loaded, so that a route path resolves to its activity class.
 */
package com.valletix.jalrorix.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.NotificationManager;
import android.content.Context;

import com.alibaba.android.arouter.core.LogisticsCenter;
import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.launcher.ARouter;
import com.valtaro.library.ui.FaceRegisterActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class JalrorixAppTest {

    @Test
    public void startCreatesTheChannelsAndLoadsTheRouteTables() {
        Context app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof JalrorixApp);
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(manager.getNotificationChannel("jalrorix"));
        assertEquals(NotificationManager.IMPORTANCE_LOW, manager.getNotificationChannel("jalrorix_low").getImportance());

        Postcard postcard = ARouter.getInstance().build("/jalrorixFace/faceRegister");
        // completion resolves the path against the route tables loaded at start and writes the
        // activity class into the postcard.
        LogisticsCenter.completion(postcard);
        assertEquals(FaceRegisterActivity.class, postcard.getDestination());
    }
}
