/*
 * Callback contract: report an edited profile, and ask whether a call is active.
 */
package com.sb.app.profile;

import com.sb.sdk.profilemanager.Profile;

public interface ProfileActionListener {
    void onProfileChanged(Profile profile);

    boolean isCallActive();
}
