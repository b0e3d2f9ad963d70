// Stand-in for the native SIP library sbsip (libsbsip.so cannot be had; README, Stand-ins):
// the argument of Endpoint.onTransportState, which fires for connections of TCP and TLS
// transports. There is no network here, so no connection and no peer certificate.
package com.sb.sdk.sipmanager.sipstack;

public class OnTransportStateParam {
    private final int state;
    private final TlsInfo tlsInfo = new TlsInfo();

    OnTransportStateParam(int state) {
        this.state = state;
    }

    public int getState() {
        return state;
    }

    public TlsInfo getTlsInfo() {
        return tlsInfo;
    }

    public static class TlsInfo {
        String remoteCert;

        public boolean isEmpty() {
            return remoteCert == null;
        }

        public CertInfo getRemoteCertInfo() {
            return new CertInfo(remoteCert);
        }
    }

    public static class CertInfo {
        private final String raw;

        CertInfo(String raw) {
            this.raw = raw;
        }

        public boolean isEmpty() {
            return raw == null;
        }

        public String getRaw() {
            return raw;
        }
    }
}
