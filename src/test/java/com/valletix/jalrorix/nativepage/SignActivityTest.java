/*
 * Checks the daily sign route against the local ApiServer by driving a SignRouteInterceptor
 * directly and reducing its callback to one outcome string. The first route of the test is
 * expected to let navigation continue and to store the user's award info. SignActivity is then
 * built and shows the reward notice. A second route on the same interceptor is expected to be
 * interrupted with "hasSign". The server's base URL reaches the app through a system property that
 * is set before each test and cleared after it.
 */
package com.valletix.jalrorix.nativepage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.facade.callback.InterceptorCallback;
import com.jalrorix.util.ServerConfig;
import com.valletix.jalrorix.R;
import com.valletix.jalrorix.ui.SignRouteInterceptor;
import com.valletix.jalrorix.utils.PrefsUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import apiserver.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class SignActivityTest {

    private ApiServer server;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the server take any free port; the real address is read back through
        // getBaseUrl.
        server = ApiServer.start(0);
        System.setProperty(ServerConfig.PROPERTY_BASE_URL, server.getBaseUrl());
    }

    @After
    public void stopServer() {
        server.stop();
        // Clearing the property keeps this server's URL from leaking into later tests in the same
        // JVM.
        System.clearProperty(ServerConfig.PROPERTY_BASE_URL);
    }

    /** The interceptor's outcome: "continue" or the interrupt's message. */
    private String route(SignRouteInterceptor interceptor) throws InterruptedException {
        // A one-element array lets the anonymous callback write into a local that must be
        // effectively final; null means no answer has come yet.
        final String[] outcome = new String[1];
        interceptor.process(new Postcard("/nativepage/Sign", "nativepage"), new InterceptorCallback() {
            @Override
            public void onContinue(Postcard postcard) {
                outcome[0] = "continue";
            }

            @Override
            public void onInterrupt(Throwable exception) {
                outcome[0] = exception.getMessage();
            }
        });
        // The callback may arrive from another thread or from a task posted to the main looper, so
        // each round sleeps and then drains that looper. After 500 rounds, at least five seconds,
        // the method returns null, which fails the caller's assertEquals.
        for (int i = 0; i < 500 && outcome[0] == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return outcome[0];
    }

    @Test
    public void firstSignOfTheDayOpensThePageWithTheRewardAndASecondIsStopped() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        SignRouteInterceptor interceptor = new SignRouteInterceptor();
        interceptor.init(app);

        assertEquals("continue", route(interceptor));
        assertNotNull(PrefsUtil.getUserAwardInfo(app));

        Intent intent = new Intent(app, SignActivity.class).putExtra("onlySign", true);
        ActivityController<SignActivity> controller = Robolectric.buildActivity(SignActivity.class, intent).setup();
        // Letting 100 ms of main-looper time pass runs the tasks posted during setup, so the award
        // layout's visibility is checked after they finish.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        SignActivity activity = controller.get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.award_integral_layout).getVisibility());
        String notice = ((TextView) activity.findViewById(R.id.award_integral_notice_content)).getText().toString();
        assertTrue(notice, notice.startsWith("恭喜您抽中 "));

        // The same interceptor instance is routed again after the stored sign, and this time the
        // interrupt's message is expected.
        assertEquals("hasSign", route(interceptor));
    }
}
