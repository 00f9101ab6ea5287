package com.evernote.android.job.c;

import android.annotation.TargetApi;
import android.app.job.JobInfo;
import android.content.Context;
import android.support.annotation.NonNull;

import com.evernote.android.job.JobRequest;

/**
 * Job proxy for API 24 and up. It adds native periodic flex and the not-roaming network type on
 * top of the API 21 proxy it extends.
 */
@TargetApi(24)
public class a_2 extends com.evernote.android.job.v21.JobProxy21 {

    public a_2(Context context) {
        this(context, "JobProxy24");
    }

    public a_2(Context context, String tag) {
        super(context, tag);
    }

    @Override
    public void c(JobRequest request) {
        // From API 24 the platform takes a flex window directly, so reaching this path is only
        // logged before deferring to the parent.
        b_3.c("plantPeriodicFlexSupport called although flex is supported");
        super.c(request);
    }

    @Override
    public boolean d(JobRequest request) {
        // Any failure in the pending-job lookup is logged and reported as false.
        try {
            JobInfo jobInfo = a().getPendingJob(request.getJobId());
            return a(jobInfo, request);

        } catch (Exception e) {
            b_3.a(e);
            return false;
        }
    }

    @Override
    protected int a(@NonNull JobRequest.NetworkType networkType) {
        switch (networkType) {
            // NETWORK_TYPE_NOT_ROAMING exists only from API 24. Other types map as in the parent.
            case NOT_ROAMING: {
                return JobInfo.NETWORK_TYPE_NOT_ROAMING;
            }

            default: {
                return super.a(networkType);
            }
        }
    }

    @Override
    protected JobInfo.Builder b(JobInfo.Builder builder, long intervalMs, long flexMs) {
        return builder.setPeriodic(intervalMs, flexMs);
    }
}
