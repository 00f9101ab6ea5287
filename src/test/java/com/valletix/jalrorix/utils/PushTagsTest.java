package com.valletix.jalrorix.utils;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.valletix.jalrorix.model.PushTag;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.HashSet;

@RunWith(RobolectricTestRunner.class)
public class PushTagsTest {

    @Test
    public void tagsReplaceByKeyAndTheUsersTagsGoOnSignOut() {
        Context app = RuntimeEnvironment.getApplication();
        AppUtils.savePushTags(app, Arrays.asList(new PushTag("NATIVE_TAG_PROVINCE", "Hubei", "", false),
                new PushTag("CLASS", "class_7", "42", true)));
        AppUtils.savePushTags(app, Arrays.asList(new PushTag("NATIVE_TAG_PROVINCE", "Hunan", "", false)));
        AppUtils.syncPushTags(app);
        assertEquals(new HashSet<>(Arrays.asList("Hunan", "class_7")), app.getSharedPreferences("getui_stand_in",
                Context.MODE_PRIVATE).getStringSet("tags", null));

        AppUtils.deletePushTags(app, "42");
        AppUtils.syncPushTags(app);
        assertEquals(new HashSet<>(Arrays.asList("Hunan")), app.getSharedPreferences("getui_stand_in",
                Context.MODE_PRIVATE).getStringSet("tags", null));
    }
}
