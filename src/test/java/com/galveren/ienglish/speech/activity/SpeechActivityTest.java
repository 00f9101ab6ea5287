package com.galveren.ienglish.speech.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.galveren.flippedjxb.utils.ACache;
import com.galveren.ienglish.Listener.IFlipped;
import com.galveren.ienglish.Listener.OpenListener;
import com.galveren.ienglish.ModuleData;
import com.galveren.ienglish.entrance.Flippedjxb;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SpeechActivityTest {

    /** openSpeechByTest opens the speech page of the named unit with that unit's sentences only. */
    @Test
    public void opensSentencesOfUnit() throws Exception {
        ACache.get(RuntimeEnvironment.getApplication()).put("speech_B3D", ModuleData.encrypt("<root><moduleList>"
                + "<module><name>Unit 1</name><aliasName>U1</aliasName><startPage>1</startPage><endPage>4</endPage><voices>"
                + "<voice file='1.mp3' title='Good morning.' page='2'/><voice file='2.mp3' title='How are you?' page='3'/></voices></module>"
                + "<module><name>Unit 2</name><aliasName>U2</aliasName><startPage>5</startPage><endPage>8</endPage><voices>"
                + "<voice file='3.mp3' title='Goodbye.' page='6'/></voices></module></moduleList></root>"));
        Intent intent = ModuleData.launched(new Runnable() {
            public void run() {
                Flippedjxb.getService(IFlipped.class).openSpeechByTest(RuntimeEnvironment.getApplication(), "B3D", "Unit 1", null, (OpenListener) null);
            }
        });
        SpeechActivity activity = Robolectric.buildActivity(SpeechActivity.class, intent).setup().get();
        assertEquals(2, activity.listView.getAdapter().getCount());
        assertEquals("How are you?", activity.listView.getAdapter().getItem(1));
    }
}
