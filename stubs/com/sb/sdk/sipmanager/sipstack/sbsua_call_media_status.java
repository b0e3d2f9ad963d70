// Stand-in for the native SIP library sbsip (libsbsip.so cannot be had; README, Stand-ins):
// the state of a call's media.
package com.sb.sdk.sipmanager.sipstack;

public enum sbsua_call_media_status {
    SBSUA_CALL_MEDIA_NONE, SBSUA_CALL_MEDIA_ACTIVE, SBSUA_CALL_MEDIA_LOCAL_HOLD, SBSUA_CALL_MEDIA_REMOTE_HOLD,
    SBSUA_CALL_MEDIA_ERROR
}
