/*
 * Job built for the sign-in reminder tag; it does no work and reports success each time it runs.
 */
package com.valletix.jalrorix.job;

import android.support.annotation.NonNull;

import com.evernote.android.job.Job;

public class SignInReminderJob extends Job {

    @Override
    @NonNull
    protected Result onRunJob(Params params) {
        return Result.SUCCESS;
    }
}
