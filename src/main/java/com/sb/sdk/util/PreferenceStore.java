package com.sb.sdk.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sb.sdk.ServiceRegistry;
import com.sb.sdk.sipmanager.CallStatistics;

/**
 * The SDK's own settings, in the SharedPreferences file "com.sb.sdk" of the SDK context
 * (ServiceRegistry.getContext). Every accessor is static; ServiceRegistry hands out one instance
 * under several names.
 */
public class PreferenceStore {

    private static SharedPreferences prefs() {
        return ServiceRegistry.getContext().getSharedPreferences("com.sb.sdk", Context.MODE_PRIVATE);
    }

    /** The profile (account) that calls go out from and whose dial plans apply; -1 when none. */
    public static int getDefaultAccountId() {
        return prefs().getInt("default_account_id", -1);
    }

    public static void setDefaultAccountId(int accountId) {
        prefs().edit().putInt("default_account_id", accountId).apply();
    }

    /** When the contact ids were last read, so the next read reports only later changes. */
    public static long getContactSyncTimestamp() {
        return prefs().getLong("contact_sync_timestamp", 0L);
    }

    public static void setContactSyncTimestamp(long timestamp) {
        prefs().edit().putLong("contact_sync_timestamp", timestamp).apply();
    }

    /** False until the first contact change has been seen, which only sets it. */
    public static boolean isSyncContact() {
        return prefs().getBoolean("sync_contact", false);
    }

    public static void setSyncContact(boolean sync) {
        prefs().edit().putBoolean("sync_contact", sync).apply();
    }

    /** A ringtone Uri, or "default" for the system ringtone. */
    public static String getRingtoneUri() {
        return prefs().getString("ringtone_uri", "default");
    }

    public static boolean isRingtoneEnabled() {
        return prefs().getBoolean("ringtone_enabled", true);
    }

    public static boolean isRingtonePlaybackEnabled() {
        return prefs().getBoolean("ringtone_playback_enabled", true);
    }

    public static boolean isVibrateEnabled() {
        return prefs().getBoolean("vibrate_enabled", true);
    }

    /** The statistics of the last call that ended while active; null before the first. */
    public static CallStatistics getActiveCallStatistics() {
        return new Gson().fromJson(prefs().getString("active_call_statistics", null), CallStatistics.class);
    }

    public static void saveActiveCallStatistics(CallStatistics statistics) {
        prefs().edit().putString("active_call_statistics", new GsonBuilder().serializeSpecialFloatingPointValues().create().toJson(statistics)).apply();
    }

    /** The statistics of the last call that ended while on hold; null before the first. */
    public static CallStatistics getInactiveCallStatistics() {
        return new Gson().fromJson(prefs().getString("inactive_call_statistics", null), CallStatistics.class);
    }

    public static void saveInactiveCallStatistics(CallStatistics statistics) {
        prefs().edit().putString("inactive_call_statistics", new GsonBuilder().serializeSpecialFloatingPointValues().create().toJson(statistics)).apply();
    }

    /** JSON map from number to missed calls not yet seen; "0" before the first missed call. */
    public static String getMissedCallNotificationCount() {
        return prefs().getString("missed_call_notification_count", "0");
    }

    public static void setMissedCallNotificationCount(String countsJson) {
        prefs().edit().putString("missed_call_notification_count", countsJson).apply();
    }

    /** JSON map from number to its notification id, or "default_missed_call_notification_history". */
    public static String getMissedCallNotificationIds() {
        return prefs().getString("missed_call_notification_ids", "default_missed_call_notification_history");
    }

    public static void setMissedCallNotificationIds(String idsJson) {
        prefs().edit().putString("missed_call_notification_ids", idsJson).apply();
    }

    public static void setMissedCallsOnly(boolean missedCallsOnly) {
        prefs().edit().putBoolean("missed_calls_only", missedCallsOnly).apply();
    }

    public static void setLegacyId(int legacyId) {
        prefs().edit().putInt("legacy_id", legacyId).apply();
    }

    public static void setAppUpdated(boolean updated) {
        prefs().edit().putBoolean("app_updated", updated).apply();
    }

    /** DeviceInfo.gsmCarrier, cdmaCarrier or (the default) unknownCarrier. */
    public static int getSelectedMobileCarrier() {
        return prefs().getInt("selected_mobile_carrier", DeviceInfo.unknownCarrier);
    }

    public static void setSelectedMobileCarrier(int carrier) {
        prefs().edit().putInt("selected_mobile_carrier", carrier).apply();
    }

    public static boolean isCabinMode() {
        return prefs().getBoolean("cabin_mode", false);
    }

    public static boolean isCabinAccountConfigured() {
        return prefs().getBoolean("cabin_account_configured", false);
    }

    /**
     * The collector that the probes are posted to, each to its endpoint under this URL
     * ("store_data", ...): by default the collector port of this machine.
     */
    public static String getProbeServerUrl() {
        return prefs().getString("probe_server_url", "http://127.0.0.1:5001/");
    }

    public static void setProbeServerUrl(String url) {
        prefs().edit().putString("probe_server_url", url).apply();
    }

    /** The public-IP lookup of the device probe; the first line of its answer is the address. */
    public static String getPublicIpUrl() {
        return prefs().getString("public_ip_url", "http://127.0.0.1:5001/");
    }

    public static void setPublicIpUrl(String url) {
        prefs().edit().putString("public_ip_url", url).apply();
    }
}
