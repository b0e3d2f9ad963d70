// Stand-in for the native SIP library sbsip (libsbsip.so cannot be had; README, Stand-ins):
// the settings of a SIP or media transport.
package com.sb.sdk.sipmanager.sipstack;

public class TransportConfig {
    private long port;
    private final QosParams qosParams = new QosParams();

    public long getPort() {
        return port;
    }

    public void setPort(long port) {
        this.port = port;
    }

    public QosParams getQosParams() {
        return qosParams;
    }

    public static class QosParams {
        short flags;
        short dscpVal;

        public void setFlags(short flags) {
            this.flags = flags;
        }

        public void setDscp_val(short dscpVal) {
            this.dscpVal = dscpVal;
        }
    }
}
