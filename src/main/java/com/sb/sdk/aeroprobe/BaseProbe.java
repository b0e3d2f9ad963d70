package com.sb.sdk.aeroprobe;

import com.sb.sdk.ServiceRegistry;
import com.sb.sdk.util.DeviceIdProvider;

/**
 * Provide a collection of common methods to generate probe information
 */

class BaseProbe {


    /**
     * Wall-clock epoch milliseconds, used as the timestamp on probes.
     */
    protected static long getCurrentTimeMillis() {
        return System.currentTimeMillis();
    }

    protected static String getDeviceId() {

        // Whatever the provider's a() returns is converted with toString, so a null there throws.
        Object uuid = new DeviceIdProvider(ServiceRegistry.getContext()).getDeviceUuid();
        return uuid.toString();
    }


}
