package com.valletix.jalrorix.nativepage;

import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.jalrorix.util.ServerConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import apiserver.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class ClickReadListActivityTest {

    private ApiServer server;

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

    /**
     * The school books list, as the web command openClickRead opens it, shows the books of the server's catalogue
     * under their publisher, named from the brand table, and the publisher menu lists it.
     */
    @Test
    public void theSchoolBooksListShowsTheServersBooksByPublisher() throws Exception {
        Intent open = new Intent(RuntimeEnvironment.getApplication(), ClickReadListActivity.class).putExtra("type", "schoolbook");
        ClickReadListActivity list = Robolectric.buildActivity(ClickReadListActivity.class, open).setup().visible().get();
        assertTrue(MainTabsTest.shows(list.getWindow().getDecorView(), "上学期"));
        // a folder chosen in the grade menu (the stand-in's books lie in the folders "english" and "chinese")
        list.onContentSelected("english", "schoolbook", "三年级", "上学期", "所有版本");
        assertTrue(MainTabsTest.shows(list.getWindow().getDecorView(), "English Book One"));
        assertTrue(MainTabsTest.shows(list.getWindow().getDecorView(), "外研版(外语教学与研究出版社)"));
        list.onPublisherSelected(0, "外研版(外语教学与研究出版社)");
        assertTrue(MainTabsTest.shows(list.getWindow().getDecorView(), "外研版(外语教学与研究出版社)"));
    }
}
