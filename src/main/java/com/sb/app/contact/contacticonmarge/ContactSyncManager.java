package com.sb.app.contact.contacticonmarge;

import android.content.Context;

import com.firebase.jobdispatcher.FirebaseJobDispatcher;
import com.firebase.jobdispatcher.f_2;
import com.firebase.jobdispatcher.k;
import com.firebase.jobdispatcher.t;
import com.firebase.jobdispatcher.u;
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
   private k buildPeriodicJob(Context context) {
        k.b_2 builder=getPeriodicDispatcher(context).b();
        builder.a(ContactSyncJobService.class);
        // Fixed tag, so every periodic build carries the same tag "periodic_job".
        builder.a(getPeriodicJobTag());
        builder.a(true);
        // With periodMinutes at 1, the window set below gets 60 and 70 seconds.
        builder.a(1);

        //Execution window in seconds
        builder.a(u.a(getPeriodMinutes()*60, getPeriodMinutes()*60+10));

        builder.b(true);
        builder.a(t.d);

        return builder.i();
    }

    /**
     * Created on the first call and reused afterwards; the Context passed on later calls is
     * ignored.
     */
    private FirebaseJobDispatcher getPeriodicDispatcher(Context context) {
        if (periodicDispatcher ==null)
        {
            periodicDispatcher = new FirebaseJobDispatcher(new f_2(context));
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
        getPeriodicDispatcher(AppBootstrap.getAppContext()).a();
        getOneOffDispatcher(AppBootstrap.getAppContext()).a();
    }


    /**
     * Immediately
     */
  private k buildOneOffJob(Context context) {
        k.b_2 builder=getOneOffDispatcher(context).b();
        builder.a(ContactSyncJobService.class);
        // Each call takes the next counter value as tag ("0", "1", ...), so one-off jobs never
        // share a tag within this manager; a new instance starts again at 0.
        builder.a(String.valueOf(jobCounter.getAndIncrement()));

        //Immediately
        builder.a(u.a(0, 5));
        builder.b(false);
        return builder.i();
    }

    private FirebaseJobDispatcher getOneOffDispatcher(Context context) {
        if (oneOffDispatcher ==null)
        {
            oneOffDispatcher = new FirebaseJobDispatcher(new f_2(context));
        }
        return oneOffDispatcher;
    }

    /**
     * Schedules a one-off sync job
     */
    public void scheduleOneOffSync() {
        // Every call builds and submits a new job under a fresh tag.
        getOneOffDispatcher(AppBootstrap.getAppContext()).b(buildOneOffJob(AppBootstrap.getAppContext()));
    }

    /**
     * Schedules the recurring sync job
     */
    public void schedulePeriodicSync() {
        getPeriodicDispatcher(AppBootstrap.getAppContext()).a(buildPeriodicJob(AppBootstrap.getAppContext()));
    }


}
