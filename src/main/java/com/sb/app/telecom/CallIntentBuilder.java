/*
 * Collects a call's target URI, initiation type, phone account and video flag through chained
 * setters, then turns them into an ACTION_CALL intent for Telecom. build hands everything to the
 * static createCallIntent, which callers can also use directly with an explicit video state. The
 * video flag maps to bidirectional video when true and to audio-only otherwise.
 */
package com.sb.app.telecom;

import android.annotation.TargetApi;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.telecom.PhoneAccountHandle;
import android.telecom.TelecomManager;
import android.telecom.VideoProfile;

/**
 * Builds the intent used to place an outgoing call through the telecom framework.
 */
@TargetApi(Build.VERSION_CODES.M)
class CallIntentBuilder {
    private Uri uri;
    /**
     * Left unset, this stays 0 and is still written into the outgoing extras.
     */
    private int initiationType;
    private PhoneAccountHandle accountHandle;
    /**
     * Defaults to audio-only, so a builder that never calls setVideo produces a voice call.
     */
    private boolean video = false;

    public CallIntentBuilder(Uri uri) {
        this.uri = uri;
    }

    public CallIntentBuilder setInitiationType(int initiationType) {
        this.initiationType = initiationType;
        return this;
    }

    public CallIntentBuilder setAccountHandle(PhoneAccountHandle accountHandle) {
        this.accountHandle = accountHandle;
        return this;
    }

    public CallIntentBuilder setVideo(boolean video) {
        this.video = video;
        return this;
    }

    public Intent build() {
        return createCallIntent(uri, accountHandle, video ? VideoProfile.STATE_BIDIRECTIONAL : VideoProfile.STATE_AUDIO_ONLY,
                initiationType);
    }

    public static Intent createCallIntent(Uri uri, PhoneAccountHandle accountHandle, int videoState,
                                          int initiationType) {
        Intent intent = new Intent(Intent.ACTION_CALL, uri);

        intent.putExtra(TelecomManager.EXTRA_START_CALL_WITH_VIDEO_STATE, videoState);
        Bundle clientExtras = new Bundle();
        // The initiation type goes into a nested bundle under EXTRA_OUTGOING_CALL_EXTRAS rather
        // than as a top-level extra of the intent.
        clientExtras.putInt("call_initiation_type", initiationType);
        intent.putExtra(TelecomManager.EXTRA_OUTGOING_CALL_EXTRAS, clientExtras);

        // Without a handle the extra is left out and Telecom picks the account by its own rules.
        if (accountHandle != null) {
            intent.putExtra(TelecomManager.EXTRA_PHONE_ACCOUNT_HANDLE, accountHandle);
        }
        return intent;
    }
}
