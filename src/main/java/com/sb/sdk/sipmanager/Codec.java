package com.sb.sdk.sipmanager;

/**
 * SIP Codec.
 */
public enum Codec {
    /**
     * Unknown codec.
     */
    UNKNOWN("unknown"),
    /**
     * iSVC codec.
     */
    iSVC("iSVC/8000/1"),
    /**
     * OPUS codec.
     */
    OPUS("opus/48000/2"),
    /**
     * GSM codec.
     */
    GSM("GSM/8000/1"),
    /**
     * G711u codec.
     */
    G711u("PCMU/8000/1"),
    /**
     * G711a Codec.
     */
    G711a("PCMA/8000/1"),
    /**
     * SPEEX8000 codec.
     */
    SPEEX8000("speex/8000/1"),
    /**
     * SPEEX16000 codec.
     */
    SPEEX16000("speex/16000/1"),
    /**
     * SPEEX32000 codec.
     */
    SPEEX32000("speex/32000/1"),
    /**
     * G729 codec.
     */
    G729("G729/8000/1"),
    /**
     * iLBC codec.
     */
    iLBC("iLBC/8000/1"),
    /**
     * G722 codec.
     */
    G722("G722/16000/1"),
    /**
     * G723 codec.
     */
    G723("G723/8000/1"),
    /**
     * CODEC2 codec
     */
    CODEC2("CODEC2/8000/1");


    /**
     * Codec string in name/clock-rate/channels form, for example "opus/48000/2" is 48000 Hz with 2
     * channels. UNKNOWN holds only "unknown".
     */
    private String strValue;

    /**
     * Codec.
     *
     * @param str value of the enum.
     */
    Codec(String str) {
        this.strValue = str;
    }

    /**
     * The value of the enum.
     *
     * @return the string value of enum value.
     */
    public String getStrValue() {
        return strValue;
    }
}
