/*
 * Drives the sign commands of a main tab's page end to end. MainActivityTest's startWithTabs and
 * pageOf supply a running MainActivity and its page fragment, and JSON commands go straight into
 * handleCommand. A loginstatus command signs in user 1001. A sign command then starts
 * SignActivity, whose reward notice comes from the local ApiServer. After a signin command, the
 * same sign command starts the calendar instead, carrying the signcalendar URL as its "url" extra.
 */
package com.valletix.jalrorix.ui;

import static com.valletix.jalrorix.ui.MainActivityTest.pageOf;
import static com.valletix.jalrorix.ui.MainActivityTest.nextStarted;
import static com.valletix.jalrorix.ui.MainActivityTest.startWithTabs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.jalrorix.commonlib.fragment.AbsFragment;
import com.jalrorix.util.ServerConfig;
import com.valletix.jalrorix.R;
import com.valletix.jalrorix.nativepage.SignActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import apiserver.ApiServer;

/** The daily sign-in of the main tabs' pages (its own class: the calendar opens by a route without a context). */
@RunWith(RobolectricTestRunner.class)
public class DailySignTest {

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
    public void signCommandOpensTheSignPageWithItsRewardThenOnceSignedTheCalendar() throws Exception {
        MainActivity main = startWithTabs();
        AbsFragment page = pageOf(main);
        JsonObject login = new JsonObject();
        login.addProperty("command", "loginstatus");
        login.addProperty("status", "login");
        login.addProperty("userid", "1001");
        page.handleCommand(login);
        // Draining the main looper lets the work posted by the login command finish before the
        // sign command is sent.
        shadowOf(Looper.getMainLooper()).idle();
        JsonObject sign = new JsonObject();
        sign.addProperty("command", "sign");
        // The calendar URL is never fetched in this test; it is only expected back as the calendar
        // intent's extra.
        sign.addProperty("signcalendar", server.getBaseUrl() + "/appnative/sign_calendar");
        page.handleCommand(sign);
        Intent signPage = nextStarted(main);
        assertEquals(SignActivity.class.getName(), signPage.getComponent().getClassName());
        SignActivity signed = Robolectric.buildActivity(SignActivity.class, signPage).setup().get();
        // the reward comes in the stand-in's answer: run the main looper until it has arrived
        for (long end = System.currentTimeMillis() + 10_000; System.currentTimeMillis() < end
                && signed.findViewById(R.id.award_integral_layout).getVisibility() != View.VISIBLE; ) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertEquals(View.VISIBLE, signed.findViewById(R.id.award_integral_layout).getVisibility());
        String reward = ((TextView) signed.findViewById(R.id.award_integral_notice_content)).getText().toString();
        assertTrue(reward, reward.startsWith("恭喜您抽中 "));

        // the page tells the app the user signed today: the next sign command opens the calendar
        JsonObject signIn = new JsonObject();
        signIn.addProperty("command", "signin");
        page.handleCommand(signIn);
        // The same sign object is sent again; only the signin command between the two sends
        // changes which screen it starts.
        page.handleCommand(sign);
        Intent calendar = nextStarted(main);
        assertEquals(server.getBaseUrl() + "/appnative/sign_calendar", calendar.getStringExtra("url"));
    }
}
