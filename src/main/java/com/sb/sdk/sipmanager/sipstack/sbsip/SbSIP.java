/*
 * Wraps the native SIP stack's single Endpoint in one class: sbSIPFireUpEngine stores its settings
 * in static fields, then creates, initialises and starts the endpoint and opens one SIP transport
 * per requested type, while sbSIPDeInitStack destroys the endpoint and clears the static
 * reference. The endpoint, observer, port, transport list and transport-id map are static, so
 * every SbSIP instance shares one stack. Most account and call helpers wrap a native call in a
 * try/catch that logs the failure and returns null, false or nothing instead of throwing.
 * Transport state events reach the observer through the SipEndpoint subclass.
 */
package com.sb.sdk.sipmanager.sipstack.sbsip;

import android.text.TextUtils;

import com.sb.sdk.BuildConfig;
import com.sb.sdk.util.AppUtils;
import com.sb.sdk.sipmanager.TransportType;
import com.sb.sdk.sipmanager.sipstack.AccountConfig;
import com.sb.sdk.sipmanager.sipstack.AudioMedia;
import com.sb.sdk.sipmanager.sipstack.AuthCredInfo;
import com.sb.sdk.sipmanager.sipstack.AuthCredInfoVector;
import com.sb.sdk.sipmanager.sipstack.CallMediaInfo;
import com.sb.sdk.sipmanager.sipstack.CallMediaInfoVector;
import com.sb.sdk.sipmanager.sipstack.CallOpParam;
import com.sb.sdk.sipmanager.sipstack.CodecInfo;
import com.sb.sdk.sipmanager.sipstack.CodecInfoVector;
import com.sb.sdk.sipmanager.sipstack.Endpoint;
import com.sb.sdk.sipmanager.sipstack.EpConfig;
import com.sb.sdk.sipmanager.sipstack.LogConfig;
import com.sb.sdk.sipmanager.sipstack.OnTimerParam;
import com.sb.sdk.sipmanager.sipstack.OnTransportStateParam;
import com.sb.sdk.sipmanager.sipstack.SipHeader;
import com.sb.sdk.sipmanager.sipstack.StringVector;
import com.sb.sdk.sipmanager.sipstack.ToneDigit;
import com.sb.sdk.sipmanager.sipstack.ToneDigitVector;
import com.sb.sdk.sipmanager.sipstack.ToneGenerator;
import com.sb.sdk.sipmanager.sipstack.TransportConfig;
import com.sb.sdk.sipmanager.sipstack.UaConfig;
import com.sb.sdk.sipmanager.sipstack.sb_log_decoration;
import com.sb.sdk.sipmanager.sipstack.sb_qos_flag;
import com.sb.sdk.sipmanager.sipstack.sb_turn_tp_type;
import com.sb.sdk.sipmanager.sipstack.sbmedia_srtp_use;
import com.sb.sdk.sipmanager.sipstack.sbmedia_type;
import com.sb.sdk.sipmanager.sipstack.sbsip_status_code;
import com.sb.sdk.sipmanager.sipstack.sbsip_transport_type_e;
import com.sb.sdk.sipmanager.sipstack.sbsua_call_media_status;
import com.sb.sdk.sipmanager.sipstack.sbsua_stun_use;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * This class conatins the sbsip related basic interface
 */

public class SbSIP {
    private static final String TAG = "SbSIP";
    /**
     * The one native endpoint shared by all instances. sbSIPFireUpEngine creates it lazily and
     * sbSIPDeInitStack sets it back to null, so getEndpoint returns null before start-up and after
     * shutdown.
     */
    private static Endpoint endpoint;
    /**
     * Receives the transport state events forwarded by SipEndpoint; each sbSIPFireUpEngine call
     * replaces it.
     */
    private static SbSIPObserver sbSIPObserver;
    /**
     * Threshold for log(): a message is printed only when its level is at most this value. The
     * default of 4 lets every level-3 message in this class through.
     */
    private static int mDebugLevel = 4;
    /**
     * Local port given to each SIP transport that addTransports creates; sbSIPFireUpEngine sets
     * it.
     */
    private static int mSipPort;
    /**
     * Transport types that addTransports walks in order. sbSIPFireUpEngine must set this list
     * before addTransports runs.
     */
    private static List<TransportType> mSipTransportTypeList;

    private static final String LIBRARY = "sbsip";

    /**
     * Maps each requested transport type to the id the endpoint returned, or to -1 when creation
     * threw. removeTransports and setEnableTransports work from this map.
     */
    private static Map<TransportType, Integer> sipTransportIds;
    /**
     * Holds a reference to the writer installed in the log configuration during start-up.
     */
    private SbSIPLogWriter logWriter;
    /**
     * Last mute state passed to sbSIPSetMicMute.
     */
    private boolean isMute = false;

    public static Endpoint getEndpoint() {
        return endpoint;
    }

    /**
     * Picks a port uniformly from psStart*2 + rangeMin up to rangeMax, inclusive. For example,
     * rangeMin 4000, rangeMax 5000 and psStart 6 give nextInt(989), so 0..988 plus 4012, which is
     * 4012..5000. A new Random is built on every call.
     */
    private int getRandomRtpPort(int rangeMin, int rangeMax, int psStart) {
        Random random = new Random();

        // nextInt is normally exclusive of the top value,
        // need to add 1 to make it inclusive
        return random.nextInt((rangeMax - psStart * 2 - rangeMin) + 1) + psStart * 2 + rangeMin;
    }

    public static SbSIPObserver getSbSIPObserver() {
        return sbSIPObserver;
    }

    public SbSIP() {
    }

    /**
     * Load Library
     *
     * @param iSipStackLoader
     */
    public static void loadLibrary(ISipStackLoader iSipStackLoader) {
        // Reports the outcome through the loader callback, true once the native library is loaded
        // and false if loading fails, also when the library is missing (UnsatisfiedLinkError).
        try {
            System.loadLibrary(LIBRARY);
            iSipStackLoader.onSipStackLoaded(true);
        } catch (Exception | UnsatisfiedLinkError ex) {
            iSipStackLoader.onSipStackLoaded(false);
        }
    }

    /**
     * Compares the level with mDebugLevel and, if it passes, prefixes ": " to the message text and
     * hands it to AppUtils.logInfo under the class tag.
     */
    private void log(int debugLevel, Object message) {
        if (debugLevel <= mDebugLevel) {
            AppUtils.logInfo(TAG, ": " + message);
        }
    }

    /**
     * Rebuilds sipTransportIds from scratch, then creates one transport per entry of
     * mSipTransportTypeList, all bound to mSipPort and marked with DSCP 24. It must run after
     * libInit and before libStart, which is the order sbSIPFireUpEngine uses. A failed creation is
     * logged and stored as -1. A type listed twice overwrites its earlier id.
     */
    public void addTransports() {
        if (sipTransportIds == null) {
            sipTransportIds = new HashMap<TransportType, Integer>();
        }

        if (!sipTransportIds.isEmpty()) {
            sipTransportIds.clear();
        }
        // One config object is reused for every type, and each case sets the same QoS flag and
        // DSCP value before creating its transport.
        TransportConfig sipTpConfig = new TransportConfig();

        int transportId = -1;
        sipTpConfig.setPort(mSipPort);

        Iterator<TransportType> transportTypeIterator = mSipTransportTypeList.iterator();
        while (transportTypeIterator.hasNext()) {
            TransportType transportType = transportTypeIterator.next();
            // Reset for each type, so a failure stores -1 rather than the previous type's id.
            transportId = -1;
            switch (transportType) {
                case TLS:
                    log(3, "*** Creating SIP TLS Transport ***");
                    sipTpConfig.getQosParams().setFlags((short) sb_qos_flag.SB_QOS_PARAM_HAS_DSCP.swigValue());
                    sipTpConfig.getQosParams().setDscp_val((short) (24));
                    try {
                        transportId = endpoint.transportCreate(sbsip_transport_type_e.SBSIP_TRANSPORT_TLS, sipTpConfig);
                        log(3, "*** SIP TLS Transport Created ***");
                    } catch (Exception e) {
                        log(3, "*** Create SIP TLS Transports Error ***");
                        e.printStackTrace();
                    }
                    break;
                case TCP:
                    log(3, "*** Creating SIP TCP Transport ***");
                    sipTpConfig.getQosParams().setFlags((short) sb_qos_flag.SB_QOS_PARAM_HAS_DSCP.swigValue());
                    sipTpConfig.getQosParams().setDscp_val((short) (24));
                    try {
                        transportId = endpoint.transportCreate(sbsip_transport_type_e.SBSIP_TRANSPORT_TCP, sipTpConfig);
                        log(3, "*** SIP TCP Transport Created ***");
                    } catch (Exception e) {
                        log(3, "*** Create SIP TCP Transports Error ***");
                        e.printStackTrace();
                    }
                    break;
                case UDP:
                    log(3, "*** Creating SIP UDP Transport ***");
                    sipTpConfig.getQosParams().setFlags((short) sb_qos_flag.SB_QOS_PARAM_HAS_DSCP.swigValue());
                    sipTpConfig.getQosParams().setDscp_val((short) (24));
                    try {
                        transportId = endpoint.transportCreate(sbsip_transport_type_e.SBSIP_TRANSPORT_UDP, sipTpConfig);
                        log(3, "*** SIP UDP Transport Created ***");
                    } catch (Exception e) {
                        log(3, "*** Create SIP UDP Transports Error ***");
                        e.printStackTrace();
                    }
                    break;
            }
            // Placed after the switch so the type is recorded whether or not creation succeeded.
            sipTransportIds.put(transportType, transportId);
        }
    }

    /**
     * adjust tx level based on mic mute
     */
    public void adjustTxLevel(boolean mute) {
        // The capture device belongs to the endpoint, so this mutes or unmutes the microphone for
        // all calls at once.
        if (mute) {
            // set transmit level to 0, effectively mutes out mic
            endpoint.audDevManager().getCaptureDevMedia().adjustTxLevel(0);
        } else {
            //set transmit level to 1 i.e., normal level
            endpoint.audDevManager().getCaptureDevMedia().adjustTxLevel(1);
        }
    }

    /**
     * Closes every transport that addTransports recorded, logging each one, then empties the map.
     * A close that throws is printed and the loop carries on with the rest. sipTransportIds must
     * already exist, so addTransports has to have run at least once.
     */
    public void removeTransports() {
        if (!sipTransportIds.isEmpty()) {

            Iterator<Map.Entry<TransportType, Integer>> transportIdsIterator = sipTransportIds.entrySet().iterator();
            while (transportIdsIterator.hasNext()) {
                Map.Entry<TransportType, Integer> entry = transportIdsIterator.next();
                try {
                    endpoint.transportClose(entry.getValue());
                    log(3, "closing " + entry.getKey().getStrValue() + "[" + entry.getValue() + "] transport");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Cleared after the loop rather than inside it, so the entry iterator is not
            // disturbed.
            sipTransportIds.clear();
        }
    }

    public SbSIPAccount sbSIPAddAccount(String sbSIPUsername,
                                        String sbSIPRealm,
                                        String sbSIPPort,
                                        String sbSIPPassword,
                                        String sbSIPTransport,
                                        boolean sbSIPSrtpEnabled,
                                        boolean sbSIPZrtpEnabled,
                                        String sbSIPZrtpId,
                                        boolean sbSIPIceEnabled,
                                        boolean sbSIPRoamingEnabled,
                                        boolean sbSIPNoNatEnabled,
                                        boolean sbSIPDefaultAccountEnabled,
                                        boolean sbSIPRegistered,
                                        SbSIPTurnServerConfig sbSIPTurnServerConfig,
                                        String sbSIPPushAgent,
                                        String sbSIPPushToken) {
        AccountConfig accCfg = new AccountConfig();
        String sbSIPUri = "<sip:" + sbSIPUsername + "@" + sbSIPRealm;
        if (!sbSIPPort.isEmpty())
            sbSIPUri += (":" + sbSIPPort);
        sbSIPUri += (";transport=" + sbSIPTransport + ">");
        accCfg.setIdUri(sbSIPUri);

        String sbSIPRegUri = "sip:" + sbSIPRealm;
        if (!sbSIPPort.isEmpty())
            sbSIPRegUri += (":" + sbSIPPort);
        sbSIPRegUri += (";transport=" + sbSIPTransport);
        accCfg.getRegConfig().setRegistrarUri(sbSIPRegUri);
        accCfg.getRegConfig().setRegisterOnAdd(sbSIPDefaultAccountEnabled);

        log(3, "withoutNat: " + sbSIPNoNatEnabled);
        // The no-NAT flag wins over the other two. Otherwise ZRTP or ICE turns off SDP and Via
        // rewriting, and with neither both are on. Contact rewriting is set only in the no-NAT
        // branch.
        if (sbSIPNoNatEnabled) {
            accCfg.getNatConfig().setSdpNatRewriteUse(0);
            accCfg.getNatConfig().setViaRewriteUse(1);
            accCfg.getNatConfig().setContactRewriteUse(1);
        } else if (sbSIPZrtpEnabled || sbSIPIceEnabled) {
            accCfg.getNatConfig().setSdpNatRewriteUse(0);
            accCfg.getNatConfig().setViaRewriteUse(0);
        } else {
            accCfg.getNatConfig().setSdpNatRewriteUse(1);
            accCfg.getNatConfig().setViaRewriteUse(1);
        }

        // Media gets its own transport config with DSCP 46, apart from the DSCP 24 used for SIP.
        // Its local RTP port comes from getRandomRtpPort with psStart 6.
        TransportConfig mediaTransportConfig = new TransportConfig();
        mediaTransportConfig.getQosParams().setFlags((short) sb_qos_flag.SB_QOS_PARAM_HAS_DSCP.swigValue());
        mediaTransportConfig.getQosParams().setDscp_val((short) (46));
        log(3, "default RTP port: " + mediaTransportConfig.getPort());
        mediaTransportConfig.setPort(getRandomRtpPort(BuildConfig.KEEP_ALIVE_MS, BuildConfig.CONNECT_TIMEOUT_MS, 6));
        log(3, "new RTP port: " + mediaTransportConfig.getPort());
        accCfg.getMediaConfig().setTransportConfig(mediaTransportConfig);


        accCfg.getMediaConfig().setLockCodecEnabled(false);

        // With SRTP on, media encryption is mandatory and secure signaling is set to 0. With it
        // off, the media config keeps its defaults.
        if (sbSIPSrtpEnabled) {
            accCfg.getMediaConfig().setSrtpUse(sbmedia_srtp_use.SBMEDIA_SRTP_MANDATORY);
            accCfg.getMediaConfig().setSrtpSecureSignaling(0);
        }

        if (sbSIPRoamingEnabled) {
            accCfg.getSipConfig().setContactUriParams(";roaming=yes");
        }

        // Replaces any existing credentials with one Digest entry for realm "*", holding the
        // username and the plaintext password (data type 0), then writes the vector back.
        AuthCredInfoVector authCredInfoVector = accCfg.getSipConfig().getAuthCreds();
        authCredInfoVector.clear();
        authCredInfoVector.add(new AuthCredInfo("Digest", "*", sbSIPUsername, 0, sbSIPPassword));
        accCfg.getSipConfig().setAuthCreds(authCredInfoVector);

        // The ICE flag also controls STUN: on uses the default STUN setting for SIP and media, off
        // disables both.
        if (sbSIPIceEnabled) {
            accCfg.getNatConfig().setIceEnabled(true);
            accCfg.getNatConfig().setSipStunUse(sbsua_stun_use.SBSUA_STUN_USE_DEFAULT);
            accCfg.getNatConfig().setMediaStunUse(sbsua_stun_use.SBSUA_STUN_USE_DEFAULT);
        } else {
            accCfg.getNatConfig().setIceEnabled(false);
            accCfg.getNatConfig().setSipStunUse(sbsua_stun_use.SBSUA_STUN_USE_DISABLED);
            accCfg.getNatConfig().setMediaStunUse(sbsua_stun_use.SBSUA_STUN_USE_DISABLED);
        }

        // Runs after the ICE block, so ZRTP turns ICE on even when sbSIPIceEnabled is false, and
        // STUN then stays disabled. TURN over UDP is enabled with the supplied server config, or
        // with built-in values when none is given.
        if (sbSIPZrtpEnabled) {
            accCfg.getNatConfig().setIceEnabled(true);

            if (sbSIPTurnServerConfig != null) {
                accCfg.getNatConfig().setTurnServer(sbSIPTurnServerConfig.getTurnServer());
                accCfg.getNatConfig().setTurnUserName(sbSIPTurnServerConfig.getUserName());
                accCfg.getNatConfig().setTurnPassword(sbSIPTurnServerConfig.getPassword());
            } else {
                accCfg.getNatConfig().setTurnServer("turn.eu.example");
                accCfg.getNatConfig().setTurnUserName("test");
                accCfg.getNatConfig().setTurnPassword("TURN_PASSWORD");
            }
            accCfg.getNatConfig().setTurnPasswordType(0);
            accCfg.getNatConfig().setTurnEnabled(true);
            accCfg.getNatConfig().setTurnConnType(sb_turn_tp_type.SB_TURN_TP_UDP);
        }

        // ZRTP use and the ZID file name are set only when ZRTP is on and a non-empty id is given.
        // Otherwise the ZRTP header below carries "No".
        SbSIPAccount account = new SbSIPAccount();
        String zrtp = "No";

        if (sbSIPZrtpEnabled && !TextUtils.isEmpty(sbSIPZrtpId)) {
            account.setZrtpUse(sbSIPZrtpEnabled);
            account.setZidFileName(sbSIPZrtpId);
            zrtp = "Yes";
        }

        // Three custom headers are appended to the registration config: ZRTP, push-agent and
        // push-token. The push headers are added whatever their values are.
        SipHeader zrtpHeader = new SipHeader();
        zrtpHeader.setHName("ZRTP");
        zrtpHeader.setHValue(zrtp);
        accCfg.getRegConfig().getHeaders().add(zrtpHeader);

        SipHeader pushAgentHeader = new SipHeader();
        pushAgentHeader.setHName("push-agent");
        pushAgentHeader.setHValue(sbSIPPushAgent);
        accCfg.getRegConfig().getHeaders().add(pushAgentHeader);

        SipHeader pushTokenHeader = new SipHeader();
        pushTokenHeader.setHName("push-token");
        pushTokenHeader.setHValue(sbSIPPushToken);
        accCfg.getRegConfig().getHeaders().add(pushTokenHeader);

        // When creation throws, the account object is not deleted here; the method only returns
        // null.
        try {
            account.create(accCfg, sbSIPRegistered);
            return account;
        } catch (Exception e) {
            log(3, "*** SIP Account Create Error ***");
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Places an outgoing call with call id -1 on the given account. If makeCall throws, the native
     * call object is deleted before null is returned, so the caller only ever receives a call that
     * was started.
     */
    public SbSIPCall sbSIPCall(String sbSIPPeerAddress, SbSIPAccount sbSIPAccount) {
        SbSIPCall sbSIPCall = new SbSIPCall(sbSIPAccount, -1);
        CallOpParam callOpParam = new CallOpParam(true);

        try {
            sbSIPCall.makeCall(sbSIPPeerAddress, callOpParam);
            return sbSIPCall;
        } catch (Exception e) {
            sbSIPCall.delete();
            log(3, "*** SIP Call Error ***");
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Answers an incoming call with status 200 OK.
     */
    public void sbSIPCallAccept(SbSIPCall sbSIPCall) {
        CallOpParam callOpParam = new CallOpParam();
        callOpParam.setStatusCode(sbsip_status_code.SBSIP_SC_OK);
        try {
            sbSIPCall.answer(callOpParam);
        } catch (Exception e) {
            log(3, "*** SIP Call Accept Error ***");
            e.printStackTrace();
        }
    }

    /**
     * Ends the call with status 603 Decline; a failure is only logged.
     */
    public void sbSIPCallHangup(SbSIPCall sbSIPCall) {
        CallOpParam prm = new CallOpParam();
        prm.setStatusCode(sbsip_status_code.SBSIP_SC_DECLINE);
        try {
            sbSIPCall.hangup(prm);
        } catch (Exception e) {
            log(3, "*** SIP Call Hangup Error ***");
            e.printStackTrace();
        }
    }

    /**
     * Ends every call on the endpoint in one step, with no call objects needed.
     */
    public void sbSIPCallHangupAllCalls() {
        try {
            getEndpoint().hangupAllCalls();
        } catch (Exception e) {
            log(3, "*** SIP All Call Hangup Error ***");
            e.printStackTrace();
        }
    }

    /**
     * Puts the call on hold with default options; sbSIPCallTakeOffHold reverses it.
     */
    public void sbSIPCallPutOnHold(SbSIPCall sbSIPCall) {
        CallOpParam prm = new CallOpParam();
        try {
            sbSIPCall.setHold(prm);
        } catch (Exception e) {
            log(3, "*** SIP Call Put on Hold Error ***");
            e.printStackTrace();
        }
    }

    /**
     * Rejects an incoming call with 486 Busy Here, unlike sbSIPCallHangup, which uses 603 Decline.
     */
    public void sbSIPCallReject(SbSIPCall sbSIPCall) {
        CallOpParam prm = new CallOpParam();
        prm.setStatusCode(sbsip_status_code.SBSIP_SC_BUSY_HERE);
        try {
            sbSIPCall.hangup(prm);
        } catch (Exception e) {
            log(3, "*** SIP Call Reject Error ***");
            e.printStackTrace();
        }
    }

    /**
     * Sends a provisional 180 Ringing through answer. The call stays unanswered, so
     * sbSIPCallAccept can follow with 200.
     */
    public void sbSIPCallSendRinging(SbSIPCall sbSIPCall) {
        CallOpParam prm = new CallOpParam(true);
        prm.setStatusCode(sbsip_status_code.SBSIP_SC_RINGING);
        try {
            sbSIPCall.answer(prm);
        } catch (Exception e) {
            log(3, "*** SIP Call Send Ringing Error ***");
            e.printStackTrace();
        }
    }

    /**
     * Resumes a held call with a re-INVITE whose option flag is set to 1.
     */
    public void sbSIPCallTakeOffHold(SbSIPCall sbSIPCall) {
        CallOpParam prm = new CallOpParam(true);
        prm.getOpt().setFlag(1L);
        try {
            sbSIPCall.reinvite(prm);
        } catch (Exception e) {
            log(3, "*** SIP Call Take off Hold Error ***");
            e.printStackTrace();
        }
    }

    /**
     * Blind transfer of the call to the given destination string.
     */
    public void sbSIPCallTransfer(String sbSIPTransferDest, SbSIPCall sbSIPCall) {
        CallOpParam prm = new CallOpParam();
        try {
            sbSIPCall.xfer(sbSIPTransferDest, prm);
        } catch (Exception e) {
            log(3, "*** SIP Call Transfer Error ***");
            e.printStackTrace();
        }
    }

    /**
     * Attended transfer through xferReplaces on sbSipCallSrc, with sbSipCallDest passed as the
     * call to replace.
     */
    public void sbSIPCallTransferReplaces(SbSIPCall sbSipCallDest, SbSIPCall sbSipCallSrc) {
        CallOpParam prm = new CallOpParam();
        try {
            sbSipCallSrc.xferReplaces(sbSipCallDest, prm);
        } catch (Exception e) {
            log(3, "*** SIP Call Transfer Error ***");
            e.printStackTrace();
        }
    }

    /**
     * Tears the stack down in this order: a GC request, then libDestroy, then deleting the native
     * endpoint and clearing the static field. The delete and the null assignment run even when
     * libDestroy throws, so a later sbSIPFireUpEngine builds a fresh SipEndpoint. The endpoint
     * must not already be null when this is called.
     */
    public void sbSIPDeInitStack() {
        java.lang.Runtime.getRuntime().gc();
        try {
            getEndpoint().libDestroy();
        } catch (Exception e) {
            log(3, "*** Endpoint Library Distroy Error ***");
            e.printStackTrace();
        }
        getEndpoint().delete();
        endpoint = null;
    }

    /**
     * Starts the stack in a fixed order: store the settings, libCreate, fill EpConfig and the
     * audio options, libInit, addTransports, libStart, then list the codecs. Returns false if
     * libCreate, libInit or libStart throws. Failures in the audio options, transport creation or
     * codec listing are only logged. An existing endpoint is reused rather than replaced.
     */
    public boolean sbSIPFireUpEngine(String sbSIPUserAgent,
                                     int sipPort,
                                     int debugLevel,
                                     List<TransportType> sipTransportTypeList,
                                     ArrayList<String> sbSIPStunList,
                                     SbSIPObserver sbSIPObserverJ) {

        if (endpoint == null) {
            endpoint = new SipEndpoint();
        }
        sbSIPObserver = sbSIPObserverJ;

        mDebugLevel = debugLevel;
        mSipPort = sipPort;
        mSipTransportTypeList = sipTransportTypeList;

        try {
            getEndpoint().libCreate();
        } catch (Exception e) {
            log(3, "*** Endpoint Create Error ***");
            e.printStackTrace();
            return false;
        }

        // Both the log level and the console level follow debugLevel, and voice activity detection
        // is turned off in the media config.
        EpConfig epConfig = new EpConfig();
        epConfig.getLogConfig().setLevel(debugLevel);
        epConfig.getLogConfig().setConsoleLevel(debugLevel);
        epConfig.getMedConfig().setNoVad(true);
        try {
            // Echo cancellation starts with tail 0 and flag 0; setEchoOptions can change them
            // later.
            endpoint.audDevManager().setEcOptions(0, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        //disable vad
        try {
            getEndpoint().audDevManager().setVad(false, true);
        } catch (Exception e) {
            e.printStackTrace();
            log(3, "setVad crash  " + e);
        }
        //enable cng
        try {
            getEndpoint().audDevManager().setCng(true, true);
        } catch (Exception e) {
            e.printStackTrace();
            log(3, "setCng crash  " + e);
        }

        try {
            getEndpoint().audDevManager().setPlc(true, true);
        } catch (Exception e) {
            e.printStackTrace();
            log(3, "setPlc crash  " + e);
        }
        logWriter = new SbSIPLogWriter();

        // Override log writer
        LogConfig log_cfg = epConfig.getLogConfig();
        log_cfg.setWriter(logWriter);
        // Clears the CR and newline decoration bits and keeps all other bits, so each message
        // reaches the writer without a trailing line break.
        log_cfg.setDecor(log_cfg.getDecor() &
                ~(sb_log_decoration.SB_LOG_HAS_CR.swigValue() |
                        sb_log_decoration.SB_LOG_HAS_NEWLINE.swigValue()));

        UaConfig ua_cfg = epConfig.getUaConfig();
        ua_cfg.setUserAgent(sbSIPUserAgent);

        // STUN servers are copied in list order. A null or empty list leaves the UA config's STUN
        // setting untouched.
        StringVector stringVector = new StringVector();
        if (sbSIPStunList != null) {
            Iterator<String> stringIterator = sbSIPStunList.iterator();
            while (stringIterator.hasNext()) {
                String sbSIPStun = stringIterator.next();
                stringVector.add(sbSIPStun);
            }
        }
        if (stringVector.size() > 0) {
            ua_cfg.setStunServer(stringVector);
        }

        try {
            getEndpoint().libInit(epConfig);
        } catch (Exception e) {
            log(3, "*** Endpoint Instantiation Error ***");
            e.printStackTrace();
            return false;
        }

        // Transports are added between libInit and libStart; addTransports reads the port and type
        // list stored above.
        addTransports();

        try {
            getEndpoint().libStart();
        } catch (Exception e) {
            log(3, "*** Endpoint Start Error ***");
            e.printStackTrace();
            return false;
        }

        log(3, "*** Fire Up Engine Successful ***");

        try {
            // Only logs the id and description of each available codec; codec priorities are left
            // unchanged.
            CodecInfoVector codecInfoVector = getEndpoint().codecEnum();
            for (int i = 0; i < codecInfoVector.size(); i++) {
                CodecInfo ci = codecInfoVector.get(i);

                log(3, "Found :" + ci.getCodecId() + ", " + ci.getDesc());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return true;
    }

    /**
     * Turns registration on for the account; errors are only logged.
     */
    public void sbSIPRegisterAccount(SbSIPAccount sbSIPAccount) {
        try {
            sbSIPAccount.setRegistration(true);
        } catch (Exception e) {
            log(3, "*** SIP Account Register Error ***");
            e.printStackTrace();
        }
    }

    /**
     * Returns true once the native account object is deleted, after which the caller must not use
     * it.
     */
    public boolean sbSIPRemoveAccount(SbSIPAccount sbSIPAccount) {
        try {
            sbSIPAccount.delete();
            return true;
        } catch (Exception e) {
            log(3, "*** SIP Account Remove Error ***");
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Plays one digit through the given tone generator: 100 ms of tone, then a 200 ms gap, with
     * the volume field set to 0 and no looping. A generator still playing is stopped first, so the
     * new digit starts at once.
     */
    public void sbSIPSendInBandDTMF(char digit, ToneGenerator toneGenerator) {
        try {
            if (toneGenerator.isBusy()) {
                toneGenerator.stop();
            }
            ToneDigit toneDigit = new ToneDigit();
            toneDigit.setDigit(digit);
            toneDigit.setOn_msec((short) 100);      //100ms Tone time
            toneDigit.setOff_msec((short) 200);     //200ms Digit Interval
            toneDigit.setVolume((short) 0);

            ToneDigitVector toneDigitVector = new ToneDigitVector();
            toneDigitVector.add(toneDigit);

            toneGenerator.playDigits(toneDigitVector, false);
        } catch (Exception e) {
            log(3, "*** SIP Call SendInBandDTMF Error ***");
            e.printStackTrace();
        }

    }

    /**
     * Sends the digits through the call's dialDtmf rather than through the tone generator.
     */
    public void sbSIPSendOutBandDTMF(String digit, SbSIPCall sbSIPCall) {
        try {
            sbSIPCall.dialDtmf(digit);
        } catch (Exception e) {
            log(3, "*** SIP Call SendOutBandDTMF Error ***");
            e.printStackTrace();
        }
    }

    /**
     * Makes this account the default for outgoing calls; returns false if the stack throws.
     */
    public boolean sbSIPSetDefaultOutgoingAccount(SbSIPAccount sbSIPAccount) {
        try {
            sbSIPAccount.setDefault();
            return true;
        } catch (Exception e) {
            log(3, "*** SIP Set Default Account Error ***");
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Records the mute state, then scans each call's media and applies adjustTxLevel for every
     * audio stream that is active or on remote hold. adjustTxLevel acts on the shared capture
     * device, so one matching stream is enough to mute or unmute the microphone for all calls. An
     * empty list changes only isMute. A call whose info cannot be read is logged and skipped.
     */
    public void sbSIPSetMicMute(ArrayList<SbSIPCall> sbSIPCalls, boolean sbSIPMicMute) {
        isMute = sbSIPMicMute;
        Iterator<SbSIPCall> sbSIPCallIterator = sbSIPCalls.iterator();

        while (sbSIPCallIterator.hasNext()) {
            SbSIPCall sbSIPCall = sbSIPCallIterator.next();
            try {
                CallMediaInfoVector getCallMediaInfoVector = sbSIPCall.getInfo().getMedia();

                for (int i = 0; i < getCallMediaInfoVector.size(); i++) {
                    CallMediaInfo getCallMediaInfo = getCallMediaInfoVector.get(i);

                    if (getCallMediaInfo.getType() == sbmedia_type.SBMEDIA_TYPE_AUDIO &&
                            (getCallMediaInfo.getStatus() == sbsua_call_media_status.SBSUA_CALL_MEDIA_ACTIVE ||
                                    getCallMediaInfo.getStatus() == sbsua_call_media_status.SBSUA_CALL_MEDIA_REMOTE_HOLD)) {
                        AudioMedia.typecastFromMedia(sbSIPCall.getMedia(i));

                        try {
                            adjustTxLevel(sbSIPMicMute);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            } catch (Exception e) {
                log(3, "*** SIP Call Set Mic Mute Error ***");
                e.printStackTrace();
            }
        }
    }

    /**
     * Turns registration off but keeps the account.
     */
    public void sbSIPUnregisterAccount(SbSIPAccount sbSIPAccount) {
        try {
            sbSIPAccount.setRegistration(false);
        } catch (Exception e) {
            log(3, "*** SIP Account Unregister Error ***");
            e.printStackTrace();
        }
    }

    /**
     * Does nothing before the stack is started; otherwise passes the tail and the flag's numeric
     * value to the audio device manager.
     */
    public void setEchoOptions(long echoTail, EchoFlag echoFlag) {
        try {
            if (endpoint != null) {
                endpoint.audDevManager().setEcOptions(echoTail, echoFlag.getValue());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Enables or disables every recorded transport without closing it, so the ids stay valid for a
     * later call or for removeTransports. The continue skips the disable log line when enabling.
     */
    public void setEnableTransports(boolean enable) {
        if (!sipTransportIds.isEmpty()) {
            Iterator<Map.Entry<TransportType, Integer>> transportIdsIterator = sipTransportIds.entrySet().iterator();
            while (transportIdsIterator.hasNext()) {
                Map.Entry<TransportType, Integer> entry = transportIdsIterator.next();
                try {
                    endpoint.transportSetEnable(entry.getValue(), enable);
                    if (enable) {
                        log(3, "Enabling " + entry.getKey().getStrValue() + "[" + entry.getValue() + "] transport");
                        continue;
                    }
                    log(3, "Disabling " + entry.getKey().getStrValue() + "[" + entry.getValue() + "] transport");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Endpoint subclass that receives native callbacks. Transport state changes are passed to the
     * observer after the base handler runs, and timer events go to the base handler only. The
     * observer must be set before transport events arrive, and sbSIPFireUpEngine sets it before
     * libCreate.
     */
    private class SipEndpoint extends Endpoint {
        public SipEndpoint() {
        }

        @Override
        public void onTransportState(OnTransportStateParam onTransportStateParam) {
            super.onTransportState(onTransportStateParam);
            getSbSIPObserver().onTransportState(onTransportStateParam);
        }

        @Override
        public void onTimer(OnTimerParam onTimerParam) {
            super.onTimer(onTimerParam);
        }
    }

    /**
     * Works like the two-argument sbSIPCall, but starts the call through makeCallReplace with the
     * replaces target. On failure the call is deleted and null is returned. It logs through
     * AppUtils directly, so its message ignores mDebugLevel.
     */
    public SbSIPCall sbSIPCall(String sbSIPPeerAddress, String replacesTarget, SbSIPAccount sbSIPAccount) {

        SbSIPCall sbSIPCall = new SbSIPCall(sbSIPAccount, -1);
        CallOpParam callOpParam = new CallOpParam(true);

        try {
            sbSIPCall.makeCallReplace(sbSIPPeerAddress, replacesTarget, callOpParam);
            return sbSIPCall;
        } catch (Exception e) {
            sbSIPCall.delete();
            AppUtils.logInfo(TAG, "*** SIP Call Error ***");
            e.printStackTrace();
        }
        return null;
    }
}
