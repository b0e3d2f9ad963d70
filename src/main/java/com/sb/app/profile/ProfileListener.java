/*
 * Callback contract for reporting a profile that was created or updated.
 */
package com.sb.app.profile;

import com.sb.sdk.profilemanager.Profile;

public interface ProfileListener {
    void onProfileUpdate(Profile updatedProfile);
    void onProfileCreate(Profile newProfile);
}
