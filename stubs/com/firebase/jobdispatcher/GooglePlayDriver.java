package com.firebase.jobdispatcher;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.os.PersistableBundle;

/**
 * Stand-in for Firebase JobDispatcher's GooglePlayDriver (library not served; no Play services
 * here): hands each job on to android.app.job.JobScheduler. The job's service must be declared
 * with the BIND_JOB_SERVICE permission; its id comes from service and tag, and the tag travels in
 * the extras for JobService to hand back.
 */
public class GooglePlayDriver {

    static final String TAG_EXTRA = "tag";

    private final Context context;

    public GooglePlayDriver(Context context) {
        this.context = context.getApplicationContext();
    }

    private JobScheduler scheduler() {
        return (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
    }

    boolean schedule(Job job) {
        int id = (job.service.getName() + "/" + job.tag).hashCode();
        if (!job.replaceCurrent && scheduler().getPendingJob(id) != null) {
            return true;
        }
        PersistableBundle extras = new PersistableBundle();
        extras.putString(TAG_EXTRA, job.tag);
        JobInfo.Builder info = new JobInfo.Builder(id, new ComponentName(context, job.service)).setExtras(extras);
        if (job.recurring) {
            info.setPeriodic(job.trigger.windowEnd * 1000L);
        } else {
            info.setMinimumLatency(job.trigger.windowStart * 1000L).setOverrideDeadline(job.trigger.windowEnd * 1000L);
        }
        if (job.lifetime == Job.FOREVER) {
            info.setPersisted(true);
        }
        if (job.retryStrategy != null) {
            info.setBackoffCriteria(job.retryStrategy.initialBackoff * 1000L, job.retryStrategy.policy);
        }
        return scheduler().schedule(info.build()) == JobScheduler.RESULT_SUCCESS;
    }

    void cancelAll() {
        scheduler().cancelAll();
    }
}
