// Stand-in for the native SIP library sbsip (libsbsip.so cannot be had; README, Stand-ins): a call,
// which a subclass extends with the callbacks. Each call of the library is a Leg; a call between two
// accounts of the library has one leg at each end, and what one end does reaches the other NET_MS
// later: the INVITE (onIncomingCall), the answers (EARLY, CONFIRMED with active media), hold and
// unhold (media state), DTMF digits, BYE or CANCEL (DISCONNECTED), a transfer (the transferred party
// calls the target; its progress comes back as transfer status). Both ends with ZRTP agree on a short
// authentication string once media is up; a verified one is remembered per pair of ZID files.
package com.sb.sdk.sipmanager.sipstack;

import java.util.Locale;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import static com.sb.sdk.sipmanager.sipstack.sbsip_inv_state.*;

/**
 * Each Call object is a handle onto a Leg kept in the endpoint's calls map, and nothing goes over
 * a network: the legs at both ends are wired together in memory, and every step is a task that
 * Endpoint.post runs later on the worker thread while holding Endpoint.LOCK. A caller either
 * passes the id given in onIncomingCall to the constructor, or passes -1 and then calls makeCall;
 * delete only stops callbacks from reaching this object. When an event task runs, it updates the
 * leg and fires onCallMediaState before onCallState. After that it starts the follow-ups: the ZRTP
 * result once media is up, ending the call being replaced, and sending the transfer status back to
 * the referrer. A 2xx answer sets the callee to CONNECTING at once, sets the caller to CONFIRMED
 * after NET_MS and sets the callee to CONFIRMED after twice NET_MS. A leg that reaches
 * DISCONNECTED frees its port, leaves the endpoint's map and ignores any event still queued for
 * it.
 */
public class Call {
    private static final int NO_MEDIA = 0;
    private static final int MEDIA_UP = 1;
    private static final int MEDIA_CHANGED = 2;
    private static final String DTMF = "0123456789*#ABCDabcd";
    /** The alphabet of ZRTP's base-32 short authentication strings. */
    private static final String SAS_ALPHABET = "ybndrfg8ejkmcpqxot1uwisza345h769";
    /**
     * Verified SAS pairs are held only in memory for the life of the process, keyed by the two ZID
     * file names in order, so marking a call verified at one end does not mark the other end. Real
     * ZRTP records the verified flag in the ZID cache file.
     */
    private static final Set<String> VERIFIED = ConcurrentHashMap.newKeySet();

    private final Account account;
    Leg leg;

    /** One end of a call. */
    static final class Leg {
        final int id;
        final Account account;
        final int accountId;
        final boolean outgoing;
        final String localUri;
        final String remoteUri;
        final long created = System.currentTimeMillis();
        Call director;
        Leg peer;
        Leg referrer;
        Leg replaces;
        sbsip_inv_state state = SBSIP_INV_STATE_NULL;
        sbsip_status_code lastStatus;
        int codec = -1;
        boolean ended;
        boolean answered;
        boolean mediaUp;
        boolean hold;
        boolean secure;
        boolean zrtpDone;
        String sas = "";
        long port;
        long connected;
        long disconnected;
        long flowingSince = -1;
        long flowedMs;

        Leg(Endpoint endpoint, Account account, boolean outgoing, String localUri, String remoteUri) {
            this.id = endpoint.nextCallId++;
            this.account = account;
            this.accountId = account.getId();
            this.outgoing = outgoing;
            this.localUri = localUri;
            this.remoteUri = remoteUri;
            endpoint.calls.put(id, this);
        }
    }

    /** callId -1 for a new call; the id of a call of the library makes this its callback object. */
    public Call(Account account, int callId) {
        this.account = account;
        synchronized (Endpoint.LOCK) {
            Endpoint endpoint = Endpoint.instance;
            leg = callId < 0 || endpoint == null ? null : endpoint.calls.get(callId);
            if (leg != null) {
                leg.director = this;
            }
        }
    }

    public int getId() {
        return leg == null ? -1 : leg.id;
    }

    private Leg live() throws Exception {
        if (leg == null) {
            throw new Exception("call not active");
        }
        return leg;
    }

    private Leg established() throws Exception {
        if (live().ended || leg.state != SBSIP_INV_STATE_CONFIRMED) {
            throw new Exception("call not confirmed");
        }
        return leg;
    }

    public CallInfo getInfo() throws Exception {
        synchronized (Endpoint.LOCK) {
            return new CallInfo(live());
        }
    }

    public Media getMedia(long index) throws Exception {
        synchronized (Endpoint.LOCK) {
            return index == 0 && live().mediaUp ? new AudioMedia(leg.port, false) : null;
        }
    }

    public void makeCall(String destination, CallOpParam param) throws Exception {
        synchronized (Endpoint.LOCK) {
            Endpoint endpoint = Endpoint.ready(3);
            if (leg != null) {
                throw new Exception("call object already used");
            }
            if (account == null || !account.isValid()) {
                throw new Exception("invalid account");
            }
            if (Endpoint.aor(destination) == null) {
                throw new Exception("invalid URI " + destination);
            }
            leg = new Leg(endpoint, account, true, account.config.idUri, destination);
            leg.director = this;
            dial(endpoint, leg);
        }
    }

    /** A call that replaces the call of the library whose id replacesTarget starts with, once answered. */
    public void makeCallReplace(String destination, String replacesTarget, CallOpParam param) throws Exception {
        synchronized (Endpoint.LOCK) {
            makeCall(destination, param);
            leg.replaces = Endpoint.instance.calls.get(Integer.parseInt(replacesTarget.split(";")[0].trim()));
        }
    }

    /** Sends the INVITE: the library routes it to the registered account of its URI. */
    private static void dial(Endpoint endpoint, Leg caller) {
        caller.codec = endpoint.bestCodec();
        event(endpoint, 0, caller, SBSIP_INV_STATE_CALLING, null, NO_MEDIA);
        endpoint.post(Endpoint.NET_MS, () -> {
            if (caller.ended) {
                return;
            }
            Account callee = endpoint.registered(caller.remoteUri);
            boolean srtp = srtp(caller.account);
            if (callee == null) {
                event(endpoint, 0, caller, SBSIP_INV_STATE_DISCONNECTED, sbsip_status_code.SBSIP_SC_NOT_FOUND, NO_MEDIA);
            } else if (caller.codec < 0 || srtp != srtp(callee)) {
                event(endpoint, 0, caller, SBSIP_INV_STATE_DISCONNECTED, sbsip_status_code.SBSIP_SC_NOT_ACCEPTABLE_HERE, NO_MEDIA);
            } else {
                Leg leg = new Leg(endpoint, callee, false, callee.config.idUri, caller.localUri);
                leg.state = SBSIP_INV_STATE_INCOMING;
                leg.peer = caller;
                caller.peer = leg;
                leg.codec = caller.codec;
                leg.secure = caller.secure = srtp;
                callee.onIncomingCall(new OnIncomingCallParam(leg.id));
            }
        });
    }

    private static boolean srtp(Account account) {
        return account.config.getMediaConfig().srtpUse == sbmedia_srtp_use.SBMEDIA_SRTP_MANDATORY;
    }

    /**
     * An event of one leg: when it runs, the leg takes the new state and status code (either may be
     * null), then its callbacks run, media state first.
     */
    private static void event(Endpoint endpoint, long delayMs, Leg leg, sbsip_inv_state state, sbsip_status_code code, int media) {
        endpoint.post(delayMs, () -> {
            if (leg.state == SBSIP_INV_STATE_DISCONNECTED) {
                return;
            }
            if (code != null) {
                leg.lastStatus = code;
            }
            if (media == MEDIA_UP) {
                leg.mediaUp = true;
                leg.port = sbsua2JNI.port();
            }
            if (state != null) {
                leg.state = state;
                endpoint.log(4, "call " + leg.id + " " + state + (code == null ? "" : " " + code.reason));
            }
            if (state == SBSIP_INV_STATE_CONFIRMED) {
                leg.connected = System.currentTimeMillis();
                leg.answered = true;
            } else if (state == SBSIP_INV_STATE_DISCONNECTED) {
                leg.ended = true;
                leg.mediaUp = false;
                leg.disconnected = System.currentTimeMillis();
                sbsua2JNI.free(leg.port);
                endpoint.calls.remove(leg.id);
            }
            flow(leg);
            flow(leg.peer);
            Call director = leg.director;
            if (director != null && media != NO_MEDIA) {
                director.onCallMediaState(new OnCallMediaStateParam());
            }
            if (director != null && state != null) {
                director.onCallState(new OnCallStateParam());
            }
            if (media == MEDIA_UP && leg.account.zrtpUse && leg.peer.account.zrtpUse) {
                endpoint.post(Endpoint.NET_MS, () -> zrtpDone(leg));
            }
            if (state == SBSIP_INV_STATE_CONFIRMED && leg.replaces != null && !leg.replaces.ended) {
                end(endpoint, leg.replaces, null);
            }
            if (leg.referrer != null && (state == SBSIP_INV_STATE_CONFIRMED || state == SBSIP_INV_STATE_DISCONNECTED)) {
                Leg referrer = leg.referrer;
                sbsip_status_code status = state == SBSIP_INV_STATE_CONFIRMED ? sbsip_status_code.SBSIP_SC_OK : leg.lastStatus;
                leg.referrer = null;
                endpoint.post(Endpoint.NET_MS, () -> transferStatus(referrer, status));
            }
        });
    }

    /** Counts the time that audio flows both ways (media active at both ends). */
    private static void flow(Leg leg) {
        if (leg == null) {
            return;
        }
        long now = System.currentTimeMillis();
        if (leg.flowingSince >= 0) {
            leg.flowedMs += now - leg.flowingSince;
        }
        leg.flowingSince = mediaStatus(leg) == sbsua_call_media_status.SBSUA_CALL_MEDIA_ACTIVE ? now : -1;
    }

    static sbsua_call_media_status mediaStatus(Leg leg) {
        if (!leg.mediaUp) {
            return sbsua_call_media_status.SBSUA_CALL_MEDIA_NONE;
        } else if (leg.hold) {
            return sbsua_call_media_status.SBSUA_CALL_MEDIA_LOCAL_HOLD;
        } else if (leg.peer.hold) {
            return sbsua_call_media_status.SBSUA_CALL_MEDIA_REMOTE_HOLD;
        }
        return sbsua_call_media_status.SBSUA_CALL_MEDIA_ACTIVE;
    }

    private static void transferStatus(Leg leg, sbsip_status_code status) {
        if (leg.director != null && !leg.ended) {
            leg.director.onCallTransferStatus(new OnCallTransferStatusParam(status));
        }
    }

    private static void zrtpDone(Leg leg) {
        if (leg.ended || leg.director == null) {
            return;
        }
        leg.zrtpDone = true;
        if (leg.peer.zrtpDone) {
            leg.sas = leg.peer.sas;
        } else {
            // The first end to finish picks four characters at random and the peer copies them, so
            // both ends show the same string. In ZRTP the string is derived from the key exchange
            // instead.
            StringBuilder sas = new StringBuilder();
            for (int i = 0; i < 4; i++) {
                sas.append(SAS_ALPHABET.charAt((int) (Math.random() * SAS_ALPHABET.length())));
            }
            leg.sas = sas.toString();
        }
        OnZrtpShowSASParam show = new OnZrtpShowSASParam();
        show.setCallId(leg.id);
        show.setSas(leg.sas);
        show.setVerified(VERIFIED.contains(zidPair(leg)) ? 1 : 0);
        leg.director.onZrtpShowSAS(show);
        OnZrtpUpdateTransportParam update = new OnZrtpUpdateTransportParam();
        update.setCallId(leg.id);
        leg.director.onZrtpUpdateTransport(update);
    }

    private static String zidPair(Leg leg) {
        return leg.account.zidFileName + ">" + leg.peer.account.zidFileName;
    }

    /** Ends a leg: rejects an unanswered incoming call, cancels an outgoing one, else sends BYE. */
    static void end(Endpoint endpoint, Leg leg, sbsip_status_code code) {
        leg.ended = true;
        sbsip_status_code status = null;
        if (!leg.outgoing && !leg.answered) {
            status = code != null && code.swigValue() >= 300 ? code : sbsip_status_code.SBSIP_SC_DECLINE;
        } else if (leg.outgoing && !leg.answered) {
            status = sbsip_status_code.SBSIP_SC_REQUEST_TERMINATED;
        }
        event(endpoint, 0, leg, SBSIP_INV_STATE_DISCONNECTED, status, NO_MEDIA);
        if (leg.peer != null) {
            event(endpoint, Endpoint.NET_MS, leg.peer, SBSIP_INV_STATE_DISCONNECTED, status, NO_MEDIA);
        }
    }

    /** Answers an incoming call: 1xx rings, 2xx connects, 3xx and above rejects. */
    public void answer(CallOpParam param) throws Exception {
        synchronized (Endpoint.LOCK) {
            Endpoint endpoint = Endpoint.ready(3);
            if (live().outgoing || leg.ended || leg.answered) {
                throw new Exception("call cannot be answered");
            }
            sbsip_status_code code = param.statusCode;
            if (code == null) {
                throw new Exception("no status code");
            } else if (code.swigValue() < 200) {
                event(endpoint, 0, leg, SBSIP_INV_STATE_EARLY, code, NO_MEDIA);
                event(endpoint, Endpoint.NET_MS, leg.peer, SBSIP_INV_STATE_EARLY, code, NO_MEDIA);
            } else if (code.swigValue() < 300) {
                leg.answered = true;
                event(endpoint, 0, leg, SBSIP_INV_STATE_CONNECTING, code, NO_MEDIA);
                event(endpoint, Endpoint.NET_MS, leg.peer, SBSIP_INV_STATE_CONFIRMED, code, MEDIA_UP);
                event(endpoint, 2 * Endpoint.NET_MS, leg, SBSIP_INV_STATE_CONFIRMED, code, MEDIA_UP);
            } else {
                end(endpoint, leg, code);
            }
        }
    }

    public void hangup(CallOpParam param) throws Exception {
        synchronized (Endpoint.LOCK) {
            Endpoint endpoint = Endpoint.ready(1);
            if (live().ended) {
                throw new Exception("call already disconnected");
            }
            end(endpoint, leg, param.statusCode);
        }
    }

    public void setHold(CallOpParam param) throws Exception {
        synchronized (Endpoint.LOCK) {
            established().hold = true;
            reinvite(Endpoint.ready(3), leg);
        }
    }

    /** A new offer; option flag 1 takes the call off hold. */
    public void reinvite(CallOpParam param) throws Exception {
        synchronized (Endpoint.LOCK) {
            if ((param.getOpt().flag & 1) != 0) {
                established().hold = false;
            }
            reinvite(Endpoint.ready(3), established());
        }
    }

    private static void reinvite(Endpoint endpoint, Leg leg) {
        flow(leg);
        flow(leg.peer);
        event(endpoint, Endpoint.NET_MS, leg.peer, null, null, MEDIA_CHANGED);
        event(endpoint, 2 * Endpoint.NET_MS, leg, null, null, MEDIA_CHANGED);
    }

    /** Blind transfer: the other party calls destination. */
    public void xfer(String destination, CallOpParam param) throws Exception {
        synchronized (Endpoint.LOCK) {
            if (Endpoint.aor(destination) == null) {
                throw new Exception("invalid URI " + destination);
            }
            transfer(Endpoint.ready(3), established(), destination, null);
        }
    }

    /** Attended transfer: the other party calls the other party of destination, replacing that call. */
    public void xferReplaces(Call destination, CallOpParam param) throws Exception {
        synchronized (Endpoint.LOCK) {
            Leg target = destination.established();
            transfer(Endpoint.ready(3), established(), target.remoteUri, target.peer);
        }
    }

    private static void transfer(Endpoint endpoint, Leg leg, String destination, Leg replaces) {
        endpoint.post(Endpoint.NET_MS, () -> {
            Leg transferee = leg.peer;
            if (leg.ended || transferee.ended) {
                return;
            }
            transferStatus(leg, sbsip_status_code.SBSIP_SC_TRYING);
            Leg call = new Leg(endpoint, transferee.account, true, transferee.localUri, destination);
            call.referrer = leg;
            call.replaces = replaces;
            dial(endpoint, call);
        });
    }

    public void dialDtmf(String digits) throws Exception {
        synchronized (Endpoint.LOCK) {
            Endpoint endpoint = Endpoint.ready(3);
            if (live().ended || !leg.mediaUp) {
                throw new Exception("no active media");
            }
            for (char digit : digits.toCharArray()) {
                if (DTMF.indexOf(digit) < 0) {
                    throw new Exception("invalid DTMF digit " + digit);
                }
            }
            Leg peer = leg.peer;
            for (char digit : digits.toCharArray()) {
                endpoint.post(Endpoint.NET_MS, () -> {
                    if (!peer.ended && peer.director != null) {
                        peer.director.onDtmfDigit(new OnDtmfDigitParam(String.valueOf(digit)));
                    }
                });
            }
        }
    }

    /**
     * The call's report, its lines joined by indent: call time, codec, peer, encryption, then for
     * each direction the packets and bytes of the time that audio flowed, losses, jitter, and the
     * round trip time. Nothing crosses a network here, so losses, jitter and round trip are 0.
     */
    public String dump(boolean withMedia, String indent) throws Exception {
        synchronized (Endpoint.LOCK) {
            Leg leg = live();
            long now = System.currentTimeMillis();
            long talk = leg.connected == 0 ? 0 : ((leg.disconnected > 0 ? leg.disconnected : now) - leg.connected) / 1000;
            long flowed = leg.flowedMs + (leg.flowingSince >= 0 ? now - leg.flowingSince : 0);
            long packets = flowed / 20;
            long bytes = leg.codec < 0 ? 0 : packets * Endpoint.BIT_RATES[leg.codec] / 400;
            String[] codec = (leg.codec < 0 ? "none/0" : Endpoint.CODECS[leg.codec]).split("/");
            String direction = !leg.mediaUp ? "inactive" : leg.hold ? (leg.peer.hold ? "inactive" : "sendonly")
                    : leg.peer.hold ? "recvonly" : "sendrecv";
            String[] remote = Endpoint.aor(leg.remoteUri);
            long peerPort = leg.peer == null ? 0 : leg.peer.account.config.getMediaConfig().transportConfig.getPort();
            String traffic = String.format(Locale.US, "total %dpkt %.1fKB (%.1fKB +IP hdr) @avg=%.1fKbps/%.1fKbps",
                    packets, bytes / 1000.0, (bytes + 40 * packets) / 1000.0,
                    flowed == 0 ? 0.0 : bytes * 8.0 / flowed, flowed == 0 ? 0.0 : (bytes + 40 * packets) * 8.0 / flowed);
            String none = "   0.000   0.000   0.000   0.000   0.000";
            String[] lines = {
                    "Call " + leg.id + " of account " + leg.accountId,
                    "[" + leg.state.name().replace("SBSIP_INV_STATE_", "") + "] To: " + leg.remoteUri,
                    String.format(Locale.US, "  Call time: %02dh:%02dm:%02ds, conn in %d ms", talk / 3600, talk / 60 % 60,
                            talk % 60, leg.connected == 0 ? 0 : leg.connected - leg.created),
                    "  #0 audio " + codec[0] + " @" + Integer.parseInt(codec[1]) / 1000 + "kHz, " + direction
                            + ", peer=" + (remote == null ? "" : remote[1]) + ":" + peerPort,
                    "     SRTP status: " + (leg.zrtpDone ? "Active Crypto-suite: ZRTP"
                            : leg.secure ? "Active Crypto-suite: AES_CM_128_HMAC_SHA1_80" : "Not active Crypto-suite: (null)"),
                    "     RX stat last update: " + (now - leg.created) + " ms ago",
                    "  RX " + traffic,
                    "     pkt loss=0 (0.0%), discrd=0 (0.0%), dup=0 (0.0%), reord=0 (0.0%)",
                    "           (msec)    min     avg     max     last    dev",
                    "     loss period:" + none,
                    "     jitter     :" + none,
                    "     TX ptime=20",
                    "  TX " + traffic,
                    "     pkt loss=0 (0.0%), dup=0 (0.0%), reorder=0 (0.0%)",
                    "           (msec)    min     avg     max     last    dev",
                    "     loss period:" + none,
                    "     jitter     :" + none,
                    "  RTT msec      :" + none};
            return String.join(indent, withMedia ? lines : new String[]{lines[0], lines[1], lines[2]});
        }
    }

    public String callSecureMediaInfo() throws Exception {
        synchronized (Endpoint.LOCK) {
            return live().zrtpDone ? "ZRTP AES-CM-128 HMAC-SHA1-32"
                    : leg.secure && leg.mediaUp ? "SRTP AES_CM_128_HMAC_SHA1_80" : "";
        }
    }

    public ZrtpStateInfo getZrtpStateInfo() throws Exception {
        synchronized (Endpoint.LOCK) {
            return new ZrtpStateInfo(live().sas, leg.zrtpDone && VERIFIED.contains(zidPair(leg)));
        }
    }

    public void zrtpSASVerified() throws Exception {
        synchronized (Endpoint.LOCK) {
            if (!live().zrtpDone) {
                throw new Exception("no ZRTP session");
            }
            VERIFIED.add(zidPair(leg));
        }
    }

    public void zrtpSASRevoked() throws Exception {
        synchronized (Endpoint.LOCK) {
            if (!live().zrtpDone) {
                throw new Exception("no ZRTP session");
            }
            VERIFIED.remove(zidPair(leg));
        }
    }

    /** Detaches this object: the call's callbacks no longer reach it. */
    public void delete() {
        synchronized (Endpoint.LOCK) {
            if (leg != null && leg.director == this) {
                leg.director = null;
            }
        }
    }

    public void onCallState(OnCallStateParam param) {
    }

    public void onCallMediaState(OnCallMediaStateParam param) {
    }

    public void onCallTransferStatus(OnCallTransferStatusParam param) {
    }

    public void onDtmfDigit(OnDtmfDigitParam param) {
    }

    public void onZrtpShowSAS(OnZrtpShowSASParam param) {
    }

    public void onZrtpUpdateTransport(OnZrtpUpdateTransportParam param) {
    }
}
