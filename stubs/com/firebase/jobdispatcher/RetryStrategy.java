package com.firebase.jobdispatcher;

import android.app.job.JobInfo;

/**
 * Stand-in for Firebase JobDispatcher's RetryStrategy (library not served): how long to wait
 * before a job that asked to be rescheduled runs again.
 */
public final class RetryStrategy {

    /** Waits 30 seconds more after each failed run. */
    public static final RetryStrategy DEFAULT_LINEAR = new RetryStrategy(JobInfo.BACKOFF_POLICY_LINEAR, 30);

    final int policy;
    final int initialBackoff;

    private RetryStrategy(int policy, int initialBackoff) {
        this.policy = policy;
        this.initialBackoff = initialBackoff;
    }
}
