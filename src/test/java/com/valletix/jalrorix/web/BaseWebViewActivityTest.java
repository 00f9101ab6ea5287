/*
 * Robolectric tests of the base web screen against a local API server that each test starts fresh
 * and stops afterwards. The server's base URL goes into the ServerConfig system property before
 * any screen is built, so page URLs and relative paths resolve to it. One test feeds a page an
 * openweb command with two tabs and builds the screen it started to check its pager. The other
 * recreates the login screen and checks the broadcasts sent so far.
 */
package com.valletix.jalrorix.web;

import static com.valletix.jalrorix.ui.MainActivityTest.pageOf;
import static com.valletix.jalrorix.ui.MainActivityTest.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.google.gson.JsonParser;
import com.jalrorix.commonlib.view.HackyViewPager;
import com.jalrorix.util.ServerConfig;
import com.valletix.jalrorix.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import apiserver.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class BaseWebViewActivityTest {

    private ApiServer server;

    @Before
    public void startServer() throws Exception {
        server = ApiServer.start(0);
        // This must come after start, since the URL is known only once the server is running, and
        // before any activity reads the configuration.
        System.setProperty(ServerConfig.PROPERTY_BASE_URL, server.getBaseUrl());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void pageOpensPagesSideBySideInOneTabScreen() throws Exception {
        BaseWebViewActivity web = Robolectric.buildActivity(BaseWebViewActivity.class,
                new Intent().putExtra("url", server.getBaseUrl() + "/html/index.html")).setup().get();
        // selectindex 1 names the second of the two items, which is why the pager below must
        // report two pages with index 1 as the current one.
        pageOf(web).handleCommand(new JsonParser().parse("{\"command\":\"openweb\",\"tabs\":{\"selectindex\":1,"
                + "\"items\":[{\"url\":\"/html/a.html\",\"view_name\":\"a\",\"title\":\"课文\"},"
                + "{\"url\":\"/html/b.html\",\"view_name\":\"b\",\"title\":\"练习\"}]}}").getAsJsonObject());
        Intent tabs = nextStarted(web);
        BaseWebViewActivity screen = Robolectric.buildActivity(BaseWebViewActivity.class, tabs).setup().visible().get();
        HackyViewPager pages = screen.findViewById(R.id.view_pager);
        assertEquals(2, pages.getAdapter().getCount());
        assertEquals(1, pages.getCurrentItem());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.segment_control).getVisibility());
    }

    @Test
    public void loginPageTurnedWhileSigningInSendsNoResultYet() {
        // recreate() destroys the freshly set up screen and builds it again, and no broadcast sent
        // along the way may carry the login-result action.
        Robolectric.buildActivity(LoginActivity.class).setup().recreate();
        for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            assertNotEquals("jalrorix.intent.action.START_LOGIN_RESULT", sent.getAction());
        }
    }
}
