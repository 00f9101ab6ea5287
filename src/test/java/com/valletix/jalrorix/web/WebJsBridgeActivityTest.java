/*
 * Checks that a web screen reached through the ARouter route turns an exercisereview JSON command
 * into a start of ExerciseReviewActivity. A fresh ApiServer is started before each test and its
 * address is published as the ServerConfig base-URL property. A bare host activity navigates to
 * the route, and the captured intent builds BaseWebViewActivity. That screen's page fragment then
 * receives the command through handleCommand.
 */
package com.valletix.jalrorix.web;

import static com.valletix.jalrorix.ui.MainActivityTest.pageOf;
import static com.valletix.jalrorix.ui.MainActivityTest.nextStarted;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;

import com.alibaba.android.arouter.launcher.ARouter;
import com.google.gson.JsonObject;
import com.jalrorix.commonlib.fragment.AbsFragment;
import com.jalrorix.util.ServerConfig;
import com.jalrorix.wangxiao.ExerciseReviewActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import apiserver.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class WebJsBridgeActivityTest {

    private ApiServer server;

    @Before
    public void startServer() throws Exception {
        // The server is started with port 0, and the property is set only afterwards because the
        // base URL is known only once the server runs.
        server = ApiServer.start(0);
        System.setProperty(ServerConfig.PROPERTY_BASE_URL, server.getBaseUrl());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void pageCommandOfTheWebScreenOpensItsRoute() throws Exception {
        // Robolectric does not launch started activities, so each started intent is read back with
        // nextStarted and the screen is built from it by hand.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ARouter.getInstance().build("/jalrorix/openBaseWebView").withString("url", server.getBaseUrl() + "/html/index.html")
                .navigation(host);
        Intent opened = nextStarted(host);
        BaseWebViewActivity web = Robolectric.buildActivity(BaseWebViewActivity.class, opened).setup().get();
        AbsFragment page = pageOf(web);
        JsonObject command = new JsonObject();
        command.addProperty("command", "exercisereview");
        // The page URL and the review URL both point at the same server, so the test needs no
        // other network.
        command.addProperty("exercises_review", server.getBaseUrl() + "/school/review/1");
        page.handleCommand(command);

        Intent review = nextStarted(web);
        assertEquals(ExerciseReviewActivity.class.getName(), review.getComponent().getClassName());
        // The command's exercises_review value must arrive under a different extra key,
        // exercises_review_url.
        assertEquals(server.getBaseUrl() + "/school/review/1", review.getStringExtra("exercises_review_url"));
    }

}
