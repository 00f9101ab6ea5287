/*
 * Tests CreationActivity against a local ApiServer. The first test goes the way a web page does:
 * ARouter opens BaseWebViewActivity on the server's index page, and its page fragment handles an
 * appaction command named creator_zone with the zone's url. The CreationActivity this starts must
 * load that page and show its title and a section. The second test replaces the pworld entry with
 * a header-only JSON through MainTabsTest.withEntry and opens the zone directly. The
 * TemporaryFolder rule gives withEntry a fresh directory for each test and deletes it afterwards.
 */
package com.valletix.jalrorix.nativepage;

import static com.valletix.jalrorix.ui.MainActivityTest.pageOf;
import static com.valletix.jalrorix.ui.MainActivityTest.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.alibaba.android.arouter.launcher.ARouter;
import com.google.gson.JsonObject;
import com.jalrorix.commonlib.fragment.AbsFragment;
import com.jalrorix.util.ServerConfig;
import com.valletix.jalrorix.web.BaseWebViewActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import apiserver.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class CreationActivityTest {

    /**
     * withEntry reassigns this field in the second test, so stopServer stops whichever server the
     * field holds at the end.
     */
    private ApiServer server;

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void startServer() throws Exception {
        server = ApiServer.start(0);
        System.setProperty(ServerConfig.PROPERTY_BASE_URL, server.getBaseUrl());
    }

    @After
    public void stopServer() {
        server.stop();
        System.clearProperty(ServerConfig.PROPERTY_BASE_URL);
    }

    /** The web app action creator_zone opens the creator zone, which loads its page from the server and shows its title and sections. */
    @Test
    public void creatorZoneCommandOpensTheServersPage() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ARouter.getInstance().build("/jalrorix/openBaseWebView").withString("url", server.getBaseUrl() + "/html/index.html")
                .navigation(host);
        BaseWebViewActivity web = Robolectric.buildActivity(BaseWebViewActivity.class, nextStarted(host)).setup().get();
        AbsFragment page = pageOf(web);
        JsonObject command = new JsonObject();
        command.addProperty("command", "appaction");
        command.addProperty("name", "creator_zone");
        // The page address travels in the command; CreationActivity reads it from the url extra,
        // as the second test sets it directly.
        command.addProperty("url", server.getBaseUrl() + "/appnative/pworld");
        page.handleCommand(command);

        Intent opened = nextStarted(web);
        assertEquals(CreationActivity.class.getName(), opened.getComponent().getClassName());
        CreationActivity zone = Robolectric.buildActivity(CreationActivity.class, opened).setup().visible().get();
        // The title and a section name must both come from the server's pworld page once the zone
        // is visible.
        assertTrue(MainTabsTest.shows(zone.getWindow().getDecorView(), "单词乐园"));
        assertTrue(MainTabsTest.shows(zone.getWindow().getDecorView(), "发现"));
    }

    /** The creator zone's header with a credit text and no badge picture shows the creator and the credit. */
    @Test
    public void creatorHeaderWithACreditAndNoBadgeShowsTheCredit() throws Exception {
        // The entry holds one item of category NBNativeCategoryComposeHeader with a background
        // path, a nickname and a flag_desc credit, but no badge picture field.
        server = MainTabsTest.withEntry(server, folder.newFolder(), "pworld",
                "{\"category\":\"NBNativeCategoryComposeHeader\",\"list\":[{\"bgImg\":\"/download/img/bg.png\",\"nick_name\":\"小作家\",\"flag_desc\":\"积分 120\"}]}");
        CreationActivity zone = Robolectric.buildActivity(CreationActivity.class, new Intent(org.robolectric.RuntimeEnvironment.getApplication(),
                CreationActivity.class).putExtra("url", server.getBaseUrl() + "/appnative/pworld")).setup().visible().get();
        assertTrue(MainTabsTest.shows(zone.getWindow().getDecorView(), "单词乐园"));
        // shown collects the texts on screen, and containsAll requires both the nickname and the
        // credit, in any order.
        assertTrue(MainTabsTest.shown(zone.getWindow().getDecorView()).containsAll(java.util.Arrays.asList("小作家", "积分 120")));
    }
}
