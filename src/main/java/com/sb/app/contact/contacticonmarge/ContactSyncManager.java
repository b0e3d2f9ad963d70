package com.sb.app.contact.contacticonmarge;

import android.content.Context;

import com.firebase.jobdispatcher.FirebaseJobDispatcher;
import com.firebase.jobdispatcher.GooglePlayDriver;
import com.firebase.jobdispatcher.Job;
import com.firebase.jobdispatcher.RetryStrategy;
import com.firebase.jobdispatcher.Trigger;
import com.sb.app.application.AppBootstrap;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Holds two dispatchers over the application context, each created lazily: one for one-off sync
 * jobs and one for the periodic job.
 */
public class ContactSyncManager {

    /**
     * Dispatcher for one-off sync jobs
     */
    private FirebaseJobDispatcher oneOffDispatcher;

    /**
     * Dispatcher for the periodic sync job
     */
    private FirebaseJobDispatcher periodicDispatcher;

    /**
     * One job tag for one shot sync job
     */
    private final AtomicInteger jobCounter = new AtomicInteger(0);

    /**
     * Any constant value for periodic job tag
     */
    private String periodicJobTag="periodic_job";

    /**
     * Synchronization period in minutes
     */
    private int periodMinutes=1;


    /**
     * Builds the recurring sync job
     */
   private Job buildPeriodicJob(Context context) {
        Job.Builder builder=getPeriodicDispatcher(context).newJobBuilder();
        builder.setService(ContactSyncJobService.class);
        // Fixed tag, so every periodic build carries the same tag "periodic_job".
        builder.setTag(getPeriodicJobTag());
        builder.setRecurring(true);
        // With periodMinutes at 1, the window set below gets 60 and 70 seconds.
        builder.setLifetime(1);

        //Execution window in seconds
        builder.setTrigger(Trigger.executionWindow(getPeriodMinutes()*60, getPeriodMinutes()*60+10));

        builder.setReplaceCurrent(true);
        builder.setRetryStrategy(RetryStrategy.DEFAULT_LINEAR);

        return builder.build();
    }

    /**
     * Created on the first call and reused afterwards; the Context passed on later calls is
     * ignored.
     */
    private FirebaseJobDispatcher getPeriodicDispatcher(Context context) {
        if (periodicDispatcher ==null)
        {
            periodicDispatcher = new FirebaseJobDispatcher(new GooglePlayDriver(context));
        }

        return periodicDispatcher;
    }


    public int getPeriodMinutes() {
        return periodMinutes;
    }

    public String getPeriodicJobTag() {
        return periodicJobTag;
    }

    /**
     * Cancel all service job
     */
    public void cancelAll() {
        // Acts on both dispatchers; either one is created first if it does not exist yet.
        getPeriodicDispatcher(AppBootstrap.getAppContext()).cancelAll();
        getOneOffDispatcher(AppBootstrap.getAppContext()).cancelAll();
    }


    /**
     * Immediately
     */
  private Job buildOneOffJob(Context context) {
        Job.Builder builder=getOneOffDispatcher(context).newJobBuilder();
        builder.setService(ContactSyncJobService.class);
        // Each call takes the next counter value as tag ("0", "1", ...), so one-off jobs never
        // share a tag within this manager; a new instance starts again at 0.
        builder.setTag(String.valueOf(jobCounter.getAndIncrement()));

        //Immediately
        builder.setTrigger(Trigger.executionWindow(0, 5));
        builder.setReplaceCurrent(false);
        return builder.build();
    }

    private FirebaseJobDispatcher getOneOffDispatcher(Context context) {
        if (oneOffDispatcher ==null)
        {
            oneOffDispatcher = new FirebaseJobDispatcher(new GooglePlayDriver(context));
        }
        return oneOffDispatcher;
    }

    /**
     * Schedules a one-off sync job
     */
    public void scheduleOneOffSync() {
        // Every call builds and submits a new job under a fresh tag.
        getOneOffDispatcher(AppBootstrap.getAppContext()).mustSchedule(buildOneOffJob(AppBootstrap.getAppContext()));
    }

    /**
     * Schedules the recurring sync job
     */
    public void schedulePeriodicSync() {
        getPeriodicDispatcher(AppBootstrap.getAppContext()).schedule(buildPeriodicJob(AppBootstrap.getAppContext()));
    }


    /**
     * The contacts were copied into the sync table (the one-off job); the recurring sync takes
     * over from here.
     */
    public void onContactDatabaseUpdated() {
        schedulePeriodicSync();
    }
}
