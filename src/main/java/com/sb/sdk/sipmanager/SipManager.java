/*
 * Coordinates SIP and IAX calling for an Android app through one lazily created singleton that
 * keeps the account list, the tracked calls and the audio routing between them. initialize must
 * run first, because addAccount and startEngine both check for the config and the stack that it
 * sets; startEngine then starts the SIP engine, creates the IAX manager and starts listening for
 * network changes. Stack events arrive through the SbSIPObserver and FriendListener callbacks,
 * which find the matching SipAccountInfo or SipCallInfo, update it and forward the result to the
 * SipCallListener taken from the config. Switching, merging and splitting two calls each take two
 * steps: the public method sets a pending flag and requests a hold or unhold, and a later media or
 * hold callback finishes the audio routing and clears the flag. SIP accounts are resolved by DNS
 * on a background task before their stack legs are created, and the lookup is retried for
 * unresolved accounts when connectivity returns.
 */
package com.sb.sdk.sipmanager;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.sb.sdk.BuildConfig;
import com.sb.sdk.ServiceRegistry;
import com.sb.sdk.sipmanager.iax.IaxManager;
import com.sb.sdk.sipmanager.iax.log.IaxLog;
import com.sb.sdk.sipmanager.iaxstack.protocol.AccountState;
import com.sb.sdk.sipmanager.iaxstack.protocol.IaxCall;
import com.sb.sdk.sipmanager.iaxstack.protocol.CallEngine;
import com.sb.sdk.sipmanager.iaxstack.protocol.FriendListener;
import com.sb.sdk.sipmanager.iaxstack.protocol.TransferState;
import com.sb.sdk.sipmanager.sipstack.AudioMedia;
import com.sb.sdk.sipmanager.sipstack.Call;
import com.sb.sdk.sipmanager.sipstack.CallInfo;
import com.sb.sdk.sipmanager.sipstack.CallMediaInfo;
import com.sb.sdk.sipmanager.sipstack.CallMediaInfoVector;
import com.sb.sdk.sipmanager.sipstack.OnTransportStateParam;
import com.sb.sdk.sipmanager.sipstack.ToneGenerator;
import com.sb.sdk.sipmanager.sipstack.ZrtpStateInfo;
import com.sb.sdk.sipmanager.sipstack.sbmedia_type;
import com.sb.sdk.sipmanager.sipstack.sbsip.EchoFlag;
import com.sb.sdk.sipmanager.sipstack.sbsip.ISipStackLoader;
import com.sb.sdk.sipmanager.sipstack.sbsip.SbSIP;
import com.sb.sdk.sipmanager.sipstack.sbsip.SbSIPAccount;
import com.sb.sdk.sipmanager.sipstack.sbsip.SbSIPCall;
import com.sb.sdk.sipmanager.sipstack.sbsip.SbSIPObserver;
import com.sb.sdk.sipmanager.sipstack.sbsip.SbSIPTurnServerConfig;
import com.sb.sdk.sipmanager.sipstack.sbsip_inv_state;
import com.sb.sdk.sipmanager.sipstack.sbsip_status_code;
import com.sb.sdk.sipmanager.sipstack.sbsua_call_media_status;
import com.sb.sdk.util.AppUtils;

import java.io.IOException;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Implements four callback interfaces, so one object receives SIP stack events, the stack-load
 * notice, IAX call and registration events, and connectivity changes. The constructor is private
 * and get() stores the only instance, so `this` and get() are the same object once it exists, and
 * fields read directly or through get() are the same fields.
 */
public class SipManager implements SbSIPObserver, ISipStackLoader, FriendListener, NetworkChangeReceiver.StateChangeListener {
    /**
     * Set on the first get() call. get() checks and assigns it without synchronization.
     */
    private static SipManager instance;


    /**
     * Threshold for logMessage: a message is written when its level is at or below this value. It
     * starts at 4 and is replaced by the level passed to startEngine. For example, at 4 a
     * logMessage(3, ...) is written and a logMessage(10, ...) is dropped.
     */
    private int logLevel = 4;
    /**
     * Set by initialize. It supplies the listener, the session mode that caps concurrent calls,
     * the capacity hint for the account list, the transports for startEngine and the flag passed
     * to sbSIPAddAccount in AddAccountTask.
     */
    private SipConfig config;
    /**
     * Created only in initialize, and only when still null. shutdown deinitializes the stack but
     * does not clear this field. Most SIP operations either skip their work or throw when it is
     * null.
     */
    private SbSIP sbSip;
    /**
     * Set by switchCall before the active call is held. onCallMediaState or the IAX onHold
     * finishes the swap once the active call reports local hold. A SIP disconnect in onCallState
     * clears this flag together with the other two.
     */
    private boolean pendingSwitch = false;
    /**
     * Set by mergeCalls. It is cleared, and conferenceMedia bridges the calls, only once both the
     * active and the inactive call report CALL_MEDIA_ACTIVE. Until then every media event leaves
     * it set.
     */
    private boolean pendingMerge = false;
    /**
     * Set by splitCalls while the inactive call is still active. It is cleared once that call
     * reports CALL_MEDIA_LOCAL_HOLD; splitMedia then reroutes the audio, and the active call is
     * resumed if it is also on local hold.
     */
    private boolean pendingSplit = false;

    /**
     * Taken from config.getCallbacks() in initialize. It receives all call, media, registration
     * and account-removal notices. It may be null, and most call sites check it before use.
     */
    private SipCallListener listener;
    /**
     * Holds SIP and IAX accounts alike, found by app account id through linear scans in
     * getAccount, hasAccount and the update and remove methods. findSipAccount scans it by stack
     * leg id instead. It is null until initialize, which sizes it with config.getMaxCalls().
     */
    private ArrayList<SipAccountInfo> accounts;
    /**
     * Tracks the current calls, the active and inactive pair, the merged flag, the mic-mute flag
     * and call history. Nearly every public call method treats a null value as the manager not
     * being initialized.
     */
    private SipCallManager callManager;
    /**
     * Created by startEngine on its first successful run, from the IP address, this listener and
     * the SIP endpoint. stopIaxManager sets it back to null. isReady requires it, and IAX
     * operations are skipped while it is null.
     */
    private IaxManager iaxManager;
    /**
     * In-band DTMF tone generators keyed by stack call id. One is created on the first
     * sendInBandDtmf for a call and reused after that; it is deleted and removed when that SIP
     * call disconnects in onCallState.
     */
    private Map<Integer, ToneGenerator> toneGenerators;
    /**
     * A single thread runs both the one-second duration tick and its cancellation, so a cancel is
     * queued behind any tick already waiting.
     */
    private final ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(1);
    /**
     * Non-null while the duration timer is scheduled and no stop has been requested.
     */
    private ScheduledFuture durationTimer = null;
    /**
     * Broadcast receiver used below API 24 (Build.VERSION_CODES.N); from API 24 on,
     * networkCallback is used instead. After registerNetworkListener exactly one of the two is
     * set, because startEngine clears both first.
     */
    private NetworkChangeReceiver connectivityReceiver;
    /**
     * Context from the most recent startEngine. The registered listener must be unregistered with
     * this same context, which is why startEngine and shutdown unregister before it is replaced or
     * dropped.
     */
    private Context context;

    /**
     * Resolves an account's domain off the main thread, then adds the stack legs in onPostExecute
     * on the main thread. addAccount runs it once. onStateChange and
     * WifiNetworkCallback.onAvailable run it again for every account still unresolved, so a failed
     * lookup is retried on the next network change.
     */
    private static class AddAccountTask extends AsyncTask<SipAccountInfo, Void, SipAccountInfo> {

        @Override
        protected SipAccountInfo doInBackground(SipAccountInfo... sipAccountInfoArr) {

            // Only the first argument is read; every caller passes exactly one account.
            SipAccountInfo sipAccountInfo = sipAccountInfoArr[0];
            SipManager.get().logMessage(3, "AddAccountWithResolvedHostTask: account id: " + sipAccountInfo.getAccountId());
            String domain = sipAccountInfo.getDomain();
            String hostAddress = null;
            try {
                // The DNS lookup blocks, which is why it runs on the AsyncTask pool. An unknown
                // host is printed and leaves hostAddress null.
                hostAddress = InetAddress.getByName(domain).getHostAddress();
            } catch (UnknownHostException e) {
                e.printStackTrace();
            }
            // The stored domain stays the host name that was looked up. The lookup only decides
            // isResolved, which gates leg creation below and the stack-id matching in
            // findSipAccount.
            if (hostAddress != null) {
                sipAccountInfo.setDomain(domain);
                sipAccountInfo.setResolved(true);
            } else {
                sipAccountInfo.setResolved(false);
            }
            AppUtils.logInfo("AccIssue", " account id: " + sipAccountInfo.getAccountId() + " domain resolved: " + sipAccountInfo.isResolved());
            return sipAccountInfo;
        }

        /**
         * Runs on the main thread once the lookup finishes, so the stack calls and the Handler
         * created below run there too.
         */
        @Override
        protected void onPostExecute(SipAccountInfo sipAccountInfo) {
            super.onPostExecute(sipAccountInfo);
            synchronized (this) {
                // An unresolved account gets no stack legs. The listener is told NOT_REGISTERED
                // with "Domain Not Resolved", and the account waits for the next network change to
                // try again.
                if (sipAccountInfo.isResolved()) {
                    try {
                        // Adds the plain leg. The two slots that the J leg below fills with true
                        // and the ZID path get false and an empty string here. The default flag is
                        // true only when ZRTP is off and the account is marked default, so for a
                        // ZRTP account the default flag goes to the J leg instead.
                        sipAccountInfo.setSbSIPAccount(SipManager.get().sbSip.sbSIPAddAccount(sipAccountInfo.getSipUser(), sipAccountInfo.getDomain(), sipAccountInfo.getPort(), sipAccountInfo.getPassword(), sipAccountInfo.getSipTransportType().getStrValue(), sipAccountInfo.isSecuredVoice(), false, "", sipAccountInfo.isUseStun(), sipAccountInfo.isRoaming(), sipAccountInfo.isWithoutNat(), SipManager.get().config.isEnabled(), (!sipAccountInfo.isZrtpUse() && sipAccountInfo.isDefault()), null, sipAccountInfo.getPushAgent(), sipAccountInfo.getPushToken()));
                        // A second leg is created only when ZRTP is on and a ZID path is set. Its
                        // user is the SIP user prefixed with J, for example 1002 becomes J1002.
                        // Its TURN server is set to the account's domain, and the secured-voice
                        // slot is false.
                        if (sipAccountInfo.isZrtpUse() && !TextUtils.isEmpty(sipAccountInfo.getZidFilePath())) {
                            sipAccountInfo.getSbSIPTurnServerConfig().setTurnServer(sipAccountInfo.getDomain());
                            sipAccountInfo.setSbSIPZRTPAccount(SipManager.get().sbSip.sbSIPAddAccount(String.format("J%s", sipAccountInfo.getSipUser()), sipAccountInfo.getDomain(), sipAccountInfo.getPort(), sipAccountInfo.getPassword(), sipAccountInfo.getSipTransportType().getStrValue(), false, true, sipAccountInfo.getZidFilePath(), sipAccountInfo.isUseStun(), sipAccountInfo.isRoaming(), sipAccountInfo.isWithoutNat(), SipManager.get().config.isEnabled(), sipAccountInfo.isDefault(), sipAccountInfo.getSbSIPTurnServerConfig(), sipAccountInfo.getPushAgent(), sipAccountInfo.getPushToken()));

                        }
                        //set default account from local
                        if (ServiceRegistry.getLocalStorage().getDefaultAccountId() == sipAccountInfo.getAccountId()) {
                            AppUtils.logInfo("AccIssue", " setting default account: " + sipAccountInfo.getAccountId());
                            // setDefaultAccount looks the account up again by app id and calls
                            // setDefault on its plain leg. This runs after the leg exists, which
                            // covers the case where an earlier setDefaultAccount call skipped the
                            // account because its domain was still unresolved.
                            SipManager.get().setDefaultAccount(sipAccountInfo.getAccountId());
                        }


                    } catch (Exception e) {

                        // A failure while adding is only printed. The registration scheduled below
                        // still runs whether or not the legs were created.
                        e.printStackTrace();
                    }
                    // The account id is copied so that the delayed runnable finds the account
                    // again by id. setAccountRegistration does nothing if the account has been
                    // removed by then.
                    if (sipAccountInfo.isRegisterOnAdd()) {
                        final int id = sipAccountInfo.getAccountId();

                        // The Handler is created on the main thread here, so the registration runs
                        // there 3000 ms later.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                AppUtils.logInfo("AccIssue", " registering after domain resolve: " + id);

                                SipManager.get().setAccountRegistration(id, true);
                            }
                        }, 3000);
                    }

                } else {
                    // This branch calls the listener without a null check.
                    SipManager.get().listener.onRegistrationChanged(sipAccountInfo.getAccountId(), RegistrationStatus.NOT_REGISTERED, "Domain Not Resolved");
                }
            }
        }
    }


    /**
     * Used from API 24 on. It is null below that level and after shutdown.
     */
    private WifiNetworkCallback networkCallback;

    /**
     * Watches Wi-Fi networks only and, when Wi-Fi becomes available, re-runs AddAccountTask for
     * every account that is still unresolved. The first onAvailable after register only sets
     * initialized, so a network already present at registration does not trigger a retry; later
     * ones do.
     */
    @TargetApi(21)
    public class WifiNetworkCallback extends ConnectivityManager.NetworkCallback {

        /**
         * Matches any network with Wi-Fi transport and sets no other capability requirement.
         */
        private NetworkRequest request;
        /**
         * Gates the retries in onAvailable. register resets it to false, and the first onAvailable
         * sets it to true.
         */
        private Boolean initialized = false;

        public WifiNetworkCallback() {
            this.request = new NetworkRequest.Builder()
                    .addTransportType(NetworkCapabilities.TRANSPORT_WIFI).build();

        }

        /**
         * Called by startEngine and shutdown before networkCallback is cleared. It does nothing
         * when the connectivity service is unavailable.
         */
        public void unregister(Context context) {
            ConnectivityManager connectivityManager =
                    (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager != null) {
                connectivityManager.unregisterNetworkCallback(this);
            }
        }

        /**
         * Called by registerNetworkListener with the context that startEngine stored.
         */
        public void register(Context context) {
            ConnectivityManager connectivityManager =
                    (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager != null) {
                connectivityManager.registerNetworkCallback(this.request, this);
                // Reset so that the first onAvailable after this registration is skipped.
                initialized = false;

            }
        }

        /**
         * Skips the first onAvailable after register. Each later one schedules a retry for
         * unresolved accounts.
         */
        @Override
        public void onAvailable(Network network) {
            super.onAvailable(network);
            if (initialized) {
                // The retry is posted to the main looper, so AsyncTask.executeOnExecutor is called
                // from the main thread and the accounts list is read on the same thread as
                // AddAccountTask.onPostExecute.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (get().accounts != null) {
                            for (SipAccountInfo sipAccountInfo : get().accounts) {
                                if (!sipAccountInfo.isResolved()) {
                                    // Each unresolved account gets its own task on the shared
                                    // thread pool; accounts already resolved are left alone.
                                    new AddAccountTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, sipAccountInfo);
                                }
                            }
                        }
                    }
                });
            } else {
                initialized = true;
            }

        }

        /**
         * Only logs; accounts keep their stack legs and state when Wi-Fi is lost.
         */
        @Override
        public void onLost(Network network) {
            super.onLost(network);
            AppUtils.logInfo("SKS-DOM", "wifi: not connected");

        }
    }

    /**
     * Private, so get() is the only way to obtain the manager.
     */
    private SipManager() {
    }

    /**
     * Create a instance if not exist.
     *
     * @return SIPManager
     */
    public static SipManager get() {
        if (instance == null) {
            instance = new SipManager();
        }
        return instance;
    }

    /**
     * Used by the duration tick. It gives the same object as reading callManager directly, because
     * this is the singleton.
     */
    private SipCallManager getCallManager() {
        return get().callManager;
    }

    /**
     * Maps a stack account id, not the app account id, to its account, matching either the plain
     * or the ZRTP leg; IAX accounts are skipped. Throws SIPRuntimeException when nothing matches
     * or when reading a leg throws; a ZRTP leg that was never created is skipped.
     */
    private SipAccountInfo findSipAccount(int id) {
        // An unresolved account has no plain leg yet, so isResolved is checked before its id is
        // read. For example, stack id 7 matches an account whose J leg has id 7 even when its
        // plain leg has a different id.
        for (SipAccountInfo sipAccountInfo : get().accounts) {
            try {
                if (!(sipAccountInfo.getProtocol() == VoipProtocol.SIP))
                    continue;
                // The plain leg is tested first, so a stack id that happened to equal both leg ids
                // would match this account either way.
                if (sipAccountInfo.isResolved() && id == sipAccountInfo.getSbSIPAccount().getId()) {
                    return sipAccountInfo;
                }
                // Checks for null before reading the J leg id, so an account without a J leg falls
                // through to the next account.
                if (sipAccountInfo.isZrtpUse() && sipAccountInfo.getSbSIPZRTPAccount() != null && id == sipAccountInfo.getSbSIPZRTPAccount().getId()) {
                    return sipAccountInfo;
                }
            } catch (Exception e) {
                throw new SIPRuntimeException(SIPRuntimeException.ErrorMessages.isEmpty("SIPAccount"));
            }
        }
        throw new SIPRuntimeException(SIPRuntimeException.ErrorMessages.isEmpty("SIPAccount"));
    }

    /**
     * Undoes a merge by routing every call on its own: microphone to call for calls with active
     * media, call to speaker for every call with audio. Afterwards callsMerged is false. audArr
     * and callInfoArr share their indices with getCalls().
     */
    private void splitMedia() {
        {
            AudioMedia[] audArr = null;
            try {

                // Both arrays are sized from the call count read here and share their indices with
                // getCalls(). A call without audio media leaves a null slot, which the routing
                // loop below skips.
                audArr = new AudioMedia[get().callManager.getCallCount()];
                SipCallInfo[] callInfoArr = new SipCallInfo[get().callManager.getCallCount()];
                for (int i = 0; i < get().callManager.getCallCount(); i++) {
                    SipCallInfo sipCallInfo = get().callManager.getCalls().get(i);
                    callInfoArr[i] = get().callManager.getCalls().get(i);

                    // SIP calls contribute their first audio stream that casts to AudioMedia; the
                    // break stops at that stream.
                    if (sipCallInfo.getProtocol() == VoipProtocol.SIP) {
                        CallInfo ci = get().callManager.getCalls().get(i).getCall().getInfo();
                        // Streams are scanned in media order; non-audio streams and failed casts
                        // are passed over.
                        for (int mi = 0; mi < ci.getMedia().size(); mi++) {
                            if (ci.getMedia().get(mi).getType() == sbmedia_type.SBMEDIA_TYPE_AUDIO) {
                                // Connect the call audio media to sound device
                                AudioMedia aud_med = AudioMedia.typecastFromMedia(get().callManager.getCalls().get(i).getCall().getMedia(mi));
                                if (aud_med != null) {
                                    audArr[i] = aud_med;
                                    break;
                                }
                            }
                        }
                    } else if (sipCallInfo.getProtocol() == VoipProtocol.IAX) {
                        // IAX calls expose their own AudioMedia, so they join the same routing as
                        // SIP calls.
                        audArr[i] = sipCallInfo.getIaxCall().getAudio();

                    }

                }
                // Runs only after every slot is filled, so an exception while collecting audio
                // routes nothing.
                for (int i = 0; i < audArr.length; i++) {
                    if (audArr[i] != null) {
                        logMessage(4, "splitSlots()-> (remote audio to speaker) AudioMedia : " + audArr[i].getPortId());
                        // Only calls with active media get the microphone. A call on hold still
                        // has its remote audio sent to the speaker below.
                        if (callInfoArr[i].getMediaStatus() == CallMediaState.CALL_MEDIA_ACTIVE) {
                            SbSIP.getEndpoint().audDevManager().getCaptureDevMedia().startTransmit(audArr[i]);
                        }
                        // isMicMuted holds the last setMicMute value. The capture level is
                        // set to 0 while muted and 1 otherwise.
                        if (get().callManager.isMicMuted()) {
                            SbSIP.getEndpoint().audDevManager().getCaptureDevMedia().adjustTxLevel(0);
                        } else {
                            SbSIP.getEndpoint().audDevManager().getCaptureDevMedia().adjustTxLevel(1);
                        }
                        // Sends remote audio to the speaker for every call with audio, held or
                        // not. The call-to-call links made by conferenceMedia are not stopped
                        // here.
                        audArr[i].startTransmit(SbSIP.getEndpoint().audDevManager().getPlaybackDevMedia());


                    }
                }
                get().callManager.setCallsMerged(false);
                // The listener gets CALL_SPLIT with whichever call is active now. If an exception
                // occurs earlier in the method, it is only printed, and both this notice and the
                // merged-flag reset are skipped.
                if (get().listener != null)
                    get().listener.onCallMediaUpdated(get().callManager.getActiveCall(), ConferenceOperation.CALL_SPLIT);
            } catch (
                    Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Ticks every second, starting at once, on the scheduler thread, so listeners are called from
     * that thread. Each IN_CALL call gains 1 per tick; 90 ticks in IN_CALL add 90. Every tracked
     * call, in any state, is also reported through onCallDurationTick. An exception escaping a
     * periodic task cancels its later runs, so each call is guarded separately.
     */
    private void startDurationTimer() {
        final Runnable runnable = new Runnable() {
            public void run() {
                // Runs on the scheduler thread. Calls still ringing or held are reported with an
                // unchanged duration.
                for (SipCallInfo sipCallInfo : get().getCallManager().getCalls()) {
                    try {
                        if (sipCallInfo.getState() == CallState.IN_CALL)
                            sipCallInfo.setCallDuration(sipCallInfo.getCallDuration() + 1);
                        if (listener != null)
                            listener.onCallDurationTick(sipCallInfo);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        };

        // Only one periodic task runs at a time. A call made while the timer runs is ignored, so
        // repeated CONFIRMED, answer or unhold events do not speed up the count.
        if (durationTimer == null)
            durationTimer = scheduler.scheduleAtFixedRate(runnable, 0, 1, TimeUnit.SECONDS);
    }

    /**
     * Clears durationTimer at once, so a startDurationTimer right after this schedules a new task.
     * The old task is cancelled on the scheduler thread, after any tick already queued there.
     */
    private void stopDurationTimer() {
        final ScheduledFuture timer = durationTimer;
        durationTimer = null;
        scheduler.schedule(new Runnable() {
            public void run() {
                // cancel(true) may interrupt a tick that is running, and the task does not run
                // again after it.
                timer.cancel(true);
            }
        }, 0, TimeUnit.SECONDS);

    }

    /**
     * Only drops the map entry; onCallState deletes the generator before calling this.
     */
    private void removeToneGenerator(int key) {
        get().toneGenerators.remove(key);
    }

    /**
     * Check if account is currently registered.
     *
     * @param accountId account ID
     * @return true is registered
     */
    public boolean isAccountRegistered(int accountId) {
        // Stops at the first account with the id, so with duplicate ids only the first entry
        // counts. hasAccount already returns false for a null or empty list.
        if (get().accounts != null && hasAccount(accountId)) {
            for (SipAccountInfo sipAccountInfo : get().accounts) {
                if (sipAccountInfo.getAccountId() == accountId) {
                    if (sipAccountInfo.getRegistrationStatus() == RegistrationStatus.REGISTERED) {
                        return true;
                    } else {
                        break;
                    }
                }
            }
        }
        return false;
    }

    /**
     * If stop throws, the exception is printed and iaxManager keeps its value, because the null
     * assignment comes after stop.
     */
    public void stopIaxManager() {
        try {
            if (get().iaxManager != null) {
                get().iaxManager.stop();
                get().iaxManager = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Remove account.
     *
     * @param accountId Account id
     * @return true for success removal.
     * @throws SIPException Unable to remove account
     */
    public boolean removeAccount(int accountId) throws SIPException {
        if (get().accounts == null)
            throw new SIPRuntimeException(SIPRuntimeException.ErrorMessages.notInitialized("SIPManager"));
        if (get().accounts.isEmpty())
            throw new SIPRuntimeException(SIPRuntimeException.ErrorMessages.isEmpty("SIPAccount"));
        // Each removal from the list is followed at once by a return, so the iterator is never
        // advanced after the list changes.
        for (SipAccountInfo sipAccountInfo : get().accounts) {
            try {
                if (accountId != sipAccountInfo.getAccountId())
                    continue;
                // When sbSip is null, a SIP account is passed over; no other entry has the id, so
                // the method ends with false.
                if (sipAccountInfo.getProtocol() == VoipProtocol.SIP) {
                    if (get().sbSip != null) {
                        // An unresolved account has no stack legs, so it is only dropped from the
                        // list.
                        if (sipAccountInfo.isResolved()) {
                            logMessage(10, "Account[" + accountId + "/" + sipAccountInfo.getSbSIPAccount().getId() + "] removing");
                            // When the plain leg is invalid, the account stays in the list and
                            // false is returned. The J leg is removed only after the plain leg,
                            // and only when it is itself valid.
                            if (sipAccountInfo.getSbSIPAccount().isValid()) {
                                get().sbSip.sbSIPRemoveAccount(sipAccountInfo.getSbSIPAccount());
                                if (sipAccountInfo.isZrtpUse()) {
                                    if (sipAccountInfo.getSbSIPZRTPAccount().isValid()) {
                                        get().sbSip.sbSIPRemoveAccount(sipAccountInfo.getSbSIPZRTPAccount());
                                    }
                                }
                                get().accounts.remove(sipAccountInfo);
                                return true;
                            } else {
                                return false;
                            }
                        } else {
                            get().accounts.remove(sipAccountInfo);
                            return true;
                        }
                    }
                } else if (sipAccountInfo.getProtocol() == VoipProtocol.IAX) {
                    // The IAX manager is told REMOVE and the entry is dropped here, before the IAX
                    // engine reports back through onRegistered.
                    if (get().iaxManager != null) {
                        AppUtils.logInfo("AccIssue", "removeSIPAccount-> " + sipAccountInfo.toString());

                        get().iaxManager.changeAccountState(sipAccountInfo.getAccountId(), AccountState.REMOVE);
                        get().accounts.remove(sipAccountInfo);
                        return true;
                    }
                }
            } catch (Exception e) {
                // Any failure, including a SIPRuntimeException from the stack calls, is wrapped in
                // a SIPException.
                throw new SIPException(e);
            }

        }
        return false;
    }

    /**
     * Connects the audio of a SIP call whose media changed, records its media status, refreshes
     * its secure state and finishes a pending switch, merge or split. Media of a call that is
     * still CALLING or IN_COMING_CALL is not connected, so no audio flows before answer. Every
     * exception, including a failed call lookup, is dropped silently.
     */
    @Override
    public void onCallMediaState(SbSIPCall call) {

        if (get().callManager == null)
            return;
        try {
            logMessage(3, "onCallMediaState: " + call.getId());
            SipCallInfo sipCallInfo = get().callManager.findCallBySipCall(call);

            // Ends up holding the status of the last media line that was visited, not necessarily
            // the audio line; for a call with one stream the two are the same.
            sbsua_call_media_status sipCallMediaStatus = null;
            CallMediaInfoVector media = call.getInfo().getMedia();
            for (int mi = 0; mi < media.size(); mi++) {
                CallMediaInfo callMediaInfo = media.get(mi);
                // Active and remote-hold audio are both connected. Local-hold, error and none are
                // not, so a call held from this side stays cut off from the microphone and
                // speaker.
                if (callMediaInfo.getType() == sbmedia_type.SBMEDIA_TYPE_AUDIO
                        && (callMediaInfo.getStatus() == sbsua_call_media_status.SBSUA_CALL_MEDIA_ACTIVE || callMediaInfo.getStatus() == sbsua_call_media_status.SBSUA_CALL_MEDIA_REMOTE_HOLD)
                        && (sipCallInfo.getState() != CallState.CALLING && sipCallInfo.getState() != CallState.IN_COMING_CALL)) {
                    // Connect the call audio media to sound device
                    AudioMedia aud_med = AudioMedia.typecastFromMedia(call.getMedia(mi));

                    try {
                        // The microphone is connected to the call and its receive level set to 1;
                        // the transmit level then follows the manager's mute flag, 0 when muted
                        // and 1 otherwise.
                        SbSIP.getEndpoint().audDevManager().getCaptureDevMedia().startTransmit(aud_med);
                        SbSIP.getEndpoint().audDevManager().getCaptureDevMedia().adjustRxLevel(1);

                        if (get().callManager.isMicMuted()) {
                            SbSIP.getEndpoint().audDevManager().getCaptureDevMedia().adjustTxLevel(0);
                        } else {
                            SbSIP.getEndpoint().audDevManager().getCaptureDevMedia().adjustTxLevel(1);
                        }

                        // Remote audio reaches the speaker only when the cast above succeeded.
                        if (aud_med != null)
                            aud_med.startTransmit(SbSIP.getEndpoint().audDevManager().getPlaybackDevMedia());

                    } catch (Exception e) {

                        e.printStackTrace();
                        // When routing fails for a stream, the continue also skips recording that
                        // stream's status.
                        continue;
                    }
                }
                sipCallMediaStatus = callMediaInfo.getStatus();

            }

            // Any status not listed, or a call with no media lines, gives CALL_MEDIA_NONE.
            CallMediaState callMediaState = CallMediaState.CALL_MEDIA_NONE;
            if (sipCallMediaStatus == sbsua_call_media_status.SBSUA_CALL_MEDIA_ACTIVE)
                callMediaState = CallMediaState.CALL_MEDIA_ACTIVE;
            else if (sipCallMediaStatus == sbsua_call_media_status.SBSUA_CALL_MEDIA_REMOTE_HOLD)
                callMediaState = CallMediaState.CALL_MEDIA_REMOTE_HOLD;
            else if (sipCallMediaStatus == sbsua_call_media_status.SBSUA_CALL_MEDIA_LOCAL_HOLD)
                callMediaState = CallMediaState.CALL_MEDIA_LOCAL_HOLD;
            else if (sipCallMediaStatus == sbsua_call_media_status.SBSUA_CALL_MEDIA_ERROR)
                callMediaState = CallMediaState.CALL_MEDIA_ERROR;
            else if (sipCallMediaStatus == sbsua_call_media_status.SBSUA_CALL_MEDIA_NONE)
                callMediaState = CallMediaState.CALL_MEDIA_NONE;
            // The stored call object is replaced by the one from this event before the manager is
            // updated.
            sipCallInfo.setCall(call);
            sipCallInfo.setMediaStatus(callMediaState);
            get().callManager.updateCall(sipCallInfo);
            // Runs after every media change, so the SAS and secure info are refreshed whenever the
            // stack renegotiates media.
            updateSecureState(sipCallInfo);


            logMessage(4, "callTakeOffHoldRaw => callId: " + call.getId() + " | isManualHoldState: " + sipCallInfo.isManualHold() + " | sipCallMediaStatus" + callMediaState);

            // conferenceMedia sets callsMerged and splitMedia clears it, so true
            // means the calls are bridged. Whenever both calls report active media again, the
            // bridge is rebuilt.
            if (get().callManager.isCallsMerged()) {
                SipCallInfo activeCall = get().callManager.getActiveCall();
                SipCallInfo inactive = get().callManager.getInactiveCall();
                if (activeCall.getMediaStatus() == CallMediaState.CALL_MEDIA_ACTIVE && inactive.getMediaStatus() == CallMediaState.CALL_MEDIA_ACTIVE) {
                    get().conferenceMedia();
                }
            }

            // A switch finishes when the call that was active reports local hold: the other call
            // becomes active, the listener gets CALL_SWITCH, that call is resumed without lifting
            // a manual hold, and both calls are reported.
            if (pendingSwitch && sipCallInfo.isActive() && callMediaState == CallMediaState.CALL_MEDIA_LOCAL_HOLD) {
                pendingSwitch = false;
                get().callManager.setActiveCall(get().callManager.getInactiveCallId());
                SipCallInfo activeCall = get().callManager.getActiveCall();
                if (get().listener != null)
                    get().listener.onCallMediaUpdated(activeCall, ConferenceOperation.CALL_SWITCH);
                if (activeCall.getProtocol() == VoipProtocol.SIP)
                    get().unholdCallRaw(activeCall.getCall().getId(), false);
                else if (activeCall.getProtocol() == VoipProtocol.IAX)
                    get().unholdCallRaw(activeCall.getIaxCall().getLocalNo(), false);


                if (get().listener != null) {
                    logMessage(4, "onCallMediaState => status: " + callMediaState);

                    SipCallInfo callInfo = get().callManager.getActiveCall();
                    SipCallInfo inactive = get().callManager.getInactiveCall();

                    get().listener.onCallMediaStateChanged(callInfo);
                    get().listener.onCallMediaStateChanged(inactive);
                }
            } else if (pendingMerge) {
                // The merge waits until both calls are active. Until then each media event only
                // reports both calls, and pendingMerge stays set.
                SipCallInfo activeCall = get().callManager.getActiveCall();
                SipCallInfo inactive = get().callManager.getInactiveCall();
                if (activeCall.getMediaStatus() == CallMediaState.CALL_MEDIA_ACTIVE && inactive.getMediaStatus() == CallMediaState.CALL_MEDIA_ACTIVE) {
                    pendingMerge = false;
                    get().conferenceMedia();
                }

                if (get().listener != null) {
                    logMessage(4, "onCallMediaState => status: " + callMediaState);
                    get().listener.onCallMediaStateChanged(activeCall);
                    get().listener.onCallMediaStateChanged(inactive);
                }
            } else if (pendingSplit) {
                SipCallInfo activeCall = get().callManager.getActiveCall();
                SipCallInfo inactive = get().callManager.getInactiveCall();

                // The split waits for the inactive call to report local hold. Events before that
                // only report both calls.
                if (inactive.getMediaStatus() == CallMediaState.CALL_MEDIA_LOCAL_HOLD) {
                    pendingSplit = false;
                    get().splitMedia();
                    // For example, split is requested while two merged calls are active:
                    // splitCalls holds the inactive call, its LOCAL_HOLD event arrives here, the
                    // audio is split, and the active call is resumed only if it is on local hold
                    // too.
                    if (activeCall.getMediaStatus() == CallMediaState.CALL_MEDIA_LOCAL_HOLD) {
                        if (activeCall.getProtocol() == VoipProtocol.SIP)
                            get().unholdCallRaw(activeCall.getCall().getId(), false);
                        else if (activeCall.getProtocol() == VoipProtocol.IAX)
                            get().unholdCallRaw(activeCall.getIaxCall().getLocalNo(), false);
                    }

                }
                if (get().listener != null) {
                    logMessage(4, "onCallMediaState => status: " + callMediaState);
                    get().listener.onCallMediaStateChanged(activeCall);
                    get().listener.onCallMediaStateChanged(inactive);
                }
            } else if (get().listener != null) {
                logMessage(4, "onCallMediaState => status: " + callMediaState);
                get().listener.onCallMediaStateChanged(sipCallInfo);
            }
        } catch (Exception e) {
        }


    }


    /**
     * Maps the invite state to CallState and reports it through onCallStateChanged. Transfer-type
     * calls use TRANSFERRING, TRANSFER_SUCCESS and TRANSFER_FAILED instead. Events for calls the
     * manager does not track are ignored.
     */
    @Override
    public void onCallState(SbSIPCall call) {
        if (get().callManager != null) {
            try {
                SipCallInfo sipCallInfo = get().callManager.findCallBySipCall(call);
                if (sipCallInfo == null) return;

                sbsip_inv_state state = call.getInfo().getState();
                sbsip_status_code statusCode = call.getInfo().getLastStatusCode();
                logMessage(10, "onCallState/Call id: " + call.getId() + " inv_state: " + state + ", status code: " + statusCode);
                CallState sipCallState = null;
                // secured (ZRTP/SRTP) call legs manage the tracked call object themselves
                boolean keepCurrentCall = false;
                // Set when one leg of a secured outgoing call drops while another leg survives.
                // The stored state is then left unchanged, listeners get only onCallIdChanged,
                // and the call is neither removed nor cleaned up.
                boolean isReturnEarlyForCallSet = false;
                // For a ZRTP account both outgoing legs report CALLING. While the secure call is
                // still INITIATED, the matching leg object is refreshed, and the tracked call
                // stays the leg set by makeCall.
                if (state == sbsip_inv_state.SBSIP_INV_STATE_CALLING) {
                    if (sipCallInfo.getType() == CallLogType.Transfer)
                        sipCallState = CallState.TRANSFERRING;
                    else {
                        sipCallState = CallState.CALLING;
                        if (sipCallInfo.getAccount().isZrtpUse()) {
                            keepCurrentCall = true;
                            if (sipCallInfo.getSecureCallProgress() == MediaSecurity.INITIATED) {
                                // Legs are matched by stack call id. For example, an event for
                                // call 5 when the J leg has id 5 refreshes the stored J leg
                                // object.
                                if (sipCallInfo.getZrtpCall().getId() == call.getId())
                                    sipCallInfo.setZrtpCall(call);
                                else if (sipCallInfo.getSrtpCall().getId() == call.getId())
                                    sipCallInfo.setSrtpCall(call);
                            }
                        }
                    }
                } else if (state == sbsip_inv_state.SBSIP_INV_STATE_CONNECTING) {
                    // Connecting is reported the same way for every call type.
                    sipCallState = CallState.CONNECTING;
                } else if (state == sbsip_inv_state.SBSIP_INV_STATE_EARLY) {
                    if (sipCallInfo.getType() == CallLogType.Transfer) {
                        sipCallState = CallState.TRANSFERRING;
                    } else {
                        // For a ZRTP account the first leg to reach EARLY while progress is
                        // INITIATED wins: progress becomes ZRTP or SRTP, the tracked call and
                        // secured call id move to that leg, and the listener gets onCallIdChanged.
                        // An EARLY from the other leg no longer sees INITIATED and changes
                        // nothing.
                        if (sipCallInfo.getAccount().isZrtpUse()) {
                            keepCurrentCall = true;
                            // Early media keeps an incoming call IN_COMING_CALL; an outgoing call
                            // becomes REMOTE_RINGING.
                            if (sipCallInfo.getState() == CallState.IN_COMING_CALL)
                                sipCallState = CallState.IN_COMING_CALL;
                            else
                                sipCallState = CallState.REMOTE_RINGING;


                            // The winning leg is chosen here, but both legs stay stored until one
                            // of them disconnects.
                            if (sipCallInfo.getSecureCallProgress() == MediaSecurity.INITIATED) {
                                if (sipCallInfo.getZrtpCall().getId() == call.getId()) {
                                    sipCallInfo.setSecureCallProgress(MediaSecurity.ZRTP);
                                    sipCallInfo.setZrtpCall(call);
                                } else if (sipCallInfo.getSrtpCall().getId() == call.getId()) {
                                    sipCallInfo.setSecureCallProgress(MediaSecurity.SRTP);
                                    sipCallInfo.setSrtpCall(call);
                                }
                                sipCallInfo.setCall(call);
                                sipCallInfo.setSecuredCallId(call.getId());
                                if (listener != null) {
                                    listener.onCallIdChanged(sipCallInfo, call.getId());
                                }
                            }
                        } else {
                            if (sipCallInfo.getState() == CallState.IN_COMING_CALL)
                                sipCallState = CallState.IN_COMING_CALL;
                            else
                                sipCallState = CallState.REMOTE_RINGING;

                        }
                    }

                } else if (state == sbsip_inv_state.SBSIP_INV_STATE_CONFIRMED) {
                    // Transfer-type calls report success once confirmed, after sleeping 100 ms on
                    // the thread that delivered the event.
                    if (sipCallInfo.getType() == CallLogType.Transfer) {
                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        sipCallState = CallState.TRANSFER_SUCCESS;
                    } else
                        sipCallState = CallState.IN_CALL;
                } else if (state == sbsip_inv_state.SBSIP_INV_STATE_DISCONNECTED) {
                    logMessage(10, "onCallState/call.getInfo().getLastStatusCode()-> " + call.getInfo().getLastStatusCode());

                    // A transfer that drops while TRANSFERRING becomes TRANSFER_FAILED; one that
                    // drops in any other state is a plain DISCONNECTED.
                    if (sipCallInfo.getType() == CallLogType.Transfer) {
                        logMessage(9, "onCallState/ previuos state: " + sipCallInfo.getState());
                        if (sipCallInfo.getState() == CallState.TRANSFERRING)
                            sipCallState = CallState.TRANSFER_FAILED;
                        else
                            sipCallState = CallState.DISCONNECTED;
                    } else {
                        sipCallState = CallState.DISCONNECTED;
                        // An incoming call that ends before answer with 487 Request Terminated or
                        // 486 Busy Here is logged as a missed call.
                        if (sipCallInfo.getState() == CallState.IN_COMING_CALL) {
                            if (call.getInfo().getLastStatusCode() == sbsip_status_code.SBSIP_SC_REQUEST_TERMINATED ||
                                    call.getInfo().getLastStatusCode() == sbsip_status_code.SBSIP_SC_BUSY_HERE) {
                                sipCallInfo.setType(CallLogType.MissCall);
                            }
                        }
                        // For an outgoing ZRTP call the dropped leg is cleared, and the surviving
                        // leg, SRTP first, becomes the tracked call. For example, if J leg 4 drops
                        // while leg 6 lives, progress becomes SRTP, call 6 is tracked, the state
                        // stays as it was, and the method returns before onCallStateChanged. With
                        // no leg left, progress becomes NOT_SECURED and the disconnect is handled
                        // normally.
                        if (sipCallInfo.getAccount().isZrtpUse()
                                && sipCallInfo.getType() == CallLogType.OutgoingCall) {
                            keepCurrentCall = true;

                            if (sipCallInfo.getZrtpCall() != null
                                    && sipCallInfo.getZrtpCall().getId() == call.getId())
                                sipCallInfo.setZrtpCall((SbSIPCall) null);
                            else if (sipCallInfo.getSrtpCall() != null
                                    && sipCallInfo.getSrtpCall().getId() == call.getId())
                                sipCallInfo.setSrtpCall((SbSIPCall) null);

                            if (sipCallInfo.getSrtpCall() != null) {
                                sipCallInfo.setSecureCallProgress(MediaSecurity.SRTP);
                                sipCallInfo.setCall(sipCallInfo.getSrtpCall());
                                isReturnEarlyForCallSet = true;
                            } else if (sipCallInfo.getZrtpCall() == null) {
                                sipCallInfo.setSecureCallProgress(MediaSecurity.NOT_SECURED);
                                sipCallInfo.setCall(call);
                            } else {
                                sipCallInfo.setSecureCallProgress(MediaSecurity.ZRTP);
                                sipCallInfo.setCall(sipCallInfo.getZrtpCall());
                                isReturnEarlyForCallSet = true;
                            }
                            // Sent in every case of this branch, including the last-leg case,
                            // where the tracked call is the one that just dropped.
                            if (listener != null)
                                listener.onCallIdChanged(sipCallInfo, sipCallInfo.getCall().getId());
                        }


                    }
                } else if (state == sbsip_inv_state.SBSIP_INV_STATE_INCOMING)
                    sipCallState = CallState.IN_COMING_CALL;
                else if (state == sbsip_inv_state.SBSIP_INV_STATE_NULL)
                    sipCallState = CallState.NOT_IN_USE;

                // Non-secure calls always take the call object from the event; secure calls keep
                // whichever leg was chosen above.
                if (!keepCurrentCall) {
                    sipCallInfo.setCall(call);
                }

                // For the surviving-leg case the stored state is left as it was; every other path
                // writes the mapped state, which can be null when the invite state is not one of
                // those listed.
                if (!isReturnEarlyForCallSet) {
                    sipCallInfo.setState(sipCallState);
                }


                get().callManager.updateCall(sipCallInfo);
                // Secure state is refreshed here only on CONFIRMED; in other states that is left
                // to onCallMediaState and the ZRTP callbacks.
                if (state == sbsip_inv_state.SBSIP_INV_STATE_CONFIRMED) {
                    updateSecureState(sipCallInfo);
                }
                if (isReturnEarlyForCallSet)
                    return;


                // The listener sees the stored state; for a transfer that has just confirmed, that
                // is TRANSFER_SUCCESS.
                if (get().listener != null) {
                    get().listener.onCallStateChanged(sipCallInfo);
                }


                // On disconnect, the call's tone generator is deleted, the call is removed and all
                // pending operations are dropped. Then either the timer and transmit level stop
                // because no calls remain, or the remaining active call is resumed or reported.
                if (state == sbsip_inv_state.SBSIP_INV_STATE_DISCONNECTED) {


                    if (hasToneGenerator(call.getId())) {
                        ToneGenerator toneGen = getToneGenerator(call.getId());
                        toneGen.delete();
                        removeToneGenerator(call.getId());
                    }

                    get().callManager.removeCall(sipCallInfo);
                    pendingSwitch = false;
                    pendingMerge = false;
                    pendingSplit = false;
                    // When no calls remain, the duration timer stops and
                    // sbSip.adjustTxLevel(false) is called.
                    if (get().callManager.getCallCount() <= 0) {
                        get().stopDurationTimer();
                        get().sbSip.adjustTxLevel(false);
                    } else {
                        // The remaining call is resumed only when it is on local hold, and
                        // unholdCall with bypass false leaves a manual hold in place.
                        SipCallInfo callInfo = get().callManager.getActiveCall();
                        if (callInfo.getMediaStatus() == CallMediaState.CALL_MEDIA_LOCAL_HOLD) {
                            if (callInfo.getProtocol() == VoipProtocol.SIP)
                                get().unholdCall(callInfo.getCall().getId(), false);
                            else if (callInfo.getProtocol() == VoipProtocol.IAX)
                                get().unholdCall(callInfo.getIaxCall().getLocalNo(), false);

                        } else {
                            if (get().listener != null)
                                get().listener.onCallMediaStateChanged(callInfo);
                        }
                    }
                }
                // Every confirm asks for the timer; startDurationTimer ignores the request while
                // the timer is already running.
                if (state == sbsip_inv_state.SBSIP_INV_STATE_CONFIRMED) {
                    get().startDurationTimer();
                }


            } catch (Exception e) {
                e.printStackTrace();
            }
        }


    }


    /**
     * Maps transfer status codes: 100 Trying gives TRANSFERRING, 200 OK gives TRANSFER_SUCCESS,
     * 404 Not Found gives TRANSFER_FAILED, and any other code gives IN_CALL. Nothing is recorded
     * when there is no listener. Exceptions are printed.
     */
    @Override
    public void onCallTransferStatus(SbSIPCall call, sbsip_status_code status_code) {
        try {


            if (get().listener != null) {
                CallState callState = CallState.IN_CALL;
                if (status_code == sbsip_status_code.SBSIP_SC_TRYING)
                    callState = CallState.TRANSFERRING;
                else if (status_code == sbsip_status_code.SBSIP_SC_OK)
                    callState = CallState.TRANSFER_SUCCESS;
                else if (status_code == sbsip_status_code.SBSIP_SC_NOT_FOUND)
                    callState = CallState.TRANSFER_FAILED;
                // The state is written to the tracked call before the listener is told, so a later
                // read of the call shows the transfer state.
                SipCallInfo callInfo = get().callManager.findCallBySipCall(call);
                callInfo.setState(callState);
                get().listener.onCallTransferStateChanged(callInfo);
            }


        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Forwards received DTMF to the listener through onCallInfoChanged, and only for the letters A
     * to D. Other digits, and events that arrive with no listener or call manager, are dropped.
     */
    @Override
    public void onDtmfDigit(SbSIPCall call, String digit) {
        if (get().listener == null || get().callManager == null) {
            return;
        }
        try {
            logMessage(4, "onDtmfDigit => callId: " + call.getId() + " | digit: " + digit);
            if (digit != null & !digit.isEmpty()) {
                String value = null;
                // Dtmf digit received
                char c = digit.charAt(0);
                // Only the first character counts. For example, "B" forwards "B", while "5", "*"
                // or "#" return here.
                if (c < 'A' || c > 'D') {
                    return;
                }
                switch (c) {
                    case 'A':
                        value = String.valueOf('A');
                        break;
                    case 'B':
                        value = String.valueOf('B');
                        break;
                    case 'C':
                        value = String.valueOf('C');
                        break;
                    case 'D':
                        value = String.valueOf('D');
                        break;
                }
                SipCallInfo callInfo = get().callManager.findCallBySipCall(call);
                get().listener.onCallInfoChanged(callInfo, value);
            }
        } catch (SIPException e) {
            e.printStackTrace();
        }
    }


    /**
     * Rejects a new SIP call when a call already exists and the active call is not IN_CALL, for
     * example while an outgoing call still rings. Otherwise the new call is tracked as an active
     * IN_COMING_CALL, with its extension and security progress taken from the remote URI, and the
     * listener gets onCallIncoming.
     */
    @Override
    public void onIncomingCall(final SbSIPCall incomingCall) {
        logMessage(10, "onIncomingCall/Call id: " + incomingCall.getId());
        if (get().callManager != null) {
            try {
                // With no calls, or with the active call connected, the new call is accepted as a
                // waiting call; any other state rejects it right away.
                if ((get().callManager.getCallCount() > 0) && get().callManager.getActiveCall().getState() != CallState.IN_CALL) {
                    get().sbSip.sbSIPCallReject(incomingCall);
                    return;
                }
                sbsip_inv_state state = incomingCall.getInfo().getState();
                logMessage(10, "onIncomingCall/Call id: " + incomingCall.getId() + " inv_state: " + state);
                CallState sipCallState = CallState.IN_COMING_CALL;

                logMessage(10, "onIncomingCall/Call id: " + incomingCall.getId() + " sipCallState: " + sipCallState);

                // Ringing is sent only while the call count, which does not yet include this call,
                // is below the session mode. For example, with session mode 2 and one call,
                // ringing is sent; at the limit the call is still tracked and reported without it.
                if (callManager.getCallCount() < config.getSessionMode()) {
                    get().sbSip.sbSIPCallSendRinging(incomingCall);
                }


                // The account is found by stack account id, so a call on either the plain or the J
                // leg maps to the same SipAccountInfo. If no account matches, the exception is
                // printed and the call is neither tracked nor reported.
                SipAccountInfo sipAccountInfo = findSipAccount(incomingCall.getInfo().getAccId());
                SipCallInfo callInfo = new SipCallInfo();
                callInfo.setProtocol(VoipProtocol.SIP);
                callInfo.setType(CallLogType.IncomingCall);
                callInfo.setState(CallState.IN_COMING_CALL);
                callInfo.setAccount(sipAccountInfo);

                Log.wtf("bsk", "sipManager   call.getInfo().getRemoteUri():  " + incomingCall.getInfo().getRemoteUri());

                // Taken before the ZRTP check, so the display name can still carry the J prefix
                // while the extension has it stripped.
                String displayExtension = extractDisplayName(incomingCall.getInfo().getRemoteUri());
                Log.wtf("bsk", "sipManager.  displayExtension:  " + displayExtension);

                callInfo.setSecureVoice(sipAccountInfo.isSecuredVoice());

                // For a ZRTP account the caller's user part chooses the leg: a leading J marks a
                // ZRTP call and is stripped, and anything else is SRTP. A URI without "sip:...@"
                // gives the user "unknown", which is treated as SRTP.
                if (sipAccountInfo.isZrtpUse()) {
                    String sipUser = extractSipUser(incomingCall.getInfo().getRemoteUri());
                    //zrtp call
                    if (sipUser.toCharArray()[0] == 'J') {
                        // For example, user J1002 gives extension 1002.
                        callInfo.setExtension(sipUser.substring(1));
                        callInfo.setSecureCallProgress(MediaSecurity.ZRTP);
                        callInfo.setZrtpCall(incomingCall);
                    }
                    //srtp call
                    else {
                        callInfo.setExtension(sipUser);
                        callInfo.setSecureCallProgress(MediaSecurity.SRTP);
                        callInfo.setSrtpCall(incomingCall);
                    }
                } else {
                    callInfo.setExtension(extractSipUser(incomingCall.getInfo().getRemoteUri()));
                    callInfo.setSecureCallProgress(MediaSecurity.NOT_SECURED);
                }
                // Falls back to the extension when the URI yields an empty display name.
                if (TextUtils.isEmpty(displayExtension)) {
                    callInfo.setDisplayExtension(callInfo.getExtension());
                } else {
                    callInfo.setDisplayExtension(displayExtension);
                }
                callInfo.setCall(incomingCall);
                callInfo.setState(sipCallState);
                callInfo.setActive(true);
                callInfo.setCallStartTimestamp(AppUtils.currentUnixTime());
                get().callManager.addCall(callInfo);

                if (listener != null)
                    listener.onCallIncoming(callInfo);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Marks an account IN_PROGRESS when the stack starts registering or unregistering one of its
     * legs, and reports the account-level status. A register start for an account that is already
     * REGISTERED is ignored. For a ZRTP account the matching leg records its own status, and a
     * register start on the plain leg also asks the J leg to register.
     */
    @Override
    public void onRegStarted(SbSIPAccount account, boolean register) {
        if (get().accounts != null) {
            try {
                SipAccountInfo sipAccountInfo = findSipAccount(account.getId());
                // An unregister start is still processed for a registered account, so the status
                // moves to IN_PROGRESS.
                if ((sipAccountInfo.getRegistrationStatus() == RegistrationStatus.REGISTERED) && register) {
                    logMessage(3, "SIP account " + account.getId() + " already registered");
                    return;
                }
                sipAccountInfo.setRegTrying(register);
                sipAccountInfo.setStatusMessage(register ? "Registration in progress.." : "Unregistration in progress..");
                sipAccountInfo.setRegistrationStatus(RegistrationStatus.IN_PROGRESS);
                if (sipAccountInfo.isZrtpUse()) {
                    // The J leg is matched first. Any other id is treated as the plain leg,
                    // because findSipAccount already tied the id to this account.
                    if (sipAccountInfo.getSbSIPZRTPAccount().isValid() && (sipAccountInfo.getSbSIPZRTPAccount().getId() == account.getId())) {
                        logMessage(10, "onRegStarted()-> SbSIPAccount(ZRTP)[" + sipAccountInfo.getAccountId() + "/" + account.getId() + "] ZRTP(" + sipAccountInfo.isZrtpUse() + ")");
                        sipAccountInfo.setSbSIPZRTPAccount(account);
                        sipAccountInfo.setRegistrationStatusZRTP(RegistrationStatus.IN_PROGRESS);
                        sipAccountInfo.setStatusMessageZRTP(register ? "Registration in progress.." : "Unregistration in progress..");
                    } else {
                        logMessage(10, "onRegStarted()-> SbSIPAccount[" + sipAccountInfo.getAccountId() + "/" + account.getId() + "] ZRTP(" + sipAccountInfo.isZrtpUse() + ")");
                        sipAccountInfo.setSbSIPAccount(account);
                        sipAccountInfo.setRegistrationStatusSRTP(RegistrationStatus.IN_PROGRESS);
                        sipAccountInfo.setStatusMessageSRTP(register ? "Registration in progress.." : "Unregistration in progress..");
                        // Starting the plain leg's registration also starts the J leg's, so one
                        // setAccountRegistration call, which only touches the plain leg, registers
                        // both legs.
                        if (register) {
                            try {
                                if (sipAccountInfo.isZrtpUse()
                                        && sipAccountInfo.getSbSIPZRTPAccount().isValid()) {
                                    try {
                                        logMessage(10, "onRegStarted() SbSIPAccount(ZRTP)[" + sipAccountInfo.getAccountId() + "/" + sipAccountInfo.getSbSIPZRTPAccount().getId() + "] renew: true");
                                        sipAccountInfo.getSbSIPZRTPAccount().setRegistration(true);
                                    } catch (Exception e4) {
                                        e4.printStackTrace();
                                    }
                                }
                            } catch (Exception e2) {
                                e2.printStackTrace();
                                logMessage(10, e2);
                            }
                        }
                    }
                } else {
                    logMessage(10, "onRegStarted()-> SbSIPAccount[" + sipAccountInfo.getAccountId() + "/" + account.getId() + "] ZRTP(" + sipAccountInfo.isZrtpUse() + ")");
                    sipAccountInfo.setSbSIPAccount(account);
                    sipAccountInfo.setRegTrying(register);
                    sipAccountInfo.setRegistrationStatus(RegistrationStatus.IN_PROGRESS);
                    sipAccountInfo.setStatusMessage(register ? "Registration in progress.." : "Unregistration in progress..");
                }
                // Reports the account-level status, which is IN_PROGRESS at this point, with the
                // matching message.
                if (listener != null && sipAccountInfo != null)
                    listener.onRegistrationChanged(sipAccountInfo.getAccountId(), sipAccountInfo.getRegistrationStatus(), sipAccountInfo.getStatusMessage());
            } catch (Exception e3) {
                e3.printStackTrace();
            }
        }
    }

    /**
     * Maps a registration result to RegistrationStatus: 200 OK means REGISTERED after a register
     * start and NOT_REGISTERED after an unregister start; 408, 603, 401, 403, 502 and 503 map to
     * their own values; every other code gives SERVICE_UNAVAILABLE. Exceptions, including an
     * unknown stack id, are printed.
     */
    @Override
    public void onRegState(SbSIPAccount account, sbsip_status_code status_code, String reason, int expiration) {
        AppUtils.logInfo("SIPManager", "onRegState -> SbSIPAccount[" + account.getId() + "] code: " + status_code + ", reason: " + reason + ", expiration: " + expiration);
        if (get().accounts != null) {
            try {
                final SipAccountInfo sipAccountInfo = findSipAccount(account.getId());
                RegistrationStatus reg_status;
                // ZRTP accounts keep separate SRTP and ZRTP leg statuses and build the account
                // status from both; other accounts copy the result straight into the account.
                if (sipAccountInfo.isZrtpUse()) {
                    logMessage(10, "onRegState()-> SbSIPAccount[" + sipAccountInfo.getAccountId() + "/" + account.getId() + "] sipUser: " + sipAccountInfo.getSipUser() + ", code: " + status_code + " isZrtpUse: " + sipAccountInfo.isZrtpUse());
                    if (status_code == sbsip_status_code.SBSIP_SC_OK) {
                        if (sipAccountInfo.isRegTrying())
                            reg_status = RegistrationStatus.REGISTERED;
                        else {
                            reg_status = RegistrationStatus.NOT_REGISTERED;
                        }
                    } else if (status_code == sbsip_status_code.SBSIP_SC_REQUEST_TIMEOUT) {
                        reg_status = RegistrationStatus.REQUEST_TIMEOUT;
                    } else if (status_code == sbsip_status_code.SBSIP_SC_DECLINE) {
                        reg_status = RegistrationStatus.DECLINE;
                    } else if (status_code == sbsip_status_code.SBSIP_SC_UNAUTHORIZED) {
                        reg_status = RegistrationStatus.UNAUTHORIZED;
                    } else if (status_code == sbsip_status_code.SBSIP_SC_FORBIDDEN) {
                        reg_status = RegistrationStatus.FORBIDDEN;
                    } else if (status_code == sbsip_status_code.SBSIP_SC_BAD_GATEWAY) {
                        reg_status = RegistrationStatus.BAD_GATEWAY;
                    } else if (status_code == sbsip_status_code.SBSIP_SC_SERVICE_UNAVAILABLE) {
                        reg_status = RegistrationStatus.SERVICE_UNAVAILABLE;
                    } else {
                        reg_status = RegistrationStatus.SERVICE_UNAVAILABLE;
                    }
                    // The leg whose id matches gets the code, reason and mapped status. An id
                    // matching neither leg changes only the account-level fields below.
                    if (sipAccountInfo.getSbSIPAccount().getId() == account.getId()) {
                        sipAccountInfo.setSbSIPAccount(account);
                        sipAccountInfo.setStatusCodeSRTP(status_code);
                        sipAccountInfo.setStatusMessageSRTP(reason);
                        sipAccountInfo.setRegistrationStatusSRTP(reg_status);
                    } else if (sipAccountInfo.getSbSIPZRTPAccount().getId() == account.getId()) {
                        sipAccountInfo.setSbSIPZRTPAccount(account);
                        sipAccountInfo.setStatusCodeZRTP(status_code);
                        sipAccountInfo.setStatusMessageZRTP(reason);
                        sipAccountInfo.setRegistrationStatusZRTP(reg_status);
                    }
                    // The account takes the leg status only when both leg messages exist and
                    // match, ignoring case. Otherwise it is NOT_REGISTERED with code 503 and both
                    // messages joined. For example, a plain-leg reason "OK" while the J leg still
                    // says "Registration in progress.." gives "OK/Registration in progress..".
                    if (TextUtils.isEmpty(sipAccountInfo.getStatusMessageZRTP())
                            || TextUtils.isEmpty(sipAccountInfo.getStatusMessageSRTP())
                            || !sipAccountInfo.getStatusMessageZRTP().equalsIgnoreCase(sipAccountInfo.getStatusMessageSRTP())) {
                        sipAccountInfo.setStatusCode(sbsip_status_code.SBSIP_SC_SERVICE_UNAVAILABLE);
                        sipAccountInfo.setStatusMessage(sipAccountInfo.getStatusMessageSRTP() + "/" + sipAccountInfo.getStatusMessageZRTP());
                        sipAccountInfo.setRegistrationStatus(RegistrationStatus.NOT_REGISTERED);
                    } else {
                        sipAccountInfo.setStatusCode(status_code);
                        sipAccountInfo.setStatusMessage(reason);
                        sipAccountInfo.setRegistrationStatus(reg_status);
                    }
                } else {
                    logMessage(10, "onRegState()-> SbSIPAccount[" + sipAccountInfo.getAccountId() + "/" + account.getId() + "] sipUser: " + sipAccountInfo.getSipUser() + ", code: " + status_code);
                    sipAccountInfo.setSbSIPAccount(account);
                    sipAccountInfo.setStatusCode(status_code);
                    sipAccountInfo.setStatusMessage(reason);
                    // Same mapping as the ZRTP branch, written as a single nested conditional.
                    sipAccountInfo.setRegistrationStatus((status_code == sbsip_status_code.SBSIP_SC_OK) ? (sipAccountInfo.isRegTrying() ? RegistrationStatus.REGISTERED : RegistrationStatus.NOT_REGISTERED) : ((status_code == sbsip_status_code.SBSIP_SC_REQUEST_TIMEOUT) ? RegistrationStatus.REQUEST_TIMEOUT : ((status_code == sbsip_status_code.SBSIP_SC_DECLINE) ? RegistrationStatus.DECLINE : ((status_code == sbsip_status_code.SBSIP_SC_UNAUTHORIZED) ? RegistrationStatus.UNAUTHORIZED : ((status_code == sbsip_status_code.SBSIP_SC_FORBIDDEN) ? RegistrationStatus.FORBIDDEN : ((status_code == sbsip_status_code.SBSIP_SC_BAD_GATEWAY) ? RegistrationStatus.BAD_GATEWAY : ((status_code == sbsip_status_code.SBSIP_SC_SERVICE_UNAVAILABLE) ? RegistrationStatus.SERVICE_UNAVAILABLE : RegistrationStatus.SERVICE_UNAVAILABLE)))))));
                }
                // The reason passed on is the raw reason from the stack, even when the stored
                // message is the joined SRTP/ZRTP text.
                if (listener != null && sipAccountInfo != null) {
                    listener.onRegistrationChanged(sipAccountInfo.getAccountId(), sipAccountInfo.getRegistrationStatus(), reason);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Only logs, at level 1.
     */
    @Override
    public void onSipStackLoaded(boolean status) {
        logMessage(1, "onSipStackLoaded: " + status);


    }

    /**
     * Going online retries domain resolution for every account whose isResolved is false, each on
     * its own task; going offline only logs. Accounts that are already resolved keep their stack
     * legs through network changes.
     */
    @Override
    public void onStateChange(boolean isOnline) {
        if (isOnline) {
            if (get().accounts != null) {
                for (SipAccountInfo sipAccountInfo : get().accounts) {
                    if (!sipAccountInfo.isResolved()) {
                        new AddAccountTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, sipAccountInfo);
                    }
                }
            }
        } else {
            AppUtils.logInfo("SKS-DOM", "connection: no");

        }
    }

    /**
     * When the TLS info carries a non-empty remote certificate, its raw form is passed to a new
     * CaTrustManager. The instance is not kept, and certificate, keystore, IO or algorithm errors
     * are only printed.
     */
    @Override
    public void onTransportState(OnTransportStateParam param) {
        logMessage(3, "Transport State: " + param.getState());
        if (param.getTlsInfo() != null) {
            if (!param.getTlsInfo().isEmpty()) {
                if (param.getTlsInfo().getRemoteCertInfo() != null) {
                    if (!param.getTlsInfo().getRemoteCertInfo().isEmpty()) {
                        try {
                            new CaTrustManager(param.getTlsInfo().getRemoteCertInfo().getRaw());
                        } catch (CertificateException | KeyStoreException | IOException
                                | NoSuchAlgorithmException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }


    /**
     * Stores the SAS string and the verified flag on the tracked call. An unverified SAS asks the
     * listener for verification; a verified one refreshes the secure state, which can lead to
     * onCallSecured.
     */
    @Override
    public void onZrtpShowSAS(SbSIPCall call, String sas, boolean verified) {
        logMessage(4, "onZRTPShowSAS => callId: " + call.getId() + " | sas: " + sas + " | verified: " + verified);
        if (get().callManager != null) {
            try {
                SipCallInfo sipCallInfo = get().callManager.findCallBySipCall(call);
                sipCallInfo.setSas(sas);
                sipCallInfo.setSasVerified(verified);

                if (!verified) {
                    if (get().listener != null)
                        get().listener.onSasVerificationNeeded(sipCallInfo);

                } else
                    get().updateSecureState(sipCallInfo);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Only refreshes the secure state of the tracked call; errors are printed.
     */
    @Override
    public void onZrtpUpdateTransport(SbSIPCall call) {
        logMessage(4, "onZrtpUpdateTransport => callId: " + call.getId());
        if (get().callManager != null) {
            try {
                SipCallInfo sipCallInfo = get().callManager.findCallBySipCall(call);
                get().updateSecureState(sipCallInfo);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Greedy match from "sip:" to the last "@" after it. For example, "\"Bob\" <sip:1002@host>"
     * gives 1002, and "sip:a@b@c" gives "a@b". No match returns "unknown", and a "sips:" URI does
     * not match.
     */
    private String extractSipUser(final String p) {

        Pattern p1 = Pattern.compile("sip:(.*)@");
        Matcher m1 = p1.matcher(p);
        if (m1.find()) {

            return m1.group(1);
        }
        return "unknown";

    }

    /**
     * Unlike holdCall, it ignores both the merged flag and the call state and holds exactly the
     * given call. A manual flag can only be set here, never cleared. switchCall and splitCalls
     * call it with manual false.
     */
    private void putCallOnHold(int callId, boolean manual) throws SIPException {
        if (get().callManager == null) {
            throw new SIPRuntimeException(SIPRuntimeException.ErrorMessages.notInitialized("SIPCallManager"));
        }
        try {
            SipCallInfo info = get().callManager.findCallById(callId);
            if (manual)
                info.setManualHold(manual);
            if (info.getProtocol() == VoipProtocol.SIP && get().sbSip != null)
                get().sbSip.sbSIPCallPutOnHold(info.getCall());
            if (info.getProtocol() == VoipProtocol.IAX && get().iaxManager != null)
                info.getIaxCall().hold();
        } catch (Exception e) {
            throw new SIPException(e);
        }
    }

    /**
     * Returns null when the lookup or the stack call fails; updateSecureState then treats the call
     * as not secured, because TextUtils.isEmpty is true for null.
     */
    private String getSecureMediaInfo(int callId) {
        if (get().callManager == null) {
            throw new SIPRuntimeException(SIPRuntimeException.ErrorMessages.notInitialized("SIPCallManager"));
        }
        try {

            return get().callManager.findCallById(callId).getCall().callSecureMediaInfo();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Lower levels pass more easily: with logLevel 4, levels 1 to 4 are written and 10 is not.
     */
    private void logMessage(int msgLevel, Object message) {
        if (msgLevel <= get().logLevel) {

            AppUtils.logInfo("SIPManager", ": " + message);
        }
    }


    /**
     * Takes the text between the first and last double quote, so "\"Bob\" <sip:1002@host>" gives
     * Bob. Without quotes it takes the part between the first ":" and the next "@", so
     * "<sip:1002@host:5060>" gives 1002.
     */
    private String extractDisplayName(final String p) {

        Pattern p1 = Pattern.compile("\"(.*)\"");
        Matcher m1 = p1.matcher(p);
        if (m1.find()) {

            return m1.group(1);
        }
        // Splitting on ":" keeps the user in element 1 even when a port follows the host.
        String[] split = p.split(":");
        return split[1].split("@")[0];

    }

    /**
     * Returns null when the lookup or the stack call fails; updateSecureState then keeps the SAS
     * values it already has.
     */
    private ZrtpStateInfo getZrtpStateInfo(int callId) {
        if (get().callManager == null) {
            throw new SIPRuntimeException(SIPRuntimeException.ErrorMessages.notInitialized("SIPCallManager"));
        }
        try {
            return get().callManager.findCallById(callId).getCall().getZrtpStateInfo();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Keys are stack call ids, the same ids used when the generator is stored and removed.
     */
    private boolean hasToneGenerator(int callId) {
        return get().toneGenerators.containsKey(callId);
    }

    /**
     * Unlike findSipAccount, it matches the app account id for any protocol. It throws rather than
     * returning null when no account has the id, and the IAX callbacks call it outside their try
     * blocks.
     */
    public SipAccountInfo getAccount(int myAccountid) {
        for (SipAccountInfo sipAccountInfo : get().accounts) {
            try {
                int accountId = sipAccountInfo.getAccountId();
                if (myAccountid == accountId)
                    return sipAccountInfo;
            } catch (Exception e) {
                throw new SIPRuntimeException(SIPRuntimeException.ErrorMessages.isEmpty("SIPAccount"));
            }
        }
        throw new SIPRuntimeException(SIPRuntimeException.ErrorMessages.isEmpty("SIPAccount"));
    }

    /**
     * True only after both initialize and a successful startEngine have run, and before
     * stopIaxManager.
     */
    public boolean isReady() {
        return get().sbSip != null && SbSIP.getEndpoint() != null && get().iaxManager != null;
    }

    /**
     * Safe to call before initialize: a null or empty list gives false.
     */
    public boolean hasAccount(int myAccountid) {
        if (get().accounts == null || get().accounts.isEmpty())
            return false;
        for (SipAccountInfo sipAccountInfo : get().accounts) {
            int accountId = sipAccountInfo.getAccountId();
            if (myAccountid == accountId)
                return true;
        }
        return false;
    }

    /**
     * Tells the stack the SAS was revoked on the tracked call, then reads the secure state back.
     * Errors are printed, not thrown.
     */
    public void revokeZrtpSas(int callId) {
        if (get().callManager == null) {
            throw new SIPRuntimeException(SIPRuntimeException.ErrorMessages.notInitialized("SIPCallManager"));
        }
        try {
            SipCallInfo sipCallInfo = get().callManager.findCallById(callId);
            sipCallInfo.getCall().zrtpSASRevoked();
            updateSecureState(sipCallInfo);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * With at most one tracked call it hangs up everything on both stacks, whatever callId is.
     * With more calls, a merged set hangs up every call, and otherwise only the given call; an
     * unknown callId then does nothing.
     */
    public void hangupCall(int callId) throws SIPException {
        if (get().callManager == null) {
            throw new SIPRuntimeException(SIPRuntimeException.ErrorMessages.notInitialized("SIPCallManager"));
        }

        try {
            // For example, with only call 3 tracked, hangupCall(99) still ends call 3.
            if ((get().callManager.getCalls().size() <= 1)) {

                if (get().sbSip != null)
                    get().sbSip.sbSIPCallHangupAllCalls();
                if (get().iaxManager != null)
                    get().iaxManager.endAllCalls();
                return;

            }

            // Both branches hang up calls but leave removing them from the manager to the
            // disconnect callbacks.
            if (get().callManager.hasCall(callId))
                if (get().callManager.isCallsMerged()) {
                    for (int i = 0; i < get().callManager.getCallCount(); i++) {
                        if (get().callManager.getCalls().get(i).getProtocol() == VoipProtocol.SIP)
                            get().sbSip.sbSIPCallHangup(get().callManager.getCalls().get(i).getCall());
                        else if (get().callManager.getCalls().get(i).getProtocol() == VoipProtocol.IAX)
                            get().callManager.getCalls().get(i).getIaxCall().hangup();


                    }
                } else {
                    SipCallInfo sipCallInfo = get().callManager.findCallById(callId);
                    if (sipCallInfo.getProtocol() == VoipProtocol.SIP)
                        get().sbSip.sbSIPCallHangup(sipCallInfo.getCall());
                    else if (sipCallInfo.getProtocol() == VoipProtocol.IAX)
                        sipCallInfo.getIaxCall().hangup();
                }

        } catch (SIPException e) {
            // Only a SIPException is wrapped; runtime exceptions pass through unchanged.
            throw new SIPException(e);
        }
    }

    /**
     * Set default SIP account.
     *
     * @param accountId Account id.
     * @throws SIPException Unable to set default account.
     */
    public void setDefaultAccount(int accountId) throws SIPException {
        if (get().sbSip == null && get().accounts == null)
            throw new SIPRuntimeException(SIPRuntimeException.ErrorMessages.notInitialized("SIPManager"));
        if (get().accounts.isEmpty())
            throw new SIPRuntimeException(SIPRuntimeException.ErrorMessages.isEmpty("SIPAccount"));
        // One pass over all accounts. A matching SIP account with a plain leg returns at once, so
        // only IAX accounts placed before it in the list lose their default flag; a matching IAX
        // target lets the loop run on and clear every other IAX account.
        for (SipAccountInfo sipAccountInfo : get().accounts) {
            try {
                if (accountId == sipAccountInfo.getAccountId()) {
                    if (sipAccountInfo.getProtocol() == VoipProtocol.SIP) {
                        // A SIP account without a plain leg, for example with its domain still
                        // unresolved, is skipped with a log. AddAccountTask calls this again after
                        // adding the leg when the stored default id matches.
                        if (sipAccountInfo.getSbSIPAccount() != null) {
                            if (!sipAccountInfo.getSbSIPAccount().isValid()) {
                                throw new SIPRuntimeException(SIPRuntimeException.ErrorMessages.notValid("Account", accountId));
                            }
                            sipAccountInfo.getSbSIPAccount().setDefault();
                            logMessage(10, "Account[" + accountId + "/" + get().accounts.get(get().accounts.indexOf(sipAccountInfo)).getSbSIPAccount().getId() + "] is default");
                            return;
                        } else {
                            logMessage(10, "Account[" + accountId + "] not set as default cause SbSIP Account is null : probable cause -> domain not resolved yet");
                        }
                    } else if (sipAccountInfo.getProtocol() == VoipProtocol.IAX) {
                        // The IAX default is kept on the account info as well, so onRegistered can
                        // apply it to a later call engine.
                        sipAccountInfo.setDefaultIaxAccount(true);
                        if (sipAccountInfo.getIaxAccount() != null)
                            sipAccountInfo.getIaxAccount().setDefault(true);

                    }

                } else {
                    // Non-target SIP accounts are not touched; making another leg the default is
                    // left to the stack.
                    if (sipAccountInfo.getProtocol() == VoipProtocol.IAX) {
                        sipAccountInfo.setDefaultIaxAccount(false);
                        if (sipAccountInfo.getIaxAccount() != null) {
                            sipAccountInfo.getIaxAccount().setDefault(false);
                        }

                    }

                }
            } catch (Exception e) {
                throw new SIPException(e);
            }

        }
    }

    /**
     * Sets pendingMerge, then takes every call on local hold off hold with bypass true, so manual
     * holds are lifted too. The merge finishes in onCallMediaState or onUnhold once both calls are
     * active. If no call is on hold, nothing is requested here and the merge waits for the next
     * media event.
     */
    public void mergeCalls() {
        if (get().callManager == null) {
            throw new SIPRuntimeException(SIPRuntimeException.ErrorMessages.notInitialized("SIPCallManager"));
        }
        try {
            pendingMerge = true;
            for (int i = 0; i < get().callManager.getCallCount(); i++) {
                SipCallInfo sipCallInfo = get().callManager.getCalls().get(i);
                if (sipCallInfo.getMediaStatus() == CallMediaState.CALL_MEDIA_LOCAL_HOLD) {
                    if (sipCallInfo.getProtocol() == VoipProtocol.SIP)
                        unholdCall(sipCallInfo.getCall().getId(), true);
                    else if (sipCallInfo.getProtocol() == VoipProtocol.IAX)
                        unholdCall(sipCallInfo.getIaxCall().getLocalNo(), true);
                }

            }
        } catch (Exception e) {
            // Any failure is replaced by a generic runtime exception, and the original exception
            // is not attached.
            throw new SIPRuntimeException(SIPRuntimeException.ErrorMessages.isNull("Call Merge Error"));
        }
    }

    /**
     * Acts on the inactive call's media. If it is active, the calls are still bridged, so it is
     * held and the split finishes once local hold is reported. If it is on local hold, the audio
     * is split now and the active call resumed at once. Any other media state does nothing.
     */
    public void splitCalls() {
        logMessage(10, "splitting Calls.......");
        if (get().callManager == null) {
            throw new SIPRuntimeException(SIPRuntimeException.ErrorMessages.notInitialized("SIPCallManager"));
        }
        try {
            SipCallInfo sipCallInfo = get().callManager.getInactiveCall();
            // Holding goes through putCallOnHold, so the merged flag does not extend the hold to
            // both calls.
            if (sipCallInfo.getMediaStatus() == CallMediaState.CALL_MEDIA_ACTIVE) {
                pendingSplit = true;
                if (sipCallInfo.getProtocol() == VoipProtocol.SIP)
                    putCallOnHold(sipCallInfo.getCall().getId(), false);
                else if (sipCallInfo.getProtocol() == VoipProtocol.IAX)
                    putCallOnHold(sipCallInfo.getIaxCall().getLocalNo(), false);
                logMessage(10, "splitting Calls  holding inactive call [" + sipCallInfo.getExtension() + "]");

            } else if (sipCallInfo.getMediaStatus() == CallMediaState.CALL_MEDIA_LOCAL_HOLD) {
                get().splitMedia();
                get().unholdCallRaw(get().callManager.getActiveCallId(), false);
                logMessage(10, "splitting Calls  unHolding Active call [" + get().callManager.getActiveCall().getExtension() + "]");
            }
        } catch (Exception e) {
            throw new SIPRuntimeException(SIPRuntimeException.ErrorMessages.isNull("Call Split Error"));
        }
    }

    /**
     * An unanswered incoming call is rejected over SIP or answered busy over IAX; any other call
     * is hung up. Unlike hangupCall, it never touches other calls, and an unknown id throws,
     * wrapped in SIPException.
     */
    public void endCall(int callId) throws SIPException {
        if (get().callManager == null) {
            throw new SIPRuntimeException(SIPRuntimeException.ErrorMessages.notInitialized("SIPCallManager"));
        }
        try {
            if (get().callManager.hasCall(callId)) {
                SipCallInfo sipCallInfo = get().callManager.findCallById(callId);
                // Decided from the tracked state, so an incoming call already answered is hung up
                // rather than rejected.
                if (get().callManager.findCallById(callId).getState() == CallState.IN_COMING_CALL) {
                    if (get().sbSip != null && sipCallInfo.getProtocol() == VoipProtocol.SIP)
                        get().sbSip.sbSIPCallReject(sipCallInfo.getCall());
                    else if (get().iaxManager != null && sipCallInfo.getProtocol() == VoipProtocol.IAX)
                        sipCallInfo.getIaxCall().sendBusy();
                } else {
                    if (get().sbSip != null && sipCallInfo.getProtocol() == VoipProtocol.SIP)
                        get().sbSip.sbSIPCallHangup(sipCallInfo.getCall());
                    else if (get().iaxManager != null && sipCallInfo.getProtocol() == VoipProtocol.IAX)
                        sipCallInfo.getIaxCall().hangup();
                }
                return;
            } else {
                throw new SIPRuntimeException(SIPRuntimeException.ErrorMessages.notFound("Call", callId));
            }
        } catch (Exception e) {
            throw new SIPException(e);
        }

    }

    /**
     * Shutdown service.
     *
     * @return true for success shutdown.
     * @throws SIPException Unable to shutdown service.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public boolean shutdown() throws SIPException {

        // Network listeners are removed first, so they are gone even when the stack check below
        // throws.
        if (connectivityReceiver != null) {
            context.unregisterReceiver(connectivityReceiver);
            connectivityReceiver = null;
        }
        if (networkCallback != null) {
            networkCallback.unregister(context);
            networkCallback = null;
        }

        // sbSip keeps its value after deinit; only the IAX manager is cleared.
        if (get().sbSip == null) {
            throw new SIPRuntimeException(SIPRuntimeException.ErrorMessages.notInitialized("SIPManager"));
        } else {
            try {
                get().sbSip.sbSIPDeInitStack();
            } catch (Exception e) {
                throw new SIPException(e);
            }
        }
        // Reached only when deinit succeeded.
        stopIaxManager();
        return true;
    }

    /**
     * Set account registration state.
     *
     * @param accountId account ID
     * @param enabled   registration state
     */
    public void setAccountRegistration(int accountId, boolean enabled) {
        if (get().accounts != null) {
            if (!get().accounts.isEmpty()) {
                // Only the first account with the id is handled; the return at the end of the loop
                // body ends the method after it.
                for (SipAccountInfo sipAccountInfo : get().accounts) {
                    if (accountId != sipAccountInfo.getAccountId()) {
                        continue;
                    }
                    if (sipAccountInfo.getProtocol() == VoipProtocol.SIP) {
                        try {
                            // For SIP only the plain leg is asked, and onRegStarted chains the J
                            // leg. An unresolved account has no leg, and the resulting exception
                            // is only printed and logged.
                            if (sipAccountInfo.getSbSIPAccount().isValid()) {
                                logMessage(10, "setSIPAccountRegistration() SbSIPAccount[" + accountId + "/" + sipAccountInfo.getSbSIPAccount().getId() + "] renew: " + enabled);
                                sipAccountInfo.getSbSIPAccount().setRegistration(enabled);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            logMessage(10, e);
                        }
                    } else {
                        // IAX registration always passes the stored user, password and domain, and
                        // unregistering is a state change on the IAX manager. Both are skipped
                        // while iaxManager is null.
                        if (sipAccountInfo.getProtocol() == VoipProtocol.IAX) {
                            AppUtils.logInfo("AccIssue", "setSIPAccountRegistration-> " + sipAccountInfo.toString());
                            if (get().iaxManager != null) {
                                if (enabled) {
                                    logMessage(10, "setSIPAccountRegistration() SbSIPAccount[" + accountId + "(" + sipAccountInfo.getSipUser() + ")]");
                                    try {
                                        get().iaxManager.register(accountId, sipAccountInfo.getSipUser(), sipAccountInfo.getPassword(), sipAccountInfo.getDomain(), true);

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                    try {
                                        get().iaxManager.changeAccountState(accountId, AccountState.UNREGISTER);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }

                        }
                    }
                    // Reached for the first matching account whatever its protocol, so later
                    // duplicates are ignored.
                    return;
                }
            } else {
                AppUtils.logInfo("AccIssue", "setSIPAccountRegistration-> no accounts");
            }
        }
    }


    /**
     * Bridges every pair of calls in both directions: with 2 calls that is 0→1 and 1→0, with 3
     * calls six connections. If any call's media is not active, it returns before connecting
     * anything and callsMerged stays as it was. Slots follow getCalls() order. A SIP call without
     * audio media leaves its slot null, and null slots are skipped. Exceptions are dropped without
     * logging.
     */
    private void conferenceMedia() {
        AudioMedia[] audArr = null;
        try {

            audArr = new AudioMedia[get().callManager.getCallCount()];
            for (int i = 0; i < get().callManager.getCallCount(); i++) {
                // An inactive call aborts the method even when it is found after earlier slots
                // were filled, so nothing is connected and the merged flag stays unchanged.
                if (get().callManager.getCalls().get(i).getMediaStatus() != CallMediaState.CALL_MEDIA_ACTIVE)
                    return;
                SipCallInfo sipCallInfo = get().callManager.getCalls().get(i);
                if (sipCallInfo.getProtocol() == VoipProtocol.SIP) {
                    Call call = get().callManager.getCalls().get(i).getCall();
                    CallInfo ci = call.getInfo();
                    for (int mi = 0; mi < ci.getMedia().size(); mi++) {
                        if (ci.getMedia().get(mi).getType() == sbmedia_type.SBMEDIA_TYPE_AUDIO) {
                            // Connect the call audio media to sound device
                            AudioMedia aud_med = AudioMedia.typecastFromMedia(call.getMedia(mi));
                            if (aud_med != null) {
                                audArr[i] = aud_med;
                                break;
                            }

                        }
                    }
                } else if (sipCallInfo.getProtocol() == VoipProtocol.IAX) {
                    audArr[i] = sipCallInfo.getIaxCall().getAudio();

                }
            }
            // Each ordered pair (i, j) sends i's audio to j. The microphone and speaker links made
            // by onCallMediaState are not touched here.
            for (int i = 0; i < audArr.length; i++) {
                for (int j = 0; j < audArr.length; j++) {
                    if (i == j) {
                        continue;
                    }
                    if (audArr[i] != null && audArr[j] != null) {
                        logMessage(10, i + ".startTransmit(" + j + ")");
                        audArr[i].startTransmit(audArr[j]);
                    }
                }
            }
            get().callManager.setCallsMerged(true);
            // The listener gets CALL_MERGE with the active call, after the merged flag is set.
            if (get().listener != null)
                get().listener.onCallMediaUpdated(get().callManager.getActiveCall(), ConferenceOperation.CALL_MERGE);

        } catch (
                Exception e) {
        }
    }

    /**
     * Static, so it can run before get() and does not depend on the singleton's state.
     */
    public static void loadSipStack(ISipStackLoader sipStackLoader) {
        SbSIP.loadLibrary(sipStackLoader);
    }

    /**
     * Get Call statistics.
     *
     * @param callId call ID
     * @return Call statistics
     */
    public CallStatistics getCallStatistics(int callId) {
        CallStatistics record = new CallStatistics();
        // Returns an empty record unless the call manager exists, BuildConfig.ENABLED is true and
        // the call is tracked. A failure while building the record also returns the empty record.
        if (get().callManager != null & BuildConfig.ENABLED) {
            try {
                if (get().callManager.hasCall(callId)) {
                    record = get().callManager.buildCallRecord(callId);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        return record;

    }

    /**
     * Initialize SIP service.
     */
    public void initialize(SipConfig config) {
        // The license is checked before anything is stored.
        if (!ServiceRegistry.getLicenseManager().isLicenseValid()) {
            ServiceRegistry.getLicenseManager().throwLicenseError();
        }

        get().config = config;

        get().toneGenerators = new HashMap<>();
        if (get().config == null) {
            throw new SIPRuntimeException(SIPRuntimeException.ErrorMessages.cannotBeNull(SipConfig.class.getSimpleName()));
        }
        // IAX logging is reset to its default level on every initialize.
        IaxLog.setLogLevel(IaxLog.DEFAULT_LOG_LEVEL);
        get().listener = get().config.getCallbacks();

        // The account list, call manager and stack are created only once. A later initialize keeps
        // them and replaces only the config, the listener and the tone-generator map.
        if (get().accounts == null)
            get().accounts = new ArrayList<>(get().config.getMaxCalls());
        if (get().callManager == null)
            get().callManager = new SipCallManager(get().config.getSessionMode());
        if (get().sbSip == null)
            get().sbSip = new SbSIP();
    }

    /**
     * Un-hold a call.
     *
     * @param callId Call id
     * @throws SIPException Unable to unhold the call.
     */
    public void unholdCall(int callId, boolean bypass) throws SIPException {
        if (get().callManager == null) {
            throw new SIPRuntimeException(SIPRuntimeException.ErrorMessages.notInitialized("SIPCallManager"));
        }

        try {
            // An unknown id throws here, and the SIPRuntimeException is not caught by the
            // SIPException handler below.
            if (!get().callManager.hasCall(callId)) {
                throw new SIPRuntimeException(SIPRuntimeException.ErrorMessages.notFound("Call", callId));
            }
            // When merged, every call on local hold is resumed whatever callId was given. A manual
            // hold is lifted only with bypass true, and the call state is not checked in this
            // branch.
            if (get().callManager.isCallsMerged()) {
                for (SipCallInfo sipCallInfo : get().callManager.getCalls()) {
                    if (sipCallInfo.getMediaStatus() == CallMediaState.CALL_MEDIA_LOCAL_HOLD && (!sipCallInfo.isManualHold() || (sipCallInfo.isManualHold() && bypass))) {
                        sipCallInfo.setManualHold(false);
                        if (sipCallInfo.getProtocol() == VoipProtocol.SIP && get().sbSip != null) {
                            get().sbSip.sbSIPCallTakeOffHold(sipCallInfo.getCall());
                        }
                        if (sipCallInfo.getProtocol() == VoipProtocol.IAX && get().iaxManager != null) {
                            sipCallInfo.getIaxCall().unhold();
                        }
                    }

                }
            } else {
                SipCallInfo sipCallInfo = get().callManager.findCallById(callId);
                // Calls still dialing, ringing or incoming are never resumed. For example, a
                // manual hold with bypass false stays held.
                if ((sipCallInfo.getState() != CallState.IN_COMING_CALL && sipCallInfo.getState() != CallState.REMOTE_RINGING && sipCallInfo.getState() != CallState.CALLING) && (!sipCallInfo.isManualHold() || (sipCallInfo.isManualHold() && bypass))) {
                    sipCallInfo.setManualHold(false);
                    if (sipCallInfo.getProtocol() == VoipProtocol.SIP && get().sbSip != null) {
                        get().sbSip.sbSIPCallTakeOffHold(sipCallInfo.getCall());
                    }
                    if (sipCallInfo.getProtocol() == VoipProtocol.IAX && get().iaxManager != null) {
                        sipCallInfo.getIaxCall().unhold();
                    }
                }
            }
        } catch (SIPException e) {
            // Only a SIPException is wrapped; runtime failures pass through as they are.
            throw new SIPException(e);
        }

    }

    /**
     * Get call history.
     *
     * @return Array of Call statistics
     */
    public ArrayList<CallStatistics> getCallHistory() {
        // Null when there is no call manager or the history lookup fails.
        if (get().callManager != null) {
            try {
                return get().callManager.getCallHistory();
            } catch (SIPException e) {
                e.printStackTrace();
            }
            return null;
        }
        return null;
    }


    /**
     * The IAX counterpart of onIncomingCall. An inbound call follows the same rejection rule,
     * answered with busy, and is otherwise tracked and reported; an outbound call's tracked info,
     * created by makeCall, moves to CALLING.
     */
    @Override
    public void onNewCall(IaxCall call2) {
        if (get().callManager != null) {
            if (get().iaxManager != null) {
                // The engine id is looked up as an app account id, the same id passed to
                // iaxManager.register; getAccount throws when no account has it.
                SipAccountInfo sipAccountInfo = getAccount(call2.getEngineId());
                if (sipAccountInfo != null) {
                    if (call2.isInbound()) {
                        try {
                            // Rejects while another call exists and the active call is not
                            // connected, just as for SIP.
                            if ((get().callManager.getCallCount() > 0) && get().callManager.getActiveCall().getState() != CallState.IN_CALL) {
                                // The local number is a Character and is logged as its numeric
                                // value.
                                logMessage(10, "newCall/Call id: " + (int) call2.getLocalNo().charValue() + " reject call");
                                call2.sendBusy();
                                return;
                            }
                            logMessage(10, "newCall/Call id: " + (int) call2.getLocalNo().charValue() + " incoming call from: " + call2.getCallingNo());
                            SipCallInfo sipCallInfo = new SipCallInfo();
                            sipCallInfo.setProtocol(VoipProtocol.IAX);
                            sipCallInfo.setType(CallLogType.IncomingCall);
                            sipCallInfo.setState(CallState.IN_COMING_CALL);
                            sipCallInfo.setExtension(String.valueOf(call2.getCallingNo()));
                            sipCallInfo.setDisplayExtension(String.valueOf(call2.getCallingName()));
                            sipCallInfo.setSecureVoice(sipAccountInfo.isSecuredVoice());
                            sipCallInfo.setSecureCallProgress(MediaSecurity.NOT_SECURED);
                            sipCallInfo.setActive(true);
                            sipCallInfo.setAccount(sipAccountInfo);
                            sipCallInfo.setIaxCall(call2);
                            sipCallInfo.setCallStartTimestamp(AppUtils.currentUnixTime());
                            get().callManager.addCall(sipCallInfo);


                            if (get().listener != null)
                                get().listener.onCallIncoming(sipCallInfo);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        // Outbound calls that were never tracked are ignored.
                        try {
                            SipCallInfo sipCallInfo = get().callManager.findIaxCall(call2);
                            if (sipCallInfo == null) return;
                            logMessage(10, "newCall/Call id: " + (int) call2.getLocalNo().charValue() + " outgoing call");
                            sipCallInfo.setState(CallState.CALLING);
                            sipCallInfo.setIaxCall(call2);
                            get().callManager.updateCall(sipCallInfo);
                            if (get().listener != null)
                                get().listener.onCallStateChanged(sipCallInfo);

                        } catch (SIPException e) {
                            e.printStackTrace();
                        }

                    }

                }

            }
        }
    }

    /**
     * Marks a tracked IAX call DISCONNECTED, or as a missed call if it was still incoming, removes
     * it and reports it. It then resumes or reports the remaining active call, or stops the timer
     * and transmit level when none remain.
     */
    @Override
    public void onHangup(IaxCall call) {
        if (get().callManager != null) {
            // hasAccount is checked before getAccount, so an unknown engine id is ignored instead
            // of throwing.
            if (get().iaxManager != null && hasAccount(call.getEngineId())) {
                SipAccountInfo sipAccountInfo = getAccount(call.getEngineId());
                if (sipAccountInfo != null) {
                    try {
                        SipCallInfo sipCallInfo = get().callManager.findIaxCall(call);
                        if (sipCallInfo == null) return;
                        logMessage(10, "Call(" + (int) call.getLocalNo().charValue() + ") hungup");

                        // An incoming call that hangs up before answer is logged as a missed call.
                        if (sipCallInfo.getState() == CallState.IN_COMING_CALL) {
                            sipCallInfo.setType(CallLogType.MissCall);
                        }
                        sipCallInfo.setState(CallState.DISCONNECTED);
                        sipCallInfo.setIaxCall(call);
                        get().callManager.updateCall(sipCallInfo);
                        get().callManager.removeCall(sipCallInfo);
                        if (get().listener != null)
                            get().listener.onCallStateChanged(sipCallInfo);


                        // The remaining call is resumed only from local hold, and a manual hold
                        // stays in place because bypass is false.
                        if (get().callManager.getCallCount() > 0) {

                            SipCallInfo callInfo = get().callManager.getActiveCall();
                            if (callInfo.getMediaStatus() == CallMediaState.CALL_MEDIA_LOCAL_HOLD) {
                                if (callInfo.getProtocol() == VoipProtocol.SIP)
                                    get().unholdCall(callInfo.getCall().getId(), false);
                                else if (callInfo.getProtocol() == VoipProtocol.IAX)
                                    get().unholdCall(callInfo.getIaxCall().getLocalNo(), false);

                            } else {
                                if (get().listener != null)
                                    get().listener.onCallMediaStateChanged(callInfo);
                            }
                        } else {
                            get().stopDurationTimer();
                            // The current thread is registered with the SIP endpoint, if it is not
                            // already, before adjustTxLevel is called on the stack.
                            if (!SbSIP.getEndpoint().libIsThreadRegistered())
                                SbSIP.getEndpoint().libRegisterThread("iax-hungUp");
                            get().sbSip.adjustTxLevel(false);
                        }

                    } catch (SIPException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }
        }
    }

    /**
     * Resumes exactly one call and ignores the merged flag that unholdCall checks; it is used to
     * finish a switch or a split. Calls still dialing, ringing or incoming are left alone, and a
     * manual hold needs bypass true. Any failure, including an unknown id, becomes a SIPException.
     */
    private void unholdCallRaw(int callId, boolean bypass) throws SIPException {
        if (get().callManager == null) {
            throw new SIPRuntimeException(SIPRuntimeException.ErrorMessages.notInitialized("SIPCallManager"));
        }
        try {
            SipCallInfo sipCallInfo = get().callManager.findCallById(callId);
            if (sipCallInfo.getState() != CallState.IN_COMING_CALL && sipCallInfo.getState() != CallState.REMOTE_RINGING && sipCallInfo.getState() != CallState.CALLING) {
                logMessage(4, "callTakeOffHoldRaw => callId: " + callId + " | isManualHoldState: " + sipCallInfo.isManualHold() + " | manualOverride: " + bypass);
                if (!sipCallInfo.isManualHold() || (sipCallInfo.isManualHold() && bypass)) {
                    sipCallInfo.setManualHold(false);
                    if (sipCallInfo.getProtocol() == VoipProtocol.SIP && get().sbSip != null) {
                        get().sbSip.sbSIPCallTakeOffHold(sipCallInfo.getCall());
                    }
                    if (sipCallInfo.getProtocol() == VoipProtocol.IAX && get().iaxManager != null) {
                        sipCallInfo.getIaxCall().unhold();
                    }
                }
            }

        } catch (Exception e) {
            throw new SIPException(e);
        }
    }


    /**
     * If the active call is still setting up or already on local hold, the inactive call becomes
     * active and is resumed at once. Otherwise the active call is held with pendingSwitch set, and
     * onCallMediaState or onHold makes the swap once the hold is reported.
     */
    public void switchCall() {

        if (get().callManager == null) {
            throw new SIPRuntimeException(SIPRuntimeException.ErrorMessages.notInitialized("SIPCallManager"));
        }
        try {
            SipCallInfo activeCall = get().callManager.getActiveCall();
            // For example, switching while an outgoing second call rings makes the held first call
            // active and resumes it without any hold request.
            if (activeCall.getState() == CallState.CALLING || activeCall.getState() == CallState.REMOTE_RINGING || activeCall.getState() == CallState.IN_COMING_CALL || activeCall.getMediaStatus() == CallMediaState.CALL_MEDIA_LOCAL_HOLD) {
                get().callManager.setActiveCall(get().callManager.getInactiveCallId());
                activeCall = get().callManager.getActiveCall();
                if (get().listener != null)
                    get().listener.onCallMediaUpdated(activeCall, ConferenceOperation.CALL_SWITCH);
                if (activeCall.getProtocol() == VoipProtocol.SIP)
                    get().unholdCallRaw(activeCall.getCall().getId(), false);
                else if (activeCall.getProtocol() == VoipProtocol.IAX)
                    get().unholdCallRaw(activeCall.getIaxCall().getLocalNo(), false);

            } else {
                // The flag is set before the hold request, so a hold event that arrives quickly
                // still finds it set.
                pendingSwitch = true;
                if (activeCall.getProtocol() == VoipProtocol.SIP)
                    putCallOnHold(activeCall.getCall().getId(), false);
                else if (activeCall.getProtocol() == VoipProtocol.IAX)
                    putCallOnHold(activeCall.getIaxCall().getLocalNo(), false);


            }
        } catch (Exception e) {
            throw new SIPRuntimeException(SIPRuntimeException.ErrorMessages.isNull("Call Switch Error"));
        }

    }

    /**
     * Can be called again: listeners registered with the previous context are removed before the
     * new context is stored. It requires initialize first, and the IAX manager is created only on
     * the first successful start.
     */
    public boolean startEngine(String ipAddress, int port, int level, Context context) throws SocketException {
        if (connectivityReceiver != null) {
            this.context.unregisterReceiver(connectivityReceiver);
            connectivityReceiver = null;
        }
        if (networkCallback != null) {
            networkCallback.unregister(this.context);
            networkCallback = null;
        }
        this.context = context;
        // The log level is taken from this call even when the engine fails to start below.
        if (get().sbSip != null && get().config != null) {
            get().logLevel = level;


            get().sbSip.sbSIPFireUpEngine(ipAddress, port, level, get().config.getTransports(), null, this);

            // A later start reuses the existing IAX manager, bound to the address given the first
            // time.
            if (get().iaxManager == null) {
                get().iaxManager = new IaxManager(ipAddress, this, SbSIP.getEndpoint());
            }
            // Needs the context stored above; the choice of listener depends on the API level.
            registerNetworkListener();
            return true;
        } else throw new SIPRuntimeException(SIPRuntimeException.ErrorMessages.notInitialized("SIPManager"));
    }

    /**
     * Null when no generator is stored for the call id.
     */
    private ToneGenerator getToneGenerator(int key) {
        return get().toneGenerators.get(key);
    }

    /**
     * Null before initialize.
     */
    public SipCallInfo getActiveCall() {
        if (get().callManager != null) return get().callManager.getActiveCall();
        else return null;
    }

    /**
     * Moves an outgoing IAX call to REMOTE_RINGING and reports it. Untracked calls are ignored.
     */
    @Override
    public void onRinging(IaxCall call2) {
        if (get().callManager != null) {
            if (get().iaxManager != null) {
                SipAccountInfo sipAccountInfo = getAccount(call2.getEngineId());
                if (sipAccountInfo != null) {
                    try {
                        SipCallInfo sipCallInfo = get().callManager.findIaxCall(call2);
                        if (sipCallInfo == null) return;

                        logMessage(10, "Call(" + (int) call2.getLocalNo().charValue() + ") ringing");
                        // A ringing event arriving after answer, or for an incoming call, is
                        // ignored, so it cannot undo that state.
                        if (sipCallInfo.getState() == CallState.IN_CALL || sipCallInfo.getState() == CallState.IN_COMING_CALL)
                            return;
                        sipCallInfo.setState(CallState.REMOTE_RINGING);
                        sipCallInfo.setIaxCall(call2);
                        get().callManager.updateCall(sipCallInfo);
                        if (get().listener != null)
                            get().listener.onCallStateChanged(sipCallInfo);


                    } catch (SIPException e) {
                        e.printStackTrace();
                    }
                }

            }
        }

    }

    /**
     * Marks an IAX call IN_CALL with active media, records its codec, applies the mute flag,
     * reports it and starts the duration timer. When the answered call carries a transfer call,
     * the info tracked for that transfer call is the one updated.
     */
    @Override
    public void onAnswered(IaxCall call) {
        if (get().callManager != null) {
            if (get().iaxManager != null) {
                SipAccountInfo sipAccountInfo = getAccount(call.getEngineId());
                if (sipAccountInfo != null) {
                    try {
                        SipCallInfo sipCallInfo;
                        // For a transfer, the info found through the transfer call is updated but
                        // is given the answered call object.
                        if (call.getTransferCall() != null) {
                            sipCallInfo = get().callManager.findIaxCall(call.getTransferCall());
                        } else {
                            sipCallInfo = get().callManager.findIaxCall(call);
                        }
                        if (sipCallInfo == null) return;

                        logMessage(10, "Call(" + (int) call.getLocalNo().charValue() + ") answered");
                        sipCallInfo.setState(CallState.IN_CALL);
                        sipCallInfo.setMediaStatus(CallMediaState.CALL_MEDIA_ACTIVE);
                        sipCallInfo.setIaxCall(call);

                        Codec c = null;
                        // GSM, Speex as 8 kHz Speex, A-law as G.711a and mu-law as G.711u; any
                        // other format stores a null codec.
                        switch (call.getFormat()) {
                            case GSM:
                                c = Codec.GSM;
                                break;
                            case SPEEX:
                                c = Codec.SPEEX8000;
                                break;
                            case ALAW:
                                c = Codec.G711a;
                                break;
                            case ULAW:
                                c = Codec.G711u;
                                break;
                            default:
                                break;
                        }
                        sipCallInfo.setCodec(c);
                        get().callManager.updateCall(sipCallInfo);
                        // The manager-wide mute flag is applied to a newly answered call, so mute
                        // stays on when a call is added.
                        if (get().callManager.isMicMuted()) {
                            call.mute();
                        }

                        // The listener also gets the transfer call's local number as an int.
                        if (call.getTransferCall() != null && get().listener != null)
                            get().listener.onTransferCallAnswered(sipCallInfo, call.getTransferCall().getLocalNo().charValue());

                        if (get().listener != null)
                            get().listener.onCallStateChanged(sipCallInfo);
                        get().startDurationTimer();


                    } catch (SIPException e) {
                        e.printStackTrace();
                    }
                }

            }
        }
    }

    /**
     * Disallowed codecs are given priority 0 and still applied, and the CodecParam objects passed
     * in are changed in place. Each codec is set on its own, so one failure does not stop the
     * rest. Nothing happens before initialize.
     */
    public void setCodecPriorities(List<CodecParam> codecs) {
        if (get().sbSip != null) {
            for (CodecParam codecParam : codecs) {
                // The allow check runs before the stack call, so a disallowed codec never keeps
                // its requested priority.
                if (!CodecValidator.isAllowed(codecParam)) {
                    codecParam.setPriority((short) 0);
                }
                try {

                    SbSIP.getEndpoint().codecSetPriority(codecParam.getCodecId(), codecParam.getPriority());
                    logMessage(10, "set Default Codec : " + codecParam.toString());
                } catch (Exception e) {
                    logMessage(10, "Error Setting Default Codec : " + codecParam.toString());
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Tells the stack the SAS was verified on the tracked call, then reads the secure state back.
     * Errors are printed, not thrown.
     */
    public void verifyZrtpSas(int callId) {
        if (get().callManager == null) {
            throw new SIPRuntimeException(SIPRuntimeException.ErrorMessages.notInitialized("SIPCallManager"));
        }
        try {
            SipCallInfo sipCallInfo = get().callManager.findCallById(callId);
            sipCallInfo.getCall().zrtpSASVerified();
            updateSecureState(sipCallInfo);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Set codec priority.
     *
     * @param codec Codec info
     * @throws SIPException Unable to set codec priority
     */
    public void setCodecPriority(CodecParam codec) throws SIPException {
        // Unlike setCodecPriorities, a disallowed codec is left unchanged here without an error.
        if (get().sbSip == null) {
            throw new SIPRuntimeException(SIPRuntimeException.ErrorMessages.notInitialized("SIPManager"));
        } else if (CodecValidator.isAllowed(codec)) {
            try {

                SbSIP.getEndpoint().codecSetPriority(codec.getCodecId(), codec.getPriority());
                logMessage(10, "set Codec Priority : " + codec.toString());
            } catch (Exception e) {
                throw new SIPException(e);
            }
        }
    }


    /**
     * Enable or disable echo cancellation.
     *
     * @param enable enable state
     */
    public void setEchoCancellation(boolean enable) {

        // Errors are only printed, and nothing happens before initialize.
        try {
            if (get().sbSip != null) {
                if (enable)
                    get().sbSip.setEchoOptions(200, EchoFlag.ECHO_DEFAULT);
                else
                    get().sbSip.setEchoOptions(0, EchoFlag.ECHO_DEFAULT);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The IAX counterpart of the hold handling in onCallMediaState. It records local hold and
     * finishes a pending switch, merge or split. With nothing pending it reports the call and asks
     * for the duration timer.
     */
    @Override
    public void onHold(IaxCall call) {
        if (get().callManager != null) {
            if (get().iaxManager != null) {
                SipAccountInfo sipAccountInfo = getAccount(call.getEngineId());
                if (sipAccountInfo != null) {
                    try {
                        SipCallInfo sipCallInfo = get().callManager.findIaxCall(call);
                        if (sipCallInfo == null) return;

                        logMessage(10, "Call(" + (int) call.getLocalNo().charValue() + ") hold");
                        sipCallInfo.setMediaStatus(CallMediaState.CALL_MEDIA_LOCAL_HOLD);
                        sipCallInfo.setIaxCall(call);
                        get().callManager.updateCall(sipCallInfo);
                        // A switch finishes once the call that was active reports hold; the other
                        // call becomes active and is resumed without lifting a manual hold.
                        if (pendingSwitch && sipCallInfo.isActive()) {
                            pendingSwitch = false;
                            get().callManager.setActiveCall(get().callManager.getInactiveCallId());
                            SipCallInfo activeCall = get().callManager.getActiveCall();
                            if (get().listener != null)
                                get().listener.onCallMediaUpdated(activeCall, ConferenceOperation.CALL_SWITCH);
                            if (activeCall.getProtocol() == VoipProtocol.SIP)
                                get().unholdCallRaw(activeCall.getCall().getId(), false);
                            else if (activeCall.getProtocol() == VoipProtocol.IAX)
                                get().unholdCallRaw(activeCall.getIaxCall().getLocalNo(), false);


                            if (get().listener != null) {
                                SipCallInfo callInfo = get().callManager.getActiveCall();
                                SipCallInfo inactive = get().callManager.getInactiveCall();

                                get().listener.onCallMediaStateChanged(callInfo);
                                get().listener.onCallMediaStateChanged(inactive);
                            }

                        } else if (pendingMerge) {
                            // Same merge check as the SIP path: a hold event keeps the merge
                            // pending unless both calls are somehow still active.
                            SipCallInfo activeCall = get().callManager.getActiveCall();
                            SipCallInfo inactive = get().callManager.getInactiveCall();
                            if (activeCall.getMediaStatus() == CallMediaState.CALL_MEDIA_ACTIVE && inactive.getMediaStatus() == CallMediaState.CALL_MEDIA_ACTIVE) {
                                pendingMerge = false;
                                get().conferenceMedia();
                            }

                            if (get().listener != null) {
                                get().listener.onCallMediaStateChanged(activeCall);
                                get().listener.onCallMediaStateChanged(inactive);
                            }
                        } else if (pendingSplit) {
                            SipCallInfo activeCall = get().callManager.getActiveCall();
                            SipCallInfo inactive = get().callManager.getInactiveCall();

                            // Same split finish as the SIP path, triggered when the inactive call
                            // is the one on hold.
                            if (inactive.getMediaStatus() == CallMediaState.CALL_MEDIA_LOCAL_HOLD) {
                                pendingSplit = false;
                                get().splitMedia();
                                if (activeCall.getMediaStatus() == CallMediaState.CALL_MEDIA_LOCAL_HOLD) {
                                    if (activeCall.getProtocol() == VoipProtocol.SIP)
                                        get().unholdCallRaw(activeCall.getCall().getId(), false);
                                    else if (activeCall.getProtocol() == VoipProtocol.IAX)
                                        get().unholdCallRaw(activeCall.getIaxCall().getLocalNo(), false);
                                }

                            }
                            if (get().listener != null) {
                                get().listener.onCallMediaStateChanged(activeCall);
                                get().listener.onCallMediaStateChanged(inactive);
                            }
                        } else {
                            // Asks for the timer on every plain hold; a running timer is kept as
                            // it is.
                            if (get().listener != null)
                                get().listener.onCallMediaStateChanged(sipCallInfo);

                            get().startDurationTimer();
                        }

                    } catch (SIPException e) {
                        e.printStackTrace();
                    }
                }

            }
        }
    }


    /**
     * Add a new SIP account.
     *
     * @param accountId          accountId
     * @param protocol           voip protocol type
     * @param sipUser            username
     * @param domain             domain
     * @param port               port
     * @param password           password
     * @param isSecuredAccount   secure call flag
     * @param transportType      SIP transport type
     * @param securedVoice       secure voice flag
     * @param zrtpFlag           ZRTP flag
     * @param zidFilePath        ZID file path
     * @param roaming            roaming flag
     * @param isAlwaysEnabled    always enabled flag
     * @param defaultTurnConfigs default account flag
     * @param turnServerConfig   turn server configs
     * @param cabinName          cabin name
     * @param pushAgent          push service name
     * @param pushToken          push token
     * @param registerOnAdd      Register account on addition
     * @throws SIPException Unable to add Account
     */

    public void addAccount(int accountId, VoipProtocol protocol, String sipUser, String domain, String port, String password, boolean isSecuredAccount,
                           TransportType transportType, boolean securedVoice, boolean zrtpFlag, String zidFilePath, boolean roaming,
                           boolean isAlwaysEnabled, boolean defaultTurnConfigs, SbSIPTurnServerConfig turnServerConfig, String cabinName,
                           String pushAgent, String pushToken, boolean registerOnAdd) throws SIPException {

        // Each security flag is kept only when its BuildConfig flag is true: the secured account
        // flag needs SOUND_ENABLED, secured voice needs NOTIFICATIONS_ENABLED and ZRTP needs
        // WAKE_LOCK_ENABLED. Otherwise each is false.
        boolean isSecuredAccount1 = BuildConfig.SOUND_ENABLED && isSecuredAccount;
        boolean securedVoice1 = BuildConfig.NOTIFICATIONS_ENABLED && securedVoice;
        boolean zrtpFlag1 = BuildConfig.WAKE_LOCK_ENABLED && zrtpFlag;
        // The agent is logged, but the token itself never is.
        if (!TextUtils.isEmpty(pushToken)) {
            logMessage(3, "pushAgent: " + pushAgent);
            logMessage(3, "pushToken: <redacted>");
        }
        if (protocol == VoipProtocol.SIP) {
            if (get().sbSip == null || get().config == null) {
                throw new SIPRuntimeException(SIPRuntimeException.ErrorMessages.notInitialized("SIPManager"));
            }
            try {
                SipAccountInfo sipAccountInfo = new SipAccountInfo(accountId);
                sipAccountInfo.setSipUser(sipUser);
                sipAccountInfo.setDomain(domain);
                sipAccountInfo.setPort(port);
                sipAccountInfo.setPassword(password);
                sipAccountInfo.setSecuredAccount(isSecuredAccount1);
                sipAccountInfo.setSecuredVoice(securedVoice1);
                sipAccountInfo.setZrtpUse(zrtpFlag1);
                sipAccountInfo.setZidFilePath(zidFilePath);
                // STUN is always off for a new account; updateAccount can turn it on.
                sipAccountInfo.setUseStun(false);
                sipAccountInfo.setSipTransportType(transportType);
                sipAccountInfo.setCabinName(cabinName);
                sipAccountInfo.setProtocol(protocol);
                sipAccountInfo.setPushToken(pushToken);
                sipAccountInfo.setPushAgent(pushAgent);
                sipAccountInfo.setRoaming(roaming);
                // isAlwaysEnabled is stored as the without-NAT flag and defaultTurnConfigs as the
                // default flag; AddAccountTask passes both to sbSIPAddAccount.
                sipAccountInfo.setWithoutNat(isAlwaysEnabled);
                sipAccountInfo.setDefault(defaultTurnConfigs);
                sipAccountInfo.setSbSIPTurnServerConfig(turnServerConfig);
                // Starts unresolved; AddAccountTask decides after the DNS lookup.
                sipAccountInfo.setResolved(false);
                sipAccountInfo.setRegisterOnAdd(registerOnAdd);
                logMessage(10, "isRegisterOnAdd: " + registerOnAdd);


                if (get().accounts == null) {
                    throw new SIPRuntimeException(SIPRuntimeException.ErrorMessages.notInitialized("SIPManager"));
                }
                get().accounts.add(sipAccountInfo);

                logMessage(4, "addSIPAccount() SbSIPAccount[" + accountId + "/" + sipAccountInfo.getSbSIPAccount() + ", " + sipAccountInfo.getSbSIPZRTPAccount() + "] adding to list");

                // The account is in the list before its task runs, so lookups find it while it is
                // still unresolved; the task adds the stack legs later.
                new AddAccountTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, sipAccountInfo);


            } catch (Exception e) {
                throw new SIPException(e);
            }

        } else if (protocol == VoipProtocol.IAX) {

            // IAX accounts skip DNS and stack legs. Their status fields start null until
            // onRegistered, and registration follows after 3000 ms when requested.
            final SipAccountInfo sipAccountInfo = new SipAccountInfo(accountId);
            sipAccountInfo.setSipUser(sipUser);
            sipAccountInfo.setDomain(domain);
            sipAccountInfo.setPassword(password);
            sipAccountInfo.setCabinName(cabinName);
            sipAccountInfo.setProtocol(protocol);
            sipAccountInfo.setPushToken(pushToken);
            sipAccountInfo.setPushAgent(pushAgent);
            sipAccountInfo.setStatusCode(null);
            sipAccountInfo.setRegistrationStatus(null);
            sipAccountInfo.setStatusMessage(null);
            sipAccountInfo.setIaxAccount(null);
            sipAccountInfo.setRegisterOnAdd(registerOnAdd);
            logMessage(10, "isRegisterOnAdd: " + registerOnAdd);
            if (get().accounts == null) {
                throw new SIPRuntimeException(SIPRuntimeException.ErrorMessages.notInitialized("SIPManager"));
            }
            get().accounts.add(sipAccountInfo);
            AppUtils.logInfo("AccIssue", "addSIPAccount-> " + sipAccountInfo.toString());

            if (sipAccountInfo.isRegisterOnAdd()) {
                final int id = sipAccountInfo.getAccountId();

                // The no-argument Handler binds to the calling thread's looper, so this path needs
                // a thread with a looper.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        get().setAccountRegistration(id, true);
                    }
                }, 3000);
            }
        }
    }


    /**
     * Update SIP Account.
     *
     * @param accountId        account ID
     * @param protocol         voip protocol type
     * @param sipUser          username
     * @param domain           domain
     * @param port             port
     * @param password         password
     * @param isSecuredAccount secure call flag
     * @param transportType    SIP transport type
     * @param securedVoice     secure voice flag
     * @param useStun          use STUN flag
     * @param zrtpAccount      ZRTP call flag
     * @param zidFilePath      ZID file path
     * @param roaming          roaming flag
     * @param isAlwaysEnabled  always enabled flag
     * @param defaultAcc       Default account flag
     * @param turnServerConfig Turn server configs
     * @param pushAgent        push service name
     * @param pushToken        push token
     * @throws SIPException Unable to update Account
     */
    public void updateAccount(final int accountId, VoipProtocol protocol, final String sipUser, final String domain, final String port, final String password,
                              boolean isSecuredAccount, final TransportType transportType, final boolean securedVoice, final boolean useStun,
                              final boolean zrtpAccount, final String zidFilePath, final boolean roaming,
                              final boolean isAlwaysEnabled, final boolean defaultAcc, final SbSIPTurnServerConfig turnServerConfig,
                              final String pushAgent, final String pushToken) throws SIPException {
        if (get().accounts == null)
            throw new SIPRuntimeException(SIPRuntimeException.ErrorMessages.notInitialized("SIPManager"));
        if (get().accounts.isEmpty())
            throw new SIPRuntimeException(SIPRuntimeException.ErrorMessages.isEmpty("SIPAccount"));
        // Every account with the id is updated, not only the first, since the loop never returns
        // early.
        for (SipAccountInfo sipAccountInfo : get().accounts) {
            try {
                if (accountId != sipAccountInfo.getAccountId())
                    continue;
                sipAccountInfo.setSipUser(sipUser);
                // The new domain is stored before the stack legs are rebuilt with it below.
                if (!sipAccountInfo.getDomain().equals(domain)) {
                    sipAccountInfo.setDomain(domain);

                }
                sipAccountInfo.setPassword(password);
                sipAccountInfo.setSecuredAccount(isSecuredAccount);
                sipAccountInfo.setSecuredVoice(securedVoice);
                sipAccountInfo.setUseStun(useStun);
                // For SIP, the plain leg is removed from the stack and added again 2000 ms later
                // with the new settings, through a Handler bound to the calling thread.
                if (sipAccountInfo.getProtocol() == VoipProtocol.SIP && get().sbSip != null) {
                    sipAccountInfo.setSipTransportType(transportType);
                    // Read before removal, so the rebuilt legs register unless the account was
                    // NOT_REGISTERED; for example, an account still IN_PROGRESS is registered
                    // again.
                    final RegistrationStatus presentStatus = sipAccountInfo.getRegistrationStatus();

                    logMessage(10, "Account[" + accountId + "/" + sipAccountInfo.getSbSIPAccount().getId() + "] removing...");
                    // The leg is rebuilt only when the stack reports the removal as successful;
                    // otherwise the old leg stays in place.
                    if (get().sbSip.sbSIPRemoveAccount(sipAccountInfo.getSbSIPAccount())) {
                        sipAccountInfo.setSbSIPAccount((SbSIPAccount) null);
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                logMessage(10, "Account[" + accountId + "] adding...");
                                // Unlike AddAccountTask, this re-add passes false in the
                                // config-flag slot and uses defaultAcc directly, even for a ZRTP
                                // account.
                                SbSIPAccount sbSIPAccount = get().sbSip.sbSIPAddAccount(sipUser, domain, port, password,
                                        transportType.getStrValue(), securedVoice, false, "", useStun,
                                        roaming, isAlwaysEnabled, false,
                                        defaultAcc, null, pushAgent, pushToken);
                                // The account is fetched again by id when the runnable runs, so
                                // the new leg goes to whichever entry holds the id at that moment.
                                SipAccountInfo sipAccountInfo = getAccount(accountId);
                                sipAccountInfo.setSbSIPAccount(sbSIPAccount);
                                if (presentStatus != RegistrationStatus.NOT_REGISTERED) {
                                    logMessage(10, "Account[" + accountId + "/" + sbSIPAccount.getId() + "] registering...");
                                    get().sbSip.sbSIPRegisterAccount(sipAccountInfo.getSbSIPAccount());
                                }

                                logMessage(10, "Account[" + accountId + "/" + sbSIPAccount.getId() + "] updating...");
                            }
                        }, 2000);

                    }

                    // The J leg is rebuilt only when the caller passes zrtpAccount with a ZID
                    // path; the stored zrtpUse is not consulted. It follows the same 2000 ms
                    // remove-then-add pattern.
                    if (zrtpAccount && !TextUtils.isEmpty(zidFilePath)) {
                        if (get().sbSip.sbSIPRemoveAccount(sipAccountInfo.getSbSIPZRTPAccount())) {
                            sipAccountInfo.setSbSIPZRTPAccount((SbSIPAccount) null);
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    logMessage(10, "Account[" + accountId + "] adding...");
                                    SbSIPAccount sbSIPAccount = get().sbSip.sbSIPAddAccount(String.format("J%s", sipUser), domain, port, password,
                                            transportType.getStrValue(), securedVoice, zrtpAccount, zidFilePath, useStun,
                                            roaming, isAlwaysEnabled, false,
                                            defaultAcc, turnServerConfig, pushAgent, pushToken);
                                    SipAccountInfo sipAccountInfo = getAccount(accountId);
                                    sipAccountInfo.setSbSIPZRTPAccount(sbSIPAccount);
                                    if (presentStatus != RegistrationStatus.NOT_REGISTERED) {
                                        logMessage(10, "Account[" + accountId + "/" + sbSIPAccount.getId() + "] registering...");
                                        get().sbSip.sbSIPRegisterAccount(sipAccountInfo.getSbSIPZRTPAccount());
                                    }

                                    logMessage(10, "Account[" + accountId + "/" + sbSIPAccount.getId() + "] updating...");
                                }
                            }, 2000);

                        }
                    }


                } else if (sipAccountInfo.getProtocol() == VoipProtocol.IAX) {
                    // An IAX account only gets an UPDATE state change on its current engine.
                    // onRegistered then registers again with the stored user, password and domain
                    // when that engine reports unregistered.
                    if (get().iaxManager != null) {
                        get().iaxManager.changeAccountState(sipAccountInfo.getIaxAccount().getId(), AccountState.UPDATE);
                    }
                }
            } catch (Exception e) {
                throw new SIPException(e);
            }
        }
    }


    /**
     * Method for making calls.
     *
     * @param accountId        account ID
     * @param sipUser          username
     * @param displayExtension display name
     * @param secureVoice      secure voice flag
     * @param addTransport        send SIP transport in request
     * @throws SIPException Make call exception
     */
    public void makeCall(int accountId, String sipUser, String displayExtension, boolean secureVoice, boolean addTransport) throws SIPException {
        if (get().callManager == null) {
            throw new SIPRuntimeException(SIPRuntimeException.ErrorMessages.notInitialized("SIPManager"));
        }
        if (get().accounts == null) {
            throw new SIPRuntimeException(SIPRuntimeException.ErrorMessages.notFound("Account", accountId));
        }
        // The limit is checked by equality with the session mode. For example, with session mode 2
        // a third call throws while two exist.
        if (get().callManager.getCallCount() == get().config.getSessionMode()) {
            throw new SIPRuntimeException(SIPRuntimeException.ErrorMessages.maximumReached("call", get().config.getSessionMode()));
        }


        // Throws when the app account id is unknown, before any call state is created.
        final SipAccountInfo sipAccountInfo = getAccount(accountId);
        AppUtils.logInfo("AccIssue", "Default calling SIPAccount: " + sipAccountInfo.toString());

        final SipCallInfo callInfo = new SipCallInfo();
        callInfo.setType(CallLogType.OutgoingCall);
        callInfo.setState(CallState.CALLING);
        callInfo.setAccount(sipAccountInfo);
        callInfo.setExtension(sipUser);
        callInfo.setDisplayExtension(displayExtension);
        callInfo.setSecureVoice(secureVoice);
        callInfo.setActive(true);
        callInfo.setProtocol(sipAccountInfo.getProtocol());

        logMessage(10, "Account id: " + sipAccountInfo.getAccountId());
        if (sipAccountInfo.getProtocol() == VoipProtocol.SIP && get().sbSip != null) {
            // The URI is "<sip:" user "@" domain, then ":" port if set, then ";transport=" value
            // if addTransport, then ">". For example user 1002, domain host, port 5060 and
            // addTransport false give "<sip:1002@host:5060>". An empty port leaves out the colon.
            String sip = "<sip:" + sipUser + "@" + sipAccountInfo.getDomain();
            if (!TextUtils.isEmpty(sipAccountInfo.getPort()))
                sip += ":" + sipAccountInfo.getPort();

            sip = addTransport ? sip + ";transport=" + sipAccountInfo.getSipTransportType().getStrValue() : sip;

            sip = sip + ">";

            // ZRTP accounts dial twice: the J leg at once to "<sip:J" user "@" domain ">", with no
            // port or transport, and the plain leg 500 ms later. onCallState then keeps whichever
            // leg reaches EARLY first. The tracked call and the secured id start out as the J leg.
            if (sipAccountInfo.isZrtpUse()) {
                String zrtpSip = "<sip:J" + sipUser + "@" + sipAccountInfo.getDomain() + ">";
                logMessage(4, "outgoing zrtp call uri: " + zrtpSip);
                callInfo.setSecureCallProgress(MediaSecurity.INITIATED);
                SbSIPCall zrtpCall = get().sbSip.sbSIPCall(zrtpSip, sipAccountInfo.getSbSIPZRTPAccount());
                callInfo.setZrtpCall(zrtpCall);
                final String finalSip = sip;
                // The no-argument Handler needs a looper on the calling thread; the plain leg is
                // stored on the call info when the runnable runs.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        SbSIPCall srtpCall = get().sbSip.sbSIPCall(finalSip, sipAccountInfo.getSbSIPAccount());
                        callInfo.setSrtpCall(srtpCall);

                    }
                }, 500);

                callInfo.setCall(zrtpCall);
                callInfo.setSecuredCallId(zrtpCall.getId());
                callInfo.setZrtpInitCallId(callInfo.getSecuredCallId());

            } else {

                callInfo.setSecureCallProgress(MediaSecurity.NOT_SECURED);
                logMessage(4, "outgoing call uri: " + sip);
                callInfo.setCall(get().sbSip.sbSIPCall(sip, sipAccountInfo.getSbSIPAccount()));
                // A call the stack refused is not tracked; tracked, its missing call would fail
                // every later lookup.
                if (callInfo.getCall() == null)
                    throw new SIPRuntimeException(SIPRuntimeException.ErrorMessages.isNull("Call"));
            }
        } else if (sipAccountInfo.getProtocol() == VoipProtocol.IAX && get().iaxManager != null) {

            logMessage(10, "IAX Account: " + sipAccountInfo.toString());
            // The account's own user is passed as the first, fourth and fifth arguments and the
            // dialed number as the third.
            callInfo.setIaxCall(sipAccountInfo.getIaxAccount().createCall(sipAccountInfo.getSipUser(), sipAccountInfo.getPassword(), sipUser, sipAccountInfo.getSipUser(), sipAccountInfo.getSipUser()));
        }
        // The call is tracked even when neither stack branch ran, for example when sbSip or
        // iaxManager is null.
        callInfo.setCallStartTimestamp(AppUtils.currentUnixTime());
        get().callManager.addCall(callInfo);
        // With a second call added, the call the manager reports as inactive is held without the
        // manual flag, so the disconnect handlers resume it when the other call ends.
        if (get().callManager.getCallCount() > 1)
            holdCall(get().callManager.getInactiveCallId(), false);
    }


    /**
     * Accept incoming call.
     *
     * @param callId Call id
     * @throws SIPException Unable to accept call
     */
    public void acceptCall(int callId) throws SIPException {
        if (get().callManager == null) {
            throw new SIPRuntimeException(SIPRuntimeException.ErrorMessages.notInitialized("SIPCallManager"));
        }
        try {
            if (!get().callManager.hasCall(callId)) {
                throw new SIPRuntimeException(SIPRuntimeException.ErrorMessages.notFound("Call", callId));
            }
            SipCallInfo sipCallInfo = get().callManager.findCallById(callId);
            if (sipCallInfo.getState() == CallState.IN_COMING_CALL) {
                // Answering while another call exists holds that other call first, without the
                // manual flag.
                if (get().callManager.getCallCount() > 1) {
                    holdCall(get().callManager.getInactiveCallId(), false);
                }
                if (get().sbSip != null && sipCallInfo.getProtocol() == VoipProtocol.SIP)
                    get().sbSip.sbSIPCallAccept(sipCallInfo.getCall());
                if (get().iaxManager != null && sipCallInfo.getProtocol() == VoipProtocol.IAX) {
                    sipCallInfo.getIaxCall().answer();
                }
            }
        } catch (Exception e) {
            throw new SIPException(e);
        }

    }

    /**
     * Mute microphone.
     *
     * @param micMute enable microphone mute state
     * @throws SIPException Unable to set call to mute
     */
    public void setMicMute(boolean micMute) throws SIPException {
        // IAX calls are muted one by one, while SIP calls are collected and muted with one stack
        // call. The flag is stored even with no calls, so onAnswered and onCallMediaState apply it
        // to later calls.
        if (get().callManager != null) {
            try {
                ArrayList<SbSIPCall> calls = new ArrayList<>();
                for (SipCallInfo sipCallInfo : get().callManager.getCalls()) {
                    if (sipCallInfo.getProtocol() == VoipProtocol.SIP)
                        calls.add(sipCallInfo.getCall());
                    if (sipCallInfo.getProtocol() == VoipProtocol.IAX && get().iaxManager != null) {
                        if (micMute) {
                            sipCallInfo.getIaxCall().mute();
                        } else {
                            sipCallInfo.getIaxCall().unmute();
                        }

                    }
                }
                get().callManager.setMicMuted(micMute);
                if (calls.size() > 0 && get().sbSip != null) {
                    get().sbSip.sbSIPSetMicMute(calls, micMute);
                }

            } catch (Exception e) {
                throw new SIPException(e);
            }
        }
    }


    /**
     * Send out band DTMF digits.
     *
     * @param digit  digits
     * @param callId Call id
     * @throws SIPException Unable to send out band DTMF
     */
    public void sendOutBandDtmf(String digit, int callId) throws SIPException {
        // The full string goes to the SIP stack, while IAX gets only the first character; for
        // example, "12" sends '1'.
        if (get().callManager == null) {
            throw new SIPRuntimeException(SIPRuntimeException.ErrorMessages.notInitialized("SIPCallManager"));
        }
        SipCallInfo activeCallInfo = get().callManager.findCallById(callId);
        if (activeCallInfo.getProtocol() == VoipProtocol.SIP && get().sbSip != null)
            try {
                get().sbSip.sbSIPSendOutBandDTMF(digit, get().callManager.findCallById(callId).getCall());
            } catch (SIPException e) {
                throw new SIPException(e);
            }

        // Both protocol checks run independently; a call matches at most one of them.
        if (activeCallInfo.getProtocol() == VoipProtocol.IAX && get().iaxManager != null) {
            activeCallInfo.getIaxCall().sendDtmf(digit.toCharArray()[0]);
        }

    }

    /**
     * Send in band DTMF digits.
     *
     * @param digit  digits
     * @param callId Call id
     * @throws SIPException Unable to send in band DTMF
     */
    public void sendInBandDtmf(char digit, int callId) throws SIPException {
        // One tone generator per call id is created on first use and reused. After the digit is
        // queued, the generator is connected to every active or remote-held audio stream of the
        // call. IAX calls are ignored.
        if (get().callManager == null) {
            throw new SIPRuntimeException(SIPRuntimeException.ErrorMessages.notInitialized("SIPCallManager"));
        }


        SipCallInfo sipCallInfo = get().callManager.findCallById(callId);
        if (sipCallInfo.getProtocol() == VoipProtocol.SIP && get().sbSip != null) {
            try {
                System.out.println(get().getClass().getSimpleName() + " => SendInBandDTMF => digit: " + digit);
                ToneGenerator toneGen;
                // A generator stays stored until the SIP call disconnects in onCallState.
                if (hasToneGenerator(callId)) {
                    toneGen = getToneGenerator(callId);
                } else {
                    toneGen = new ToneGenerator();
                    toneGen.createToneGenerator(8000, 1);
                    putToneGenerator(callId, toneGen);
                }
                get().sbSip.sbSIPSendInBandDTMF(digit, toneGen);
                // Connecting on every send is repeated for streams that are already connected.
                CallMediaInfoVector media = sipCallInfo.getCall().getInfo().getMedia();
                for (int mi = 0; mi < media.size(); mi++) {
                    CallMediaInfo mediaInfo = media.get(mi);
                    if (mediaInfo.getType() == sbmedia_type.SBMEDIA_TYPE_AUDIO && (mediaInfo.getStatus() == sbsua_call_media_status.SBSUA_CALL_MEDIA_ACTIVE || mediaInfo.getStatus() == sbsua_call_media_status.SBSUA_CALL_MEDIA_REMOTE_HOLD)) {
                        AudioMedia aud_med = AudioMedia.typecastFromMedia(sipCallInfo.getCall().getMedia(mi));
                        toneGen.startTransmit(aud_med);
                    }
                }
            } catch (SIPException e) {
                throw new SIPException(e);
            } catch (Exception pjsipInException) {
                throw new SIPException(pjsipInException);
            }


        }
    }

    /**
     * Transfer active call to a new destination.
     *
     * @param number    destination number
     * @param callId    Call id
     * @param accountId accountId
     * @throws SIPException Unable to transfer call
     */
    public void transferCall(String number, int callId, int accountId) throws SIPException {
        if (get().callManager == null) {
            throw new SIPRuntimeException(SIPRuntimeException.ErrorMessages.notInitialized("SIPManager"));
        } else {
            try {
                // An unknown callId does nothing. The protocol is taken from the account, not from
                // the call.
                if (get().callManager.hasCall(callId)) {
                    SipAccountInfo sipAccountInfo = getAccount(accountId);

                    // The SIP URI is built the same way as in makeCall, up to the transport rule
                    // noted below.
                    if (sipAccountInfo.getProtocol() == VoipProtocol.SIP) {
                        String sip = "<sip:" + number + "@" + sipAccountInfo.getDomain();
                        if (!TextUtils.isEmpty(sipAccountInfo.getPort()))
                            sip += ":" + sipAccountInfo.getPort();

                        // The transport parameter here follows the account's isSecuredAccount,
                        // which the app also passes to makeCall as addTransport. An unknown callId
                        // does nothing.
                        sip = sipAccountInfo.isSecuredAccount() ? sip + ";transport=" + sipAccountInfo.getSipTransportType().getStrValue() : sip;
                        sip = sip + ">";

                        logMessage(4, "outgoing call uri: " + sip);
                        SbSIPCall call = get().callManager.findCallById(callId).getCall();
                        get().sbSip.sbSIPCallTransfer(sip, call);
                    } else if (sipAccountInfo.getProtocol() == VoipProtocol.IAX) {
                        SipCallInfo callInfo = get().callManager.findCallById(callId);
                        // IAX transfers go through the account's call engine with the tracked IAX
                        // call.
                        sipAccountInfo.getIaxAccount().transfer(number, callInfo.getIaxCall());
                    }
                }
            } catch (Exception e) {
                throw new SIPException(e);
            }

        }
    }

    /**
     * Put a call on hold.
     *
     * @param callId Call id
     * @param manual Manual hold flag
     * @throws SIPException Unable to hold call
     */
    public void holdCall(int callId, boolean manual) throws SIPException {
        // When merged, every IN_CALL call is held and gets this manual flag, whether set or
        // cleared. Otherwise only the given call is held, unless it is still dialing, ringing or
        // incoming, and the manual flag can only be set.
        if (get().callManager == null) {
            throw new SIPRuntimeException(SIPRuntimeException.ErrorMessages.notInitialized("SIPCallManager"));
        }
        try {
            if (!get().callManager.hasCall(callId)) {
                throw new SIPRuntimeException(SIPRuntimeException.ErrorMessages.notFound("Call", callId));
            }
            // The given callId only has to exist; in the merged case every connected call is held.
            if (get().callManager.isCallsMerged())
                for (SipCallInfo sipCallInfo : get().callManager.getCalls()) {
                    if (sipCallInfo.getState() == CallState.IN_CALL) {
                        sipCallInfo.setManualHold(manual);
                        if (sipCallInfo.getProtocol() == VoipProtocol.SIP && get().sbSip != null)
                            get().sbSip.sbSIPCallPutOnHold(sipCallInfo.getCall());
                        if (sipCallInfo.getProtocol() == VoipProtocol.IAX && get().iaxManager != null)
                            sipCallInfo.getIaxCall().hold();

                    }
                }
            else {
                // A call still setting up is left alone without an error.
                SipCallInfo sipCallInfo = get().callManager.findCallById(callId);
                if (sipCallInfo.getState() != CallState.IN_COMING_CALL && sipCallInfo.getState() != CallState.REMOTE_RINGING && sipCallInfo.getState() != CallState.CALLING) {
                    if (manual)
                        sipCallInfo.setManualHold(manual);
                    if (sipCallInfo.getProtocol() == VoipProtocol.SIP && get().sbSip != null)
                        get().sbSip.sbSIPCallPutOnHold(sipCallInfo.getCall());
                    if (sipCallInfo.getProtocol() == VoipProtocol.IAX && get().iaxManager != null)
                        sipCallInfo.getIaxCall().hold();
                }
            }

        } catch (SIPException e) {
            throw new SIPException(e);
        }

    }


    /**
     * Set the call's contact ID.
     *
     * @param callId    call ID
     * @param contactId contact ID
     */
    public void setCallContactId(int callId, long contactId) {
        if (get().callManager != null)
            get().callManager.setContactIdForCall(callId, contactId);

    }

    /**
     * For a ZRTP account, the secure text and SAS are read from the stack for the tracked call,
     * and the call counts as secure whenever the text is non-empty. Other accounts are reset to
     * not secure. onCallSecured fires after every refresh that finds the call secure, so it can
     * fire several times for one call.
     */
    private void updateSecureState(SipCallInfo sipCallInfo) {
        try {
            logMessage(10, "updateCallSecureState()  isZrtpUse: " + sipCallInfo.getAccount().isZrtpUse());


            // Decided by the account, not the call, so an SRTP leg of a ZRTP account is also read
            // here.
            if (sipCallInfo.getAccount().isZrtpUse()) {
                String callSecureMediaInfo = getSecureMediaInfo(sipCallInfo.getCall().getId());
                sipCallInfo.setSecuredInfo(callSecureMediaInfo);
                sipCallInfo.setSecureVoice(!TextUtils.isEmpty(callSecureMediaInfo));
                sipCallInfo.setSasVerified(sipCallInfo.isSasVerified());
                logMessage(10, "updateCallSecureState()  secureInfo: " + callSecureMediaInfo);
                ZrtpStateInfo zrtpStateInfo = getZrtpStateInfo(sipCallInfo.getCall().getId());

                // Without state info, the SAS values already stored, for example by onZrtpShowSAS,
                // are kept.
                if (zrtpStateInfo != null) {
                    sipCallInfo.setSas(zrtpStateInfo.getSas());
                    sipCallInfo.setSasVerified(zrtpStateInfo.getSas_verified());
                }
                logMessage(10, "updateCallSecureState()  sas: " + sipCallInfo.getSas());
                logMessage(10, "updateCallSecureState()  isSasVerified: " + sipCallInfo.isSasVerified());
            } else {
                sipCallInfo.setSecuredInfo("");
                sipCallInfo.setSecureVoice(false);
                sipCallInfo.setSasVerified(false);
                sipCallInfo.setSas("");
                sipCallInfo.setSasVerified(false);
            }
            get().callManager.updateCall(sipCallInfo);
            // Errors anywhere above are only printed, and the listener is then not called.
            if (get().listener != null && sipCallInfo.isSecureVoice())
                get().listener.onCallSecured(sipCallInfo);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Replaces any generator already stored for the call id.
     */
    private void putToneGenerator(int key, ToneGenerator toneGen) {
        get().toneGenerators.put(key, toneGen);
    }

    /**
     * Handles an IAX registration result for an app account id. When state is true, the engine is
     * stored as the account's IAX account and the account is marked REGISTERED. When it is false,
     * the engine is dropped, and the account is then removed or registered again depending on
     * whether the engine's state is REMOVE or UPDATE.
     */
    @Override
    public void onRegistered(int id, CallEngine callEngine, boolean state) {
        logMessage(10, "registered()-> IAX username: " + (callEngine != null ? callEngine.getUsername() : "null") + ", state: " + state);
        if (get().accounts != null) {
            // Unknown ids are ignored, since hasAccount is checked before getAccount.
            final SipAccountInfo sipAccountInfo = hasAccount(id) ? getAccount(id) : null;
            if (sipAccountInfo != null) {
                // The status code is set to OK for every result, including a failed registration.
                sipAccountInfo.setStatusCode(sbsip_status_code.SBSIP_SC_OK);
                AccountState accountState = callEngine != null ? callEngine.getAccountState() : AccountState.UNREGISTER;


                if (state) {
                    AppUtils.logInfo("REMOVE-ACC", "registered()-> f: " + callEngine.toString());
                    sipAccountInfo.setIaxAccount(callEngine);
                    sipAccountInfo.setRegistrationStatus(RegistrationStatus.REGISTERED);
                    sipAccountInfo.setStatusMessage("Registered");
                    // If the engine is already default, the account is marked default. Otherwise
                    // the account's stored flag is applied to the engine.
                    if (callEngine.isDefault()) {
                        sipAccountInfo.setDefaultIaxAccount(true);
                    } else if (sipAccountInfo.isDefaultIaxAccount()) {
                        sipAccountInfo.getIaxAccount().setDefault(true);
                    } else {
                        sipAccountInfo.getIaxAccount().setDefault(false);
                    }
                } else if (sipAccountInfo.getIaxAccount() != null) {
                    AppUtils.logInfo("REMOVE-ACC", "registered()-> IaxAccount: " + sipAccountInfo.getIaxAccount().toString());
                    sipAccountInfo.setRegistrationStatus(RegistrationStatus.NOT_REGISTERED);
                    sipAccountInfo.setStatusMessage("Not Registered");
                    sipAccountInfo.setIaxAccount(null);

                    // The index is found by id and the removal by index happens after the loop, so
                    // the list is not changed while it is being iterated.
                    if (accountState == AccountState.REMOVE) {
                        boolean isRemoveInstanceFound = false;
                        int i = 0;
                        for (SipAccountInfo account : get().accounts) {
                            if (account.getAccountId() == sipAccountInfo.getAccountId()) {
                                i = get().accounts.indexOf(account);
                                isRemoveInstanceFound = true;
                                break;
                            }
                        }
                        if (isRemoveInstanceFound) {
                            get().accounts.remove(i);
                        }
                    } else if (accountState == AccountState.UPDATE) {
                        // Registration is retried with the stored credentials; a failure is only
                        // printed.
                        try {
                            get().iaxManager.register(sipAccountInfo.getAccountId(), sipAccountInfo.getSipUser(), sipAccountInfo.getPassword(), sipAccountInfo.getDomain(), true);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    // No engine was stored, for example when registration never succeeded, so only
                    // the status changes.
                    sipAccountInfo.setRegistrationStatus(RegistrationStatus.NOT_REGISTERED);
                    sipAccountInfo.setStatusMessage("Not Registered");
                }
                if (listener != null) {
                    // A removal is reported through onAccountRemoved instead of a registration
                    // change.
                    if (accountState == AccountState.REMOVE) {
                        listener.onAccountRemoved(id);

                    } else
                        listener.onRegistrationChanged(sipAccountInfo.getAccountId(), sipAccountInfo.getRegistrationStatus(), sipAccountInfo.getStatusMessage());
                }
            }
        }

    }

    /**
     * Records active media for an IAX call and finishes a pending merge or split. A pending switch
     * is not handled here, since a switch finishes on a hold event. With nothing pending it
     * reports the call and asks for the timer.
     */
    @Override
    public void onUnhold(IaxCall call) {
        if (get().callManager != null) {
            if (get().iaxManager != null) {
                SipAccountInfo sipAccountInfo = getAccount(call.getEngineId());
                if (sipAccountInfo != null) {
                    try {
                        SipCallInfo sipCallInfo = get().callManager.findIaxCall(call);
                        if (sipCallInfo == null) return;

                        logMessage(10, "Call(" + (int) call.getLocalNo().charValue() + ") unHold");
                        sipCallInfo.setMediaStatus(CallMediaState.CALL_MEDIA_ACTIVE);
                        sipCallInfo.setIaxCall(call);
                        get().callManager.updateCall(sipCallInfo);

                        // Resuming is what mergeCalls requests, so this is the usual place an IAX
                        // merge finishes.
                        if (pendingMerge) {

                            SipCallInfo activeCall = get().callManager.getActiveCall();
                            SipCallInfo inactive = get().callManager.getInactiveCall();
                            if (activeCall.getMediaStatus() == CallMediaState.CALL_MEDIA_ACTIVE && inactive.getMediaStatus() == CallMediaState.CALL_MEDIA_ACTIVE) {
                                pendingMerge = false;
                                get().conferenceMedia();
                            }


                            if (get().listener != null) {
                                get().listener.onCallMediaStateChanged(activeCall);
                                get().listener.onCallMediaStateChanged(inactive);
                            }
                        } else if (pendingSplit) {
                            SipCallInfo activeCall = get().callManager.getActiveCall();
                            SipCallInfo inactive = get().callManager.getInactiveCall();

                            if (inactive.getMediaStatus() == CallMediaState.CALL_MEDIA_LOCAL_HOLD) {
                                pendingSplit = false;
                                get().splitMedia();
                                if (activeCall.getMediaStatus() == CallMediaState.CALL_MEDIA_LOCAL_HOLD) {
                                    if (activeCall.getProtocol() == VoipProtocol.SIP)
                                        get().unholdCallRaw(activeCall.getCall().getId(), false);
                                    else if (activeCall.getProtocol() == VoipProtocol.IAX)
                                        get().unholdCallRaw(activeCall.getIaxCall().getLocalNo(), false);
                                }

                            }
                            if (get().listener != null) {
                                get().listener.onCallMediaStateChanged(activeCall);
                                get().listener.onCallMediaStateChanged(inactive);
                            }
                        } else {
                            if (get().listener != null) {
                                get().listener.onCallMediaStateChanged(sipCallInfo);
                            }
                            get().startDurationTimer();
                        }

                    } catch (SIPException e) {
                        e.printStackTrace();
                    }
                }

            }
        }
    }

    /**
     * Reports an IAX transfer state through the listener. A failed transfer is reported as
     * TRANSFER_FAILED, and the call's state is then set back to IN_CALL. Any state not listed
     * reports IN_CALL.
     */
    @Override
    public void onTransferState(IaxCall call, TransferState transferState) {
        if (get().callManager != null) {
            if (get().iaxManager != null) {
                SipAccountInfo sipAccountInfo = getAccount(call.getEngineId());
                if (sipAccountInfo != null) {
                    try {
                        CallState callState = CallState.IN_CALL;
                        boolean errorTransfer = false;
                        if (transferState == TransferState.TRANSFER_TRANSFERRING) {
                            callState = CallState.TRANSFERRING;
                        } else if (transferState == TransferState.TRANSFER_SUCCESS)
                            callState = CallState.TRANSFER_SUCCESS;
                        else if (transferState == TransferState.TRANSFER_FAILED) {
                            callState = CallState.TRANSFER_FAILED;
                            errorTransfer = true;
                        }


                        SipCallInfo sipCallInfo = get().callManager.findIaxCall(call);
                        sipCallInfo.setState(callState);
                        get().listener.onCallTransferStateChanged(sipCallInfo);

                        // Set after the listener call, so the listener sees TRANSFER_FAILED while
                        // the stored state returns to IN_CALL.
                        if (errorTransfer) {
                            sipCallInfo.setState(CallState.IN_CALL);
                        }


                    } catch (SIPException e) {
                        e.printStackTrace();
                    }
                }

            }
        }

    }

    /**
     * Only logs the host, its reachability and the round-trip time at level 3.
     */
    @Override
    public void onHostReachable(CallEngine engine, boolean isReachable, int rtt) {
        logMessage(3, "Host: " + engine.toString()
                + "Reachable: " + ((isReachable) ? "Yes " : "No")
                + "RTT: " + (new Integer(rtt)).toString());
    }

    /**
     * Below API 24, a connectivity broadcast receiver calls onStateChange. From API 24 on, a Wi-Fi
     * NetworkCallback is used instead, so there only Wi-Fi becoming available triggers a retry. It
     * needs the context that startEngine stores before calling it.
     */
    public void registerNetworkListener() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            IntentFilter networkStateFilter = new IntentFilter();
            networkStateFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            connectivityReceiver = new NetworkChangeReceiver(this);
            context.registerReceiver(connectivityReceiver, networkStateFilter);
        } else {
            networkCallback = new WifiNetworkCallback();
            networkCallback.register(context);
        }


    }
}
