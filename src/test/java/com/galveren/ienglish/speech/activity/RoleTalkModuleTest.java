package com.galveren.ienglish.speech.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galveren.flippedjxb.sdk.SDKClient;
import com.galveren.flippedjxb.sdk.dn.SdkApi;
import com.galveren.flippedjxb.utils.ACache;
import com.galveren.ienglish.ModuleData;
import com.galveren.ienglish.Listener.IFlipped;
import com.galveren.ienglish.Listener.OpenListener;
import com.galveren.ienglish.entrance.Flippedjxb;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class RoleTalkModuleTest {

    /** openSpeechByTalk without a video opens the role-talk list; a video there opens its roles from its captions. */
    @Test
    public void listOpensRoleChoicesOfVideo() throws Exception {
        File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "prefix");
        dir.mkdirs();
        String captions = "<captions type='1'><caption role='Tom' start='0' end='900' text='Hi.'/>"
                + "<caption role='Amy' start='900' end='2000' text='Hello.'/><caption role='Tom' start='2000' end='3000' text='Bye.'/></captions>";
        try (FileOutputStream out = new FileOutputStream(new File(dir,
                SDKClient.getService(SdkApi.class).c32("data/M1/mp4/captions/talk1.xml")))) {
            out.write(ModuleData.encrypt(captions).getBytes("UTF-8"));
        }
        ACache cache = ACache.get(RuntimeEnvironment.getApplication());
        cache.put("voice_B1C", ModuleData.encrypt("<root><moduleList><module><name>Module 1</name><aliasName>M1</aliasName>"
                + "<title>Hello</title><videos><video file='talk1.mp4' duration='65' title='At school'/>"
                + "<video file='song.mp4' duration='30' title='Song' music='song.mp3'/></videos></module></moduleList></root>"));
        cache.put("voice_B1C_C", dir.getPath() + "/");

        Intent intent = ModuleData.launched(new Runnable() {
            public void run() {
                Flippedjxb.getService(IFlipped.class).openSpeechByTalk(RuntimeEnvironment.getApplication(), "B1C", "Module 1", null, (OpenListener) null);
            }
        });
        VideoListActivity list = Robolectric.buildActivity(VideoListActivity.class, intent).setup().get();
        assertEquals(1, list.listView.getAdapter().getCount());

        list.openVideo(0);
        Intent next = shadowOf(list).getNextStartedActivity();
        assertEquals("talk1.mp4", next.getStringExtra("voiceName"));
        RoleTalkChoicesActivity choices = Robolectric.buildActivity(RoleTalkChoicesActivity.class, next).setup().get();
        for (int i = 0; i < 100 && choices.talkList == null; i++) Thread.sleep(20);
        shadowOf(Looper.getMainLooper()).idle();

        LinearLayout roles = (LinearLayout) choices.roleContainer.getChildAt(0);
        assertEquals(2, roles.getChildCount());
        roles.getChildAt(1).performClick();
        assertEquals(1, choices.selectedRole);
        assertEquals("Amy", choices.roleNameView.getText().toString());
    }
}
