package com.firebase.jobdispatcher;

/**
 * Stand-in for Firebase JobDispatcher's FirebaseJobDispatcher (library not served): schedules and
 * cancels jobs through its driver, which hands them on to the platform's JobScheduler.
 */
public class FirebaseJobDispatcher {

    /** schedule's answer when the job was taken. */
    public static final int SCHEDULE_RESULT_SUCCESS = 0;

    private final GooglePlayDriver driver;

    public FirebaseJobDispatcher(GooglePlayDriver driver) {
        this.driver = driver;
    }

    public Job.Builder newJobBuilder() {
        return new Job.Builder();
    }

    /** SCHEDULE_RESULT_SUCCESS, or 1 when the scheduler refused the job. */
    public int schedule(Job job) {
        return driver.schedule(job) ? SCHEDULE_RESULT_SUCCESS : 1;
    }

    /** As schedule, but a refused job throws. */
    public void mustSchedule(Job job) {
        if (schedule(job) != SCHEDULE_RESULT_SUCCESS) {
            throw new IllegalStateException("job not scheduled: " + job.tag);
        }
    }

    /** Cancels every job of the app. */
    public int cancelAll() {
        driver.cancelAll();
        return 0;
    }
}
