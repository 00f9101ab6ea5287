package com.jalrorix.wangxiao.detect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.example.evaluation.Microphone;
import com.jalrorix.wangxiao.R;
import com.valletix.jalrorix.Start;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class DetectionActivityTest {

    @Test
    public void nextStepsToTheVolumeCheckAndSkipAtTheStartLeaves() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetectionActivity.class);
        ActivityController<DetectionActivity> controller = Robolectric.buildActivity(DetectionActivity.class, intent).setup();
        DetectionActivity activity = controller.get();

        activity.findViewById(R.id.tv_detect_next).performClick();
        assertEquals("音量检测", ((TextView) activity.findViewById(R.id.tv_detect_title)).getText().toString());

        ActivityController<DetectionActivity> skipped = Robolectric.buildActivity(DetectionActivity.class, intent).setup();
        skipped.get().findViewById(R.id.tv_detect_pass).performClick();
        // ButterKnife's taps stay blocked (in every screen) until the main looper has run its unblock
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(skipped.get().isFinishing());
        // no recorder was made before the microphone step: the screen closes without one
        skipped.pause().stop().destroy();
    }

    /** Turned at the microphone step before any recording, the screen shows no score and next still leaves. */
    @Test
    public void turnedBeforeRecordingTheMicrophoneStepShowsNoScore() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetectionActivity.class);
        ActivityController<DetectionActivity> controller = Robolectric.buildActivity(DetectionActivity.class, intent).setup();
        for (int button : new int[]{R.id.tv_detect_next, R.id.tv_detect_next, R.id.tv_detect_pass}) {
            controller.get().findViewById(button).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        DetectionActivity activity = controller.recreate().get();
        assertEquals("I am Happy!", ((TextView) activity.findViewById(R.id.tv_eval_content)).getText().toString());
        assertEquals("", ((TextView) activity.findViewById(R.id.tv_record_result)).getText().toString());
        activity.findViewById(R.id.tv_detect_next).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    /** At the microphone step the sentence read is scored by the engine; next goes on to the playback step. */
    @Test
    public void recordingIsScoredThenPlaybackFollows() throws Exception {
        Microphone.hears(sample -> 8000);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetectionActivity.class);
        DetectionActivity activity = Robolectric.buildActivity(DetectionActivity.class, intent).setup().get();
        // the host has no camera: its step is skipped (each tap waits for the last one's debounce to pass)
        for (int button : new int[]{R.id.tv_detect_next, R.id.tv_detect_next, R.id.tv_detect_pass}) {
            activity.findViewById(button).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("I am Happy!", ((TextView) activity.findViewById(R.id.tv_eval_content)).getText().toString());

        Start.press(activity.findViewById(R.id.iv_record), 1000);
        TextView result = activity.findViewById(R.id.tv_record_result);
        for (long end = System.currentTimeMillis() + 5000; result.length() == 0 && System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertTrue(result.getText().toString(), result.getText().toString().matches("评分：[1-9]\\d*分"));

        activity.findViewById(R.id.tv_detect_next).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("完成", ((TextView) activity.findViewById(R.id.tv_detect_next)).getText().toString());
        // in the playback step a press plays the recording back
        Start.press(activity.findViewById(R.id.iv_record), 100);
        assertTrue(activity.getExoUtil().getCurrentUris()[0].getPath().endsWith("detect_audio.wav"));
    }
}
