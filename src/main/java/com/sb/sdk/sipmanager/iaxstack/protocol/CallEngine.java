/*
 * Tracks the IAX calls exchanged with one remote address and routes each incoming datagram to the
 * call it belongs to. Outgoing calls wait in awaitingAck, keyed by local call number, until
 * onFrameAcknowledged moves them into the active calls list. dispatchFrame finds a call in stages
 * by the call numbers in the frame header, and creates inbound calls for NEW and POKE frames
 * addressed to call number zero. A Timer-driven RegisterTask repeats registration with the stored
 * credentials, and regCall holds the exchange that is in flight. Call, registration, reachability
 * and transfer events go to the FriendListener, and every such delivery is preceded by
 * dispatcher.prepareListenerThread.
 */
package com.sb.sdk.sipmanager.iaxstack.protocol;

import com.sb.sdk.sipmanager.CodecParam;
import com.sb.sdk.sipmanager.common.codec.CodecFormat;
import com.sb.sdk.sipmanager.iax.log.IaxLog;
import com.sb.sdk.sipmanager.util.common.BitUtils;
import com.sb.sdk.sipmanager.util.common.ByteUnpacker;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;

public class CallEngine {
    //codec format for media streaming
    private CodecFormat[] codecFormats;
    private Integer[] codecPrefs;
    private boolean defaultAccount;
    private boolean hostResolved;
    /**
     * Calls that have been acknowledged or accepted inbound; dispatchFrame, the transfer helpers
     * and the notify methods all search this list.
     */
    private ArrayList<IaxCall> calls = new ArrayList<IaxCall>();
    private ArrayList<CodecParam> codecParams = new ArrayList<CodecParam>();
    /**
     * Calls started locally that have no acknowledgement yet, keyed by their local call number; a
     * Hashtable, so each single operation is synchronized on the table itself.
     */
    private Hashtable<Character, IaxCall> awaitingAck = new Hashtable<Character, IaxCall>(5);
    private IaxHandler dispatcher;
    private InetSocketAddress remoteAddress;
    /**
     * Next local call number to hand out; nextCallNumber advances it and never returns zero.
     */
    private char callNumber = 0;
    private Timer regTimer;
    private RegisterTask registerTask;
    private boolean registered = false;
    private boolean hostReachable;
    private int id;
    private int hostReachableRoundTrip;
    /**
     * Registration or unregistration exchange in progress; while it is non-null, RegisterTask
     * reuses it and unregister does nothing.
     */
    private IaxCall regCall;
    private IaxCall pokeCall;
    private IaxCall pingCall;
    private String username;
    private String password;
    private FriendListener listener;
    private String firmwareBlockData = "SBSDK-IAX";
    private AccountState accountState;

    public int getId() {
        return id;
    }

    public CallEngine(IaxHandler dispatcher, InetSocketAddress remoteAddress) {
        this.dispatcher = dispatcher;
        // Keeps bits 8 to 22 of the clock and shifts them down, so the start value is within 0 to
        // 0x7FFF and fits a 15-bit call number field.
        this.callNumber = (char) ((System.currentTimeMillis() & 0x7FFF00) >> 8);
        this.remoteAddress = remoteAddress;
        this.accountState = AccountState.NONE;
        IaxLog.debug("Friend " + this.remoteAddress);
    }

    /**
     * Removes the first active call whose remote and local numbers both match, drops the call from
     * awaitingAck, then lets notifyCallFinished decide what the listener hears.
     */
    protected void removeCall(IaxCall call) {
        if (call != null) {
            Integer index = null;
            try {
                for (IaxCall fr_call : calls) {
                    if (fr_call.getRemoteNo().equals(call.getRemoteNo()) && fr_call.getLocalNo().equals(call.getLocalNo())) {
                        index = calls.indexOf(fr_call);
                        break;
                    }
                }
                if (index != null) {
                    // intValue selects remove(int) by position; passing the Integer itself would
                    // pick remove(Object) and look for an Integer in a list of calls.
                    calls.remove(index.intValue());
                }

            } catch (Exception e) {
                e.printStackTrace();
                IaxLog.error(e.toString());
            }
        }

        Character localNo = call.getLocalNo();
        if (localNo != null) {
            awaitingAck.remove(localNo);
        }

        // Runs whether or not a matching entry was found, so the ping or poke bookkeeping and the
        // hangup notice still happen for calls that never reached the list.
        notifyCallFinished(call);
    }

    /**
     * When the reported call is the pending transfer leg linked to an original call, the original
     * is hung up with CALL_TRANSFERRED. Both links are then cleared before returning, so the
     * listener hears the answer once.
     */
    void notifyAnswered(IaxCall call) {
        // Registration calls are filtered out here, as in every notify method, so the listener
        // only sees user calls.
        if (call != null && !call.isForRegistration()) {
            if (transferCall != null && transferCall.getLocalNo().charValue() == call.getLocalNo().charValue()) {
                // transferCall.transferCall is the original call linked by createTransferCall.
                if (transferCall.transferCall != null) {
                    transferCall.transferCall.sendHangupWithCause(HangupCause.CALL_TRANSFERRED);
                    dispatcher.prepareListenerThread(listener);
                    listener.onAnswered(call);

                    transferCall.transferCall = null;
                    transferCall = null;
                    return;
                }
            }

            dispatcher.prepareListenerThread(listener);
            listener.onAnswered(call);
        }
    }

    void notifyUnhold(IaxCall call) {
        if (call != null && !call.isForRegistration()) {
            dispatcher.prepareListenerThread(listener);
            listener.onUnhold(call);
        }
    }

    void notifyHold(IaxCall call) {
        if (call != null && !call.isForRegistration()) {
            dispatcher.prepareListenerThread(listener);
            listener.onHold(call);
        }
    }

    void notifyNewCall(IaxCall call) {
        if (call != null && !call.isForRegistration()) {
            dispatcher.prepareListenerThread(listener);
            listener.onNewCall(call);
        }
    }

    public boolean isRegistered() {
        return this.registered;
    }

    /**
     * Outgoing leg started by createTransferCall; notifyAnswered clears it once that leg is
     * answered.
     */
    IaxCall transferCall;

    /**
     * Cancels the periodic registration first so that no new registration call appears while
     * existing calls are torn down.
     */
    public void stop() {
        try {
            if (registerTask != null) {
                registerTask.cancel();
                registerTask = null;
            }
        } catch (Exception e) {
            IaxLog.error(e.toString());
            e.printStackTrace();
        }

        synchronized (calls) {
            // Iterating a copy keeps the loop valid even if destroyCall changes the calls list.
            for (IaxCall call : new ArrayList<IaxCall>(calls)) {
                call.destroyCall();
            }
        }

        IaxCall[] toDestroy;
        // The Hashtable's own monitor is held while counting and enumerating, so the size and the
        // elements agree; the calls are destroyed afterwards, outside the lock.
        synchronized (awaitingAck) {
            Enumeration<IaxCall> e = awaitingAck.elements();
            int count = awaitingAck.size();
            toDestroy = new IaxCall[count];
            int i = 0;
            while (e.hasMoreElements()) {
                toDestroy[i] = e.nextElement();
                i++;
            }
        }
        for (IaxCall destroy : toDestroy) {
            destroy.destroyCall();
        }

        // Cancelling the Timer also ends its thread; a later register call creates a new one.
        if (regTimer != null) {
            regTimer.cancel();
        }
        regTimer = null;
    }

    public void terminate() {
        if (listener != null) {
            dispatcher.prepareListenerThread(listener);
            // The listener is told the account is no longer registered before the calls and timer
            // are torn down.
            listener.onRegistered(getId(), this, false);
        }

        stop();
    }

    /**
     * Stops periodic registration and sends a login with the stored credentials on a new call kept
     * in awaitingAck; skipped while another registration exchange is pending.
     */
    public void unregister() {
        accountState = AccountState.UNREGISTER;
        if (regCall == null) {
            try {
                if (registerTask != null) {
                    registerTask.cancel();
                    registerTask = null;
                }
            } catch (Exception e) {
                IaxLog.error(e.toString());
                e.printStackTrace();
            }

            regCall = new IaxCall(this, false, true);
            regCall.setCredentials(username, password);
            registerCall(regCall);
            regCall.sendLogin();
        }
    }

    public void remove() {
        unregister();
        // Set after unregister returns, so the final state reads REMOVE and not UNREGISTER.
        accountState = AccountState.REMOVE;
    }

    public void update() {
        unregister();
        // As in remove, this overrides the UNREGISTER state that unregister just set.
        accountState = AccountState.UPDATE;

        IaxLog.info("update()-> _username: " + username);
    }

    @Override
    public String toString() {
        // The password is shown as **** when present and as empty otherwise.
        return "Friend{" +
                "_rcalls=" + calls +
                ", codecParams=" + codecParams +
                ", codecMediaFormat=" + Arrays.toString(codecFormats) +
                ", codecPrefs=" + Arrays.toString(codecPrefs) +
                ", _awaitingAck=" + awaitingAck +
                ", _id=" + id +
                ", _default=" + defaultAccount +
                ", _hostResolved=" + hostResolved +
                ", _iad=" + remoteAddress +
                ", _binder=" + dispatcher +
                ", _cno=" + callNumber +
                ", _regTick=" + regTimer +
                ", _regTask=" + registerTask +
                ", _registered=" + registered +
                ", _hostReachable=" + hostReachable +
                ", _hostReachableRoundTrip=" + hostReachableRoundTrip +
                ", _regcall=" + regCall +
                ", _pokecall=" + pokeCall +
                ", _pingcall=" + pingCall +
                ", _username='" + username + '\'' +
                ", _password='" + (password == null || password.isEmpty() ? "" : "****") + '\'' +
                ", _gui=" + listener +
                ", _firmwareBlockData='" + firmwareBlockData + '\'' +
                ", _iaxAccountState=" + accountState +
                ", _transferCall=" + transferCall +
                '}';
    }

    /**
     * Matches on the local call number and searches only active calls, not those in awaitingAck.
     */
    public Boolean hasCall(Character no) {
        Boolean exists = false;
        for (IaxCall call : calls) {
            if (call.getLocalNo().charValue() == no.charValue()) {
                // IaxCall exists with this id
                exists = true;
                break;
            }
        }
        return exists;
    }

    public InetSocketAddress getRemoteAddress() {
        return remoteAddress;
    }

    /**
     * Looks for a peer only when exactly two calls exist; the peer must have the local number
     * stored in call.transferPeer and still be in some transfer state, and it is sent a transfer
     * reject. The call's own transfer fields are then cleared.
     */
    void resetTransfer(IaxCall call) {
        IaxCall transferPeer = null;
        if (calls.size() == 2) {
            for (IaxCall peerToMaybe : calls) {
                if (call.transferPeer != null && peerToMaybe.getLocalNo().charValue() == call.transferPeer.charValue()
                        && peerToMaybe.transferState != TransferState.TRANSFER_NONE) {
                    transferPeer = peerToMaybe;
                    break;
                }
            }
        }
        if (transferPeer != null) {
            transferPeer.sendTransferReject(true);
        }
        call.transferState = TransferState.TRANSFER_NONE;
        call.transferAddress = null;
        call.transferPeer = null;
        call.transferPeer = 0;
    }

    /**
     * Matches on the remote call number, which is the source number the peer puts in its frames,
     * unlike hasCall, which uses the local number.
     */
    public IaxCall findCall(Character callNumber) {
        for (IaxCall call : calls) {
            if (call.getRemoteNo().charValue() == callNumber.charValue()) {
                return call;
            }
        }

        return null;
    }

    /**
     * awaitingAck is keyed by local call number, so callers pass the destination number parsed
     * from a frame.
     */
    public IaxCall getAwaitingCall(Character callNo) {
        if (awaitingAck.containsKey(callNo)) {
            return  awaitingAck.get(callNo);
        } else {
            return null;
        }
    }

    /**
     * The first leg to report ready only records TRANSFER_REL; when the second leg reports, both
     * are REL, and each leg is told the other's remote call number.
     */
    void handleTransferReady(IaxCall call) {
        call.transferState = TransferState.TRANSFER_REL;
        if (call.isOnHold()) {
            call.unhold();
        }

        IaxCall peer = null;
        if (calls.size() == 2) {
            for (IaxCall peerToMaybe : calls) {
                if (call.transferPeer != null && peerToMaybe.getLocalNo().charValue() == call.transferPeer.charValue()) {
                    peer = peerToMaybe;
                    break;
                }
            }
        }

        if (peer != null) {
            if (peer.getLocalNo().charValue() == call.transferPeer.charValue()) {
                // call.transferState was just set to REL above, so in practice this waits for the
                // peer to reach REL too.
                if (call.transferState == TransferState.TRANSFER_REL && peer.transferState == TransferState.TRANSFER_REL) {
                    StringBuffer buffer = new StringBuffer(500);
                    buffer.append("handleTxReady->")
                            .append("\nCall(1)->").append("\n transferId: ").append(call.transferId).append("\n transferIad: ").append(call.transferAddress).append("\n transferRNo: ").append((int) call.transferRemoteNo)
                            .append("\n transferState: ").append(call.transferState).append("\n transferPeer: ").append((int) call.transferPeer).append("\n transferring: ").append(call.transferring)
                            .append("\nCall(2)->").append("\n transferId: ").append(peer.transferId).append("\n transferIad: ").append(peer.transferAddress).append("\n transferRNo: ").append((int) peer.transferRemoteNo)
                            .append("\n transferState: ").append(peer.transferState).append("\n transferPeer: ").append((int) peer.transferPeer).append("\n transferring: ").append(peer.transferring).append("\n");
                    IaxLog.info(buffer.toString());

                    call.sendTransferTo(peer.getRemoteNo());
                    peer.sendTransferTo(call.getRemoteNo());
                }
            }
        }
    }

    public String getUsername() {
        return username;
    }

    /**
     * Works on a copy of the list; a linked transfer leg is hung up before the call that owns it.
     */
    public void endAllCalls() {
        if (calls.size() > 0) {
            for (IaxCall call2: new ArrayList<IaxCall>(calls)) {
                if (call2 != null) {
                    if (call2.transferCall != null) {
                        call2.transferCall.hangup();
                    }

                    call2.hangup();
                }
            }
        }
    }

    public boolean isDefault() {
        return defaultAccount;
    }

    public AccountState getAccountState() {
        return this.accountState;
    }


    /**
     * A ping or poke call that ends by timeout reports the host unreachable with round trip -1,
     * and one that ends otherwise reports nothing here. A user call produces onHangup only when
     * audioReady is false.
     */
    private void notifyCallFinished(IaxCall call) {
        if (call != null) {
            IaxLog.debug("tellGuiCallFinished() -> isForReg(): " + call.isForRegistration() + ", isForUnReg: " + call.isForUnregistration());

            if (call == pingCall) {
                if (pingCall.isTimedOut()) {
                    // The field is nulled before onPongReceived, so that method does not destroy
                    // the call that is already finishing.
                    pingCall = null;
                    onPongReceived(false, -1);
                }
            } else if (call == pokeCall) {
                if (pokeCall.isTimedOut()) {
                    pokeCall = null;
                    onPongReceived(false, -1);
                }
            } else if (!call.isForRegistration() && !call.isForUnregistration() && !call.audioReady) {
                dispatcher.prepareListenerThread(listener);
                listener.onHangup(call);
            }
        }
    }

    /**
     * Every call in a transfer state must have a non-null transferAddress, because it is
     * dereferenced here; matching uses the remote call number.
     */
    public IaxCall findTransferCall(InetAddress address, Character callNumber) {
        IaxCall transferCall = null;
        for (IaxCall call : calls) {
            if (call.transferState != TransferState.TRANSFER_NONE
                    && call.transferAddress.getAddress().equals(address)
                    && call.getRemoteNo().charValue() == callNumber.charValue()) {
                transferCall = call;
                break;
            }
        }
        return transferCall;
    }

    /**
     * Same test as findTransferCall except that callNumber is compared with the local number.
     */
    public Boolean hasTransferCall(InetAddress address, Character callNumber) {
        Boolean exists = false;
        for (IaxCall call : calls) {
            if (call.transferState != TransferState.TRANSFER_NONE
                    && call.transferAddress.getAddress().equals(address)
                    && call.getLocalNo().charValue() == callNumber.charValue()) {
                exists = true;
                break;
            }
        }
        return exists;
    }

    /**
     * Zero is skipped because dispatchFrame treats a zero destination as no call. Example: with
     * callNumber 0 it becomes 1, 1 is returned and 2 is stored; when the char wraps from 0xFFFF to
     * 0, the next request skips to 1 again.
     */
    synchronized Character nextCallNumber() {
        if (callNumber == 0) {
            callNumber++;
        }
        Character ni = new Character(callNumber);
        callNumber++;
        return ni;
    }

    /**
     * A transfer frame is matched by transfer id, by its destination equalling our local number
     * and by its source equalling the transferRemoteNo the call stored.
     */
    private IaxCall findCallForTransfer(Character lno, Character rno, Integer transferId) {
        IaxCall call = null;
        for (IaxCall someCall : calls) {
            if (someCall.transferState != TransferState.TRANSFER_NONE && someCall.transferId.equals(transferId)
                    && someCall.getLocalNo().charValue() == lno.charValue()
                    && someCall.transferRemoteNo.charValue() == rno.charValue()) {
                call = someCall;
                break;
            }
        }
        return call;
    }

    /**
     * Destroying regCall lets the next RegisterTask run start a fresh exchange; on failure or
     * unregistration the dispatcher is told that registration ended for this address and id.
     */
    public void setRegistered(boolean registered) {
        this.registered = registered;

        if (listener != null) {
            dispatcher.prepareListenerThread(listener);
            listener.onRegistered(getId(), this, registered);
        }

        if (this.regCall != null) {
            this.regCall.destroyCall();
            this.regCall = null;
        }


        if (!this.registered) {
            dispatcher.onRegistrationEnded(remoteAddress, id);
        }
    }

    /**
     * Moves the call from the pending table into the active list before announcing it, so frames
     * that arrive next can match it by remote number.
     */
    protected synchronized void onFrameAcknowledged(IaxCall call) {
        Character lno = call.getLocalNo();
        IaxLog.info("NEW frame is acknowledged for " + call.getCallingNo());
        addCall(call);
        if (lno != null) {
            awaitingAck.remove(lno);
        }


        notifyNewCall(call);
    }

    public CodecFormat[] getCodecFormats() {
        return codecFormats;
    }

    public CallEngine(IaxHandler dispatcher, InetSocketAddress remoteAddress, FriendListener listener, String firmwareBlockData, int id) {
        this(dispatcher, remoteAddress);
        this.listener = listener;
        this.firmwareBlockData = firmwareBlockData;
        this.id = id;
    }

    /**
     * Uses the same match as findCallForTransfer and reports only whether a call was found.
     */
    public Boolean isTransferActive(InetAddress address, Character lno, Character rno, Integer transferId) {
        Boolean active = false;
        for (IaxCall someCall : calls) {
            if (someCall.transferState != TransferState.TRANSFER_NONE && someCall.transferId.equals(transferId)
                    && someCall.getLocalNo().charValue() == lno.charValue()
                    && someCall.transferRemoteNo.charValue() == rno.charValue()) {
                active = true;
                break;
            }
        }
        return active;
    }

    public String getFirmwareBlockData() {
        return firmwareBlockData;
    }

    /**
     * Each run reuses the pending registration call, or creates one and adds it to awaitingAck,
     * then sends a register request.
     */
    private class RegisterTask extends TimerTask {
        private CallEngine _friend;

        RegisterTask(CallEngine friend) {
            _friend = friend;
        }

        @Override
        public void run() {
            // Locks the task object rather than the engine, so it only keeps runs of this task
            // apart.
            synchronized (this) {
                IaxLog.info("remote call size: " + calls.size());

                IaxCall call = regCall;
                if (call == null) {

                    call = new IaxCall(_friend, true, false);
                    call.setCredentials(username, password);
                    regCall = call;
                    _friend.registerCall(call);
                }

                IaxLog.info("Registering user: " + _friend.username);
                call.sendRegister();
            }
        }
    }

    public void setHostResolved(boolean hostResolved) {
        this.hostResolved = hostResolved;
    }

    public void setDefault(boolean aDefault) {
        defaultAccount = aDefault;
    }

    void notifyRinging(IaxCall call) {
        if (call != null && !call.isForRegistration()) {
            dispatcher.prepareListenerThread(listener);
            listener.onRinging(call);
        }
    }

    /**
     * Replaces any earlier task and timer; the first attempt runs after 30 ms and then repeats
     * every 20000 ms until stop, unregister or another register cancels it.
     */
    public void register(String username, String password) {
        this.username = username;
        this.password = password;
        accountState = AccountState.REGISTER;
        try {
            if (registerTask != null) {
                registerTask.cancel();
                registerTask = null;
            }
        } catch (Exception e) {
            IaxLog.error(e.toString());
            e.printStackTrace();
        }

        try {
            if (regTimer != null) {
                regTimer.cancel();
                regTimer = null;
            }
        } catch (Exception e) {
            IaxLog.error(e.toString());
            e.printStackTrace();
        }

        regTimer = new Timer();
        // This local shadows the field on purpose; the field is assigned from it on the next line.
        final RegisterTask registerTask = new RegisterTask(this);
        this.registerTask = registerTask;
        if (regTimer != null) {
            try {
                regTimer.schedule(registerTask, 30, 20000);
            } catch (Exception e) {
                IaxLog.error(e.toString());
                e.printStackTrace();
            }
        }
    }

    /**
     * The host, calling name and calling number are all the account username. The new call keeps a
     * link to the original so notifyAnswered can hang the original up.
     */
    void createTransferCall(String number, IaxCall call) {
        String user = username;
        String pass = password;
        String host = user;

        transferCall = createCall(user, pass, number, host, user);
        transferCall.transferCall = call;
    }

    /**
     * Reads the 15-bit destination call number from bytes 2 and 3, leaving out the top bit of byte
     * 2. Example: 0x01 and 0x85 give (0x01 << 8) + 0x05 + 0x80 = 0x185 = 389; the sign test puts
     * back the low byte's top bit that the 0x7F mask removed.
     */
    public static Character parseDestCallNumber(byte[] data) {
        int dcall = ((data[2] & 0x7F) << 8) + (data[3] & 0x7F);
        int MSB = data[3] < 0 ? 0x80 : 0;
        dcall += MSB;
        Character character = (char) dcall;
        return new Character(character);
    }

    /**
     * Same computation on bytes 0 and 1, leaving out the top bit of byte 0.
     */
    public static Character parseSourceCallNumber(byte[] data) {
        int dcall = ((data[0] & 0x7F) << 8) + (data[1] & 0x7F);
        int MSB = data[1] < 0 ? 0x80 : 0;
        dcall += MSB;
        Character character = (char) dcall;
        return new Character(character);
    }

    /**
     * Keyed by local number because the peer's reply puts that number in its destination field.
     */
    private void registerCall(IaxCall call) {
        Character callNo = call.getLocalNo();
        awaitingAck.put(callNo, call);
    }

    /**
     * Lookup order: active call by source number, pending call by destination number, a new
     * inbound call for NEW or POKE sent to destination zero, a transfer leg, then an active call
     * by local number.
     */
    public void dispatchFrame(byte[] data) {
        // look for the frame in the calls
        Character sourceCallNo = parseSourceCallNumber(data);
        IaxCall call = findCall(sourceCallNo);
        if (call == null) {
            Character destCallNo = parseDestCallNumber(data);

            call = getAwaitingCall(destCallNo);
            if (call == null) {
                if (destCallNo == 0) {
                    IaxLog.info("Frame with zero dest and no waiting call");
                    Frame f = Frame.parse(null, data);
                    switch (f.subclass) {
                        case Frame.NEW:
                            IaxLog.info("New Call");
                            // The new call is added straight to the active list with the peer's
                            // source number, so its later frames match findCall at the first step.
                            call = new IaxCall(this, true);
                            call.setRemoteNo(sourceCallNo);
                            addCall(call);
                            break;
                        case Frame.POKE:
                            IaxLog.info("Poke call");
                            call = new IaxCall(this, false);
                            call.setRemoteNo(sourceCallNo);
                            addCall(call);
                            break;
                    }
                }
            }

            // look for a call that takes part in a transfer
            if (call == null) {
                // Transfer matching is tried only when BitUtils.extractBits(data, 1, 15) is
                // nonzero; parse errors here are logged and the search goes on.
                int transferCallNo = BitUtils.extractBits(data, 1, 15);
                if (transferCallNo != 0) {
                    try {
                        Frame f = Frame.parse(null, data);
                        if (f.isTransferRequest() || f.isTransferReply()) {
                            call = findCallForTransfer(destCallNo, sourceCallNo, ((CallMessenger) f).getTransferId());
                            if (call != null) {
                                IaxLog.error("Transfer Frame for dest " + (int) destCallNo + " from " + (int) sourceCallNo);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        IaxLog.error(e.getMessage());
                    }
                }
            }

            // check for a run-of-the-mill outbound call in progress
            if (call == null) {
                for (Iterator iter = calls.iterator(); iter.hasNext(); ) {
                    IaxCall c = (IaxCall) iter.next();
                    if (c.getLocalNo().charValue() == destCallNo.charValue()) {
                        call = c;
                        break;
                    }
                }
            }
            if (call == null) {
                IaxLog.error("No call available for " + (int) destCallNo);
            }
        }

        if (call != null) {
            // The call processes the frame itself; the engine only routes it.
            call.enqueueFrame(data);
        } else {
            IaxLog.error("No call found for the frame from " + (int) sourceCallNo);
        }
    }

    protected void sendFrame(InetSocketAddress iad, ByteUnpacker bu) {
        dispatcher.sendFrame(this, iad, bu);
    }

    /**
     * Placed in awaitingAck before startCall, so a reply addressed to its local number can be
     * matched in dispatchFrame.
     */
    public IaxCall createCall(String username, String password, String calledNumber, String callingName,
                            String callingNo) {
        IaxCall call = new IaxCall(this);
        registerCall(call);
        call.startCall(username, password, calledNumber, callingName, callingNo);
        return call;
    }

    protected synchronized void addCall(IaxCall call) {
        this.calls.add(call);
    }

    /**
     * Stores reachability, tells the listener, then destroys any ping or poke call, because one
     * answer settles both.
     */
    protected void onPongReceived(boolean set, int roundtrip) {
        this.hostReachable = set;
        this.hostReachableRoundTrip = roundtrip;

        IaxLog.debug("setPong " + set);

        if (listener != null) {
            dispatcher.prepareListenerThread(listener);
            listener.onHostReachable(this, this.hostReachable, this.hostReachableRoundTrip);
        }

        if (pokeCall != null) {
            pokeCall.destroyCall();
            pokeCall = null;
        }
        if (pingCall != null) {
            pingCall.destroyCall();
            pingCall = null;
        }
    }

    public Integer[] getCodecPrefs() {
        return codecPrefs;
    }

    public boolean isTransferAllowed(IaxCall call) {
        // Returns true whatever call is passed.
        return true;
    }

    /**
     * Takes the first other call as the target. A target at the same remote address and in the
     * same transfer state is joined through completeTransfer, any other target reports
     * TRANSFER_FAILED, and with no other call the extension is sent via sendMessage.
     */
    public void transfer(String extension, IaxCall call) {
        IaxCall targetCall = null;
        if (calls.size() > 1) {
            for (IaxCall maybe : calls) {
                if (maybe.getLocalNo().charValue() != call.getLocalNo().charValue()) {
                    targetCall = maybe;
                    break;
                }
            }
        }

        if (targetCall != null && targetCall.remoteAddress.equals(call.remoteAddress)
                && targetCall.transferState == call.transferState) {
            completeTransfer(call, targetCall);
        } else if (targetCall != null) {
            dispatcher.prepareListenerThread(listener);
            listener.onTransferState(call, TransferState.TRANSFER_FAILED);
        } else {
            call.sendMessage(extension);
        }
    }

    private void completeTransfer(IaxCall fromCall, IaxCall toCall) {
        // transferTo's boolean result maps to TRANSFER_TRANSFERRING or TRANSFER_FAILED for the
        // listener.
        boolean result = fromCall.transferTo(toCall);
        if (!result) {
            dispatcher.prepareListenerThread(listener);
            listener.onTransferState(fromCall, TransferState.TRANSFER_FAILED);
        } else {
            dispatcher.prepareListenerThread(listener);
            listener.onTransferState(fromCall, TransferState.TRANSFER_TRANSFERRING);
        }
    }

    public void setCodecs(CodecFormat[] codecs, Integer[] prefs) {
        codecFormats = codecs;
        codecPrefs = prefs;
    }

    /**
     * With two calls, a SUCCESS clears every transferring flag and is passed on only if at least
     * one was set. Example: both flagged gives whichCall 2, so the listener is told; the other
     * leg's later SUCCESS finds no flags, gets 0 and is suppressed, so the listener hears it once.
     * Other states are always passed on.
     */
    void notifyTransferState(IaxCall call, TransferState state) {
        IaxLog.info("Transfer State: " + state);
        int whichCall = 1;
        if (state == TransferState.TRANSFER_SUCCESS && calls.size() == 2) {
            whichCall = 0;
            for (IaxCall maybe : calls) {
                if (maybe.transferring) {
                    maybe.transferring = false;
                    whichCall++;
                }
            }

        }

        if (whichCall > 0) {
            dispatcher.prepareListenerThread(listener);
            listener.onTransferState(call, state);
        }
    }
}
