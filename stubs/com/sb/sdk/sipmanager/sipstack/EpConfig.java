// Stand-in for the native SIP library sbsip (libsbsip.so cannot be had; README, Stand-ins):
// the endpoint settings (Endpoint.libInit).
package com.sb.sdk.sipmanager.sipstack;

public class EpConfig {
    private final LogConfig logConfig = new LogConfig();
    private final UaConfig uaConfig = new UaConfig();
    private final MedConfig medConfig = new MedConfig();

    public LogConfig getLogConfig() {
        return logConfig;
    }

    public UaConfig getUaConfig() {
        return uaConfig;
    }

    public MedConfig getMedConfig() {
        return medConfig;
    }

    public static class MedConfig {
        boolean noVad;

        public void setNoVad(boolean noVad) {
            this.noVad = noVad;
        }
    }
}
