package com.firebase.jobdispatcher;

/**
 * Stand-in for Firebase JobDispatcher's JobService (library not served): a platform
 * android.app.job.JobService that JobScheduler starts for a job that GooglePlayDriver scheduled,
 * and that hands the job on, under its tag, to the library's onStartJob and onStopJob.
 */
public abstract class JobService extends android.app.job.JobService {

    /** True while work goes on after returning; the service then calls jobFinished. */
    public abstract boolean onStartJob(JobParameters job);

    /** True to run the stopped job again later. */
    public abstract boolean onStopJob(JobParameters job);

    @Override
    public final boolean onStartJob(android.app.job.JobParameters params) {
        return onStartJob(new PlatformJob(params));
    }

    @Override
    public final boolean onStopJob(android.app.job.JobParameters params) {
        return onStopJob(new PlatformJob(params));
    }

    public final void jobFinished(JobParameters job, boolean needsReschedule) {
        if (job instanceof PlatformJob) {
            jobFinished(((PlatformJob) job).params, needsReschedule);
        }
    }

    private static final class PlatformJob implements JobParameters {
        private final android.app.job.JobParameters params;

        PlatformJob(android.app.job.JobParameters params) {
            this.params = params;
        }

        @Override
        public String getTag() {
            return params.getExtras().getString(GooglePlayDriver.TAG_EXTRA);
        }
    }
}
