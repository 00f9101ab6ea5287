/*
 * Drives the alarm settings screen end to end. With book b1 cached on disk, ClockSettingActivity
 * is opened for that book, its switch is turned on, and the chapter row must start
 * ClockSelectSectionActivity for a result. The picker's answer, fed back through receiveResult,
 * must appear in the chapter text. The save menu then finishes the screen and must leave the
 * switch state, book id and chapter in PrefUtils, with exactly one exact job under the alarm tag.
 * Running that job through PlatformJobService must succeed and leave one request under the tag,
 * the next alarm in place of the one run.
 */
package com.valletix.jalrorix.clock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.SwitchCompat;
import android.widget.TextView;

import com.evernote.android.job.Job;
import com.evernote.android.job.JobManager;
import com.evernote.android.job.JobProxy;
import com.evernote.android.job.JobRequest;
import com.evernote.android.job.util.JobCat;
import com.evernote.android.job.v21.PlatformJobService;
import com.jalrorix.util.CacheKeyUtil;
import com.jalrorix.util.PrefUtils;
import com.valletix.jalrorix.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import jalrorix.booksdk.BookManager;
import jalrorix.booksdk.DownloadConfig;

@RunWith(RobolectricTestRunner.class)
public class ClockSettingActivityTest {

    /** The alarm of a downloaded book: the chosen chapter is stored and the app's alarm job is scheduled for the next 07:00. */
    @Test
    public void savingTheAlarmStoresItAndSchedulesTheAlarmJob() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        BookManager.getInstance().configure(new DownloadConfig.Builder().setCacheDir(app.getFilesDir()).build());
        File dir = new File(app.getFilesDir(), "books/b1");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, CacheKeyUtil.hash("book.json")))) {
            out.write("{\"bookaudio\":{\"bookitem\":[{\"unit\":\"Unit 1\",\"title\":\"Lesson 1\"}]}}".getBytes("UTF-8"));
        }
        // as the web command openClockSetting opens it
        Intent open = new Intent(app, ClockSettingActivity.class).putExtra("bookid", "b1");
        ClockSettingActivity screen = Robolectric.buildActivity(ClockSettingActivity.class, open).setup().visible().get();
        ((SwitchCompat) screen.findViewById(R.id.clock_switch)).setChecked(true);

        screen.findViewById(R.id.clock_book_item_layout).performClick();
        // getNextStartedActivityForResult keeps the request code with the intent, and
        // receiveResult matches this intent to that request to deliver the answer to
        // onActivityResult.
        Intent picker = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(ClockSelectSectionActivity.class.getName(), picker.getComponent().getClassName());
        shadowOf(screen).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("title", "Lesson 1"));
        assertEquals("Lesson 1", ((TextView) screen.findViewById(R.id.clock_book_item)).getText().toString());

        screen.findViewById(R.id.menu1).performClick();
        assertTrue(screen.isFinishing());
        // The defaults, false and the empty string, make a missing preference fail these checks.
        assertTrue(PrefUtils.getBoolean(app, "clock_state", false));
        assertEquals("b1", PrefUtils.getString(app, "selected_book_id", ""));
        assertEquals("Lesson 1", PrefUtils.getString(app, "selected_book_item", ""));

        Set<JobRequest> jobs = JobManager.instance().getAllJobRequestsForTag("定时闹钟");
        assertEquals(1, jobs.size());
        JobRequest alarm = jobs.iterator().next();
        // The start offset counts from when the job was scheduled. A next 07:00 is at most a day
        // away, so 0 < start <= 24 h; scheduled at 08:00, for example, it is 23 h, or 82,800,000
        // ms.
        assertTrue(alarm.isExact() && alarm.getStartMs() > 0 && alarm.getStartMs() <= TimeUnit.HOURS.toMillis(24));
        // run the way the platform's job service runs it: the app's job creator makes the alarm job, which schedules the next one
        PlatformJobService service = Robolectric.setupService(PlatformJobService.class);
        // JobProxy.Common runs the stored request as the platform service would, with the service
        // as its context; the null argument passes no extra bundle.
        assertEquals(Job.Result.SUCCESS, new JobProxy.Common(service, new JobCat("test"), alarm.getJobId()).executeJobRequest(alarm, null));
        // Still one: the job that ran scheduled its successor under the same tag, leaving neither
        // two requests nor none.
        assertEquals(1, JobManager.instance().getAllJobRequestsForTag("定时闹钟").size());
    }
}
