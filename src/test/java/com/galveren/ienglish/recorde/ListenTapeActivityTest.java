package com.galveren.ienglish.recorde;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.galveren.flippedjxb.utils.ACache;
import com.galveren.ienglish.ModuleData;
import com.galveren.ienglish.Listener.IFlipped;
import com.galveren.ienglish.Listener.OpenListener;
import com.galveren.ienglish.entrance.Flippedjxb;
import com.galveren.ienglish.recorde.module.TapeItem;
import com.galveren.ienglish.recorde.parse.ModuleListParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ListenTapeActivityTest {
    static final String TAPES = "<root><moduleList>"
            + "<module><name>Module 1</name><aliasName>M1</aliasName><title>Hello</title><tapes>"
            + "<tape file='m1a1.mp3' title='unita1_a2'/><tape file='m1w.mp3' title='u1_part2_word'/></tapes></module>"
            + "<module><name>Module 2</name><aliasName>M2</aliasName><tapes><tape file='m2.mp3' title='W&amp;E_reading'/></tapes></module>"
            + "<module><name>Module 3</name><aliasName>M3</aliasName></module>"
            + "<module><name>Module 4</name><aliasName>M4</aliasName><tapes><tape file='m4.mp3' title='x'/></tapes></module>"
            + "</moduleList></root>";

    /** openTape's Intent opens the tape list of the book, one header per module. */
    @Test
    public void opensTapeListOfBook() throws Exception {
        ACache.get(RuntimeEnvironment.getApplication()).put("B7B_tape", ModuleData.encrypt(TAPES));
        Intent intent = ModuleData.launched(new Runnable() {
            public void run() {
                Flippedjxb.getService(IFlipped.class).openTape(RuntimeEnvironment.getApplication(), "B7B", "Module 2", null, (OpenListener) null);
            }
        });
        ListenTapeActivity activity = Robolectric.buildActivity(ListenTapeActivity.class, intent).setup().get();

        assertEquals(3, activity.listView.getAdapter().getCount());
        View row = activity.adapter.getView(1, null, null);
        assertEquals("part2_word", ((TextView) row.findViewById(R.id.tv_danyuan2)).getText().toString());
        View header = activity.adapter.getHeaderView(2, null, null);
        assertEquals("Module 2 ", ((TextView) header.findViewById(R.id.tvTypeName)).getText().toString());
        assertEquals(View.VISIBLE, header.findViewById(R.id.ivDownload).getVisibility());
    }

    /** Tapes carry their module's place; a module without tapes ends the list. Titles become short names. */
    @Test
    public void parsesTapesAndNamesThem() throws Exception {
        List<TapeItem> tapes = ModuleListParser.start(ModuleData.encrypt(TAPES));
        assertEquals(3, tapes.size());
        assertEquals(0, tapes.get(1).getIndex());
        assertEquals(1, tapes.get(2).getIndex());
        assertEquals("Activity 12", tapes.get(0).getDisplayName());
        assertEquals("word_reading", tapes.get(2).getDisplayName());
    }
}
