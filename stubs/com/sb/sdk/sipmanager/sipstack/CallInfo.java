// Stand-in for the native SIP library sbsip (libsbsip.so cannot be had; README, Stand-ins):
// what a call is at the time of Call.getInfo.
package com.sb.sdk.sipmanager.sipstack;

public class CallInfo {
    private final int accId;
    private final sbsip_inv_state state;
    private final sbsip_status_code lastStatusCode;
    private final String remoteUri;
    private final sbsua_call_media_status mediaStatus;

    CallInfo(Call.Leg leg) {
        accId = leg.accountId;
        state = leg.state;
        lastStatusCode = leg.lastStatus;
        remoteUri = leg.remoteUri;
        mediaStatus = Call.mediaStatus(leg);
    }

    public int getAccId() {
        return accId;
    }

    public sbsip_inv_state getState() {
        return state;
    }

    public sbsip_status_code getLastStatusCode() {
        return lastStatusCode;
    }

    public String getRemoteUri() {
        return remoteUri;
    }

    /** One audio stream. */
    public CallMediaInfoVector getMedia() {
        CallMediaInfoVector media = new CallMediaInfoVector();
        media.add(new CallMediaInfo(sbmedia_type.SBMEDIA_TYPE_AUDIO, mediaStatus));
        return media;
    }
}
