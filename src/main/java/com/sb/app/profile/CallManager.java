/*
 * Acts as a single shared bridge between the SDK's SipManager and the app's VoipService: it starts
 * and configures the SIP engine, mirrors registered accounts in a VoipAccount list, and keeps one
 * CallModel per tracked call. Command methods (dial, hold, transfer, DTMF, merge) forward to the
 * static sipStack. The SipCallListener callbacks update the matching CallModel and post a Message
 * to VoipService's handler, tagged by the Bundle keys "sip" (0 for call events, 1 for account
 * events) and "callback_type". init must run first, because it creates the call-model and account
 * lists that the lookups iterate, and release removes the accounts and shuts the stack down.
 * Lookups by call id throw NullPointerException when nothing matches, so the callbacks that
 * tolerate unknown ids check hasCallModel first.
 */
package com.sb.app.profile;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.sb.app.application.AppBootstrap;
import com.sb.app.application.AppPreferences;
import com.sb.app.application.VoipService;
import com.sb.app.application.util.AppUtils;
import com.sb.app.call.CallModel;
import com.sb.app.call.CallModelFactory;
import com.sb.app.dialpad.DialPlanUtils;
import com.sb.sdk.ServiceRegistry;
import com.sb.sdk.sipmanager.CallState;
import com.sb.sdk.sipmanager.CallStatistics;
import com.sb.sdk.sipmanager.CodecParam;
import com.sb.sdk.sipmanager.ConferenceOperation;
import com.sb.sdk.sipmanager.RegistrationStatus;
import com.sb.sdk.sipmanager.SIPException;
import com.sb.sdk.sipmanager.SipCallInfo;
import com.sb.sdk.sipmanager.SipCallListener;
import com.sb.sdk.sipmanager.SipConfig;
import com.sb.sdk.sipmanager.SipManager;
import com.sb.sdk.sipmanager.TransportType;
import com.sb.sdk.sipmanager.VoipProtocol;
import com.sb.sdk.sipmanager.sipstack.sbsip.ISipStackLoader;
import com.sb.sdk.sipmanager.sipstack.sbsip.SbSIPTurnServerConfig;

import java.net.SocketException;
import java.util.ArrayList;
import java.util.List;

public class CallManager implements SipCallListener {

    /**
     * new Handler() binds to the Looper of the thread that first calls getInstance, and it throws
     * if that thread has no Looper. The delayed posts in onCallStateChanged run on that thread.
     */
    private final Handler handler = new Handler();
    /**
     * Null until init creates it, and null again after release. isInitialized treats a null list
     * as not initialized.
     */
    private List<VoipAccount> accounts;
    private static CallManager instance = null;
    /**
     * Static, so it is shared by every caller. init fills it from SipManager.get and release sets
     * it back to null, and every command method is a no-op while it is null.
     */
    private static SipManager sipStack;
    /**
     * Created once by init and never reset, even by release. List order matters, because
     * addCallModel clears the active flag of the model at index 0.
     */
    private List<CallModel> callModels;
    private Context context;
    /**
     * Holds the configuration passed to init; init reads the user agent, port and debug level from
     * it when it starts the engine.
     */
    private SipConfigurationModel accountProvider;
    /**
     * Built on each init call and passed to sipStack.initialize; getSipConfig returns the latest
     * one.
     */
    private SipConfig sipConfig;

    /**
     * Creates the instance on first use, and every later call returns that same object, so state
     * set by init is seen by all callers.
     */
    public static CallManager getInstance() {
        if (instance == null) instance = new CallManager();
        return instance;
    }

    /**
     * Sets the merged flag on every tracked model; onCallMediaUpdated uses it for CALL_MERGE
     * (true) and CALL_SPLIT (false).
     */
    private void setAllCallsMerged(boolean merged) {
        for (CallModel callModel : callModels) {
            callModel.setMerged(merged);
        }
    }

    /**
     * Returns true only when two or more models are tracked and each one is IN_CALL. With zero or
     * one model it returns false. For example, two models in IN_CALL and CALLING give false
     * because the loop stops at the second model.
     */
    private boolean areAllCallsInCall() {
        if (getCallModelCount() > 1) {
            for (CallModel callModel : callModels) {
                if (callModel.getState() != CallState.IN_CALL) {
                    return false;
                }
            }
        } else return false;
        return true;
    }

    /**
     * Builds a throwaway model that carries only the call id and FORCE_DISCONNECTED, and sends it
     * with callback_type 0 like a normal state change. The tracked list is left unchanged, so the
     * UI can close a call screen even though the stack was not asked to end anything.
     */
    private void notifyForceDisconnected(int callId) {
        Message message = new Message();
        message.what = 0;
        CallModel callModel = new CallModel();
        callModel.setCallId(callId);
        callModel.setState(CallState.FORCE_DISCONNECTED);
        message.obj = callModel;
        Bundle data = new Bundle();
        data.putInt("sip", 0);
        data.putInt("callback_type", 0);
        message.setData(data);

        if (VoipService.getHandler() != null) {
            message.setTarget(VoipService.getHandler());
            message.sendToTarget();
        }
    }

    /**
     * Negative call ids are ignored. Stack errors are printed, not thrown, because this runs from
     * a delayed Runnable with no caller to handle them.
     */
    private void autoHoldCall(int callId) {
        if (sipStack != null && callId >= 0) {
            try {
                sipStack.holdCall(callId, false);
            } catch (SIPException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Linear scan by id. Returns false when the list is null or empty.
     */
    private boolean hasAccount(int id) {
        if (accounts != null && accounts.size() > 0) {
            for (VoipAccount account : accounts) {
                if (account.getId() == id) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Does nothing when the id is not already stored or the stack is missing. Any exception from
     * the stack is printed rather than rethrown, so the declared SIPException never reaches the
     * caller from the update itself.
     */
    public void updateAccount(VoipAccount account) throws SIPException {
        if (accounts != null && accounts.size() > 0 && hasAccount(account.getId())) {
            if (sipStack != null) {
                try {
                    for (VoipAccount account2 : accounts) {
                        if (account2.getId() == account.getId()) {
                            // The stored entry is updated in place, so the object held in the list
                            // keeps its identity for other code that already holds a reference to
                            // it.
                            final int position = accounts.indexOf(account2);
                            accounts.get(position).setAccountName(account.getAccountName());
                            accounts.get(position).setExtension(account.getExtension());
                            accounts.get(position).setDomain(account.getDomain());
                            accounts.get(position).setPort(account.getPort());
                            accounts.get(position).setPassword(account.getPassword());
                            accounts.get(position).setSecuredAccount(account.isSecuredAccount());
                            accounts.get(position).setSecuredVoice(account.isSecuredVoice());
                            accounts.get(position).setUseStun(account.isUseStun());
                            accounts.get(position).setDefault(account.isDefault());
                            accounts.get(position).setRegistered(account.isRegistered());

                            // Arguments are read from the stored account after the copy above.
                            // Protocol, the ZRTP flag and the zid path therefore keep their stored
                            // values, because they are not copied from the incoming account. A
                            // secured account selects TLS transport and any other account selects
                            // UDP.
                            sipStack.updateAccount(accounts.get(position).getId(),
                                    accounts.get(position).getProtocol(),
                                    accounts.get(position).getExtension(),
                                    accounts.get(position).getDomain(),
                                    accounts.get(position).getPort(),
                                    accounts.get(position).getPassword(),
                                    accounts.get(position).isSecuredAccount(),
                                    accounts.get(position).isSecuredAccount() ? TransportType.TLS : TransportType.UDP,
                                    accounts.get(position).isSecuredVoice(),
                                    accounts.get(position).isUseStun(),
                                    accounts.get(position).isUseZRTP(),
                                    accounts.get(position).getZidFilePath(),
                                    false,
                                    false,
                                    accounts.get(position).isDefault(),
                                    new SbSIPTurnServerConfig(account2.getDomain(), "test", "test", "*"),
                                    AppPreferences.getFirebasePushAgent(),
                                    AppPreferences.getFirebaseRegistrationToken()
                            );
                            // Stops after the first matching id, so only one stored entry is
                            // updated.
                            break;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Returns the first account with this id. It throws NullPointerException when none matches,
     * and also when the list is null because size() is called on it. makeCall, onAccountRemoved
     * and onRegistrationChanged depend on this behaviour.
     */
    public VoipAccount getAccount(int id) {
        for (int i = 0; i < accounts.size(); i++) {
            VoipAccount acc = accounts.get(i);
            if (acc.getId() == id) {
                return acc;
            }
        }
        throw new NullPointerException("No Account Found! You have to add account first.");
    }


    /**
     * Returns the first model whose active flag is false. It throws when every model is active or
     * the list is empty.
     */
    public CallModel getIdleCallModel() {
        for (CallModel callModel : callModels) {
            if (!callModel.isActiveCall()) {
                return callModel;
            }
        }
        throw new NullPointerException("No CallModel Found! You have to add CallModel first.");
    }

    public SipConfig getSipConfig() {
        return sipConfig;
    }

    /**
     * Same stack call as autoHoldCall but with the flag set to true. Negative ids are ignored.
     */
    public void holdCall(int callId) {
        if (sipStack != null && callId >= 0) {
            try {
                sipStack.holdCall(callId, true);
            } catch (SIPException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Finds the model by protocol and id: SIP models are compared with info.getCall().getId() and
     * IAX models with getIaxCall().getLocalNo(). The model's old state is saved as prevState
     * before the new state, type and codec are written. Only the SIP branch copies
     * secureCallProgress. Exceptions in the scan are printed and then fall through to the throw
     * below.
     */
    public CallModel updateCallModel(SipCallInfo info) {
        if (callModels != null && callModels.size() > 0) {
            try {
                for (CallModel model : callModels) {
                    if (model.getProtocol() == VoipProtocol.SIP && info.getProtocol() == VoipProtocol.SIP && model.getCallId() == info.getCall().getId()) {
                        model.setPrevState(model.getState());
                        model.setState(info.getState());
                        model.setType(info.getType());
                        model.setCodec(info.getCodec());
                        model.setSecureCallProgress(info.getSecureCallProgress());
                        return model;
                    } else {
                        if (model.getProtocol() == VoipProtocol.IAX && info.getProtocol() == VoipProtocol.IAX && model.getCallId() == info.getIaxCall().getLocalNo()) {
                            model.setPrevState(model.getState());
                            model.setState(info.getState());
                            model.setType(info.getType());
                            model.setCodec(info.getCodec());
                            return model;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        throw new NullPointerException("No CallModel Found at updateCallModelCodecStateAndType! You have to add CallModel first.");
    }

    /**
     * Registration is switched on only when the account is not already registered.
     */
    public void registerAccount(int accountId) throws SIPException {
        // Asks the stack for the current registration first, so an account that is already
        // registered is not switched on again.
        if (sipStack != null && !sipStack.isAccountRegistered(accountId)) {
            sipStack.setAccountRegistration(accountId, true);
        }
    }

    /**
     * When no call models are tracked, the stack is not asked to end the call. A
     * FORCE_DISCONNECTED notice is sent instead, so the UI can still close its screen.
     */
    public void endCall(int callId) {
        if (sipStack != null && callId >= 0) {
            try {
                if (getCallModelCount() > 0) {
                    sipStack.endCall(callId);
                } else {
                    notifyForceDisconnected(callId);
                }
            } catch (SIPException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The local entry is dropped only when the stack reports that it removed the account. The
     * break right after the removal matters: continuing a for-each loop over an ArrayList after
     * removing from it would throw ConcurrentModificationException.
     */
    public void removeAccount(int id) {
        if (accounts != null && accounts.size() > 0 && hasAccount(id)) {
            if (sipStack != null) {
                try {
                    for (VoipAccount account2 : accounts) {
                        if (account2.getId() == id && sipStack.removeAccount(id)) {
                            accounts.remove(account2);
                            break;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Performs the same steps as removeAccount: the stack must confirm the removal before the
     * local entry is dropped.
     */
    public void deleteAccount(int id) {
        if (accounts != null && accounts.size() > 0 && hasAccount(id)) {
            if (sipStack != null) {
                try {
                    for (VoipAccount account2 : accounts) {
                        if (account2.getId() == id && sipStack.removeAccount(id)) {
                            accounts.remove(account2);
                            break;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Marks the model with this id as active and clears the flag on all others. If no model
     * matches, every model ends up inactive, and getActiveCallModel will then throw.
     */
    public void setActiveCallModel(int callId) {
        for (CallModel callModel : callModels) {
            if (callModel.getCallId() == callId) {
                callModel.setActiveCall(true);
            } else {
                callModel.setActiveCall(false);
            }
        }
    }

    /**
     * Unlike registerAccount, this does not check the current state; registration is always
     * switched off when the stack exists.
     */
    public void unregisterAccount(int accountId) throws SIPException {
        if (sipStack != null) {
            sipStack.setAccountRegistration(accountId, false);
        }
    }

    /**
     * Static, so it can run before getInstance or init. It only hands the loader to SipManager.
     */
    public static void initSipStack(ISipStackLoader stackLoader) {
        SipManager.loadSipStack(stackLoader);
    }

    /**
     * Mirrors endCall but asks the stack to hang up instead of end. With no tracked models, only a
     * FORCE_DISCONNECTED notice is sent.
     */
    public void releaseCall(int CallId) {
        if (sipStack != null && CallId >= 0) {
            try {
                if (getCallModelCount() > 0) {
                    sipStack.hangupCall(CallId);
                } else {
                    notifyForceDisconnected(CallId);
                }
            } catch (SIPException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Recomputes the dual-call flags after each add or remove. With two or more models, every
     * model is marked dual, and merge is enabled only if areAllCallsInCall holds. For example, two
     * IN_CALL models give mergeEnabled true, and one IN_CALL plus one CALLING gives false. With
     * one model, or none, the dual, merged and merge-enabled flags are all cleared.
     */
    private void refreshCallModelStates() {
        boolean isAllCallsActive = areAllCallsInCall();
        for (CallModel callModel : callModels) {
            if (this.getCallModelCount() > 1) {
                callModel.setDualCall(true);
                callModel.setMergeEnabled(isAllCallsActive);
            } else {
                callModel.setDualCall(false);
                callModel.setMerged(false);
                callModel.setMergeEnabled(false);
            }
        }
    }

    /**
     * Can be called more than once. The stack reference is fetched only the first time, but a new
     * SipConfig (this object as listener, 50 max calls, disabled, codecs from AppUtils) is built
     * and passed to initialize on every call.
     */
    public void init(Context context, SipConfigurationModel sipConfigurationModel) {
        this.context = context;
        this.accountProvider = sipConfigurationModel;
        if (sipStack == null) {
            sipStack = SipManager.get();
        }
        SipConfig.Builder builder = new SipConfig.Builder(this);
        builder.setMaxCalls(50);
        builder.setEnabled(false);
        builder.setCodecs(AppUtils.getAudioCodecs());
        // The config is written through the static instance, so getSipConfig on the singleton
        // returns it.
        CallManager.instance.sipConfig = builder.build();
        sipStack.initialize(CallManager.instance.sipConfig);
        // The engine is started only once. Codec priorities and echo cancellation are applied only
        // on that first start; if startEngine throws, init returns before the account list is
        // created.
        if (callModels == null) callModels = new ArrayList<>();
        if (!sipStack.isReady()) {
            try {
                sipStack.startEngine(sipConfigurationModel.getUserAgent(), sipConfigurationModel.getPort(), sipConfigurationModel.getDebugLevel(), this.context);
            } catch (SocketException e) {
                e.printStackTrace();
                return;
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
            sipStack.setCodecPriorities(CallManager.instance.sipConfig.getCodecs());
            sipStack.setEchoCancellation(false);
        }

        // The existing list is kept across repeated init calls, so registered accounts are not
        // lost. Only release nulls it.
        if (accounts == null) accounts = new ArrayList<>();
    }

    public List<CallModel> getCallModels() {
        return callModels;
    }

    /**
     * Scans the whole list, so if two models share an id the last one wins. It throws
     * NullPointerException when no model matches.
     */
    public CallModel getCallModel(int callId) {
        CallModel retCallModel = null;
        for (CallModel callModel : callModels) {
            if (callModel.getCallId() == callId) {
                retCallModel = callModel;
            }
        }
        if (retCallModel == null)
            throw new NullPointerException("No CallModel Found at getCallModel! You have to add CallModel first.");
        return retCallModel;
    }

    /**
     * Returns null when the stack is missing; otherwise returns whatever the stack reports for the
     * id.
     */
    public CallStatistics getCallInfo(int callId) {
        if (sipStack == null) return null;
        return sipStack.getCallStatistics(callId);
    }

    /**
     * Returns null both when the stack is missing and when reading the history throws, so callers
     * cannot tell these two cases apart.
     */
    public ArrayList<CallStatistics> getCallInfoList() {
        if (sipStack == null) return null;
        try {
            return sipStack.getCallHistory();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * True from a successful init until release: the SIP stack is held and the account list exists.
     */
    public boolean isInitialized() {
        return sipStack != null && accounts != null;
    }

    public boolean hasAccounts() {
        return accounts != null && accounts.size() > 0;
    }

    /**
     * The stack is updated first. If it throws SIPException, the local flags are left untouched.
     * Afterwards only the account with the matching id is flagged default; if none matches, every
     * account ends up non-default.
     */
    public void setDefaultAccount(int accountId) throws SIPException {
        if (sipStack != null) {
            sipStack.setDefaultAccount(accountId);
        }
        if (accounts != null && accounts.size() > 0) {
            for (int i = 0; i < accounts.size(); i++) {
                VoipAccount acc = accounts.get(i);
                if (acc.getId() == accountId) {
                    acc.setDefault(true);
                } else {
                    acc.setDefault(false);
                }
            }
        }
    }

    /**
     * Counterpart of holdCall, passing true to unholdCall. Negative ids are ignored.
     */
    public void resumeCall(int callId) {
        if (sipStack != null && callId >= 0) {
            try {
                sipStack.unholdCall(callId, true);
            } catch (SIPException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns the first model with the active flag set. It throws when none is active, including
     * on an empty list, which is why onCallIncoming and makeCall call it only when the count is
     * above zero.
     */
    public CallModel getActiveCallModel() {
        for (CallModel callModel : callModels) {
            if (callModel.isActiveCall()) {
                return callModel;
            }
        }
        throw new NullPointerException("No CallModel Found! You have to add CallModel first.");
    }

    /**
     * Local models are not changed here; onCallMediaUpdated updates the active flags when a
     * CALL_SWITCH is reported.
     */
    public void switchCalls() {
        if (sipStack != null) {
            sipStack.switchCall();
        }
    }

    /**
     * Builds a model from the incoming call, normalises its extension, copies mute and speaker
     * state from the current active call, tracks it, refreshes the dual-call flags and posts it
     * with callback_type 2.
     */
    @Override
    public void onCallIncoming(SipCallInfo info) {
        Message message = new Message();

        message.what = 0;
        CallModel callModel = CallModelFactory.fromSipCall(info);
        // An extension without "+" that is longer than four characters and passes the
        // global-number check gets a leading "+". For example, "4915112345678" would become
        // "+4915112345678" if the check passes, while a short internal extension such as "1234" is
        // left unchanged.
        if (false == callModel.getExtension().contains("+")) {
            if (callModel.getExtension().length() > 4 && com.sb.sdk.util.AppUtils.isGlobalPhoneNumber(callModel.getExtension())) {
                callModel.setExtension(String.format("+%s", callModel.getExtension()));
            }
        }

        com.sb.sdk.util.AppUtils.logInfo("OnIncomingCall", "remote extension: " + callModel.getExtension());

        if (getCallModelCount() > 0) {
            // The new call inherits the mute and speaker settings of the active call, so accepting
            // a second call does not change what the user hears or sends.
            CallModel activeModel = getActiveCallModel();
            callModel.setMuteStatus(activeModel.isMuteStatus());
            callModel.setSpeakerStatus(activeModel.isSpeakerStatus());
        }

        Bundle data = new Bundle();
        data.putInt("sip", 0);
        // The model is added before refreshCallModelStates, so the dual-call flags already count
        // the new call.
        addCallModel(callModel);
        refreshCallModelStates();
        // getCallModel returns the last match, which is the model just appended.
        message.obj = getCallModel(callModel.getCallId());
        data.putInt("callback_type", 2);
        message.setData(data);

        if (VoipService.getHandler() != null) {
            message.setTarget(VoipService.getHandler());
            message.sendToTarget();
        }
    }

    public void mergeCalls() {
        if (sipStack != null) {
            sipStack.mergeCalls();
        }
    }

    /**
     * Looks up the model by SIP call id only, and throws if it is not tracked. It sends the same
     * tags as onSasVerificationNeeded (callback_type 6, secure action 8), but also copies
     * secureCallProgress.
     */
    @Override
    public void onCallSecured(final SipCallInfo info) {
        Message message = new Message();
        message.what = 0;
        CallModel callModel = getCallModel(info.getCall().getId());

        callModel.setSas(info.getSas());
        callModel.setSasVerified(info.isSasVerified());
        callModel.setSecureCallProgress(info.getSecureCallProgress());
        message.obj = callModel;
        Bundle data = new Bundle();
        data.putInt("sip", 0);
        data.putInt("callback_type", 6);
        data.putInt("call_secure_action_type", 8);
        message.setData(data);

        if (VoipService.getHandler() != null) {
            message.setTarget(VoipService.getHandler());
            message.sendToTarget();
        }
    }

    /**
     * Resolves the call id from the SIP or IAX call. For any other protocol the id stays null and
     * the event is ignored.
     */
    @Override
    public void onCallStateChanged(SipCallInfo info) {
        Message message = new Message();
        message.what = 0;

        Integer callId = null;
        if (info.getProtocol() == VoipProtocol.SIP) {
            callId = info.getCall().getId();
        }
        if (info.getProtocol() == VoipProtocol.IAX) {
            callId = (int) info.getIaxCall().getLocalNo();
        }
        // A state reported before makeCall has tracked its call is left to makeCall's own message.
        if (callId != null && hasCallModel(callId)) {
            CallModel callModel1 = getCallModel(callId);
            // A model still in CALLING, which only makeCall sets, is receiving its first answer
            // when the new state is CONNECTING, IN_CALL or DISCONNECTED. For example, CALLING
            // followed by IN_CALL sets this flag, and that message is then posted after 100 ms.
            boolean isResponseToOutgoingCall = false;
            if (callModel1.getState() == CallState.CALLING &&
                    (info.getState() == CallState.CONNECTING || info.getState() == CallState.IN_CALL || info.getState() == CallState.DISCONNECTED)) {
                isResponseToOutgoingCall = true;
            }

            // updateCallModel saves the previous state before writing the new one, so the CALLING
            // check above must read the state before this call.
            updateCallModel(info);
            CallModel callModel = getCallModel(callId);
            // A disconnected model is removed from the list but still sent in the message below.
            // removeCallModel may also make the one remaining call active.
            if (info.getState() == CallState.DISCONNECTED) {
                removeCallModel(callModel);
            }

            // Runs after any removal, so a single remaining call has its dual and merge flags
            // cleared before the UI is told.
            refreshCallModelStates();

            message.obj = callModel;
            Bundle data = new Bundle();
            data.putInt("sip", 0);
            data.putInt("callback_type", 0);
            message.setData(data);

            // answers to an outgoing call are delivered with a short delay
            if (isResponseToOutgoingCall) {
                // The Runnable captures the already-built message. Whether VoipService has a
                // handler is checked only when the Runnable runs, 100 ms later.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (VoipService.getHandler() != null) {
                            message.setTarget(VoipService.getHandler());
                            message.sendToTarget();
                        }
                    }
                }, 100);
            } else if (VoipService.getHandler() != null) {
                message.setTarget(VoipService.getHandler());
                message.sendToTarget();
            }

            // An established call that is neither the active one nor marked held gets
            // autoHoldCall after 500 ms. autoHoldCall passes false to the stack's holdCall.
            if (callModel.getState() == CallState.IN_CALL &&
                    !callModel.isActiveCall() && !callModel.isHoldStatus()) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        autoHoldCall(callModel.getCallId());
                    }
                }, 500);
            }
        }
    }

    /**
     * Only CALL_MEDIA_LOCAL_HOLD counts as held. Active, error and every other media status clear
     * the model's hold flag.
     */
    @Override
    public void onCallMediaStateChanged(SipCallInfo info) {


        Message message = new Message();
        message.what = 0;
        boolean isOnHolding = false;
        switch (info.getMediaStatus()) {
            case CALL_MEDIA_LOCAL_HOLD:
                isOnHolding = true;
                break;
            case CALL_MEDIA_ACTIVE:
            case CALL_MEDIA_ERROR:
            default:
        }
        // updateCallModelMediaStatus throws when the call is not tracked. For a protocol that is
        // neither SIP nor IAX, obj stays null and the message is still sent.
        if (info.getProtocol() == VoipProtocol.SIP) {
            message.obj = updateCallModelMediaStatus(info.getCall().getId(), isOnHolding);
        }
        if (info.getProtocol() == VoipProtocol.IAX) {
            message.obj = updateCallModelMediaStatus(info.getIaxCall().getLocalNo(), isOnHolding);
        }
        Bundle data = new Bundle();
        data.putInt("sip", 0);
        data.putInt("callback_type", 4);
        message.setData(data);

        if (VoipService.getHandler() != null) {
            message.setTarget(VoipService.getHandler());
            message.sendToTarget();
        }
    }

    /**
     * Changes only the local model flags; no stack call is made here.
     */
    public void setAllCallsSpeakerOn(boolean on) {
        for (CallModel callModel : callModels) {
            callModel.setSpeakerStatus(on);
        }
    }

    /**
     * The results of the stack removals are ignored. The local list is cleared only after the loop
     * finishes, so if the stack throws partway through, the exception is printed and the list
     * keeps every entry.
     */
    public void clearAccounts() {
        if (accounts != null && accounts.size() > 0) {
            if (sipStack != null) {
                try {
                    for (VoipAccount account2 : accounts) {
                        sipStack.removeAccount(account2.getId());
                    }
                    accounts.clear();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public void splitCalls() {
        if (sipStack != null) {
            sipStack.splitCalls();
        }

    }

    /**
     * Copies the statistics to every model with the same id. It throws only when no models are
     * tracked at all; an unknown id simply changes nothing.
     */
    public void updateCallModelMedia(CallModel callModel) {


        if (callModels == null || callModels.size() <= 0)
            throw new NullPointerException("No CallModel Found at updateCallModelMediaStatus! You have to add CallModel first.");
        try {
            for (CallModel model : callModels) {
                if (model.getCallId() == callModel.getCallId()) {
                    model.setCallStatistics(callModel.getCallStatistics());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Ticks for untracked or unresolvable calls are dropped before any message is built. Tracked
     * calls get their duration updated and are posted with callback_type 3.
     */
    @Override
    public void onCallDurationTick(SipCallInfo info) {
        Integer callId = null;
        if (info.getProtocol() == VoipProtocol.SIP) {
            callId = info.getCall().getId();
        }
        if (info.getProtocol() == VoipProtocol.IAX) {
            callId = (int) info.getIaxCall().getLocalNo();
        }
        if (callId != null) {
            if (!hasCallModel(callId)) return;
            Message message = new Message();
            message.what = 0;
            message.obj = updateCallModelDuration(callId, info.getCallDuration());
            Bundle data = new Bundle();
            data.putInt("sip", 0);
            data.putInt("callback_type", 3);
            message.setData(data);

            if (VoipService.getHandler() != null) {
                message.setTarget(VoipService.getHandler());
                message.sendToTarget();
            }
        }
    }

    /**
     * Compares ids only, not protocol, so a SIP call and an IAX call with equal numbers both
     * match.
     */
    public boolean hasCallModel(int callId) {
        for (CallModel callModel : callModels) {
            if (callModel.getCallId() == callId) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns 0 before init has created the list.
     */
    public int getCallModelCount() {
        if (callModels == null) return 0;
        return callModels.size();
    }

    /**
     * Each account is removed from the stack and the result is logged. The list is then cleared
     * and nulled, the stack is shut down, and the static reference is cleared, so isInitialized
     * returns false afterwards. Call models are left as they are.
     */
    public void release() {
        if (sipStack != null) {
            try {
                for (VoipAccount account2 : accounts) {
                    if (sipStack.removeAccount(account2.getId())) {
                        com.sb.sdk.util.AppUtils.logInfo("SIPAccountManager", "acc[" + account2.getId() + "] removed");
                    } else {
                        com.sb.sdk.util.AppUtils.logInfo("SIPAccountManager", "acc[" + account2.getId() + "] not removed");
                    }
                }
                accounts.clear();
                accounts = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                sipStack.shutdown();
            } catch (SIPException e) {
                e.printStackTrace();
            }
        }
        sipStack = null;
    }

    /**
     * Returns the live list rather than a copy, so changes made by callers affect this manager.
     * Throws when there are no accounts.
     */
    public List<VoipAccount> getAccounts() {
        if (accounts == null || accounts.size() <= 0)
            throw new NullPointerException("No Account Found! You have to add account first.");
        return accounts;
    }

    /**
     * Ignored before init (null list), for an id that is already stored, or without a stack. The
     * account is stored locally only after addAccount on the stack returns without SIPException,
     * so a failed registration leaves no local entry.
     */
    public void addAccount(VoipAccount model) {
        if (accounts != null) {
            if (!hasAccount(model.getId())) {
                if (sipStack != null) {
                    try {
                        sipStack.addAccount(model.getId(),
                                model.getProtocol(),
                                model.getExtension(),
                                model.getDomain(),
                                model.getPort(),
                                model.getPassword(),
                                model.isSecuredAccount(),
                                model.isSecuredAccount() ? TransportType.TLS : TransportType.UDP,
                                model.isSecuredVoice(),
                                model.isUseZRTP(),
                                model.getZidFilePath(),
                                false,
                                false,
                                model.isDefault(),
                                new SbSIPTurnServerConfig(
                                        model.getDomain(),
                                        "test",
                                        "test",
                                        "*"
                                ),
                                model.getCabinName(),
                                AppPreferences.getFirebasePushAgent(),
                                AppPreferences.getFirebaseRegistrationToken(),
                                true
                        );
                        accounts.add(model);
                    } catch (SIPException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Removes the first model with a matching id. Whatever happens, the finally block runs: if
     * exactly one model remains, it becomes active and its dual and merged flags are cleared. Any
     * exception during the scan is printed and rethrown as NullPointerException.
     */
    public void removeCallModel(CallModel callModel) {
        if (callModels != null && callModels.size() > 0) {
            try {
                for (CallModel model : callModels) {
                    if (model.getCallId() == callModel.getCallId()) {
                        callModels.remove(model);
                        break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                throw new NullPointerException("No CallModel Found at removeCallModel! You have to add account first.");
            } finally {
                if (this.callModels.size() == 1) {
                    CallModel remainedCallModel = callModels.get(0);
                    remainedCallModel.setActiveCall(true);
                    remainedCallModel.setDualCall(false);
                    remainedCallModel.setMerged(false);
                }
            }
        }
    }

    /**
     * Sets only the hold flag and returns the model. Throws when the id is not tracked.
     */
    public CallModel updateCallModelMediaStatus(int callId, boolean holdStatus) {
        if (callModels != null && callModels.size() > 0) {
            try {
                for (CallModel model : callModels) {
                    if (model.getCallId() == callId) {
                        model.setHoldStatus(holdStatus);
                        return model;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        throw new NullPointerException("No CallModel Found at updateCallModelMediaStatus! You have to add CallModel first.");
    }

    /**
     * Sets the priority of a single codec. init sets the full priority list from the config.
     */
    public void configureSipStack(CodecParam codecParam) throws SIPException {
        if (sipStack != null) {
            sipStack.setCodecPriority(codecParam);
        }
    }

    /**
     * Appends the model. When the list then holds two or more models, the model at index 0 loses
     * its active flag. For example, with call A active, adding call B leaves A inactive. With
     * three calls, only index 0 is cleared, and the new model keeps whatever active flag it
     * already had.
     */
    public void addCallModel(CallModel callModel) {
        if (callModels != null) {
            try {
                callModels.add(callModel);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (this.callModels.size() > 1) {
                    callModels.get(0).setActiveCall(false);
                }
            }
        }
    }

    /**
     * Unlike the other update methods, this returns null instead of throwing when the id is not
     * tracked.
     */
    public CallModel setCallModelSasSignal(int callId, String sasSignal) {
        if (callModels != null && callModels.size() > 0) {
            try {
                for (CallModel model : callModels) {
                    if (model.getCallId() == callId) {
                        model.setSasSignal(sasSignal);
                        return model;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Changes only the local model flags; setMicMuted is the method that mutes the stack.
     */
    public void setAllCallsMuted(boolean muted) {
        for (CallModel callModel : callModels) {
            callModel.setMuteStatus(muted);
        }
    }

    /**
     * Re-keys only the first model whose id equals oldId and returns it. Returns null rather than
     * throwing when none matches.
     */
    private CallModel replaceCallId(int oldId, int newId) {
        for (CallModel model : callModels) {
            if (model.getCallId() == oldId) {
                model.setCallId(newId);
                return model;
            }
        }
        return null;
    }

    /**
     * Stores the duration reported by the stack and returns the model. Throws when the id is not
     * tracked.
     */
    public CallModel updateCallModelDuration(int callId, int duration) {
        if (callModels != null && callModels.size() > 0) {
            try {
                for (CallModel model : callModels) {
                    if (model.getCallId() == callId) {
                        model.setCallDuration(duration);
                        return model;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        throw new NullPointerException("No CallModel Found at updateCallModelDuration! You have to add CallModel first.");
    }

    /**
     * Negative ids are ignored, and stack errors are printed, not thrown.
     */
    public void acceptCall(int callId) {
        if (sipStack != null && callId >= 0) {
            try {
                sipStack.acceptCall(callId);
            } catch (SIPException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Copies the SAS string and its verified flag, then posts with callback_type 6 and secure
     * action 8. Throws when the SIP call id is not tracked.
     */
    @Override
    public void onSasVerificationNeeded(SipCallInfo info) {
        Message message = new Message();
        message.what = 0;
        CallModel callModel = getCallModel(info.getCall().getId());

        callModel.setSas(info.getSas());
        callModel.setSasVerified(info.isSasVerified());
        message.obj = callModel;
        Bundle data = new Bundle();
        data.putInt("sip", 0);
        data.putInt("callback_type", 6);
        data.putInt("call_secure_action_type", 8);
        message.setData(data);

        if (VoipService.getHandler() != null) {
            message.setTarget(VoipService.getHandler());
            message.sendToTarget();
        }
    }

    @Override
    public void onCallIdChanged(SipCallInfo info, int newCallId) {
        Message message = new Message();
        message.what = 0;
        // The model whose id equals info.getZrtpInitCallId() gets newCallId as its new call id.
        // If no model matches, obj stays null and no message is sent.
        CallModel callModel = replaceCallId(info.getZrtpInitCallId(), newCallId);
        message.obj = callModel;
        if (VoipService.getHandler() != null && message.obj != null) {
            // callback_type 1 is also used by onCallMediaUpdated. This sender does not add a
            // call_update_type key.
            Bundle data = new Bundle();
            data.putInt("sip", 0);
            data.putInt("callback_type", 1);
            message.setData(data);
            message.setTarget(VoipService.getHandler());
            message.sendToTarget();
        }
    }

    /**
     * Applies the dial plan, then dials from the account whose id local storage reports as the
     * default. The formatting-stripped number is sent as the destination and the number as typed
     * as the second argument. getAccount throws NullPointerException if that default id is not
     * stored, and since only SIPException is caught here, it reaches the caller.
     */
    public void makeCall(String number) {
        com.sb.sdk.util.AppUtils.logInfo("MakeCall", "Call number: " + number);
        if (sipStack != null && number != null && !number.isEmpty()) {
            try {
                String extension = DialPlanUtils.getExtensionApplyingDialPlan(number);
                VoipAccount account;
                AppBootstrap.getSdkManager();
                account = getAccount(ServiceRegistry.getLocalStorage().getDefaultAccountId());
                com.sb.sdk.util.AppUtils.logInfo("AccIssue", "Default calling account: " + account.toString());
                String stripped_number = com.sb.sdk.util.AppUtils.stripPhoneFormatting(extension);
                com.sb.sdk.util.AppUtils.logInfo("AccIssue", "Default calling account: " + stripped_number.toString());
                sipStack.makeCall(account.getId(),
                        stripped_number,
                        number,
                        account.isSecuredVoice(),
                        account.isSecuredAccount());

                Message message = new Message();
                message.what = 0;
                // The model is built from whatever the stack reports as its active call right
                // after makeCall. Its extension is then replaced with the number as the user typed
                // it.
                CallModel callModel = CallModelFactory.fromSipCall(sipStack.getActiveCall());
                callModel.setExtension(number);
                if (getCallModelCount() > 0) {
                    CallModel activeModel = getActiveCallModel();
                    callModel.setMuteStatus(activeModel.isMuteStatus());
                    callModel.setSpeakerStatus(activeModel.isSpeakerStatus());
                }
                // Setting both states to CALLING lets onCallStateChanged recognise the first answer
                // to this call.
                callModel.setState(CallState.CALLING);
                callModel.setPrevState(CallState.CALLING);
                addCallModel(callModel);
                refreshCallModelStates();

                // getCallModel returns the last model with this id, which is the one just appended
                // by addCallModel.
                message.obj = getCallModel(callModel.getCallId());

                Bundle data = new Bundle();
                data.putInt("sip", 0);
                data.putInt("callback_type", 0);
                message.setData(data);

                if (VoipService.getHandler() != null) {
                    message.setTarget(VoipService.getHandler());
                    message.sendToTarget();
                }

            } catch (SIPException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Uses a different formatter from makeCall (keepPhoneAllowedForAddress instead of
     * stripPhoneFormatting). No local call model is changed here.
     */
    public void transferCall(String targetUri, int srcAccountId, int srcCallId) {
        com.sb.sdk.util.AppUtils.logInfo("Transfer", "Transfer number: " + targetUri);
        if (sipStack != null && targetUri != null && !targetUri.isEmpty()) {
            try {
                String extension = DialPlanUtils.getExtensionApplyingDialPlan(targetUri);
                String stripped_number = com.sb.sdk.util.AppUtils.keepPhoneAllowedForAddress(extension);
                sipStack.transferCall(stripped_number, srcAccountId, srcCallId);
            } catch (SIPException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Mutes the microphone in the stack; the per-call mute flags are set separately by
     * setAllCallsMuted.
     */
    public void setMicMuted(boolean muted) {
        if (sipStack != null) {
            try {
                sipStack.setMicMute(muted);
            } catch (SIPException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sends the digit string out of band on the given call.
     */
    public void sendDigits(String digits, int callId) {
        if (sipStack != null) {
            try {
                sipStack.sendOutBandDtmf(digits, callId);
            } catch (SIPException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sends a single character as in-band audio DTMF.
     */
    public void sendDtmfTone(char digits, int sessionCallId) {
        if (sipStack != null) {
            try {
                sipStack.sendInBandDtmf(digits, sessionCallId);
            } catch (SIPException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The signal is recorded on the model before it is sent. When the stack later reports a signal
     * through onCallInfoChanged, a report whose first character matches the stored one is
     * therefore ignored.
     */
    public void sendSasSignal(int callId, String sasSignal) {
        if (sipStack != null) {
            try {
                setCallModelSasSignal(callId, sasSignal);
                sipStack.sendOutBandDtmf(sasSignal, callId);
            } catch (SIPException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Chooses between verifying and revoking the ZRTP SAS based on the flag; nothing happens
     * without a stack.
     */
    public void setSasVerified(int callId, boolean verified) {
        if (sipStack != null) {
            if (verified) sipStack.verifyZrtpSas(callId);
            else sipStack.revokeZrtpSas(callId);
        }
    }

    /**
     * Marks the account as not registered, and posts a copy with "sip" set to 1 and no
     * callback_type. A copy is sent because the stored entry is removed from the list just after
     * the post. Throws when the id is not stored.
     */
    @Override
    public void onAccountRemoved(int accountId) {
        Message message = new Message();
        message.what = 0;
        getAccount(accountId).setStatus(RegistrationStatus.NOT_REGISTERED);
        getAccount(accountId).setRegistered(false);
        message.obj = getAccount(accountId).copy();
        Bundle data = new Bundle();
        data.putInt("sip", 1);
        message.setData(data);
        if (VoipService.getHandler() != null) {
            message.setTarget(VoipService.getHandler());
            message.sendToTarget();
        }
        for (VoipAccount account2 : accounts) {
            if (account2.getId() == accountId) {
                accounts.remove(account2);
                break;
            }
        }
    }

    /**
     * Only the tracked model's id changes; its state and flags stay as they were.
     */
    @Override
    public void onTransferCallAnswered(SipCallInfo info, int transferCallId) {
        // The model tracked under the transfer leg's call id is re-keyed to the IAX call id
        // carried in info. When no model has that id, nothing changes.
        if (hasCallModel(transferCallId)) {
            getCallModel(transferCallId).setCallId(info.getIaxCall().getLocalNo());
        }
    }

    /**
     * Does nothing before init or after release, while the list is null. REGISTERED sets the
     * registered flag. The listed failure and in-progress statuses clear it, and any other status
     * updates only the status field. The message carries the stored object itself, not a copy,
     * with "sip" set to 1.
     */
    @Override
    public void onRegistrationChanged(int accountId, RegistrationStatus status, String reason) {
        if (accounts != null) {
            try {
                getAccount(accountId).setStatus(status);
                switch (status) {
                    case REGISTERED:
                        getAccount(accountId).setRegistered(true);
                        break;
                    case IN_PROGRESS:
                    case NOT_REGISTERED:
                    case SERVICE_UNAVAILABLE:
                    case BAD_GATEWAY:
                    case UNAUTHORIZED:
                    case REQUEST_TIMEOUT:
                    case DECLINE:
                    case FORBIDDEN:
                        getAccount(accountId).setRegistered(false);
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            Message message = new Message();
            message.what = 0;
            message.obj = getAccount(accountId);
            Bundle data = new Bundle();
            data.putInt("sip", 1);
            message.setData(data);
            if (VoipService.getHandler() != null) {
                message.setTarget(VoipService.getHandler());
                message.sendToTarget();
            }
        }
    }

    public void setCallContactId(int callId, long contactId) {
        if (sipStack != null) {
            sipStack.setCallContactId(callId, contactId);
        }
    }

    /**
     * Posts callback_type 1 with call_update_type 5 for a switch, 6 for a merge and 7 for a split;
     * other operations are posted without an update type. The message always carries the model
     * that is active after the update, and getActiveCallModel throws if none is active.
     */
    @Override
    public void onCallMediaUpdated(SipCallInfo info, ConferenceOperation operation) {
        Message message = new Message();
        message.what = 0;

        Bundle data = new Bundle();
        data.putInt("sip", 0);
        data.putInt("callback_type", 1);

        // A switch moves the active flag to the reported call. A merge or split flips the merged
        // flag on every tracked call.
        switch (operation) {
            case CALL_SWITCH:
                data.putInt("call_update_type", 5);
                if (info.getProtocol() == VoipProtocol.SIP) {
                    setActiveCallModel(info.getCall().getId());
                }
                if (info.getProtocol() == VoipProtocol.IAX) {
                    setActiveCallModel(info.getIaxCall().getLocalNo());
                }
                break;
            case CALL_MERGE:
                data.putInt("call_update_type", 6);
                setAllCallsMerged(true);
                break;
            case CALL_SPLIT:
                data.putInt("call_update_type", 7);
                setAllCallsMerged(false);
                break;
            default:
        }
        message.obj = getActiveCallModel();
        message.setData(data);

        if (VoipService.getHandler() != null) {
            message.setTarget(VoipService.getHandler());
            message.sendToTarget();
        }
    }


    /**
     * Reports the transfer on a fresh model that is not added to the tracked list. Any protocol
     * other than SIP is read as IAX.
     */
    @Override
    public void onCallTransferStateChanged(SipCallInfo info) {
        Message message = new Message();
        message.what = 0;
        CallModel model = new CallModel();
        model.setProtocol(info.getProtocol());
        model.setState(info.getState());
        if (info.getProtocol() == VoipProtocol.SIP) {
            model.setCallId(info.getCall().getId());
        } else {
            model.setCallId(info.getIaxCall().getLocalNo());
        }

        message.obj = model;

        Bundle data = new Bundle();
        data.putInt("sip", 0);
        data.putInt("callback_type", 5);
        message.setData(data);

        if (VoipService.getHandler() != null) {
            message.setTarget(VoipService.getHandler());
            message.sendToTarget();
        }
    }


    @Override
    public void onCallInfoChanged(SipCallInfo info, String sasSignal) {
        Message message = new Message();
        message.what = 0;
        // Compares only the first character of the stored and the new signal. For example, a
        // stored "A1" and a new "A9" count as a repeat: the method returns and nothing is posted.
        // Otherwise the signal is stored and posted with callback_type 6 and secure action 9.
        CallModel callModel = getCallModel(info.getCall().getId());
        if (callModel == null ||
                (callModel.getSasSignal() != null && callModel.getSasSignal().charAt(0) == sasSignal.charAt(0))) {
            return;
        }
        setCallModelSasSignal(info.getCall().getId(), sasSignal);
        message.obj = callModel;
        Bundle data = new Bundle();
        data.putInt("sip", 0);
        data.putInt("callback_type", 6);
        data.putInt("call_secure_action_type", 9);
        message.setData(data);
        if (VoipService.getHandler() != null) {
            message.setTarget(VoipService.getHandler());
            message.sendToTarget();
        }
    }
}
