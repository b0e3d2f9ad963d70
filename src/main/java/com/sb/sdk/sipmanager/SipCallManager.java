/*
 * Keeps the list of current calls, either SIP or IAX, and tracks which of them is active. A call
 * is identified by its SIP call id, or for IAX by its local number, and both are compared against
 * the same int callId. addCall marks the first call inactive once a second arrives, and removeCall
 * makes a lone remaining call active again. When a SIP call is removed, or when buildCallRecord
 * runs, the call's statistics are parsed with CallStatisticsParser and saved to local storage in
 * either the active or the inactive slot, and getCallHistory reads both slots back. The methods
 * share the calls list and flags without any synchronization.
 */
package com.sb.sdk.sipmanager;

import com.sb.sdk.ServiceRegistry;
import com.sb.sdk.sipmanager.iaxstack.protocol.IaxCall;
import com.sb.sdk.sipmanager.sipstack.JbState;
import com.sb.sdk.sipmanager.sipstack.sbsip.SbSIPCall;

import java.util.ArrayList;

class SipCallManager {
    /**
     * List order matters: index 0 is the call that addCall deactivates when a second call arrives.
     */
    private ArrayList<SipCallInfo> calls;
    private boolean micMuted;
    private boolean callsMerged;

    /**
     * size is only the list's initial capacity; more calls can still be added.
     */
    SipCallManager(int size) {
        calls = new ArrayList<>(size);
        this.micMuted = false;
        this.callsMerged = false;
    }

    void setCallsMerged(boolean callsMerged) {
        this.callsMerged = callsMerged;
    }

    void setMicMuted(boolean micMuted) {
        this.micMuted = micMuted;
    }

    ArrayList<SipCallInfo> getCalls() {
        return calls;
    }

    /**
     * Sets active every SIP or IAX call whose id equals callId and deactivates the others; calls
     * of any other protocol keep their flag. Because SIP ids and IAX local numbers share one int
     * space, a SIP call with id 3 and an IAX call with local number 3 both become active for
     * callId 3.
     */
    void setActiveCall(int callId) {
        if (getCalls() == null) {
            throw new SIPRuntimeException(SIPRuntimeException.ErrorMessages.notInitialized("SIPCallManager"));
        }
        if (getCalls().isEmpty()) {
            throw new SIPRuntimeException(SIPRuntimeException.ErrorMessages.isEmpty("SIPCallManager's mChannel"));
        }
        for (SipCallInfo call: getCalls()) {
            // SipCallInfo does not override equals, so indexOf finds this same object by identity,
            // and get(pos) returns the call being iterated.
            int pos = getCalls().indexOf(call);
            if (call.getProtocol() == VoipProtocol.SIP) {
                if (call.getCall().getId() == callId)
                    getCalls().get(pos).setActive(true);
                else
                    getCalls().get(pos).setActive(false);
            }
            if (call.getProtocol() == VoipProtocol.IAX) {
                if (call.getIaxCall().getLocalNo() == callId)
                    getCalls().get(pos).setActive(true);
                else
                    getCalls().get(pos).setActive(false);
            }
        }
    }

    /**
     * Returns the id of the first inactive SIP or IAX call in list order; inactive calls of other
     * protocols are skipped. Returns -1 when every call is active, and throws when the list is
     * empty.
     */
    int getInactiveCallId() {
        if (getCalls() == null) {
            throw new SIPRuntimeException(SIPRuntimeException.ErrorMessages.notInitialized("SIPCallManager"));
        }
        if (getCalls().isEmpty()) {
            throw new SIPRuntimeException(SIPRuntimeException.ErrorMessages.isEmpty("SIPCallManager's mChannel"));
        }
        for (SipCallInfo call: getCalls()) {
            if (!call.isActive()) {
                if (call.getProtocol() == VoipProtocol.SIP) {
                    return call.getCall().getId();
                } else if (call.getProtocol() == VoipProtocol.IAX) {
                    return call.getIaxCall().getLocalNo();
                }
            }
        }
        return -1;
    }
    /**
     * -1 only when the list is null, which the constructor never leaves it.
     */
    int getCallCount() {
        return (getCalls() != null) ? getCalls().size() : -1;
    }

    /**
     * Returns zero to two entries, with the active slot first. A failure reading the active slot
     * is rethrown as SIPException, while a failure reading the inactive slot is only printed, so
     * the list can hold just the active entry.
     */
    ArrayList<CallStatistics> getCallHistory() throws SIPException {
        ArrayList<CallStatistics> callStatisticsList = new ArrayList<>();
        try {
            CallStatistics activeCallStat = ServiceRegistry.getInstance().getLocalStorage().getActiveCallStatistics();
            if (activeCallStat != null)
                callStatisticsList.add(activeCallStat);
        }
        catch (Exception e) {
            throw new SIPException(e);
        }

        try {
            CallStatistics inactiveCallStat = ServiceRegistry.getInstance().getLocalStorage().getInactiveCallStatistics();
            if (inactiveCallStat != null)
                callStatisticsList.add(inactiveCallStat);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return callStatisticsList;
    }

    boolean isCallsMerged() {
        return callsMerged;
    }
    boolean isMicMuted() {
        return micMuted;
    }

    /**
     * For example, adding A and then B leaves A inactive and B active, since new SipCallInfo
     * objects start active. A third add changes no flags.
     */
    void addCall(SipCallInfo call) throws SIPException {
        if (getCalls() == null) {
            throw new SIPRuntimeException(SIPRuntimeException.ErrorMessages.notInitialized("SIPCallManager"));
        }
        try {
            getCalls().add(call);
        } catch (Exception e) {
            throw new SIPException(e);
        }
        finally {
            // This runs in finally, so it still runs when add throws.
            if (getCalls().size() == 2) {
                this.notifyListenersChanged(true);
                getCalls().get(0).setActive(false);
            }
        }
    }

    /**
     * Removes the stored call whose protocol and id match call. The match is by id, so a different
     * SipCallInfo object with the same id also removes the stored entry.
     */
    void removeCall(SipCallInfo call) throws SIPException {

        int pos;

        if (getCalls() == null) {
            throw new SIPRuntimeException(SIPRuntimeException.ErrorMessages.notInitialized("SIPCallManager"));
        }
        if (getCalls().isEmpty()) {
            throw new SIPRuntimeException(SIPRuntimeException.ErrorMessages.isEmpty("SIPCallManager's mChannel"));
        }

        try {
            // containsCall and indexOfCall use the same id matching, so pos is valid here.
            if (containsCall(call)) {
                pos = indexOfCall(call);
            }
            else {
                throw new SIPRuntimeException(SIPRuntimeException.ErrorMessages.notFound("call", -1));
            }
            // Statistics are saved only for SIP calls. Failures while dumping, parsing or saving
            // are printed and do not stop the removal.
            if (getCalls().get(pos).getProtocol() == VoipProtocol.SIP) {
                try {
                    String callStat = getCalls().get(pos).getCall().dump(true, "$");
                    CallStatisticsParser callStatisticsParser = new CallStatisticsParser(callStat);
                    CallStatistics callStatistics = callStatisticsParser.buildStatistics();
                    callStatistics.setMyExtension(getCalls().get(pos).getAccount().getSipUser());
                    if (getCalls().get(pos).isActive())
                        ServiceRegistry.getInstance().getLocalStorage().saveActiveCallStatistics(callStatistics);
                    else
                        ServiceRegistry.getInstance().getLocalStorage().saveInactiveCallStatistics(callStatistics);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // remove(int) removes by index, not by object.
            getCalls().remove(pos);
        } catch (SIPException e) {
            throw new SIPException(e);
        }
        finally {
            // Runs even when the removal failed. If one call remains it becomes active; if zero or
            // two or more remain, the mic is unmuted and listeners get notifyCallsChanged(false).
            // The merged flag is always cleared.
            if (getCalls().size() == 1) {
                getCalls().get(0).setActive(true);
            }
            else {
                this.setMicMuted(false);
                this.notifyCallsChanged(false);
            }
            this.notifyListenersChanged(false);
            this.setCallsMerged(false);
        }
    }

    /**
     * Returns the first SIP or IAX call, in list order, whose id equals callId, or null. Errors
     * such as a missing underlying call object are wrapped in SIPException.
     */
    SipCallInfo findCallById(int callId) throws SIPException {
        try {
            if (getCalls() != null) {
                for (SipCallInfo s : getCalls()) {
                    if (s.getProtocol() == VoipProtocol.SIP) {
                        if (s.getCall().getId() == callId)
                            return s;
                    }
                    if (s.getProtocol() == VoipProtocol.IAX) {
                        if (s.getIaxCall().getLocalNo() == callId)
                            return s;
                    }
                }
            }
        }
        catch (Exception e) {
            throw new SIPException(e);
        }
        return null;
    }

    /**
     * Replaces every stored entry that has the same protocol and id as call. If none matches, the
     * list is left unchanged and nothing is added. List.set is not a structural change, so the
     * for-each loop keeps going.
     */
    void updateCall(SipCallInfo call) throws SIPException {
        try {
            if (getCalls() != null) {
                for (SipCallInfo s : getCalls()) {
                    int pos = getCalls().indexOf(s);
                    if (call.getProtocol() == VoipProtocol.SIP && s.getProtocol() == VoipProtocol.SIP) {
                        if (s.getCall().getId() == call.getCall().getId())
                            this.calls.set(pos, call);
                    }
                    if (call.getProtocol() == VoipProtocol.IAX && s.getProtocol() == VoipProtocol.IAX) {
                        if (s.getIaxCall().getLocalNo() == call.getIaxCall().getLocalNo())
                            this.calls.set(pos, call);
                    }
                }
            }
        }
        catch (Exception e) {
            throw new SIPException(e);
        }
    }

    /**
     * Returns -1 when there is no match; removeCall calls this only after containsCall returned
     * true.
     */
    private int indexOfCall(SipCallInfo call) throws SIPException {
        try {
            if (getCalls() != null) {
                for (SipCallInfo s : getCalls()) {
                    if (s.getProtocol() == VoipProtocol.SIP && call.getProtocol() == VoipProtocol.SIP) {
                        if (s.getCall().getId() == call.getCall().getId())
                            return getCalls().indexOf(s);
                    }
                    if (s.getProtocol() == VoipProtocol.IAX && call.getProtocol() == VoipProtocol.IAX) {
                        if (s.getIaxCall().getLocalNo() == call.getIaxCall().getLocalNo())
                            return getCalls().indexOf(s);
                    }
                }
            }
        }
        catch (Exception e) {
            throw new SIPException(e);
        }
        return -1;
    }

    /**
     * Unlike most methods here, an empty list returns quietly instead of throwing. Every SIP or
     * IAX call matching callId gets the contact id.
     */
    public void setContactIdForCall(int callId, long contactId) {
        if (getCalls() == null) {
            throw new SIPRuntimeException(SIPRuntimeException.ErrorMessages.notInitialized("SIPCallManager"));
        }
        if (getCalls().isEmpty()) {
            return;
        }
        for (SipCallInfo call: getCalls()) {
            int pos = getCalls().indexOf(call);
            if (call.getProtocol() == VoipProtocol.SIP) {
                if (call.getCall().getId() == callId)
                    getCalls().get(pos).setContactId(contactId);
            }
            if (call.getProtocol() == VoipProtocol.IAX) {
                if (call.getIaxCall().getLocalNo() == callId)
                    getCalls().get(pos).setContactId(contactId);
            }
        }
    }

    /**
     * Returns the first inactive call of any protocol, or null when all calls are active; throws
     * when the list is empty.
     */
    SipCallInfo getInactiveCall() {
        if (getCalls() == null) {
            throw new SIPRuntimeException(SIPRuntimeException.ErrorMessages.notInitialized("SIPCallManager"));
        }
        if (getCalls().isEmpty()) {
            throw new SIPRuntimeException(SIPRuntimeException.ErrorMessages.isEmpty("SIPCallManager's mChannel"));
        }
        for (SipCallInfo call: getCalls()) {
            if (!call.isActive()) {
                return call;
            }
        }
        return null;
    }

    /**
     * Same protocol-and-id matching as indexOfCall, reporting only whether a match exists.
     */
    private boolean containsCall(SipCallInfo call) throws SIPException {
        try {
            if (getCalls() != null) {
                for (SipCallInfo s : getCalls()) {
                    if (s.getProtocol() == VoipProtocol.SIP && call.getProtocol() == VoipProtocol.SIP) {
                        if (s.getCall().getId() == call.getCall().getId())
                            return true;
                    }
                    if (s.getProtocol() == VoipProtocol.IAX && call.getProtocol() == VoipProtocol.IAX) {
                        if (s.getIaxCall().getLocalNo() == call.getIaxCall().getLocalNo())
                            return true;
                    }
                }
            }
        }
        catch (Exception e) {
            throw new SIPException(e);
        }
        return false;
    }

    /**
     * Returns the first active call, or null if none is active; throws when the list is empty.
     */
    SipCallInfo getActiveCall() {
        if (getCalls() == null) {
            throw new SIPRuntimeException(SIPRuntimeException.ErrorMessages.notInitialized("SIPCallManager"));
        }
        if (getCalls().isEmpty()) {
            throw new SIPRuntimeException(SIPRuntimeException.ErrorMessages.isEmpty("SIPCallManager's mChannel"));
        }
        for (SipCallInfo call: getCalls()) {
            if (call.isActive()) {
                return call;
            }
        }
        return null;
    }

    /**
     * Same lookup as findCallById, reporting only whether a match exists.
     */
    boolean hasCall(int callId) throws SIPException {
        try {
            if (getCalls() != null) {
                for (SipCallInfo s : getCalls()) {
                    if (s.getProtocol() == VoipProtocol.SIP) {
                        if (s.getCall().getId() == callId)
                            return true;
                    }
                    if (s.getProtocol() == VoipProtocol.IAX) {
                        if (s.getIaxCall().getLocalNo() == callId)
                            return true;
                    }
                }
            }
        }
        catch (Exception e) {
            throw new SIPException(e);
        }
        return false;
    }

    /**
     * An empty list returns -1 here rather than throwing. An active call whose protocol is neither
     * SIP nor IAX is skipped.
     */
    int getActiveCallId() {
        if (getCalls() == null) {
            throw new SIPRuntimeException(SIPRuntimeException.ErrorMessages.notInitialized("SIPCallManager"));
        }
        if (getCalls().isEmpty()) {
            return -1;
        }
        for (SipCallInfo call: getCalls()) {
            if (call.isActive()) {
                if (call.getProtocol() == VoipProtocol.SIP) {
                    return call.getCall().getId();
                } else if (call.getProtocol() == VoipProtocol.IAX) {
                    return call.getIaxCall().getLocalNo();
                }
            }
        }
        return -1;
    }

    /**
     * Looks only at SIP calls. For accounts with zrtpUse, sipCall is matched against the SRTP or
     * ZRTP leg, and the main call is ignored; otherwise only the main call is compared.
     */
    SipCallInfo findCallBySipCall(SbSIPCall sipCall) throws SIPException {
        try {
            if (this.getCalls() != null) {
                for (SipCallInfo s : this.getCalls()) {
                    if (s.getProtocol() == VoipProtocol.SIP) {
                        if (s.getAccount().isZrtpUse()) {
                            if ((s.getSrtpCall() != null && s.getSrtpCall().getId() == sipCall.getId()) ||
                                    (s.getZrtpCall() != null && s.getZrtpCall().getId() == sipCall.getId()))
                                return s;
                        } else if (s.getCall().getId() == sipCall.getId())
                            return s;
                    }
                }
            }
        } catch (Exception e) {
            throw new SIPException(e);
        }
        return null;
    }

    CallStatistics buildCallRecord(int callId) throws SIPException {
        CallStatistics callStatistics = new CallStatistics();
        try {
            if (getCalls() != null && getCalls().size() > 0) {
                for (SipCallInfo s : getCalls()) {
                    if (s.getProtocol() == VoipProtocol.SIP) {
                        if (s.getCall().getId() == callId) {
                            String callStat = s.getCall().dump(true, "$");

                            CallStatisticsParser callStatisticsParser = new CallStatisticsParser(callStat);
                            callStatistics = callStatisticsParser.buildStatistics();

                            // The parsed dump does not carry the account's user, peer or domain,
                            // so they are copied in from the account and the call.
                            callStatistics.setMyExtension(s.getAccount().getSipUser());
                            callStatistics.setRemotePeer(s.getExtension());
                            callStatistics.setDomain(s.getAccount().getDomain());
                            // throughput of the received and the sent direction
                            callStatistics.setReceivedThroughPut(callStatistics.getRx().getThroughput());
                            callStatistics.setSentThroughPut(callStatistics.getTx().getThroughput());
                            try {
                                if (s.isActive())
                                    ServiceRegistry.getInstance().getLocalStorage().saveActiveCallStatistics(callStatistics);
                                else
                                    ServiceRegistry.getInstance().getLocalStorage().saveInactiveCallStatistics(callStatistics);
                            } catch (Exception e) {
                                // A storage failure is only printed; the built statistics are
                                // still returned.
                                e.printStackTrace();
                            }
                            return callStatistics;
                        }
                    }

                    if (s.getProtocol() == VoipProtocol.IAX) {
                        if (s.getIaxCall().getLocalNo() == callId) {
                            // Milliseconds from the IAX call's start time to now. expectedFrames
                            // takes 8 samples per millisecond (8 kHz) over samples per frame, with
                            // truncation: 60000 ms at 160 samples per frame gives 3000.
                            long callDurationMillis = System.currentTimeMillis() - s.getIaxCall().getStartTime();
                            int expectedFrames = (int)(callDurationMillis * 8 / s.getIaxCall().getAudio().getCodec().getSamplesPerFrame());
                            JbState jbState = s.getIaxCall().getAudio().getCallStatistics();
                            String iaxCallStat = "@lost" + ":" + jbState.getLostSize();
                            iaxCallStat += "@discard" + ":" + jbState.getDiscardSize();
                            iaxCallStat += "@avg_delay" + ":" + jbState.getAvgDelaySize();
                            iaxCallStat += "@min_delay" + ":" + jbState.getMinDelaySize();
                            iaxCallStat += "@voiceTime" + ":" + callDurationMillis;
                            iaxCallStat += "@expectedFrame" + ":" + expectedFrames;
                            iaxCallStat += "@rbytes" + ":" + s.getIaxCall().getAudioBytes();
                            // Integer division of the received audio byte count: for example,
                            // 64000 bytes gives 200.
                            iaxCallStat += "@rpkt" + ":" + (int) (s.getIaxCall().getAudioBytes() / 320L);
                            iaxCallStat += "@remotePeer" + ":" + s.getIaxCall().getCallingNo();
                            // IAX calls have no domain here, so the literal text "Unknown" is
                            // passed to the parser.
                            iaxCallStat += "@domain" + ":" + "Unknown";
                            iaxCallStat += "@codec" + ":" + s.getIaxCall().getFormat().getName();

                            CallStatisticsParser callStatisticsParser = new CallStatisticsParser(iaxCallStat);
                            callStatistics = callStatisticsParser.buildFullStatistics();
                            try {
                                if (s.isActive())
                                    ServiceRegistry.getInstance().getLocalStorage().saveActiveCallStatistics(callStatistics);
                                else
                                    ServiceRegistry.getInstance().getLocalStorage().saveInactiveCallStatistics(callStatistics);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        }
        catch (Exception e) {
            throw new SIPException(e);
        }
        return callStatistics;
    }

    /**
     * Matches IAX calls by local number only. Errors are printed, and the method then returns null
     * as if there were no match.
     */
    SipCallInfo findIaxCall(IaxCall call) {
        try {
            if (getCalls() != null) {
                for (SipCallInfo s : getCalls()) {
                    if (s.getProtocol() == VoipProtocol.IAX) {
                        if (s.getIaxCall().getLocalNo() == call.getLocalNo())
                            return s;
                    }
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The body is empty, so the calls from addCall (true) and removeCall (false) have no effect
     * here.
     */
    void notifyListenersChanged(boolean flag) {

    }

    /**
     * The body is empty; removeCall passes false when zero or two or more calls remain.
     */
    void notifyCallsChanged(boolean flag) {

    }
}
