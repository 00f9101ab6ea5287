package com.jalrorix.wangxiao.detect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.jalrorix.wangxiao.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class DetectionActivityTest {

    @Test
    public void nextStepsToTheVolumeCheckAndSkipAtTheStartLeaves() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetectionActivity.class);
        ActivityController<DetectionActivity> controller = Robolectric.buildActivity(DetectionActivity.class, intent).setup();
        DetectionActivity activity = controller.get();

        activity.findViewById(R.id.tv_detect_next).performClick();
        assertEquals("音量检测", ((TextView) activity.findViewById(R.id.tv_detect_title)).getText().toString());

        DetectionActivity other = Robolectric.buildActivity(DetectionActivity.class, intent).setup().get();
        other.findViewById(R.id.tv_detect_pass).performClick();
        assertTrue(other.isFinishing());
    }
}
