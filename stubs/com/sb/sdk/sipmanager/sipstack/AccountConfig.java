// Stand-in for the native SIP library sbsip (libsbsip.so cannot be had; README, Stand-ins):
// the settings of an account (Account.create). With no network, the NAT settings (ICE, STUN,
// TURN, rewrites) have nothing to act on; they are kept as given.
package com.sb.sdk.sipmanager.sipstack;

public class AccountConfig {
    String idUri;
    private final RegConfig regConfig = new RegConfig();
    private final NatConfig natConfig = new NatConfig();
    private final MediaConfig mediaConfig = new MediaConfig();
    private final SipConfig sipConfig = new SipConfig();

    public void setIdUri(String idUri) {
        this.idUri = idUri;
    }

    public RegConfig getRegConfig() {
        return regConfig;
    }

    public NatConfig getNatConfig() {
        return natConfig;
    }

    public MediaConfig getMediaConfig() {
        return mediaConfig;
    }

    public SipConfig getSipConfig() {
        return sipConfig;
    }

    public static class RegConfig {
        String registrarUri;
        boolean registerOnAdd = true;
        private final SipHeaderVector headers = new SipHeaderVector();

        public void setRegistrarUri(String registrarUri) {
            this.registrarUri = registrarUri;
        }

        public void setRegisterOnAdd(boolean registerOnAdd) {
            this.registerOnAdd = registerOnAdd;
        }

        public SipHeaderVector getHeaders() {
            return headers;
        }
    }

    public static class SipHeaderVector extends java.util.ArrayList<SipHeader> {
    }

    public static class NatConfig {
        final java.util.Map<String, Object> values = new java.util.HashMap<>();

        public void setSdpNatRewriteUse(int use) {
            values.put("sdpNatRewriteUse", use);
        }

        public void setViaRewriteUse(int use) {
            values.put("viaRewriteUse", use);
        }

        public void setContactRewriteUse(int use) {
            values.put("contactRewriteUse", use);
        }

        public void setIceEnabled(boolean enabled) {
            values.put("iceEnabled", enabled);
        }

        public void setSipStunUse(sbsua_stun_use use) {
            values.put("sipStunUse", use);
        }

        public void setMediaStunUse(sbsua_stun_use use) {
            values.put("mediaStunUse", use);
        }

        public void setTurnEnabled(boolean enabled) {
            values.put("turnEnabled", enabled);
        }

        public void setTurnServer(String server) {
            values.put("turnServer", server);
        }

        public void setTurnUserName(String userName) {
            values.put("turnUserName", userName);
        }

        public void setTurnPassword(String password) {
            values.put("turnPassword", password);
        }

        public void setTurnPasswordType(int type) {
            values.put("turnPasswordType", type);
        }

        public void setTurnConnType(sb_turn_tp_type type) {
            values.put("turnConnType", type);
        }
    }

    public static class MediaConfig {
        TransportConfig transportConfig = new TransportConfig();
        boolean lockCodecEnabled = true;
        sbmedia_srtp_use srtpUse;
        int srtpSecureSignaling = 1;

        public void setTransportConfig(TransportConfig transportConfig) {
            this.transportConfig = transportConfig;
        }

        public void setLockCodecEnabled(boolean enabled) {
            lockCodecEnabled = enabled;
        }

        public void setSrtpUse(sbmedia_srtp_use srtpUse) {
            this.srtpUse = srtpUse;
        }

        public void setSrtpSecureSignaling(int value) {
            srtpSecureSignaling = value;
        }
    }

    public static class SipConfig {
        String contactUriParams = "";
        AuthCredInfoVector authCreds = new AuthCredInfoVector();

        public void setContactUriParams(String params) {
            contactUriParams = params;
        }

        public AuthCredInfoVector getAuthCreds() {
            return authCreds;
        }

        public void setAuthCreds(AuthCredInfoVector authCreds) {
            this.authCreds = authCreds;
        }
    }
}
