// Stand-in for the native SIP library sbsip (libsbsip.so cannot be had; README, Stand-ins):
// the SIP status codes it answers and reports.
package com.sb.sdk.sipmanager.sipstack;

public enum sbsip_status_code {
    SBSIP_SC_TRYING(100, "Trying"), SBSIP_SC_RINGING(180, "Ringing"), SBSIP_SC_OK(200, "OK"),
    SBSIP_SC_BAD_REQUEST(400, "Bad Request"), SBSIP_SC_UNAUTHORIZED(401, "Unauthorized"),
    SBSIP_SC_FORBIDDEN(403, "Forbidden"), SBSIP_SC_NOT_FOUND(404, "Not Found"),
    SBSIP_SC_REQUEST_TIMEOUT(408, "Request Timeout"), SBSIP_SC_BUSY_HERE(486, "Busy Here"),
    SBSIP_SC_REQUEST_TERMINATED(487, "Request Terminated"), SBSIP_SC_NOT_ACCEPTABLE_HERE(488, "Not Acceptable Here"),
    SBSIP_SC_BAD_GATEWAY(502, "Bad Gateway"), SBSIP_SC_SERVICE_UNAVAILABLE(503, "Service Unavailable"),
    SBSIP_SC_DECLINE(603, "Decline");

    private final int value;
    final String reason;

    sbsip_status_code(int value, String reason) {
        this.value = value;
        this.reason = reason;
    }

    public int swigValue() {
        return value;
    }
}
