/*
 * Background job that calls SysConfigTask.fetchSysConfig on each run and reports success whatever
 * the fetch does. scheduleSysConfigJob books it as a periodic job under the sysconfig tag, which
 * AppJobCreator maps back to this class.
 */
package com.valletix.jalrorix.job;

import android.support.annotation.NonNull;

import com.evernote.android.job.Job;
import com.evernote.android.job.JobRequest;
import com.valletix.jalrorix.ui.SysConfigTask;

import java.util.concurrent.TimeUnit;

public class SysConfigJob extends Job{

    @NonNull
    @Override
    protected Result onRunJob(Params params) {
        SysConfigTask task = new SysConfigTask(getContext());
        task.fetchSysConfig(null, true);
        return Result.SUCCESS;
    }

    public static void scheduleSysConfigJob(boolean exact) {
        try {
            // Runs every 120 minutes with a 10-minute flex window, only on a connected network,
            // with requirements enforced. The boolean goes to setUpdateCurrent, and any scheduling
            // error is printed and swallowed.
            new JobRequest.Builder("sysconfig")
                    .setPeriodic(TimeUnit.MINUTES.toMillis(120),
                            TimeUnit.MINUTES.toMillis(10))
                    .setRequiresCharging(false)
                    .setRequiresDeviceIdle(false)
                    .setRequiredNetworkType(JobRequest.NetworkType.CONNECTED)
                    .setRequirementsEnforced(true)
                    .setUpdateCurrent(exact)
                    .build()
                    .schedule();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
