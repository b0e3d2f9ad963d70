/*
 * Groups Android runtime permissions into the arrays a screen requests together, and reports
 * whether a group is fully granted by checking each permission through ContextCompat.
 * verifyPermissionsGranted instead reads the result array handed back after a request finishes.
 */
package com.sb.sdk.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

/**
 * The runtime permissions the app asks for, in the groups its screens request together, and
 * checks whether they are granted.
 */
public final class PermissionChecker {

    public static final String[] contactsPermissions = {
            Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS};
    /**
     * An alias for the same array object as contactsPermissions, so a change to an element of one
     * shows in the other.
     */
    public static final String[] CONTACTS_PERMISSIONS = contactsPermissions;

    public static final String[] microphonePermissions = {Manifest.permission.RECORD_AUDIO};

    /**
     * No check method in this class uses this group; it is only exposed for callers to request.
     */
    public static final String[] phonePermissions = {
            Manifest.permission.CALL_PHONE, Manifest.permission.USE_SIP, Manifest.permission.PROCESS_OUTGOING_CALLS};

    private static final String[] storagePermissions = {
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /** Everything the first run asks for at once. */
    public static final String[] corePermissions = {
            Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS, Manifest.permission.RECORD_AUDIO,
            Manifest.permission.CALL_PHONE, Manifest.permission.USE_SIP, Manifest.permission.PROCESS_OUTGOING_CALLS,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * The same array object as corePermissions, not a copy.
     */
    public static final String[] CORE_PERMISSIONS = corePermissions;

    private PermissionChecker() {
    }

    public static boolean hasContactPermissions(Context context) {
        return hasAll(context, contactsPermissions);
    }

    public static boolean hasMicrophonePermissions(Context context) {
        return hasAll(context, microphonePermissions);
    }

    public static boolean hasStoragePermissions(Context context) {
        return hasAll(context, storagePermissions);
    }

    /** True when a request returned results and every one of them is a grant. */
    public static boolean verifyPermissionsGranted(int[] grantResults) {
        // A null or empty result array counts as not granted, so a request that returned no
        // results never passes.
        if (grantResults == null || grantResults.length == 0) {
            return false;
        }
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Stops at the first permission that is not granted; an empty array would return true.
     */
    private static boolean hasAll(Context context, String[] permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}
