/*
 * Runs scheduled jobs from the Firebase JobDispatcher and branches on the job tag. onCreate builds
 * the DeviceInfoCollector before any job starts. The device_info_job tag gathers device data and
 * submits it to the probe manager, while periodic_job and any other tag flush the probe manager's
 * sender when one exists. Both job methods finish synchronously.
 */
package com.sb.sdk.aeroprobe;

import com.firebase.jobdispatcher.JobParameters;
import com.firebase.jobdispatcher.JobService;
import com.sb.sdk.ServiceRegistry;

import java.lang.ref.WeakReference;

public class ApJobService extends JobService {

    private ProbeDispatcher.ProbeListener listener;
    private DeviceInfoCollector collector;

    private static class ServiceRef implements ProbeDispatcher.ProbeListener {

        public ServiceRef(final ApJobService apJobService) {
            new WeakReference<>(apJobService);
        }
    }


    @Override
    public boolean onStartJob(JobParameters jobParameters) {

        final String tag = jobParameters.getTag();
        boolean result = false;

        switch (tag) {

            case "device_info_job":

                if (collector != null) {
                    collector.collectAll();
                    ServiceRegistry.getInstance().getProbeManager().submit(
                            collector.getDeviceInfo());
                }
                break;

            case "periodic_job":
            default:
                if (ServiceRegistry.getInstance().getProbeManager().getSender() != null) {
                    ServiceRegistry.getInstance().getProbeManager().getSender().flush();
                }
        }

        // The work is done inline, so the job is marked finished without reschedule, and false
        // tells the dispatcher nothing is still running.
        this.jobFinished(jobParameters, result);
        return result;
    }

    @Override
    public boolean onStopJob(JobParameters job) {

        final String tag = job.getTag();

        // Returning true asks the dispatcher to retry the job, and only the two known tags request
        // that.
        switch (tag) {

            case "device_info_job":
            case "periodic_job":
                return true;
            default:
                return false;
        }

    }


    @Override
    public void onCreate() {
        super.onCreate();

        this.listener = new ApJobService.ServiceRef(this);
        this.collector = new DeviceInfoCollector();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}
