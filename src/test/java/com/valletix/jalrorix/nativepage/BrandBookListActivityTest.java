/*
 * Checks the brand book list against a local ApiServer. The school books list,
 * ClickReadListActivity, is told that a brand was clicked, which must start BrandBookListActivity.
 * That screen must list the server's English book and not the Chinese one, and tapping its row
 * must open BookWebActivity with a url for bookid b1. Text typed in the search box then filters
 * rows by title. MainTabsTest.shows decides whether a text is on screen.
 */
package com.valletix.jalrorix.nativepage;

import static com.valletix.jalrorix.ui.MainActivityTest.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.jalrorix.util.ServerConfig;
import com.valletix.jalrorix.R;
import com.valletix.jalrorix.web.BookWebActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import apiserver.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class BrandBookListActivityTest {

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
     * A brand tapped in the school books list opens its book list, which shows the server's books of that folder only;
     * a book tapped there opens the book's page.
     */
    @Test
    public void aTappedBrandListsItsBooksFromTheServer() throws Exception {
        Intent open = new Intent(RuntimeEnvironment.getApplication(), ClickReadListActivity.class).putExtra("type", "schoolbook");
        ClickReadListActivity list = Robolectric.buildActivity(ClickReadListActivity.class, open).setup().get();
        // The list's click handler is called directly with a grade and a folder, so no row has to
        // be found or laid out.
        list.onItemClick("三年级", "english");
        BrandBookListActivity brand = Robolectric.buildActivity(BrandBookListActivity.class, nextStarted(list)).setup().visible().get();
        assertTrue(MainTabsTest.shows(brand.getWindow().getDecorView(), "English Book One"));
        assertFalse(MainTabsTest.shows(brand.getWindow().getDecorView(), "Chinese Textbook Grade 3"));
        // The title's TextView has no listener of its own, so the walk goes up the parents to the
        // row view that does.
        View row = brand.getWindow().getDecorView().findViewById(R.id.book_title);
        while (!row.hasOnClickListeners()) row = (View) row.getParent();
        row.performClick();
        Intent page = nextStarted(brand);
        assertEquals(BookWebActivity.class.getName(), page.getComponent().getClassName());
        // The url doubles as the failure message. The & after the id requires more query to
        // follow, so a url for b10 would not match.
        assertTrue(page.getStringExtra("url"), page.getStringExtra("url").contains("/book?bookid=b1&"));
        // a filter word keeps the books (and their publisher's header) that hold it
        ((android.widget.EditText) brand.findViewById(R.id.search_edittext)).setText("One");
        // One is part of the book's title, so the book stays. Two, set next, is not, so the book
        // is filtered out.
        assertTrue(MainTabsTest.shows(brand.getWindow().getDecorView(), "English Book One"));
        ((android.widget.EditText) brand.findViewById(R.id.search_edittext)).setText("Two");
        assertFalse(MainTabsTest.shows(brand.getWindow().getDecorView(), "English Book One"));
    }
}
