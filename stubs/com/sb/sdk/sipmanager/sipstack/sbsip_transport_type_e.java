// Stand-in for the native SIP library sbsip (libsbsip.so cannot be had; README, Stand-ins):
// the SIP transport types.
package com.sb.sdk.sipmanager.sipstack;

public enum sbsip_transport_type_e {
    SBSIP_TRANSPORT_UDP, SBSIP_TRANSPORT_TCP, SBSIP_TRANSPORT_TLS
}
