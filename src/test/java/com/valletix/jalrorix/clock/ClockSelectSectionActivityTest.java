/*
 * Exercises the chapter picker against a book cached on disk. The book manager's cache directory
 * is configured, and a book.json for book b1 is written under the name CacheKeyUtil.hash gives it.
 * ClockSelectSectionActivity is then opened with a chapter preselected. Rows are checked for unit
 * headers, which show only on the first chapter of each unit, and for the check mark on the
 * preselected chapter. Tapping another chapter must return it with RESULT_OK, while tapping the
 * preselected one must cancel and finish.
 */
package com.valletix.jalrorix.clock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckedTextView;

import com.jalrorix.util.CacheKeyUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

import jalrorix.booksdk.BookManager;
import jalrorix.booksdk.DownloadConfig;

@RunWith(RobolectricTestRunner.class)
public class ClockSelectSectionActivityTest {

    /**
     * Each call builds a new activity through setup(), so the second picker in the test starts
     * with its own result state.
     */
    private static ClockSelectSectionActivity open(Context app, String selected) {
        Intent intent = new Intent(app, ClockSelectSectionActivity.class)
                .putExtra("bookid", "b1").putExtra("selectedBookItem", selected);
        return Robolectric.buildActivity(ClockSelectSectionActivity.class, intent).setup().get();
    }

    /**
     * The activity is never made visible, so the list is measured and laid out by hand. measure(0,
     * 0) passes UNSPECIFIED specs, and the 480 by 2000 layout is tall enough for all three rows;
     * without this, findViewByPosition returns null.
     */
    private static View row(Activity activity, int position) {
        RecyclerView list = (RecyclerView) ((android.view.ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        list.measure(0, 0);
        list.layout(0, 0, 480, 2000);
        return list.getLayoutManager().findViewByPosition(position);
    }

    @Test
    public void theBooksChaptersUnderTheirUnitsAndAnotherChapterComesBack() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        BookManager.getInstance().configure(new DownloadConfig.Builder().setCacheDir(app.getFilesDir()).build());
        File dir = new File(app.getFilesDir(), "books/b1");
        dir.mkdirs();
        // The file is named by the hash of book.json, the key under which the cached book is
        // looked up.
        try (FileOutputStream out = new FileOutputStream(new File(dir, CacheKeyUtil.hash("book.json")))) {
            out.write(("{\"bookaudio\":{\"bookitem\":[{\"unit\":\"Unit 1\",\"title\":\"Lesson 1\"},"
                    + "{\"unit\":\"Unit 1\",\"title\":\"Lesson 2\"},{\"unit\":\"Unit 2\",\"title\":\"Lesson 3\"}]}}").getBytes("UTF-8"));
        }

        ClockSelectSectionActivity picker = open(app, "Lesson 2");
        // Rows 0 (Lesson 1) and 2 (Lesson 3) each begin a unit, so their text1 header shows. Row 1
        // (Lesson 2) shares Unit 1 with row 0, so its header is gone.
        assertEquals(View.VISIBLE, row(picker, 0).findViewById(android.R.id.text1).getVisibility());
        assertEquals(View.GONE, row(picker, 1).findViewById(android.R.id.text1).getVisibility());
        assertEquals(View.VISIBLE, row(picker, 2).findViewById(android.R.id.text1).getVisibility());
        assertTrue(((CheckedTextView) row(picker, 1).findViewById(android.R.id.text2)).isChecked());

        row(picker, 2).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertEquals("Lesson 3", shadowOf(picker).getResultIntent().getStringExtra("title"));

        // A second picker with the same preselection: tapping row 1, the chapter already chosen,
        // must give RESULT_CANCELED and finish.
        ClockSelectSectionActivity again = open(app, "Lesson 2");
        row(again, 1).performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(again).getResultCode());
        assertTrue(again.isFinishing());
    }
}
