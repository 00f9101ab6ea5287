/*
 * Adapts job scheduling to the platform JobScheduler from API 24 on, inheriting everything from
 * the API 21 proxy and overriding four things: pending-job lookup by id, the not-roaming network
 * constraint, and periodic jobs that take a native flex window, plus a warning on the emulated
 * flex path.
 */
package com.evernote.android.job.v24;

import android.annotation.TargetApi;
import android.app.job.JobInfo;
import android.content.Context;
import android.support.annotation.NonNull;

import com.evernote.android.job.JobRequest;

@TargetApi(24)
public class JobProxy24 extends com.evernote.android.job.v21.JobProxy21 {

    public JobProxy24(Context context) {
        this(context, "JobProxy24");
    }

    public JobProxy24(Context context, String tag) {
        super(context, tag);
    }

    @Override
    public void plantPeriodicFlexSupport(JobRequest request) {
        // createBuilderPeriodic hands flex straight to the platform, so reaching the emulated flex
        // path is unexpected; it warns but still delegates so the request gets planted.
        mCat.w("plantPeriodicFlexSupport called although flex is supported");
        super.plantPeriodicFlexSupport(request);
    }

    @Override
    public boolean isPlatformJobScheduled(JobRequest request) {
        // Any failure while querying the scheduler is logged and reported as not scheduled instead
        // of being thrown to the caller.
        try {
            JobInfo jobInfo = getJobScheduler().getPendingJob(request.getJobId());
            return isJobInfoScheduled(jobInfo, request);

        } catch (Exception e) {
            mCat.e(e);
            return false;
        }
    }

    @Override
    protected int convertNetworkType(@NonNull JobRequest.NetworkType networkType) {
        // NOT_ROAMING maps to a platform constant that exists only from API 24; every other type
        // uses the parent's mapping.
        switch (networkType) {
            case NOT_ROAMING: {
                return JobInfo.NETWORK_TYPE_NOT_ROAMING;
            }

            default: {
                return super.convertNetworkType(networkType);
            }
        }
    }

    @Override
    protected JobInfo.Builder createBuilderPeriodic(JobInfo.Builder builder, long intervalMs, long flexMs) {
        // The platform applies the flex window itself, so the job may run anywhere in the last
        // flexMs of each intervalMs period.
        return builder.setPeriodic(intervalMs, flexMs);
    }
}
