package com.sb.sdk.aeroprobe;

import android.content.Context;

import com.firebase.jobdispatcher.FirebaseJobDispatcher;
import com.firebase.jobdispatcher.GooglePlayDriver;
import com.firebase.jobdispatcher.Trigger;
import com.sb.sdk.aeroprobe.base.BaseModel;

/**
 * The probes' manager (ServiceRegistry.getProbeManager). It keeps the probes that the app and
 * ApJobService submit for its sender, and when made schedules ApJobService's jobs:
 * "device_info_job" once, at once, and "periodic_job", which sends them, every 15 minutes.
 */
public class ProbeManager {

    private final ProbeSender sender = new ProbeSender();

    public ProbeManager(Context context) {
        FirebaseJobDispatcher dispatcher = new FirebaseJobDispatcher(new GooglePlayDriver(context));
        dispatcher.schedule(dispatcher.newJobBuilder().setService(ApJobService.class).setTag("device_info_job").build());
        dispatcher.schedule(dispatcher.newJobBuilder().setService(ApJobService.class).setTag("periodic_job")
                .setRecurring(true).setTrigger(Trigger.executionWindow(0, 15 * 60)).build());
    }

    public void submit(BaseModel probe) {
        sender.add(probe);
    }

    public ProbeSender getSender() {
        return sender;
    }
}
