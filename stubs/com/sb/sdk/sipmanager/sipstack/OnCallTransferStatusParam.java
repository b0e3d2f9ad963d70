// Stand-in for the native SIP library sbsip (libsbsip.so cannot be had; README, Stand-ins):
// the argument of Call.onCallTransferStatus: the status of the call that the
// transferred party made.
package com.sb.sdk.sipmanager.sipstack;

public class OnCallTransferStatusParam {
    private final sbsip_status_code statusCode;

    OnCallTransferStatusParam(sbsip_status_code statusCode) {
        this.statusCode = statusCode;
    }

    public sbsip_status_code getStatusCode() {
        return statusCode;
    }
}
