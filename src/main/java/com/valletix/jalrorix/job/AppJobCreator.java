/*
 * Maps a job tag to a new job instance for the android-job library. The strings must match the
 * tags passed to JobRequest.Builder, as AlarmClockJob and SysConfigJob do, and an unknown tag
 * yields null.
 */
package com.valletix.jalrorix.job;

import com.evernote.android.job.Job;
import com.evernote.android.job.JobCreator;

public class AppJobCreator implements JobCreator {

    @Override
    public Job create(String tag) {
        switch (tag) {
            case "签到提醒":
                return new SignInReminderJob();
            case "定时闹钟":
                return new AlarmClockJob();
            case "sysconfig":
                return new SysConfigJob();
            default:
                return null;
        }
    }
}
