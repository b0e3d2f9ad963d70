package com.sb.sdk.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * This installation's device id for the probes: a random UUID made on first use and kept in the
 * SDK's settings file.
 */
public class DeviceIdProvider {

    private final SharedPreferences prefs;

    public DeviceIdProvider(Context context) {
        prefs = context.getSharedPreferences("com.sb.sdk", Context.MODE_PRIVATE);
    }

    public UUID getDeviceUuid() {
        String id = prefs.getString("device_uuid", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString("device_uuid", id).apply();
        }
        return UUID.fromString(id);
    }
}
