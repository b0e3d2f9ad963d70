/*
 * Holds the SIP engine settings: call listener, codec list with priorities, enabled transports,
 * session mode, call limit and enabled flag. They can only be created through the nested Builder.
 * The Builder constructor fills codecs and transports from the build-time maps in BuildConfig and
 * derives session mode from the push flag. The optional setters then adjust the call limit,
 * enabled flag and codec list before build hands back the same instance the builder has been
 * changing.
 */
package com.sb.sdk.sipmanager;

import com.sb.sdk.BuildConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * SIP Configurations.
 */
public class SipConfig {
    private SipCallListener callbacks;
    /**
     * Entries can carry a null codec when their id matched no known name, and entries with
     * priority 0 stay in the list rather than being removed.
     */
    private List<CodecParam> codecs;
    private List<TransportType> transports;
    private int sessionMode;
    private int maxCalls;
    private boolean enabled;

    public SipCallListener getCallbacks() {
        return callbacks;
    }

    public List<CodecParam> getCodecs() {
        return codecs;
    }

    public List<TransportType> getTransports() {
        return transports;
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * These defaults hold only until the Builder constructor runs, which always overwrites
     * sessionMode; maxCalls stays 50 unless setMaxCalls is called.
     */
    private SipConfig() {
        sessionMode = 2;
        maxCalls = 50;
        enabled = false;
    }

    /**
     * Session mode: 2 when PUSH_ENABLED is true, else 1.
     *
     * @return session mode.
     */
    public int getSessionMode() {
        return sessionMode;
    }

    /**
     * Max Call allowed.
     *
     * @return max call Allowed. Default is 50.
     */
    public int getMaxCalls() {
        return maxCalls;
    }

    /**
     * Build config to generate SIPConfig.
     */
    public static final class Builder {

        /**
         * One SipConfig is created per Builder and returned by build, so builder calls made after
         * build still change the returned config.
         */
        private SipConfig config;

        /***
         * Generates SIPConfig from SBSDK Config.
         *
         * @param SipListener listener containing callbacks from SIP.
         */
        public Builder(SipCallListener SipListener) {
            // A null listener throws ExceptionInInitializerError before any codec or transport map
            // is read.
            config = new SipConfig();
            if (SipListener == null) {
                throw new ExceptionInInitializerError("SbSIPCallBacks not initialized.");
            }
            config.callbacks = SipListener;
            config.sessionMode = BuildConfig.PUSH_ENABLED ? 2 : 1;
            config.codecs = new ArrayList<>();
            // One CodecParam is added per map entry, in the map's iteration order, whatever its
            // priority.
            for (Map.Entry<String, Integer> entry : BuildConfig.CODEC_PRIORITIES.entrySet()) {
                String CodecName = entry.getKey();
                int priority = entry.getValue();
                // The map key is kept as the codec id, for example "PCMU/8000/", not the enum's
                // full string.
                CodecParam codecParam = new CodecParam();
                codecParam.setCodecId(CodecName);
                codecParam.setPriority((short) priority);
                switch (CodecName) {
                    case "iSVC/8000/1":
                        codecParam.setCodec(Codec.iSVC);
                        break;
                    case "opus/48000/2":
                        codecParam.setCodec(Codec.OPUS);
                        break;
                    case "GSM/8000/1":
                        codecParam.setCodec(Codec.GSM);
                        break;
                    case "G729/8000/1":
                        codecParam.setCodec(Codec.G729);
                        break;
                    case "PCMU/8000/":
                        codecParam.setCodec(Codec.G711u);
                        break;
                    case "PCMA/8000/":
                        codecParam.setCodec(Codec.G711a);
                        break;
                    case "G722/16000/1":
                        codecParam.setCodec(Codec.G722);
                        break;
                    case "speex/8000/1":
                        codecParam.setCodec(Codec.SPEEX8000);
                        break;
                    case "speex/16000/1":
                        codecParam.setCodec(Codec.SPEEX16000);
                        break;
                    case "speex/32000/1":
                        codecParam.setCodec(Codec.SPEEX32000);
                        break;
                    case "iLBC/8000/1":
                        codecParam.setCodec(Codec.iLBC);
                        break;
                    case "CODEC2/8000/1":
                        codecParam.setCodec(Codec.CODEC2);
                        break;
                    case "G723/8000/1":
                        codecParam.setCodec(Codec.G723);
                        break;
                    // A key that matches no case leaves the codec null, while its id and priority
                    // are still kept in the list.
                    default:
                        break;
                }
                config.codecs.add(codecParam);
            }
            config.transports = new ArrayList<>();
            // Only the keys TCP, UDP, DTLS and TLS with a true value add a transport; false values
            // and other keys add nothing, so the list is empty if none is enabled.
            for (Map.Entry<String, Boolean> entry: BuildConfig.TRANSPORT_PROTOCOLS.entrySet()) {
                String key = entry.getKey();
                boolean enabled = entry.getValue();
                switch (key) {
                    case "TCP":
                        if (enabled) {
                            config.transports.add(TransportType.TCP);
                        }
                        break;
                    case "UDP":
                        if (enabled) {
                            config.transports.add(TransportType.UDP);
                        }
                        break;
                    case "DTLS":
                        if (enabled) {
                            config.transports.add(TransportType.DTLS);
                        }
                        break;
                    case "TLS":
                        if(enabled) {
                            config.transports.add(TransportType.TLS);
                        }
                        break;
                    default:
                        break;

                }
            }
        }

        /***
         * Set the max number of calls allowed.
         * Default value is 50 calls.
         *
         * @param maxCalls needed for SIP engine.
         * @return SIPConfig configurations.
         */
        public Builder setMaxCalls(int maxCalls) {
            // With multiple calls enabled the value is capped at 50: 80 becomes 50, 10 stays 10,
            // and anything below 50, zero or negative included, passes unchanged; with the flag
            // off the limit is 1 whatever is passed.
            if (BuildConfig.MULTIPLE_CALLS_ENABLED) {
                config.maxCalls = maxCalls >= 50 ? 50 : maxCalls;
            } else {
                config.maxCalls = 1;
            }
            return this;
        }

        public Builder setEnabled(boolean isRunning) {
            config.enabled = isRunning;
            return this;
        }

        /***
         * Set Custom codecs, will override the default values.
         * Be careful about the codecs.
         *
         * @param codecs list of codecs.
         * @return SIP config.
         */
        public Builder setCodecs(List<CodecParam> codecs) {
            // The argument replaces the build-time defaults entirely, so codecs left out of it are
            // dropped rather than kept at their default priority.
            config.codecs.clear();
            config.codecs = null;
            config.codecs = new ArrayList<>();
            for (CodecParam codecParam : codecs) {
                // A disallowed codec stays in the list with priority set to 0, which changes the
                // caller's own CodecParam object. Each entry needs a non-null codec because the
                // validator reads its string value. A codec is allowed when a build-time key with
                // priority above 0 is a substring of its string; for example, key "PCMU/8000/" at
                // priority 3 matches G711u's "PCMU/8000/1".
                if (!CodecValidator.isAllowed(codecParam)) {
                    codecParam.setPriority((short) 0);
                }
                config.codecs.add(codecParam);
            }
            return this;
        }

        /**
         * Build SIPConfig
         *
         * @return SIP config configurations.
         */
        public SipConfig build() {
            // Returns the builder's own instance without copying it.
            return config;
        }
    }
}
