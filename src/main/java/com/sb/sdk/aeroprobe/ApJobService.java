package com.sb.sdk.aeroprobe;

import com.firebase.jobdispatcher.o;
import com.firebase.jobdispatcher.p;
import com.sb.sdk.ServiceRegistry;

import java.lang.ref.WeakReference;

public class ApJobService extends p {

    private ProbeDispatcher.ProbeListener listener;
    private DeviceInfoCollector collector;

    private static class ServiceRef implements ProbeDispatcher.ProbeListener {

        public ServiceRef(final ApJobService apJobService) {
            new WeakReference<>(apJobService);
        }
    }


    @Override
    public boolean a(o jobParameters) {

        final String tag = jobParameters.a();
        boolean result = false;

        // "device_info_job" does nothing until onCreate has built the collector. "periodic_job"
        // and any unknown tag share the default branch.
        switch (tag) {

            case "device_info_job":

                if (collector != null) {
                    collector.collectAll();
                    ServiceRegistry.getInstance().getAeroProbeManager().a(
                            collector.getDeviceInfo());
                }
                break;

            case "periodic_job":
            default:
                if (ServiceRegistry.getInstance().getAeroProbeManager().a() != null) {
                    ServiceRegistry.getInstance().getAeroProbeManager().a().a();
                }
        }

        // result is never changed from false here, so the same false value is both passed on and
        // returned.
        this.a(jobParameters, result);
        return result;
    }

    @Override
    public boolean b(o job) {

        final String tag = job.a();

        // Only the two known tags answer true; every other tag answers false.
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
