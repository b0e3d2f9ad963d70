/*
 * Runs the long-lived background service that owns the SIP/IAX call stack, keeps the process in
 * the foreground with a persistent notification, and relays events between the call manager, the
 * REST API client and the screens. Work arrives as Messages on the static ServiceHandler: what 0
 * carries call and registration events, what 1 carries screen requests keyed by from_which_ui and
 * action_type, and what 4 carries ringer-mode changes. Replies go out as Messages with what 2 to
 * the static handlers of the screens, each sent only when that handler exists. onStartCommand
 * rebuilds the call manager's account list from stored profiles and starts a self-reposting SMS
 * poll; API callbacks write results into the local database.
 */
package com.sb.app.application;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.PowerManager;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.brotecs.phoring.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sb.app.application.appwizard.AppWizardActivity;
import com.sb.app.application.util.AeroProbeMapper;
import com.sb.app.call.CallActivity;
import com.sb.app.call.CallModel;
import com.sb.app.call.CallStatisticsActivity;
import com.sb.app.message.ui.ChattingActivityMessage;
import com.sb.app.message.ui.ConversationListFragment;
import com.sb.app.profile.VoipAccount;
import com.sb.app.profile.SipConfigurationModel;
import com.sb.app.telecom.TelecomGateway;
import com.sb.sdk.ProvisioningManager.CountryCode;
import com.sb.sdk.ServiceRegistry;
import com.sb.sdk.aeroprobe.ProbeFactory;
import com.sb.sdk.aeroprobe.model.SipCallModel;
import com.sb.sdk.aeroprobe.model.CallStatisticsModel;
import com.sb.sdk.contactmanager.SoftPhoneContactModel;
import com.sb.sdk.dbmanager.DialPlanDataModel;
import com.sb.sdk.dbmanager.ProfileDAOManager;
import com.sb.sdk.dbmanager.ProfileDataModel;
import com.sb.sdk.dbmanager.RecentDataModel;
import com.sb.sdk.dbmanager.SMSDataModel;
import com.sb.sdk.notificationmanager.NotificationDismissReceiver;
import com.sb.sdk.profilemanager.DialPlan;
import com.sb.sdk.profilemanager.Profile;
import com.sb.sdk.profilemanager.ProfileMetaDataParser;
import com.sb.sdk.profilemanager.ProfileType;
import com.sb.sdk.sipmanager.CallLogType;
import com.sb.sdk.sipmanager.CallState;
import com.sb.sdk.sipmanager.CallStatistics;
import com.sb.sdk.sipmanager.CodecParam;
import com.sb.sdk.sipmanager.MediaSecurity;
import com.sb.sdk.sipmanager.RegistrationStatus;
import com.sb.sdk.sipmanager.SIPException;
import com.sb.sdk.sipmanager.VoipProtocol;
import com.sb.sdk.util.AppUtils;
import com.sb.sdk.util.PermissionChecker;
import com.sb.sdk.util.PreferenceStore;
import com.sb.sdk.util.SmsSendState;
import com.sb.sdk.util.TaggedLogger;
import com.sb.sdk.util.ToastFactory;
import com.sbsoftphonesdk.BuildConfig;

import app.tones.TonePlayer;
import app.tones.ToneSelector;
import core.env.app.config.AppBuildConfig;
import core.env.app.config.AppFlavor;

import java.io.File;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The static members (messageHandler, the notification id counters and the ringer receiver) belong
 * to the class, not to one instance. onDestroy sets messageHandler to null, so getHandler returns
 * null between a destroy and the next start, and every sender shown here checks for that before it
 * posts.
 */
public class VoipService extends Service {
    //Broadcast Receiver to receive ringer mode change action
    private static final BroadcastReceiver ringerModeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(AudioManager.RINGER_MODE_CHANGED_ACTION)) {
                Message msg = new Message();
                msg.what = 4;

                //Setting action type to differentiate the operations among service
                Bundle bundle = new Bundle();
                // ServiceHandler acts on a what 4 message only when action_type is 0; a message
                // with any other value is dropped there.
                bundle.putInt("action_type", 0);
                msg.setData(bundle);
                AppSettings.getVoipServiceManager().sendMessage(msg);
            }
        }
    };
    // Notification Id for generating unique notification
    private static final AtomicInteger foregroundNotificationId = new AtomicInteger(1);
    /**
     * Cancelling this id, as the FORCE_DISCONNECTED and DISCONNECTED branches do, removes
     * whichever call notification is showing, because the incoming, calling, ringing and in-call
     * notifications are all posted under it and replace one another.
     */
    private static final AtomicInteger callNotificationId = new AtomicInteger(4);    // shared notification id for all call screen type notifications
    /**
     * The filter passed to registerReceiver; it admits only ringer-mode change broadcasts, which
     * is the one action the receiver checks for.
     */
    static final IntentFilter ringerModeFilter = new IntentFilter(AudioManager.RINGER_MODE_CHANGED_ACTION);
    /**
     * Every new-SMS notification is posted under this single id, so a later message replaces the
     * notification of an earlier one instead of stacking a second entry.
     */
    private static final AtomicInteger smsNotificationId = new AtomicInteger(10);
    /**
     * Created lazily by onStartCommand or initService. ServiceHandler calls the no-argument
     * Handler constructor, so it is bound to the looper of the thread that creates it, which for
     * service callbacks is the main thread. The SMS poll, the delayed registrations and all
     * incoming requests run on that looper.
     */
    private static ServiceHandler messageHandler;
    /**
     * Returned from onBind; bound clients call getService on it to reach this instance directly.
     */
    private final IBinder binder = new ServiceBinder();
    private final String logTag = getClass().getName();
    private String wakeLockTag = "KEEP_ME_ALIVE";

    /**
     * Started once by initService and stopped with quitSafely in onDestroy.
     */
    private HandlerThread handlerThread;
    /**
     * Wraps messageHandler so a client holding it can send Messages that land in
     * ServiceHandler.handleMessage. It is null until the first start and again after onDestroy.
     */
    private Messenger messenger;
    /**
     * wakeLock is a partial lock held from the first initService until onDestroy. callWakeLock is
     * replaced by a new screen lock on every launchCallActivity and released immediately after
     * acquiring.
     */
    private PowerManager.WakeLock wakeLock, callWakeLock;
    private PowerManager powerManager;
    /**
     * Holds the codec list last applied by updateCodecs through setCodecs; it is null until the
     * first updateCodecs, and getCodecs returns it as is.
     */
    private List<CodecParam> sipAccounts;
    /**
     * receiverRegistered makes register and unregister calls idempotent. serviceBound keeps the
     * result of bindService so unbindBackToCallService unbinds only a connection that was actually
     * bound; unbinding one that was never bound throws IllegalArgumentException.
     */
    private boolean receiverRegistered = false, serviceBound;
    /**
     * Assigned only in showCallNotification and showMissedCallNotification, so it stays null until
     * one of them has run in this instance. The null checks in onDestroy, onStartCommand and the
     * DISCONNECTED branch depend on this.
     */
    private NotificationManager notificationManager;
    /**
     * Called once for each SMS part sent by sendSmsPart. On success it requests fresh account
     * data, whose result goes to profileListener. In both outcomes the model handed back by the
     * API is written to the database by updateSms, which then tells an open chat screen to
     * refresh.
     */
    private ApiClient.SendSmsCallback sendSmsListener = new ApiClient.SendSmsCallback() {
        @Override
        public void onSendSms(boolean status, SMSDataModel model) {
            if (status) {
                AppUtils.logInfo("Milo", "onSendSms: " + status);
                try {
                    ApiClient.getAllData(AppPreferences.getPhoneNumber(), AppPreferences.getToken(), profileListener);
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                }
            } else {
                AppUtils.logInfo("Milo", "onSendSms: " + status);
            }
            updateSms(model);
        }
    };
    /**
     * Receives the result of each poll. Account data is requested first, whatever the status, so
     * every poll also refreshes balance and server settings. On success each returned SMS is
     * stored as a new row, counted on the message badge, and either raised as a notification or
     * passed to the open chat as a delivery report.
     */
    private ApiClient.ReadSmsCallback smsListListener = new ApiClient.ReadSmsCallback() {
        @Override
        public void onReadSms(boolean status, List<SMSDataModel> sms) {
            try {
                ApiClient.getAllData(AppPreferences.getPhoneNumber(), AppPreferences.getToken(), profileListener);
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
            if (status) {
                for (SMSDataModel smsDataModel : sms) {
                    // With contact permission, the recipient field is replaced by the contact id
                    // parsed from it, stored as text. Without permission the field is set to an
                    // empty string.
                    if (PermissionChecker.hasContactPermissions(getApplicationContext())) {
                        smsDataModel.setSms_recipient_contact_id("" + ServiceRegistry.getContactManager().parseContactId(smsDataModel.getSms_recipient_contact_id()));
                    } else {
                        smsDataModel.setSms_recipient_contact_id("");
                    }
                    AppBootstrap.ensureInitialized();
                    ServiceRegistry.openDatabase();
                    ServiceRegistry.getDatabaseInitiator().smsdaoManager.create(smsDataModel);
                    // The badge grows by one for each stored message; three messages in one poll
                    // raise a counter of 2 to 5, and notifySmsCount sends action 17 to
                    // MainActivity after each step.
                    AppPreferences.setMsgNotificationBadgeCounter(AppPreferences.getMsgNotificationBadgeCounter() + 1);
                    notifySmsCount();
                    String message = "New SMS from ".concat(AppUtils.formatPhoneNumber(smsDataModel.getSms_recipient(), ServiceRegistry.getContext()));
                    // A message whose recipient equals AppSettings.selectedCountry is reported to
                    // the open chat screen instead of raising a notification; any other recipient
                    // shows the SMS notification.
                    if (!AppSettings.selectedCountry.equals(smsDataModel.getSms_recipient())) {
                        showSmsNotification("Phoring sms", message, smsDataModel);
                    } else {
                        notifyChatDeliveryReport();
                    }
                    // The conversation list receives action 0 once for every stored message, not
                    // once per poll.
                    notifyMessageCount();
                }
            }
        }
    };
    /** Reads the SMS the provider holds now and every 30 seconds while the number has SMS service. */
    private final Runnable smsPoll = new Runnable() {
        @Override
        public void run() {
            // The server is read only while the selected number has SMS service. The runnable
            // reposts itself either way, so polling keeps running and resumes reading as soon as
            // that preference turns on.
            if (AppPreferences.isSelectedDidCountrySmsStatus()) {
                readSmsFromServer();
            }
            // Reposting stops once onDestroy has removed pending copies and cleared
            // messageHandler. onStartCommand removes any pending copy before posting a new one, so
            // repeated starts keep a single 30-second chain.
            if (messageHandler != null) {
                messageHandler.postDelayed(this, 30000);
            }
        }
    };
    /**
     * Receives call history from the server. Account data is requested first, whatever the status.
     * On success every record is stored as a new recent entry with the contact reference parsed
     * from its destination number, or 0 when contact permission is missing.
     */
    private ApiClient.HistoryCallback historyListener = new ApiClient.HistoryCallback() {
        @Override
        public void onHistory(boolean status, String message, List<RecentDataModel> recentDataModels) {
            AppUtils.logInfo("Tessa", "getHistoryEventListener: " + recentDataModels.toString());
            try {
                ApiClient.getAllData(AppPreferences.getPhoneNumber(), AppPreferences.getToken(), profileListener);
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
            if (status) {
                for (RecentDataModel recent : recentDataModels) {
                    if (PermissionChecker.hasContactPermissions(getApplicationContext())) {
                        AppBootstrap.ensureInitialized();
                        recent.setContact_reference(ServiceRegistry.getContactManager().parseContactId(recent.getDestination_phone_number()));
                    } else {
                        recent.setContact_reference(0L);
                    }
                    AppBootstrap.ensureInitialized();
                    ServiceRegistry.getDatabaseInitiator().recentDAOManager.create(recent);
                }
            }
        }
    };
    /**
     * Only the success flag, domain, port and balance are used from the many values this callback
     * receives.
     */
    private ApiClient.AllDataCallback profileListener = new ApiClient.AllDataCallback() {
        @Override
        public void onGetAllData(boolean isSuccess, String errorMessage, String firstName, String lastName, String email, String accountCreationDate, String balance, String did, String dndStatus, String voipStatus, String forwardCallStatus, String mobileUsername, String mobilePassword, String domain, String port, boolean isSubscriptionActive, boolean countryChangeStatus, boolean didCountryChangeStatus, String countryCode, String dialCode) {
            if (isSuccess) {
                // Server address or port changed: update every profile and re-register it
                if (!AppPreferences.getDomain().equals(domain) || !AppPreferences.getPort().equals(port)) {
                    AppBootstrap.ensureInitialized();
                    ServiceRegistry.openDatabase();
                    // Read before the loop because addSipAccountAndRegister stores each re-added
                    // profile id as the default. If the store returns -1, nothing is restored and
                    // the last profile in the loop stays the default; otherwise the earlier
                    // default is put back in the store and the call manager.
                    int defaultAccountId = ServiceRegistry.getDefaultAccountStore().getDefaultAccountId();
                    for (ProfileDataModel profile : ServiceRegistry.getDatabaseInitiator().profileDAOManager.getProfiles()) {
                        profile.setServer_port(port);
                        profile.setServer_address(domain);
                        AppBootstrap.ensureInitialized();
                        ServiceRegistry.openDatabase();
                        ServiceRegistry.getDatabaseInitiator().profileDAOManager.update(profile);
                        // Each profile is removed and added again so the call manager picks up the
                        // new address. addSipAccountAndRegister also stores every id as the
                        // default account, so the previous default is restored after the loop.
                        removeSipAccount(profile.getId());
                        // Registration of each re-added account is posted 2 seconds later by
                        // addSipAccountAndRegister, after the new address has been written to the
                        // profile above.
                        addSipAccountAndRegister(profile.getId());
                    }
                    if (defaultAccountId != -1) {
                        ServiceRegistry.getDefaultAccountStore().setDefaultAccountId(defaultAccountId);
                        try {
                            AppBootstrap.getCallManager().setDefaultAccount(defaultAccountId);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                // Saved after the comparison, even when unchanged, so the next callback compares
                // against the values the server sent this time.
                AppPreferences.setPort(port);
                AppPreferences.setDomain(domain);
                AppPreferences.setAccountBalance(balance);
                // Action 23 tells MainActivity that account data has been refreshed; then the
                // persistent notification is posted again under the same id.
                notifySyncAccountProvisioning();
                showForegroundNotification(getResources().getString(R.string.app_name), "A Second Phone Line Service", R.mipmap.ic_launcher_material, VoipService.class);
            }
        }
    };
    private ApiClient.CountryCodeCallback countryListener = new ApiClient.CountryCodeCallback() {
        @Override
        public void onCountryCodes(boolean status, String errorMessage, List<CountryCode> country) {
        }
    };

    public VoipService() {
        Executors.newSingleThreadScheduledExecutor();
    }

    /**
     * Marks the user as logged out and opens the setup wizard. FLAG_ACTIVITY_NEW_TASK is required
     * to start an activity from a service context. Called after UI request 50 has removed every
     * account and deleted every profile.
     */
    private void restartAppWizard() {
        AppSettings.isNetworkAvailable = true;
        AppPreferences.setLoggedIn(false);
        Intent intent = new Intent(this, AppWizardActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * Pairs with bindBackToCallService; the flag is cleared so a second call does nothing.
     */
    private void unbindBackToCallService() {
        if (serviceBound) {
            unbindService(AppSettings.getBackToCallBridge().getServiceConnection());
            serviceBound = false;
        }
    }

    /**
     * Back-to-call bridge codes used in this class: 0 starts with a call, 1 stops, 2 updates the
     * timer, 3 updates the state, 4 replaces the call.
     */
    private void stopBackToCallWidget() {
        // No call model is attached; the bridge only needs the code to close the widget.
        Message message = new Message();
        message.what = 1;
        AppSettings.getBackToCallBridge().sendMessage(message);
    }

    /**
     * Each account is unregistered inside its own try, so a SIPException for one account does not
     * stop the rest. The outer catch covers a failure of hasAccounts or getAccounts itself.
     */
    private void unregisterAllAccounts() {
        try {
            if (AppBootstrap.getCallManager().hasAccounts()) {
                List<VoipAccount> accList = AppBootstrap.getCallManager().getAccounts();

                for (VoipAccount acc : accList) {
                    try {
                        AppBootstrap.getCallManager().unregisterAccount(acc.getId());
                    } catch (SIPException e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends action 23 to MainActivity after account data has been refreshed by profileListener.
     */
    private void notifySyncAccountProvisioning() {
        Message msg = new Message();
        msg.what = 2;
        Bundle bundle = new Bundle();
        bundle.putInt("action_type", 23);
        msg.setData(bundle);
        if (MainActivity.getHandler() != null) {
            msg.setTarget(MainActivity.getHandler());
            msg.sendToTarget();
        }
    }

    /**
     * Sends a copy of the call list, so later changes to the call manager's list do not reach the
     * statistics screen; the call models themselves are shared. This sends action 1, as
     * sendActiveCallList does.
     */
    private void refreshCallStatistics() {
        List<CallModel> callModels = AppBootstrap.getCallManager().getCallModels();
        Message msg = new Message();
        msg.what = 2;
        msg.obj = new ArrayList<>(callModels);
        Bundle bundle = new Bundle();
        bundle.putInt("action_type", 1);
        msg.setData(bundle);
        if (CallStatisticsActivity.getHandler() != null) {
            msg.setTarget(CallStatisticsActivity.getHandler());
            msg.sendToTarget();
        }
    }

    /**
     * Sends action 15 to MainActivity; removeSipAccount posts it 1 second after an account is
     * removed so the screen can recount registered accounts.
     */
    private void notifyActiveRegisterCount() {
        Message msg = new Message();
        msg.what = 2;
        Bundle bundle = new Bundle();
        bundle.putInt("action_type", 15);
        msg.setData(bundle);
        if (MainActivity.getHandler() != null) {
            msg.setTarget(MainActivity.getHandler());
            msg.sendToTarget();
        }
    }

    /**
     * Sends action 1 to the chat screen when its handler exists. It follows every SMS write and
     * every delivery-state change.
     */
    private void notifyChatDeliveryReport() {
        Bundle bundle = new Bundle();
        bundle.putInt("action_type", 1);
        Message msg = new Message();
        msg.what = 2;
        msg.setData(bundle);
        if (ChattingActivityMessage.getHandler() != null) {
            ChattingActivityMessage.getHandler().sendMessage(msg);
        }
    }

    /**
     * Sends action 0 to the conversation list when its handler exists, once for each SMS stored by
     * a poll.
     */
    private void notifyMessageCount() {
        Bundle bundle = new Bundle();
        bundle.putInt("action_type", 0);
        Message msg = new Message();
        msg.what = 2;
        msg.setData(bundle);
        if (ConversationListFragment.getUiHandler() != null) {
            msg.setTarget(ConversationListFragment.getUiHandler());
            msg.sendToTarget();
        }
    }

    /**
     * BIND_AUTO_CREATE creates BackToCallService when it is not running. serviceBound keeps the
     * result of bindService so unbindBackToCallService knows whether there is a connection to
     * release.
     */
    private void bindBackToCallService() {
        try {
            Intent intent = new Intent(AppBootstrap.getContext(), BackToCallService.class);
            serviceBound = bindService(intent, AppSettings.getBackToCallBridge().getServiceConnection(), Context.BIND_AUTO_CREATE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * This method is used to bind the service into the activity/fragment
     */
    @Override
    public IBinder onBind(Intent intent) {
        // Returns the ServiceBinder, through which bound clients reach this instance.
        return binder;
    }

    /**
     * This function will be the part of service life cycle which is called when service is created
     * Initializations happened here
     */
    @Override
    public void onCreate() {
        // The call manager is configured here, once per instance, before any start command adds
        // accounts in onStartCommand.
        super.onCreate();
        AppUtils.logInfo("AppCycleCheck", "VoipService->onCreate");
        powerManager = (PowerManager) getSystemService(POWER_SERVICE);
        Objects.requireNonNull(powerManager).newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, wakeLockTag);
        initSipConfiguration();
        TelecomGateway.registerPhoneAccount(this);
    }

    /**
     * This function will be the part of service life cycle which is called upon destroying this service
     */
    @Override
    public void onDestroy() {
        // Teardown runs in this order: notifications, SMS poll, receiver, telecom connection,
        // back-to-call widget, accounts, call manager, handler thread, then the partial wake lock.
        AppUtils.logInfo("AppCycleCheck", "VoipService->onDestroy");
        // Cancels every notification the app has posted through the system service; a null manager
        // means no call or missed-call notification was shown by this instance.
        if (notificationManager != null) {
            notificationManager.cancelAll();
        }
        // Pending polls are removed before the handler is dropped so no SMS read runs after
        // destruction; from here on getHandler returns null to every caller.
        if (messageHandler != null) {
            messageHandler.removeCallbacks(smsPoll);
        }
        messageHandler = null;
        messenger = null;
        setRingerReceiverRegistered(false);
        // With the platform telecom integration on and a call still present, the active call is
        // reported as disconnected before the accounts are cleared and the call manager is
        // released below.
        if (TelecomGateway.isNativeAccountEnabled()
                && AppBootstrap.getCallManager().getCallModelCount() > 0) {
            TelecomGateway.notifyDisconnect(AppBootstrap.getCallManager().getActiveCallModel());
        }
        stopBackToCallWidget();
        unbindBackToCallService();
        removeAllSipAccounts();
        AppBootstrap.getCallManager().release();
        // quitSafely exists only from API 18, hence the version check.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {
            if (handlerThread != null) {
                handlerThread.quitSafely();
            }
        }
        // Releases the wake lock acquired by initService.
        if (wakeLock != null) {
            wakeLock.release();
        }
        Runtime.getRuntime().gc();
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        AppUtils.logInfo("AppCycleCheck", "VoipService->onStartCommand");
        String title = getResources().getString(R.string.app_name);

        // The system passes a null intent when it restarts the service on its own. Such a start
        // is handled as a plain start, so the service and accounts are set up again.
        if (intent == null) {
            intent = new Intent(this, VoipService.class);
        }

        // Each extra marks a tap on a notification built by showCallNotification,
        // showMissedCallNotification or showForegroundNotification; the values compared below are
        // the ones those methods put into their intents.
        String incomingCallNotification = null;
        String incCallNotification = null;
        String callingNotification = null;
        String nonRtpAvailableNotification = null;
        String notification = null;

        if (intent != null) {
            incomingCallNotification = intent.getStringExtra("incoming_call_notification");
            incCallNotification = intent.getStringExtra("incall_notification");
            callingNotification = intent.getStringExtra("calling_notification");
            nonRtpAvailableNotification = intent.getStringExtra("remote_ringing_notification");
            notification = intent.getStringExtra("notification");
        }

        // Tapping a call notification opens the matching call screen: incoming uses type 0,
        // calling and remote ringing use type 1, in-call uses type 2, the same codes
        // getCallScreenType returns. These early returns skip the account reset further down, so a
        // tap during a call does not clear and re-add accounts.
        if (incomingCallNotification != null && incomingCallNotification.equals("incoming_call")) {
            showCallScreen(0, AppBootstrap.getCallManager().getActiveCallModel());
            return super.onStartCommand(intent, flags, startId);
        }

        if (incCallNotification != null && incCallNotification.equals("incall")) {
            showCallScreen(2, AppBootstrap.getCallManager().getActiveCallModel());
            return super.onStartCommand(intent, flags, startId);
        }

        if (callingNotification != null && callingNotification.equals("calling")) {
            showCallScreen(1, AppBootstrap.getCallManager().getActiveCallModel());
            return super.onStartCommand(intent, flags, startId);
        }

        if (nonRtpAvailableNotification != null && nonRtpAvailableNotification.equals("remote_ringing")) {
            showCallScreen(1, AppBootstrap.getCallManager().getActiveCallModel());
            return super.onStartCommand(intent, flags, startId);
        }

        // A missed-call tap cancels that number's notification under its stored id, resets its
        // count to 0 and sends action 21 to MainActivity. The branch needs notificationManager,
        // which is set once showMissedCallNotification has run in this instance.
        if (notification != null && notification.equals("missed_call") && notificationManager != null) {
            String notNumber = intent.getStringExtra("missed_call_notification_phone_number");
            notificationManager.cancel(getMissedCallNotificationId(notNumber));
            resetMissedCallCount(notNumber);
            Message msg = new Message();
            msg.what = 2;

            //Setting action type to differentiate the operations among service
            Bundle bundle = new Bundle();
            bundle.putInt("action_type", 21);
            msg.setData(bundle);
            if (MainActivity.getHandler() != null) {
                msg.setTarget(MainActivity.getHandler());
                msg.sendToTarget();
            }
            // The missed-call content intent carries the action missed_call, so a tap opens
            // MainActivity and returns here without touching the accounts.
            if (Objects.equals(intent.getAction(), "missed_call")) {
                Intent intent2 = new Intent(this, MainActivity.class);
                intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent2);
                return super.onStartCommand(intent, flags, startId);
            }
        }
        // The persistent notification's intent carries the action foreground: tapping it opens
        // MainActivity and, further down, leaves accounts untouched. A Call_notification intent
        // that reaches this point does not repost the foreground notification; any other start
        // posts it, which also puts the service in the foreground.
        if (Objects.equals(intent.getAction(), "foreground")) {
            Intent intent2 = new Intent(this, MainActivity.class);
            intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent2);
        } else if (!Objects.equals(intent.getAction(), "Call_notification")) {
            showForegroundNotification(title, "A Second Phone Line Service", R.mipmap.ic_launcher_material, VoipService.class);
        }

        // Runs on every start that gets this far. The partial wake lock and the handler thread
        // are created only once per service instance.
        initService();
        // The contact observer is registered on each start that gets this far, and only when
        // contact permission is granted.
        if (PermissionChecker.hasContactPermissions(getApplicationContext())) {
            AppBootstrap.ensureInitialized();
            ServiceRegistry.registerContactObserver();
        }

        if (messageHandler == null) {
            messageHandler = new ServiceHandler();
        }
        if (messenger == null) {
            messenger = new Messenger(messageHandler);
        }
        // Removing pending copies first keeps one poll chain even though onStartCommand runs on
        // every start; post runs the first read right away and the runnable repeats it every 30
        // seconds.
        messageHandler.removeCallbacks(smsPoll);
        messageHandler.post(smsPoll);

        // Only builds that support keep-alive use the controller; it is started or stopped to
        // match the run-in-background preference on every start.
        if (BuildConfig.KEEP_ALIVE_SUPPORTED) {
            if (AppPreferences.isRunInBackground()) {
                AppBootstrap.getKeepAliveController().start();
            } else {
                AppBootstrap.getKeepAliveController().stop();
            }
        }

        // Every start other than a tap on the persistent notification rebuilds accounts from
        // scratch: existing accounts are cleared, codecs are reapplied, stored profiles are added,
        // and registration starts 3 seconds later.
        if (!Objects.equals(intent.getAction(), "foreground")) {
            try {
                removeAllSipAccounts();
            } catch (Exception e) {
                e.printStackTrace();
            }
            setupAccounts();
        }

        // The default result asks the system to recreate the service after it is killed,
        // delivering a null intent, which the check near the top turns into a plain start.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        // Removing the app's task from recents stops the service, which leads to the cleanup in
        // onDestroy.
        super.onTaskRemoved(rootIntent);
        stopSelf();
    }

    /**
     * Returns the list stored by setCodecs, or null before the first updateCodecs.
     */
    public List<CodecParam> getCodecs() {
        return sipAccounts;
    }

    /**
     * This function registers every added sip account
     */
    private void registerAllSipAccounts() {
        try {
            if (AppBootstrap.getCallManager().hasAccounts()) {
                final List<VoipAccount> accountList = AppBootstrap.getCallManager().getAccounts();
                AppUtils.logInfo("AccIssue", "registerAllSIPAccounts-> " + accountList.size());

                // Register every account, one second apart after the first one
                Handler handler = new Handler();
                int timeDelay = 0;
                for (final VoipAccount account : accountList) {
                    handler.postDelayed(new Runnable() {
                        public void run() {
                            try {
                                AppBootstrap.getCallManager().registerAccount(account.getId());
                            } catch (SIPException e) {
                                e.printStackTrace();
                            }
                        }
                    }, timeDelay);
                    // Set to 1000 after the first post and not increased, so every account after
                    // the first shares the same 1000 ms delay: with three accounts the
                    // registrations run at 0, 1000 and 1000 ms.
                    timeDelay = 1000;
                }
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Called when a call reaches IN_CALL; sends a snapshot of the call list with action 1 to the
     * statistics screen when its handler exists.
     */
    private void sendActiveCallList() {
        List<CallModel> callModels = AppBootstrap.getCallManager().getCallModels();
        Message msg = new Message();
        msg.what = 2;
        msg.obj = new ArrayList<>(callModels);
        Bundle bundle = new Bundle();
        bundle.putInt("action_type", 1);
        msg.setData(bundle);
        if (CallStatisticsActivity.getHandler() != null) {
            msg.setTarget(CallStatisticsActivity.getHandler());
            msg.sendToTarget();
        }
    }

    /**
     * Registers again only the profiles the database lists as online, and relies on them already
     * being in the call manager. The try wraps the whole loop, so the first exception ends it for
     * the remaining profiles.
     */
    private void refreshOnlineAccounts() {
        try {
            AppBootstrap.ensureInitialized();
            for (ProfileDataModel profile : ServiceRegistry.getDatabaseInitiator().profileDAOManager.getOnlineProfiles()) {
                AppBootstrap.getCallManager().registerAccount(profile.getId());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * This function removes all SIP Account
     */
    private void removeAllSipAccounts() {
        // clearAccounts runs only when the manager reports accounts; any exception is logged and
        // the caller continues.
        try {
            if (AppBootstrap.getCallManager().hasAccounts()) {
                AppBootstrap.getCallManager().clearAccounts();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Like the other toast helpers, it posts to the main looper, so it can be called from any
     * thread; a toast needs a thread with a looper.
     */
    private void showMaxCallsToast() {
        Handler handler = new Handler(Looper.getMainLooper());
        final Runnable r = new Runnable() {
            public void run() {
                // makeCall shows this when the call manager already holds two calls.
                ToastFactory.makeToast(getApplicationContext(), "Maximum two calls are allowed", Toast.LENGTH_SHORT).show();
            }
        };
        handler.post(r);
    }

    private void showConnectivityToast() {
        Handler handler = new Handler(Looper.getMainLooper());
        final Runnable r = new Runnable() {
            public void run() {
                ToastFactory.makeToast(getApplicationContext(), "Connectivity issue with server. Can't make call right now.", Toast.LENGTH_SHORT).show();
            }
        };
        handler.post(r);
    }

    /**
     * makeCall shows this when the dialed number equals an enabled profile's number on the default
     * account's domain.
     */
    private void showOwnNumberToast() {
        Handler handler = new Handler(Looper.getMainLooper());
        final Runnable r = new Runnable() {
            public void run() {
                ToastFactory.makeToast(getApplicationContext(), "Dialing your own number", Toast.LENGTH_SHORT).show();
            }
        };
        handler.post(r);
    }

    /**
     * Sends action 17 to MainActivity after each stored SMS raises the message badge.
     */
    private void notifySmsCount() {
        Message msg = new Message();
        msg.what = 2;
        //Setting action type to differentiate the operations among service
        Bundle bundle = new Bundle();
        bundle.putInt("action_type", 17);
        msg.setData(bundle);
        if (MainActivity.getHandler() != null) {
            msg.setTarget(MainActivity.getHandler());
            msg.sendToTarget();
        }
    }

    /**
     * Starts BackToCallService first, then sends code 0 with the call to the bridge. Both callers
     * check that at least one call exists.
     */
    private void startBackToCallWidget(CallModel x) {
        Intent intent = new Intent(this, BackToCallService.class);
        startService(intent);
        Message msg = new Message();
        msg.what = 0;
        msg.obj = x;
        AppSettings.getBackToCallBridge().sendMessage(msg);
    }

    /**
     * Code 2 carries the call so the widget can show the updated duration; sendCallDurationUpdate
     * calls it on every tick while the widget runs.
     */
    private void updateBackToCallTimer(CallModel x) {
        Message msg = new Message();
        msg.what = 2;
        msg.obj = x;
        AppSettings.getBackToCallBridge().sendMessage(msg);
    }

    /**
     * Refreshes the in-call screen's contact details with screen type 3 and action 1; it backs
     * in-call request 9.
     */
    private void updateCallScreenContact(CallModel x) {
        if (CallActivity.getHandler() != null) {
            Message msg = new Message();
            msg.what = 2;
            msg.obj = x;
            Bundle bundle = new Bundle();
            bundle.putInt("call_screen_type", 3);
            bundle.putInt("action_type", 1);
            msg.setData(bundle);
            msg.setTarget(CallActivity.getHandler());
            msg.sendToTarget();
        }
    }

    /**
     * Code 3 carries the call so the widget can show a new call state; used by sendCallProgress.
     */
    private void updateBackToCallState(CallModel x) {
        Message msg = new Message();
        msg.what = 3;
        msg.obj = x;
        AppSettings.getBackToCallBridge().sendMessage(msg);
    }

    /**
     * Code 4 carries the call to replace the one the widget shows; used by updateCallActivity.
     */
    private void updateBackToCallWidget(CallModel x) {
        Message msg = new Message();
        msg.what = 4;
        msg.obj = x;
        AppSettings.getBackToCallBridge().sendMessage(msg);
    }

    /**
     * Detects the active call state on a handler and passes it to the audio manager
     */
    private void updateMediaMode() {
        // Calls are scanned in order: the first IN_CALL wins and ends the scan; otherwise the
        // state of the last call flagged active is used, and NOT_IN_USE stays when neither exists.
        // Example: a held active call plus a second call in IN_CALL gives IN_CALL. Posting defers
        // the scan until the current message is handled.
        Handler handler = new Handler();
        handler.post(new Runnable() {
            @Override
            public void run() {
                CallState activeCallState = CallState.NOT_IN_USE;
                for (CallModel callModel : AppBootstrap.getCallManager().getCallModels()) {
                    if (callModel.getState() == CallState.IN_CALL) {
                        activeCallState = CallState.IN_CALL;
                        break;
                    } else if (callModel.isActiveCall()) {
                        activeCallState = callModel.getState();
                    }
                }
                AppUtils.logInfo(logTag, "cahngedMediaMode activeCallState is: " + activeCallState);

                AppBootstrap.ensureInitialized();
                ServiceRegistry.getAudioManager().setAudioMode(activeCallState);
            }
        });
    }

    /**
     * Sends action 0 with no call to CallActivity when its handler exists; used when the last call
     * has ended.
     */
    private void finishCallActivity() {
        Bundle bundle = new Bundle();
        bundle.putInt("action_type", 0);
        if (CallActivity.getHandler() != null) {
            Message msg = new Message();
            msg.what = 2;
            msg.setData(bundle);
            msg.setTarget(CallActivity.getHandler());
            msg.sendToTarget();
        }
    }

    /**
     * this function returns the instance of service handler to make a line of communication between two threads
     */
    public static ServiceHandler getHandler() {
        return messageHandler;
    }

    /**
     * This function is used for initializing the SIP configuration values
     */
    private void initSipConfiguration() {
        SipConfigurationModel configModel = new SipConfigurationModel();
        // Joins the app name without spaces, a fixed version and the build number: an app named My
        // App with build 42 gives MyApp Android Edition v1.3.6 b42. The same string is stored as
        // both the user agent and the app version string.
        String userAgent = String.format("%s Android Edition v%s b%s", getApplicationContext().getResources().getString(R.string.app_name).replace(" ", ""), "1.3.6", BuildConfig.BUILD_NUMBER);
        AppPreferences.setUserAgent(userAgent);
        AppPreferences.setAppVersionString(userAgent);
        AppUtils.logInfo("BaseApplication", userAgent);
        configModel.setUserAgent(userAgent);
        configModel.setDebugLevel(0);
        configModel.setSipCodecParamList(com.sb.app.application.util.AppUtils.getAudioCodecs());
        configModel.setAudioBitrate(0);
        // The preference is set to true just before it is read back into the configuration.
        AppPreferences.setSipLoggingEnabled(true);
        configModel.setSipLogging(AppPreferences.isSipLoggingEnabled());
        // When no call manager exists yet, the app bootstrap is initialised so init below has one;
        // an init failure is only logged and the service keeps running.
        if (AppBootstrap.getCallManager() == null) {
            AppBootstrap.initialize(getApplicationContext());
        }
        try {
            AppBootstrap.getCallManager().init(AppBootstrap.getContext(), configModel);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Applies the codec settings and adds all the SIP accounts
     */
    private void setupAccounts() {
        // Codecs are applied before accounts are added, so the stack has its codec priorities
        // before any registration starts.
        updateCodecs();
        addAllSipAccounts();
    }

    private void initService() {
        // The partial lock keeps the CPU running while the screen is off. It is created and
        // acquired once per instance with no timeout and released in onDestroy.
        if (wakeLock == null) {
            wakeLock = ((PowerManager) getSystemService(POWER_SERVICE)).newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass().getSimpleName());
            wakeLock.acquire();
        }

        // Created and started once per instance; later starts find it set and skip this block.
        if (handlerThread == null) {
            handlerThread = new HandlerThread(getClass().getSimpleName(), -2);
            handlerThread.setPriority(Thread.MAX_PRIORITY);
            handlerThread.start();
        }

        if (messageHandler == null) {
            messageHandler = new ServiceHandler();
        }
        if (messenger == null) {
            messenger = new Messenger(messageHandler);
        }

        // Registering is idempotent thanks to receiverRegistered, so repeated starts do not
        // register the receiver twice.
        setRingerReceiverRegistered(true);

        bindBackToCallService();

        AppBootstrap.ensureInitialized();
        ServiceRegistry.getDefaultAccountStore().getDefaultAccountId();
    }

    /**
     * This method updates the missed call count and triggers when a missed call event happened
     */
    private void notifyMissedCallCount() {
        Message msg = new Message();
        msg.what = 2;

        //Setting action type to differentiate the operations among service
        Bundle bundle = new Bundle();
        bundle.putInt("action_type", 4);
        msg.setData(bundle);
        if (MainActivity.getHandler() != null) {
            msg.setTarget(MainActivity.getHandler());
            msg.sendToTarget();
        }
    }

    /**
     * Sends action 16 to MainActivity; makeCall sends it when microphone permission is missing
     * instead of dialing.
     */
    private void notifyPermissionMissing() {
        Message msg = new Message();
        msg.what = 2;

        //Setting action type to differentiate the operations among service
        Bundle bundle = new Bundle();
        bundle.putInt("action_type", 16);
        msg.setData(bundle);
        if (MainActivity.getHandler() != null) {
            msg.setTarget(MainActivity.getHandler());
            msg.sendToTarget();
        }
    }

    /**
     * Reads with the stored SMS sync token; the result arrives in smsListListener, which also
     * requests fresh account data.
     */
    private void readSmsFromServer() {
        AppUtils.logInfo("Milo", "readSMSFromPhoring: using api");
        AppUtils.logInfo("Milo", "readSMSFromPhoring: customer_number: " + AppPreferences.getPhoneNumber());
        try {
            ApiClient.getReadSms(AppPreferences.getPhoneNumber(), AppPreferences.getSmsSyncToken(), smsListListener);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds every SIP/IAX profile as an account and registers them after a delay
     */
    private void addAllSipAccounts() {
        try {
            AppBootstrap.ensureInitialized();
            // getProfiles(true) is the same query getProfileList uses for the enabled list, so
            // disabled profiles are not added here.
            List<ProfileDataModel> profileDataModels = ServiceRegistry.getDatabaseInitiator().profileDAOManager.getProfiles(true);
            AppUtils.logInfo("AccIssue", "addAllSIPAccountAndRegister-> " + profileDataModels.size());
            for (ProfileDataModel profile : profileDataModels) {
                // Only SIP and IAX profiles become accounts; profiles of any other type are
                // skipped.
                if (profile.getProfile_type() == ProfileType.SIP || profile.getProfile_type() == ProfileType.IAX) {
                    AppBootstrap.getCallManager().addAccount(createAccount(profile));
                    AppBootstrap.ensureInitialized();
                    // The account whose id matches the stored default is made the default in the
                    // call manager as it is added.
                    if (ServiceRegistry.getDefaultAccountStore().getDefaultAccountId() == profile.getId()) {
                        AppBootstrap.getCallManager().setDefaultAccount(profile.getId());
                    }
                }

            }

            // Registration starts 3 seconds after all accounts are added, on the looper of the
            // calling thread, and then follows the timing of registerAllSipAccounts.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    registerAllSipAccounts();
                }
            }, 3000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds only profiles listed as online and registers right away, without the 3-second delay of
     * addAllSipAccounts and without setting a default account.
     */
    private void addAllOnlineSipAccounts() {
        try {
            AppBootstrap.ensureInitialized();
            List<ProfileDataModel> profileDataModels = ServiceRegistry.getDatabaseInitiator().profileDAOManager.getOnlineProfiles();
            for (ProfileDataModel profile : profileDataModels) {
                if (profile.getProfile_type() == ProfileType.SIP || profile.getProfile_type() == ProfileType.IAX) {
                    AppBootstrap.getCallManager().addAccount(createAccount(profile));
                }

            }
            AppUtils.logInfo("AccIssue", "addAllOnlineSIPAccountAndRegister");
            registerAllSipAccounts();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shown by makeCall when profiles exist but none is enabled.
     */
    public void showAllAccountsInactiveToast() {
        Handler handler = new Handler(Looper.getMainLooper());
        final Runnable r = new Runnable() {
            public void run() {
                ToastFactory.makeToast(getApplicationContext(), "All the accounts are inactive. Please activate any account to get registered.", Toast.LENGTH_SHORT).show();
            }
        };
        handler.post(r);
    }

    private void showNoAccountToast() {
        Handler handler = new Handler(Looper.getMainLooper());
        final Runnable r = new Runnable() {
            public void run() {
                // Two build flavors show an offline message instead of the prompt to configure an
                // account.
                if (AppBuildConfig.flavor != AppFlavor.GODIRECT && AppBuildConfig.flavor != AppFlavor.FALCONTALK) {
                    ToastFactory.makeToast(getApplicationContext(), "No account is configured to initiate call. Configure a new account", Toast.LENGTH_SHORT).show();
                } else {
                    ToastFactory.makeToast(getApplicationContext(), "You are currently offline, please check internet connectivity", Toast.LENGTH_SHORT).show();
                }
            }
        };
        handler.post(r);
    }

    /**
     * Rebuilds the account from the stored profile, keeps its id and hands it to updateAccount.
     * Registration is posted 2 seconds later only when the profile is stored as not registered.
     */
    private void updateSipAccount(final int accID) {
        try {
            AppBootstrap.ensureInitialized();
            ProfileDataModel profile = ServiceRegistry.getDatabaseInitiator().profileDAOManager.getProfile(accID);
            VoipAccount account = createAccount(profile);
            account.setId(profile.getId());
            AppBootstrap.getCallManager().updateAccount(account);
            if (!profile.is_registered()) {
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        registerSipAccount(accID);
                    }
                }, 2000);
            }
        } catch (SIPException e) {
            e.printStackTrace();
        }
    }

    /**
     * Unregisters one account by id; a SIPException is logged and the account stays in the call
     * manager.
     */
    private void unregisterSipAccount(int accountId) {
        try {
            AppBootstrap.getCallManager().unregisterAccount(accountId);
        } catch (SIPException e) {
            e.printStackTrace();
        }
    }

    /**
     * Called on every duration tick with action 3. The widget timer and the statistics screen are
     * refreshed when each of them is active.
     */
    private void sendCallDurationUpdate(int callScreenType, CallModel call) {
        if (CallActivity.getHandler() != null) {
            Message msg = new Message();
            msg.what = 2;
            msg.obj = call;
            Bundle bundle = new Bundle();
            //Setting action type to differentiate the operations among service
            bundle.putInt("call_screen_type", callScreenType);
            bundle.putInt("action_type", 3);
            msg.setData(bundle);
            msg.setTarget(CallActivity.getHandler());
            msg.sendToTarget();
        }
        if (BackToCallService.isRunning()) {
            updateBackToCallTimer(call);
        }
        if (CallStatisticsActivity.getHandler() != null) {
            refreshCallStatistics();
        }
    }

    /**
     * The call screen is updated only for a non-null call. The widget state is updated whenever
     * the widget runs.
     */
    private void sendCallProgress(int callScreenType, CallModel call) {
        // Action 2 tells the call screen that the call's progress or media state changed.
        if (CallActivity.getHandler() != null && call != null) {
            Message msg = new Message();
            msg.what = 2;
            msg.obj = call;
            Bundle bundle = new Bundle();
            bundle.putInt("call_screen_type", callScreenType);
            //Setting action type to differentiate the operations among service
            bundle.putInt("action_type", 2);
            msg.setData(bundle);
            msg.setTarget(CallActivity.getHandler());
            msg.sendToTarget();
        }
        if (BackToCallService.isRunning()) {
            updateBackToCallState(call);
        }
    }

    /**
     * This function triggers while any sip accounts goes in activation right from inactivity
     */
    private void registerSipAccount(final int acc_id) {
        // Called directly by requests 24 and by the delayed runnables of addSipAccountAndRegister
        // and updateSipAccount.
        try {
            AppUtils.logInfo("AccIssue", "registerSIPAccount-> " + acc_id);
            AppBootstrap.getCallManager().registerAccount(acc_id);
        } catch (SIPException e) {
            e.printStackTrace();
        }
    }

    private void transferCall(String destination) {
        // With transfer disabled in preferences, nothing is sent and the user sees a toast.
        if (!AppPreferences.isTransferCall()) {
            Toast.makeText(getBaseContext(), "Call Transfer is disabled", Toast.LENGTH_SHORT).show();
            return;
        }
        // The call the manager reports as active is the one transferred.
        CallModel call = AppBootstrap.getCallManager().getActiveCallModel();
        if (call.getProtocol() == VoipProtocol.SIP) {
            if (AppBootstrap.getCallManager().getAccount(call.getAccountId()).isRegistered()) {
                // With two calls, the held call's extension replaces the given destination and
                // that call is released first, so the active call is transferred to the party that
                // was on hold. Request 29 calls this with a null destination and relies on this
                // case.
                if (AppBootstrap.getCallManager().getCallModelCount() == 2) {
                    CallModel x = AppBootstrap.getCallManager().getIdleCallModel();
                    String dest = AppBootstrap.getCallManager().getIdleCallModel().getExtension();
                    AppBootstrap.getCallManager().releaseCall(x.getCallId());
                    destination = dest;
                }
                // With one call and a null destination nothing is transferred.
                if (destination != null) {
                    // currentNumber is read later by notifyCallTransferState when the transfer
                    // completes or the call ends.
                    AppSettings.currentNumber = AppUtils.formatPhoneNumber(destination, ServiceRegistry.getContext());
                    AppBootstrap.getCallManager().transferCall(destination, call.getCallId(), call.getAccountId());
                    // After a SIP transfer the local leg of the active call is released.
                    AppBootstrap.getCallManager().releaseCall(call.getCallId());
                }
            } else {
                showConnectivityToast();
            }
        } else if (call.getProtocol() == VoipProtocol.IAX && AppBootstrap.getCallManager().getAccount(call.getAccountId()).isRegistered()) {
            if (AppBootstrap.getCallManager().getCallModelCount() == 2) {
                destination = AppBootstrap.getCallManager().getIdleCallModel().getExtension();
                AppBootstrap.getCallManager().transferCall(destination, call.getCallId(), call.getAccountId());
            } else {
                AppBootstrap.getCallManager().transferCall(destination, call.getCallId(), call.getAccountId());
            }
            AppSettings.currentNumber = AppUtils.formatPhoneNumber(destination, ServiceRegistry.getContext());
        }
    }

    /**
     * Calls with the current state do nothing; receiverRegistered keeps the two system calls
     * paired.
     */
    private void setRingerReceiverRegistered(final boolean enable) {
        if (enable) {
            if (!receiverRegistered) {
                registerReceiver(ringerModeReceiver, ringerModeFilter);
                receiverRegistered = true;
            }
        } else {
            if (receiverRegistered) {
                unregisterReceiver(ringerModeReceiver);
                receiverRegistered = false;
            }
        }
    }

    /**
     * The list is copied into an ArrayList because putParcelableArrayListExtra requires one, which
     * also means CallModel is Parcelable.
     */
    private void openCallStatistics(final List<CallModel> calldatas) {
        Intent intent = new Intent(AppBootstrap.getContext(), CallStatisticsActivity.class);
        intent.putParcelableArrayListExtra("call_models", new ArrayList<>(calldatas));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT |
                Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        getApplicationContext().startActivity(intent);
    }

    /**
     * Compares the default codecs with the active ones and applies every codec whose priority differs
     */
    public void updateCodecs() {
        List<CodecParam> codecs = com.sb.app.application.util.AppUtils.getAudioCodecs();
        List<CodecParam> activeCodecs = getCodecs();

        if (activeCodecs == null || activeCodecs.size() == 0)
            activeCodecs = codecs;

        for (CodecParam nc : codecs) {
            for (CodecParam nrc : activeCodecs) {
                if (nc.getCodecId().equals(nrc.getCodecId()) && nc.getPriority() != nrc.getPriority()) {
                    try {
                        AppBootstrap.getCallManager().configureSipStack(nc);
                    } catch (SIPException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        this.setCodecs(codecs);
    }

    /**
     * Counts are kept in preferences as a JSON object of number to count; the stored text 0 means
     * no map exists yet. The first missed call from a number stores 1 and returns 1 Missed Call,
     * the next returns 2 Missed Calls. The returned text becomes the missed-call notification
     * title.
     */
    public static String incrementMissedCallCount(String number) {
        new String();
        String stored = PreferenceStore.getMissedCallNotificationCount();
        HashMap<String, Integer> counts;
        if ("0".equals(stored)) {
            counts = new HashMap<>();
        } else {
            counts = new Gson().fromJson(stored, new TypeToken<HashMap<String, Integer>>() {}.getType());
        }
        String text;
        if (counts.containsKey(number)) {
            // After resetMissedCallCount has stored 0 for a number, the next missed call counts
            // from 0 + 1 = 1 and reads 1 Missed Call again.
            int count = counts.get(number) + 1;
            counts.put(number, count);
            text = count + (count > 1 ? " Missed Calls" : " Missed Call");
        } else {
            counts.put(number, 1);
            text = 1 + " Missed Call";
        }
        PreferenceStore.setMissedCallNotificationCount(new Gson().toJson(counts));
        return text;
    }

    /**
     * The count is set to 0 rather than removed, so the number keeps its entry; the map is written
     * back only when the number is present.
     */
    public static void resetMissedCallCount(String number) {
        String stored = PreferenceStore.getMissedCallNotificationCount();
        HashMap<String, Integer> counts = new Gson().fromJson(stored, new TypeToken<HashMap<String, Integer>>() {}.getType());
        if (counts.containsKey(number)) {
            counts.put(number, 0);
            PreferenceStore.setMissedCallNotificationCount(new Gson().toJson(counts));
        }
    }

    /**
     * Ids are kept in preferences as a JSON object of number to id; the stored default text means
     * no map exists yet. The same number gets the same id on every call, which lets a later missed
     * call update the earlier notification and lets onStartCommand cancel it.
     */
    public static int getMissedCallNotificationId(String number) {
        String stored = PreferenceStore.getMissedCallNotificationIds();
        HashMap<String, Integer> ids;
        if ("default_missed_call_notification_history".equals(stored)) {
            ids = new HashMap<>();
        } else {
            ids = new Gson().fromJson(stored, new TypeToken<HashMap<String, Integer>>() {}.getType());
        }
        int notificationId;
        if (ids.containsKey(number)) {
            notificationId = ids.get(number);
        } else {
            // each number keeps its own random notification id
            notificationId = (int) (Math.random() * 1000.0);
            ids.put(number, notificationId);
        }
        // The map is written back on every call, even when the number already had an id.
        PreferenceStore.setMissedCallNotificationIds(new Gson().toJson(ids));
        return notificationId;
    }

    /**
     * Uses the contact's display name when contact permission is granted and a contact with a name
     * matches the extension; otherwise the extension formatted as a phone number.
     */
    private String getDisplayName(CallModel x) {
        SoftPhoneContactModel contactModel = null;
        String displayName;
        if (PermissionChecker.hasContactPermissions(getApplicationContext())) {
            AppBootstrap.ensureInitialized();
            contactModel = ServiceRegistry.getContactManager().getContactByNumber(x.getExtension());
        }
        if (contactModel != null) {
            if (contactModel.getDisplayName() != null) {
                displayName = contactModel.getDisplayName();
            } else {
                displayName = AppUtils.formatPhoneNumber(x.getExtension(), ServiceRegistry.getContext());
            }
        } else {
            displayName = AppUtils.formatPhoneNumber(x.getExtension(), ServiceRegistry.getContext());
        }

        return displayName;
    }

    /**
     * A null model is ignored; otherwise the profile row is deleted. The call manager account is
     * removed separately by removeSipAccount.
     */
    private void deleteProfile(ProfileDataModel model) {
        if (model != null) {
            AppBootstrap.ensureInitialized();
            ServiceRegistry.getDatabaseInitiator().profileDAOManager.delete(model);
        }
    }

    private VoipAccount createAccount(ProfileDataModel profile) {
        VoipAccount acc = new VoipAccount();
        acc.setId(profile.getId());
        acc.setAccountName(profile.getProfile_name());
        acc.setExtension(profile.getExtension());
        acc.setPassword(profile.getPassword());
        acc.setDomain(profile.getServer_address());
        acc.setPort(profile.getServer_port());
        acc.setSecuredVoice(profile.isSecured());
        if (profile.isUseZrtp()) {
            acc.setUseZRTP(true);
            // The ZID file is named from the profile name and extension inside the app's files
            // directory, so changing either one points the account at a different file.
            File zidFile = new File(getBaseContext().getFilesDir(), profile.getProfile_name() + "_" + profile.getExtension() + ".zid");
            acc.setZidFilePath(zidFile.getAbsolutePath());
        } else {
            acc.setUseZRTP(false);
            acc.setZidFilePath(null);
        }
        acc.setSecuredAccount(profile.isSecuredAccount());
        // Every freshly built account starts unregistered; the real status arrives later as a
        // registration event, what 0 with sip 1.
        acc.setRegistered(false);
        acc.setLastStatus(RegistrationStatus.NOT_REGISTERED);
        acc.setStatus(RegistrationStatus.NOT_REGISTERED);

        int id = profile.getId();
        AppBootstrap.ensureInitialized();
        // Only the profile whose id matches the stored default is flagged as the default account.
        if (id == ServiceRegistry.getDefaultAccountStore().getDefaultAccountId()) {
            acc.setDefault(true);
        } else {
            acc.setDefault(false);
        }
        acc.setCabinName(ProfileMetaDataParser.getCabin(profile.getMeta_data()));

        // Only SIP and IAX set a protocol on the account.
        if (profile.getProfile_type() == ProfileType.SIP) {
            acc.setProtocol(VoipProtocol.SIP);
        } else if (profile.getProfile_type() == ProfileType.IAX) {
            acc.setProtocol(VoipProtocol.IAX);
        }

        return acc;
    }

    /**
     * The added account becomes the default both in the store and in the call manager;
     * registration is posted 2 seconds later on the caller's looper. Any exception, including a
     * missing profile, is logged and nothing is registered.
     */
    private void addSipAccountAndRegister(final int accountId) {
        try {
            AppBootstrap.ensureInitialized();
            ProfileDataModel profile = ServiceRegistry.getDatabaseInitiator().profileDAOManager.getProfile(accountId);
            AppUtils.logInfo("AccIssue", "addSIPAccountAndRegister-> " + profile.toString());
            AppBootstrap.getCallManager().addAccount(createAccount(profile));
            AppBootstrap.ensureInitialized();
            ServiceRegistry.getDefaultAccountStore().setDefaultAccountId(accountId);
            AppBootstrap.getCallManager().setDefaultAccount(accountId);
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    registerSipAccount(accountId);
                }
            }, 2000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * With flag true the enabled profiles are listed and the stored default is marked; with false
     * the disabled ones are listed and none is marked default. Every profile's enabled flag is set
     * to the flag itself. Any exception ends the loop and returns the profiles built so far.
     */
    private ArrayList<Profile> getProfileList(boolean flag) {
        ArrayList<Profile> AccList = new ArrayList<>();

        try {
            AppBootstrap.ensureInitialized();
            List<ProfileDataModel> profileDataModelList = ServiceRegistry.getDatabaseInitiator().profileDAOManager.getProfiles(flag);

            if (profileDataModelList != null) {

                for (ProfileDataModel profileDataModel : profileDataModelList) {

                    Profile profile = new Profile(profileDataModel.getId(),
                            profileDataModel.getProfile_name(),
                            profileDataModel.getExtension(),
                            profileDataModel.getPassword(),
                            profileDataModel.getServer_address(),
                            profileDataModel.getServer_port(),
                            profileDataModel.isSecured(),
                            profileDataModel.isUseZrtp(),
                            profileDataModel.isSecuredAccount(),
                            profileDataModel.isUseStun(),
                            profileDataModel.isIn_band(),
                            profileDataModel.isOut_band(),
                            profileDataModel.getSip_profile_type(), profileDataModel.getProfile_type(),
                            profileDataModel.isSecure_message(),
                            profileDataModel.getDisplay_name(), profileDataModel.getRing_group(), "", "", "");

                    ArrayList<DialPlan> dialPlanList = new ArrayList<>();

                    AppBootstrap.ensureInitialized();
                    for (DialPlanDataModel dialPlanData : ServiceRegistry.getDatabaseInitiator().profileDAOManager.getDialPlans(profileDataModel)) {
                        DialPlan dialPlan = new DialPlan(dialPlanData.getId(),
                                dialPlanData.getName(), dialPlanData.getMatch_number(),
                                dialPlanData.getRemove_prefix(), dialPlanData.getAdd_prefix(), dialPlanData.getPriority(), dialPlanData.getProfile().getId());

                        dialPlanList.add(dialPlan);
                    }

                    // A profile without dial plans gets null, not an empty list.
                    if (dialPlanList.size() > 0) {
                        profile.setDialPlans(dialPlanList);
                    } else {
                        profile.setDialPlans(null);
                    }

                    if (flag) {
                        AppBootstrap.ensureInitialized();
                        if (ServiceRegistry.getDefaultAccountStore().getDefaultAccountId() == profileDataModel.getId()) {
                            profile.setDefault(true);
                        }
                    }

                    profile.setEnabled(flag);
                    profile.setRegistered(profileDataModel.is_registered());
                    profile.setRegistrationMessage(profileDataModel.getRegistration_msg());

                    AccList.add(profile);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        AppUtils.logInfo(getClass().getSimpleName(), "getProfileList()->" + AccList.toString());
        return AccList;
    }

    /**
     * Returns null until the first start has created it, and again after onDestroy.
     */
    public Messenger getMessenger() {
        return messenger;
    }

    private void showForegroundNotification(String title, String message, int icon, final Class<?> activityClass) {
        AppUtils.logInfo("foreground", "foreground message: " + message);
        // The intent targets this service through PendingIntent.getService, so a tap comes back
        // through onStartCommand with the action foreground, which opens MainActivity without
        // resetting accounts.
        Intent intent = new Intent(this, activityClass);
        intent.setAction("foreground");
        intent.putExtra("notification", "foreground");
        PendingIntent pendingIntent = PendingIntent.getService(this, 0, intent, PendingIntent.FLAG_IMMUTABLE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager systemService = (NotificationManager) ServiceRegistry.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
            if (systemService != null) {
                // The title is both the channel id and its name. Creating a channel that already
                // exists keeps its importance, so repeat calls leave it at low importance.
                systemService.createNotificationChannel(new NotificationChannel(title, title, NotificationManager.IMPORTANCE_LOW));

                NotificationCompat.Builder builder = new NotificationCompat.Builder(this,
                        systemService.getNotificationChannel(title).getId());
                builder.setContentTitle((CharSequence) title);
                builder.setContentText((CharSequence) message);
                builder.setTicker((CharSequence) (title + ": " + message));
                builder.setColor(ContextCompat.getColor(
                        ServiceRegistry.getContext(),
                        R.color.app_color));
                builder.setSmallIcon(icon);
                builder.setContentIntent(pendingIntent);
                builder.setPriority(0);
                builder.setSound((Uri) null);
                Notification notification = builder.build();
                // FLAG_NO_CLEAR keeps clear-all from removing the persistent notification.
                notification.flags |= Notification.FLAG_NO_CLEAR;

                // The fixed id makes each call replace the notification shown for the running
                // foreground service.
                startForeground(foregroundNotificationId.get(), notification);
            }
        } else {
            NotificationCompat.Builder builder = new NotificationCompat.Builder(this);

            builder.setContentTitle((CharSequence) title);
            builder.setContentText((CharSequence) message);
            builder.setTicker((CharSequence) (title + ": " + message));
            builder.setColor(getResources().getColor(R.color.app_color));
            builder.setSmallIcon(icon);
            builder.setContentIntent(pendingIntent);
            Notification notification = builder.build();
            notification.flags |= Notification.FLAG_NO_CLEAR;
            startForeground(foregroundNotificationId.get(), notification);
        }
    }

    /**
     * Sends action 1 with the screen type derived from the call's state, and replaces the widget's
     * call with code 4 when the widget runs.
     */
    private void updateCallActivity(CallModel call) {
        if (CallActivity.getHandler() != null) {
            Message msg = new Message();
            msg.what = 2;
            msg.obj = call;
            Bundle bundle = new Bundle();
            bundle.putInt("call_screen_type", getCallScreenType(call));
            bundle.putInt("action_type", 1);
            msg.setData(bundle);
            msg.setTarget(CallActivity.getHandler());
            msg.sendToTarget();
        }
        if (BackToCallService.isRunning()) {
            updateBackToCallWidget(call);
        }
    }

    /**
     * A known message id is marked DELIVERED or FAIL; an unknown id leaves the database unchanged,
     * but the chat screen is told to refresh in both cases.
     */
    private void updateSmsDeliveryState(String messageId, boolean messageStatus) {
        AppUtils.logInfo("SMS_DELIVERED", "Performing DB update: " + messageStatus);
        AppBootstrap.ensureInitialized();
        ServiceRegistry.openDatabase();
        SMSDataModel smsDataModel = ServiceRegistry.getDatabaseInitiator().smsdaoManager.getSMSByUUID(messageId);
        if (smsDataModel != null) {
            if (messageStatus) {
                smsDataModel.setSms_send_state(SmsSendState.DELIVERED.getValue());
            } else {
                smsDataModel.setSms_send_state(SmsSendState.FAIL.getValue());
            }
            AppBootstrap.ensureInitialized();
            ServiceRegistry.openDatabase();
            ServiceRegistry.getDatabaseInitiator().smsdaoManager.update(smsDataModel);
        }

        notifyChatDeliveryReport();
    }

    /**
     * Writes the model as returned by the send API and then tells an open chat screen to refresh.
     */
    private void updateSms(SMSDataModel model) {
        AppBootstrap.ensureInitialized();
        ServiceRegistry.openDatabase();
        ServiceRegistry.getDatabaseInitiator().smsdaoManager.update(model);
        notifyChatDeliveryReport();
    }

    /**
     * Maps a call state to a screen type: 0 for an incoming call, 1 for the outgoing phases
     * calling, remote ringing and connecting, and 2 for every other state, for example IN_CALL.
     */
    private int getCallScreenType(CallModel x) {

        int callType = 1;

        switch (x.getState()) {
            case IN_COMING_CALL:
                callType = 0;
                break;
            case CALLING:
            case REMOTE_RINGING:
            case CONNECTING:
                break;
            default:
                callType = 2;
                break;
        }

        return callType;
    }

    /**
     * With no calls both states stay NOT_IN_USE; with one call only the active call's state is
     * sent; with two calls the held call's state is sent as the second state. updateMediaMode
     * posts its own runnable afterwards on the same looper, so the audio manager gets the
     * call-state update before the audio mode is set.
     */
    private void updateAudioState(boolean isShowAdd) {
        Handler handler = new Handler();
        final boolean showAddCall = isShowAdd;
        handler.post(new Runnable() {
            @Override
            public void run() {
                int call_count = AppBootstrap.getCallManager().getCallModelCount();
                CallState call_state_1 = CallState.NOT_IN_USE;
                CallState call_state_2 = CallState.NOT_IN_USE;
                if (call_count > 0) {
                    call_state_1 = AppBootstrap.getCallManager().getActiveCallModel().getState();
                    if (call_count > 1) {
                        call_state_2 = AppBootstrap.getCallManager().getIdleCallModel().getState();
                    }
                }

                AppBootstrap.ensureInitialized();
                ServiceRegistry.getAudioManager().onCallStateChanged(call_count, call_state_1, call_state_2, showAddCall);
            }
        });

        updateMediaMode();
    }

    /**
     * The account is removed at once; MainActivity gets action 15 one second later so it can
     * recount registered accounts.
     */
    private void removeSipAccount(final int accountId) {
        try {
            AppBootstrap.getCallManager().removeAccount(accountId);
            AppUtils.logInfo("AccIssue", "removeSIPAccount-> " + accountId);
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    notifyActiveRegisterCount();
                }
            }, 1000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores the codec list that updateCodecs compares against next time.
     */
    public void setCodecs(List<CodecParam> codecs) {
        sipAccounts = codecs;
    }

    /**
     * The call screen opens in its own task, brought to the front, with the screen type and the
     * call model in the intent extras.
     */
    private void launchCallActivity(int callScreenType, final CallModel call) {
        Intent intent = new Intent(AppBootstrap.getContext(), CallActivity.class);
        intent.putExtra("call_screen_type", callScreenType);
        intent.putExtra("call_model", call);
        intent.addFlags(
                Intent.FLAG_ACTIVITY_NEW_TASK |
                        Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT |
                        Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        getApplicationContext().startActivity(intent);
        // briefly wake the screen so the call screen becomes visible
        callWakeLock = ((PowerManager) getSystemService(POWER_SERVICE)).newWakeLock(
                PowerManager.SCREEN_BRIGHT_WAKE_LOCK |
                        PowerManager.ACQUIRE_CAUSES_WAKEUP |
                        PowerManager.ON_AFTER_RELEASE, ":INFO");
        // Acquired and released immediately: ACQUIRE_CAUSES_WAKEUP turns the screen on at acquire,
        // and ON_AFTER_RELEASE keeps it lit a little while after release.
        callWakeLock.acquire();
        callWakeLock.release();
    }

    /**
     * With the platform telecom integration on, nothing is shown here. Otherwise: no call screen
     * handler means the screen is launched; a screen in the foreground is only updated; a screen
     * that exists but is in the background is updated and then launched again to bring it to the
     * front.
     */
    private void showCallScreen(int what, CallModel call) {
        if (!TelecomGateway.isNativeAccountEnabled()) {
            if (CallActivity.getHandler() == null) {
                launchCallActivity(what, call);
            } else if (CallActivity.isInForeground()) {
                updateCallActivity(call);
            } else {
                updateCallActivity(call);
                launchCallActivity(what, call);
            }
        }
    }

    /**
     * Sends the secure-mode action, 4 or 5, with the screen type derived from the call's state;
     * the call handler is read again just before sending.
     */
    private void sendSecureModeUpdate(CallModel call, int actionType) {
        if (CallActivity.getHandler() != null) {
            Message msg = new Message();
            msg.what = 2;
            msg.obj = call;
            Bundle bundle = new Bundle();
            bundle.putInt("call_screen_type", getCallScreenType(call));
            bundle.putInt("action_type", actionType);
            msg.setData(bundle);
            if (CallActivity.getHandler() != null) {
                msg.setTarget(CallActivity.getHandler());
                msg.sendToTarget();
            }
        }
    }

    private void makeCall(Bundle bundle) {
        if (PermissionChecker.hasMicrophonePermissions(ServiceRegistry.getContext())) {
            String number = bundle.getString("dial_number");
            String domain = null;
            // While isSyncing is set by in-call request 29, a dialed number becomes the transfer
            // target instead of a new call.
            if (AppSettings.isSyncing) {
                transferCall(number);
            } else {
                AppPreferences.setLastDialedNumber(number);
                AppBootstrap.ensureInitialized();
                int defaultAccountId = ServiceRegistry.getDefaultAccountStore().getDefaultAccountId();
                AppUtils.logInfo("AccIssue", "Default calling account id: " + defaultAccountId);
                try {
                    domain = AppBootstrap.getCallManager().getAccount(defaultAccountId).getDomain();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Both lists come from the database, so a profile counts as online or offline by
                // its stored enabled state, not by its live registration.
                ArrayList<Profile> onlineProfiles = getProfileList(true);
                ArrayList<Profile> offlineProfiles = getProfileList(false);
                // A number that matches an enabled profile's phone number on the default account's
                // domain is the user's own, so it is not dialed.
                for (Profile profile : onlineProfiles) {
                    if (number.equals(profile.getPhoneNumber()) && domain.equals(profile.getDomain())) {
                        showOwnNumberToast();
                        return;
                    }
                }
                // No profiles at all shows the no-account toast; enabled profiles lead to dialing;
                // only disabled profiles show the all-inactive toast.
                if (offlineProfiles.size() <= 0 && onlineProfiles.size() <= 0) {
                    showNoAccountToast();
                } else if (onlineProfiles.size() > 0) {
                    try {
                        VoipAccount account = AppBootstrap.getCallManager().getAccount(defaultAccountId);
                        if (account != null && account.isRegistered()) {
                            // Two calls means the limit is reached. With one call a second call
                            // needs the dual-call preference; with none the call is placed
                            // directly.
                            if (AppBootstrap.getCallManager().getCallModelCount() == 2) {
                                showMaxCallsToast();
                            } else {
                                if (!AppPreferences.isDualCall() && AppBootstrap.getCallManager().getCallModelCount() == 1) {
                                    Toast.makeText(getBaseContext(), "Dual Call is disabled", Toast.LENGTH_SHORT).show();
                                    return;
                                }
                                // With the platform telecom integration on, the call is placed
                                // through the system; otherwise the call manager dials it.
                                if (TelecomGateway.isNativeAccountEnabled()) {
                                    TelecomGateway.placeCall(getBaseContext(), number);
                                } else {
                                    AppBootstrap.getCallManager().makeCall(number);
                                }
                            }
                        } else {
                            showConnectivityToast();
                        }
                    } catch (NullPointerException e) {
                        showConnectivityToast();
                    }
                } else {
                    showAllAccountsInactiveToast();
                }
            }
        } else {
            notifyPermissionMissing();
        }
    }

    /**
     * Sends action 0 with the account to MainActivity after its registration state has been
     * stored.
     */
    private void notifyRegistrationChanged(VoipAccount account) {
        Message msg = new Message();
        msg.what = 2;
        msg.obj = account;
        Bundle bundle = new Bundle();
        bundle.putInt("action_type", 0);
        msg.setData(bundle);
        if (MainActivity.getHandler() != null) {
            msg.setTarget(MainActivity.getHandler());
            msg.sendToTarget();
        }
    }

    /**
     * Sends action 13 with the call and the transfer destination to MainActivity; it is sent on
     * every disconnect and when a transfer completes.
     */
    private void notifyCallTransferState(CallModel call, String transferDestination) {
        Message msg = new Message();
        msg.what = 2;
        msg.obj = call;
        Bundle bundle = new Bundle();
        bundle.putInt("action_type", 13);
        bundle.putString("transfer_destination_number", transferDestination);
        msg.setData(bundle);
        if (MainActivity.getHandler() != null) {
            msg.setTarget(MainActivity.getHandler());
            msg.sendToTarget();
        }
    }

    /**
     * The channelName argument becomes both the channel id and the content title, and the title
     * argument becomes the content text; message is used only as the missed-call phone number.
     * Every notification except missed call is marked ongoing.
     */
    private void showCallNotification(String notificationType, String channelName, String title, String message, int icon, final Class<?> activityClass) {
        Intent intent = new Intent(this, activityClass);
        intent.setAction("Call_notification");
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        int notificationID;
        // The four call types share callNotificationId, so they replace one another; a missed call
        // uses its number's stored id; any other type uses id 0.
        if (notificationType.equals("incoming_call_notification")) {
            intent.putExtra(notificationType, "incoming_call");
            notificationID = callNotificationId.get();
        } else if (notificationType.equals("incall_notification")) {
            intent.putExtra(notificationType, "incall");
            notificationID = callNotificationId.get();
        } else if (notificationType.equals("calling_notification")) {
            intent.putExtra(notificationType, "calling");
            notificationID = callNotificationId.get();
        } else if (notificationType.equals("remote_ringing_notification")) {
            intent.putExtra(notificationType, "remote_ringing");
            notificationID = callNotificationId.get();
        } else if (notificationType.equals("missed_call_notification")) {
            intent.putExtra(notificationType, "missed_call");
            intent.putExtra("missed_call_notification_phone_number", message);
            notificationID = getMissedCallNotificationId(message);
        } else {
            notificationID = 0;
        }

        // Intents built here differ only in extras, which PendingIntent matching ignores, so
        // request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and updates its extras
        // to the latest call type.
        PendingIntent pendingIntent = PendingIntent.getService(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // Assigning the field here is what enables the null-checked cancels in onStartCommand and
        // the DISCONNECTED branch.
        notificationManager = (NotificationManager) ServiceRegistry.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (notificationManager != null) {
                NotificationChannel notificationChannel = new NotificationChannel(channelName, channelName, NotificationManager.IMPORTANCE_LOW);
                notificationManager.createNotificationChannel(notificationChannel);

                NotificationCompat.Builder builder = new NotificationCompat.Builder(this,
                        notificationManager.getNotificationChannel(channelName).getId());

                builder.setContentTitle((CharSequence) channelName);
                builder.setContentText((CharSequence) title);
                builder.setTicker((CharSequence) (channelName + ": " + title));
                builder.setColor(ContextCompat.getColor(
                        ServiceRegistry.getContext(),
                        R.color.app_color));
                builder.setSmallIcon(icon);
                builder.setContentIntent(pendingIntent);
                builder.setPriority(0);
                builder.setSound((Uri) null);
                Notification notification = builder.build();
                // Missed-call notifications disappear when tapped; the call notifications are
                // ongoing and stay until cancelled.
                if (notificationType.equals("missed_call_notification")) {
                    notification.flags |= Notification.FLAG_AUTO_CANCEL;
                } else {
                    notification.flags |= Notification.FLAG_ONGOING_EVENT;
                }
                Objects.requireNonNull(notificationManager).notify(notificationID, notification);
            }
        } else {
            NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
            builder.setContentTitle((CharSequence) channelName);
            builder.setContentText((CharSequence) title);
            builder.setTicker((CharSequence) (channelName + ": " + title));
            builder.setColor(getResources().getColor(R.color.app_color));
            builder.setSmallIcon(icon);
            builder.setContentIntent(pendingIntent);
            builder.setSound((Uri) null);
            Notification notification = builder.build();
            if (notificationType.equals("missed_call_notification")) {
                notification.flags |= Notification.FLAG_AUTO_CANCEL;
            } else {
                notification.flags |= Notification.FLAG_ONGOING_EVENT;
            }

            Objects.requireNonNull(notificationManager).notify(notificationID, notification);
        }
    }

    private void showMissedCallNotification(String title, String message, String phoneNumber, int icon, final Class<?> activityClass) {
        Intent intent = new Intent(this, activityClass);
        // The action missed_call makes onStartCommand open MainActivity after it cancels and
        // resets this number's notification.
        intent.setAction("missed_call");
        intent.putExtra("notification", "missed_call");
        intent.putExtra("missed_call_notification_phone_number", phoneNumber);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent pendingIntent = PendingIntent.getService(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // Swiping or clearing the notification broadcasts the phone number to
        // NotificationDismissReceiver.
        Intent dismiss = new Intent(this, NotificationDismissReceiver.class).setAction("missed_call_notification_swipe_or_clearall_event")
                .putExtra("missed_call_notification_phone_number", phoneNumber);
        // The number's notification id is the request code, so each number gets its own delete
        // PendingIntent and dismissing one notification reports the right number.
        PendingIntent deleteIntent = PendingIntent.getBroadcast(this, getMissedCallNotificationId(phoneNumber), dismiss, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        notificationManager = (NotificationManager) ServiceRegistry.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (notificationManager != null) {
                NotificationChannel notificationChannel = new NotificationChannel(title, title, NotificationManager.IMPORTANCE_LOW);
                notificationManager.createNotificationChannel(notificationChannel);

                NotificationCompat.Builder builder = new NotificationCompat.Builder(this, notificationChannel.getId());
                builder.setContentTitle((CharSequence) title);
                builder.setContentText((CharSequence) message);
                builder.setTicker((CharSequence) (title + ": " + message));
                builder.setColor(ContextCompat.getColor(ServiceRegistry.getContext(), R.color.colorPrimary));
                builder.setSmallIcon(icon);
                builder.setContentIntent(pendingIntent);
                builder.setDeleteIntent(deleteIntent);
                builder.setPriority(0);
                // Grouping lets notifications for several numbers be shown together.
                builder.setGroup("Missed Call");
                builder.setSound((Uri) null);
                Notification notification = builder.build();
                notification.flags |= Notification.FLAG_AUTO_CANCEL;
                // Posting under the number's own id updates that caller's existing notification
                // with the new count instead of adding another.
                Objects.requireNonNull(notificationManager).notify(getMissedCallNotificationId(phoneNumber), notification);
            }
        } else {
            NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
            builder.setContentTitle((CharSequence) title);
            builder.setContentText((CharSequence) message);
            builder.setTicker((CharSequence) (title + ": " + message));
            builder.setColor(getResources().getColor(R.color.colorPrimary));
            builder.setSmallIcon(icon);
            builder.setSound((Uri) null);
            builder.setGroup("Missed Call");
            builder.setContentIntent(pendingIntent);
            builder.setDeleteIntent(deleteIntent);
            Notification notification = builder.build();
            notification.flags |= Notification.FLAG_AUTO_CANCEL;
            Objects.requireNonNull(notificationManager).notify(getMissedCallNotificationId(phoneNumber), notification);
        }
    }

    /**
     * Tapping opens the chat screen for the message. The channel uses high importance with the
     * default notification sound, vibration and lights, unlike the low-importance call channels.
     */
    private void showSmsNotification(String title, String message, SMSDataModel smsDataModel) {
        Intent intent = new Intent(this, ChattingActivityMessage.class);
        intent.putExtra("compose_message", false);
        intent.putExtra("sms_model", smsDataModel);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationManager systemService = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (systemService != null) {
                // The title is both the channel id and its name, so every SMS notification shares
                // this one channel.
                NotificationChannel notificationChannel = new NotificationChannel(title, title, NotificationManager.IMPORTANCE_HIGH);
                notificationChannel.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION), Notification.AUDIO_ATTRIBUTES_DEFAULT);
                notificationChannel.enableVibration(true);
                notificationChannel.enableLights(true);
                notificationChannel.shouldVibrate();
                notificationChannel.shouldShowLights();
                systemService.createNotificationChannel(notificationChannel);

                NotificationCompat.Builder builder = new NotificationCompat.Builder(this,
                        systemService.getNotificationChannel(title).getId());
                builder.setContentTitle((CharSequence) title);
                builder.setContentText((CharSequence) message);
                builder.setColor(getResources().getColor(R.color.app_color));
                builder.setSmallIcon(R.mipmap.ic_launcher_material);
                builder.setContentIntent(pendingIntent);
                builder.setDefaults(4);
                builder.setPriority(-1);
                NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle();
                style.bigText(message);
                builder.setStyle(style);
                Notification notification = builder.build();
                notification.flags |= Notification.FLAG_AUTO_CANCEL;
                notification.defaults |= Notification.DEFAULT_ALL;
                Objects.requireNonNull(systemService).notify(smsNotificationId.get(), notification);
            }
        } else {
            NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
            builder.setContentTitle((CharSequence) title);
            builder.setContentText((CharSequence) message);
            builder.setColor(getResources().getColor(R.color.app_color));
            builder.setSmallIcon(R.mipmap.ic_launcher_material);
            builder.setContentIntent(pendingIntent);
            builder.setPriority(-1);
            NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle();
            style.bigText(message);
            builder.setStyle(style);
            Notification notification = builder.build();
            notification.flags |= Notification.FLAG_AUTO_CANCEL;
            Objects.requireNonNull(systemService).notify(smsNotificationId.get(), notification);
        }
    }

    /**
     * Splits the SMS body into parts (70 characters for foreign text, 160 otherwise) and sends each part
     */
    private void sendSms(SMSDataModel smsDataModel, boolean createData) {
        // Sends an SMS from the user's number, split into parts sent one after another.
        String smsBody = smsDataModel.getSms_body();
        String customerNumber = AppPreferences.getPhoneNumber();
        AppUtils.logInfo(logTag, "SMSDataModel ID: " + smsDataModel.getId());
        int partLength;
        int encoding;
        // Text the charset check reports as Foreign uses 70-character parts and encoding 2; other
        // text uses 160-character parts and encoding 0. A 200-character plain message is split
        // with a part length of 160.
        if (AppUtils.getCharset(smsBody).equalsIgnoreCase("Foreign")) {
            partLength = 70;
            encoding = 2;
        } else {
            partLength = 160;
            encoding = 0;
        }
        List<String> parts = AppUtils.splitMessage(smsBody, partLength);
        if (parts.size() > 1) {
            for (String part : parts) {
                sendSmsPart(customerNumber, part, smsDataModel.getSms_recipient(), encoding, smsDataModel, createData);
                try {
                    // The sleep runs on the thread handling the message, so ServiceHandler
                    // processes nothing else until every part is sent; a three-part message keeps
                    // it busy for about three seconds.
                    Thread.sleep(1000L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        } else {
            sendSmsPart(customerNumber, parts.get(0), smsDataModel.getSms_recipient(), encoding, smsDataModel, createData);
        }
    }

    /**
     * Sends one part from the selected DID; the result arrives in sendSmsListener once for each
     * part.
     */
    private void sendSmsPart(String customerNumber, String text, String destination, int encoding, SMSDataModel smsDataModel, boolean createData) {
        AppUtils.logInfo("Milo", "sendSmsToPhoring: destination: " + destination);
        AppUtils.logInfo("Milo", "sendSmsToPhoring: customer_number: " + customerNumber);
        AppUtils.logInfo("Milo", "sendSmsToPhoring: customer_did_number" + AppPreferences.getSelectedDid());
        try {
            ApiClient.sendSms(customerNumber, text, destination, AppPreferences.getSelectedDid(), smsDataModel, sendSmsListener, createData);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }

    /**
     * This class handles the messages sent to the service by the SIP stack and the UI
     */
    public class ServiceHandler extends Handler {
        /**
         * The implicit super() binds the handler to the looper of the thread that creates it.
         */
        ServiceHandler() {
        }

        @Override
        public void handleMessage(final Message msg) {
            new TaggedLogger("AN", ServiceHandler.class.getSimpleName(), true);
            // The app name is used as the title and channel name of the call notifications below.
            String notifyTitle = getResources().getString(R.string.app_name);
            switch (msg.what) {

                // messages coming from the SIP stack
                case 0: {
                    CallStatisticsModel noStatistics = null;
                    Bundle data = msg.getData();
                    // sip 0 is a call event, 1 a registration change, 2 a request to repost the
                    // foreground notification.
                    int sipType = data.getInt("sip");

                    switch (sipType) {
                        case 0: {
                            int callbackType = data.getInt("callback_type");
                            CallModel call = (CallModel) msg.obj;
                            // The display name is looked up once for every call event, before the
                            // callback type is known; contactReference stays 0 unless a branch
                            // resolves it.
                            String displayingNumber = getDisplayName(call);
                            long contactReference = 0L;

                            switch (callbackType) {
                                // call state changed
                                case 0:
                                    switch (call.getState()) {
                                        // When the call that connected is not the active one, the
                                        // screen follows the current active call instead;
                                        // otherwise the connected call itself updates the screen.
                                        // The notification then shows the call count, for example
                                        // In Call (2).
                                        case IN_CALL:
                                            sendActiveCallList();
                                            if (!call.isActiveCall()) {
                                                CallModel currentCall = AppBootstrap.getCallManager().getActiveCallModel();
                                                if (TelecomGateway.isNativeAccountEnabled()) {
                                                    TelecomGateway.notifyInCall(currentCall);
                                                } else {
                                                    sendCallProgress(getCallScreenType(currentCall), currentCall);
                                                }
                                            } else if (TelecomGateway.isNativeAccountEnabled()) {
                                                TelecomGateway.notifyInCall(call);
                                            } else {
                                                updateCallActivity(call);
                                            }

                                            showCallNotification("incall_notification", notifyTitle, "In Call (" + AppBootstrap.getCallManager().getCallModelCount() + ")", call.getExtension(), R.mipmap.ic_launcher_material, VoipService.class);
                                            break;

                                        // The contact id is resolved once, when dialing starts,
                                        // and stored in both the call model and the call manager.
                                        case CALLING:
                                            AppUtils.logInfo(logTag, "SIP_TO_SERVICE---CALL_STATE---CALLING");

                                            showCallNotification("calling_notification", notifyTitle, "Calling " + displayingNumber, call.getExtension(), R.mipmap.ic_launcher_material, VoipService.class);

                                            if (PermissionChecker.hasContactPermissions(getApplicationContext())) {
                                                AppBootstrap.ensureInitialized();
                                                contactReference = ServiceRegistry.getContactManager().parseContactId(call.getExtension());
                                            }

                                            call.setContactId(contactReference);
                                            AppBootstrap.getCallManager().setCallContactId(call.getCallId(), contactReference);
                                            // With the platform telecom integration on, the system
                                            // is told the call id and the in-app call screen is
                                            // not shown.
                                            if (TelecomGateway.isNativeAccountEnabled()) {
                                                TelecomGateway.notifyCallIdUpdate(call);
                                                break;
                                            }
                                            showCallScreen(1, call);
                                            break;

                                        case REMOTE_RINGING:
                                            AppUtils.logInfo(logTag, "SIP_TO_SERVICE---CALL_STATE---REMOTE_RINGING");

                                            showCallNotification("remote_ringing_notification", notifyTitle, "Ringing " + displayingNumber, call.getExtension(), R.mipmap.ic_launcher_material, VoipService.class);
                                            showCallScreen(1, call);
                                            break;

                                        // This state is also produced by request 45, which marks
                                        // every call with it and posts it back to this handler.
                                        case FORCE_DISCONNECTED:
                                            AppUtils.logInfo(logTag, "SIP_TO_SERVICE---CALL_STATE---FORCE_DISCONNECTED");

                                            if (TelecomGateway.isNativeAccountEnabled()) {
                                                TelecomGateway.notifyDisconnect(call);
                                                stopBackToCallWidget();
                                                break;
                                            }
                                            finishCallActivity();
                                            stopBackToCallWidget();
                                            notificationManager.cancel(callNotificationId.get());
                                            break;

                                        case DISCONNECTED: {
                                            AppUtils.logInfo(logTag, "SIP_TO_SERVICE---CALL_STATE---DISCONNECTED");

                                            // Sends the current call list to the statistics screen
                                            // before anything else changes it.
                                            refreshCallStatistics();

                                            try {
                                                // Every ended call triggers a history download; its
                                                // records are stored by historyListener.
                                                ApiClient.getHistoryData("0", "0", AppPreferences.getPhoneNumber(), historyListener);
                                            } catch (MalformedURLException e) {
                                                e.printStackTrace();
                                            }

                                            if (call.getType() == CallLogType.MissCall) {
                                                // count the missed call unless the recents tab is showing
                                                if (AppPreferences.getLastSelectedTabPosition() != TabPositions.indexOfHistory()) {
                                                    AppPreferences.setRecentNotificationBadgeCounter(AppPreferences.getRecentNotificationBadgeCounter() + 1);
                                                    notifyMissedCallCount();
                                                }
                                                if (AppPreferences.isMissedCallNotification()) {
                                                    // A call ended because a second call arrived during
                                                    // unverified ZRTP, see the incoming case, skips one
                                                    // missed-call notification, and the flag is cleared.
                                                    if (!AppPreferences.isCallRejectedForInCallSecuringState()) {
                                                        String numInStringFormat = incrementMissedCallCount(call.getExtension());
                                                        showMissedCallNotification(numInStringFormat, displayingNumber, call.getExtension(), R.mipmap.ic_launcher_material, VoipService.class);
                                                    } else {
                                                        AppPreferences.setCallRejectedForInCallSecuringState(false);
                                                    }
                                                }
                                            }

                                            // With a call still present, its screen is shown
                                            // unless a transfer is in progress; with none left,
                                            // the call screen closes, the widget stops and the
                                            // call notification is cancelled.
                                            if (AppBootstrap.getCallManager().getCallModelCount() > 0) {
                                                CallModel currentCall = AppBootstrap.getCallManager().getActiveCallModel();
                                                if (TelecomGateway.isNativeAccountEnabled()) {
                                                    TelecomGateway.notifyDisconnect(call);
                                                    TelecomGateway.notifyActiveCallStateUpdate(currentCall);
                                                } else if (!AppSettings.isSyncing) {
                                                    showCallScreen(getCallScreenType(currentCall), currentCall);
                                                }
                                            } else if (TelecomGateway.isNativeAccountEnabled()) {
                                                TelecomGateway.notifyDisconnect(call);
                                                stopBackToCallWidget();
                                            } else {
                                                finishCallActivity();
                                                stopBackToCallWidget();
                                                if (notificationManager != null) {
                                                    notificationManager.cancel(callNotificationId.get());
                                                }
                                            }

                                            // A disconnect ends any transfer in progress.
                                            AppSettings.isSyncing = false;

                                            CallModel endedCall = (CallModel) msg.obj;
                                            notifyCallTransferState(endedCall, AppSettings.currentNumber);

                                            // Only one build flavor with the probe service enabled
                                            // submits a probe record for the ended call, built
                                            // from the call, the default profile's extension and
                                            // the call statistics when present.
                                            if (AppBuildConfig.flavor == AppFlavor.SKYLARAS && AppPreferences.isAeroSphereApService()) {
                                                CallModel probeCall = (CallModel) msg.obj;
                                                AppBootstrap.ensureInitialized();
                                                ProfileDAOManager profileDAOManager = ServiceRegistry.getDatabaseInitiator().profileDAOManager;
                                                AppBootstrap.ensureInitialized();
                                                SipCallModel cmodel = ProbeFactory.createProbe(AeroProbeMapper.buildProbeCallModel(probeCall,
                                                        profileDAOManager.getProfile(ServiceRegistry.getDefaultAccountStore().getDefaultAccountId()).getExtension(),
                                                        new DialPlanDataModel()),
                                                        probeCall.getCallStatistics() != null ? AeroProbeMapper.buildProbeCallStatistics(probeCall.getCallStatistics()) : noStatistics);
                                                AppBootstrap.ensureInitialized();
                                                ServiceRegistry.getProbeManager().submit(cmodel);
                                                AppUtils.logInfo("CALL_STATE", cmodel.getPayload());
                                            }

                                            // With one call left the in-call notification is
                                            // reposted, reading In Call (1).
                                            if (AppBootstrap.getCallManager().getCallModelCount() == 1) {
                                                showCallNotification("incall_notification", notifyTitle, "In Call (" + AppBootstrap.getCallManager().getCallModelCount() + ")", call.getExtension(), R.mipmap.ic_launcher_material, VoipService.class);
                                            }
                                            break;
                                        }

                                        default:
                                            break;
                                    }
                                    // Runs after every state change, including states no branch
                                    // above handles.
                                    updateAudioState(false);
                                    break;

                                // A call model update refreshes the in-app call screen only when
                                // the platform telecom integration is off; the audio state is
                                // updated in both cases.
                                case 1: {
                                    CallModel updatedCall = (CallModel) msg.obj;
                                    if (!TelecomGateway.isNativeAccountEnabled()) {
                                        updateCallActivity(updatedCall);
                                    }
                                    updateAudioState(false);
                                    break;
                                }

                                // incoming call
                                case 2:
                                    AppUtils.logInfo("CALL_INCOMING", "Incoming call from: " + displayingNumber);
                                    // Apart from two build flavors, the incoming path always runs.
                                    // For those two, it runs unless two or more calls exist, the
                                    // held call uses ZRTP and its SAS is still empty; then the
                                    // active call is ended and the flag set here suppresses its
                                    // missed-call notification.
                                    if (AppBuildConfig.flavor != AppFlavor.GODIRECT && AppBuildConfig.flavor != AppFlavor.FALCONTALK
                                            || AppBootstrap.getCallManager().getCallModelCount() <= 1
                                            || AppBootstrap.getCallManager().getIdleCallModel().getSecureCallProgress() != MediaSecurity.ZRTP
                                            || !TextUtils.isEmpty(AppBootstrap.getCallManager().getIdleCallModel().getSas())) {
                                        ToneSelector.stopPlayback();
                                        TonePlayer.stopPlayback();

                                        showCallNotification("incoming_call_notification", notifyTitle, "Incoming Call from " + displayingNumber, displayingNumber, R.mipmap.ic_launcher_material, VoipService.class);

                                        CallModel callModel = (CallModel) msg.obj;

                                        // The call is accepted for display when the count is
                                        // within the configured maximum and, at exactly two calls,
                                        // dual calling is on; otherwise it is ended. With a
                                        // maximum of 2, two calls and dual calling off, the new
                                        // call is ended.
                                        if (AppBootstrap.getCallManager().getCallModelCount() <= AppBootstrap.getCallManager().getSipConfig().getMaxCalls()
                                                && (AppBootstrap.getCallManager().getCallModelCount() != 2 || AppPreferences.isDualCall())) {
                                            long incomingReference = PermissionChecker.hasContactPermissions(getApplicationContext())
                                                    ? ServiceRegistry.getContactManager().parseContactId(callModel.getExtension()) : contactReference;
                                            callModel.setContactId(incomingReference);
                                            AppBootstrap.getCallManager().setCallContactId(callModel.getCallId(), incomingReference);
                                            if (TelecomGateway.isNativeAccountEnabled()) {
                                                TelecomGateway.notifyCallIncoming(callModel);
                                                break;
                                            }
                                            showCallScreen(0, callModel);
                                            updateAudioState(false);
                                            break;
                                        }
                                        AppBootstrap.getCallManager().endCall(callModel.getCallId());
                                        break;
                                    }
                                    AppBootstrap.getCallManager().endCall(AppBootstrap.getCallManager().getActiveCallModel().getCallId());
                                    AppPreferences.setCallRejectedForInCallSecuringState(true);
                                    return;

                                // call duration tick
                                case 3: {
                                    CallModel callModel = (CallModel) msg.obj;
                                    // Call statistics are refreshed from the call manager on every
                                    // tick, and a media update failure is only logged.
                                    callModel.setCallStatistics(AppBootstrap.getCallManager().getCallInfo(callModel.getCallId()));
                                    try {
                                        AppBootstrap.getCallManager().updateCallModelMedia(callModel);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    sendCallDurationUpdate(2, callModel);
                                    break;
                                }

                                // media state change
                                case 4: {
                                    CallModel mediaChangedCall = (CallModel) msg.obj;
                                    // With the platform telecom integration on, only the system is
                                    // told about the media change.
                                    if (TelecomGateway.isNativeAccountEnabled()) {
                                        TelecomGateway.notifyMediaState(mediaChangedCall);
                                        break;
                                    }
                                    sendCallProgress(2, mediaChangedCall);
                                    break;
                                }

                                case 5: {
                                    // A completed transfer clears isSyncing and reports the
                                    // destination stored in AppSettings.currentNumber.
                                    CallModel transferredCall = (CallModel) msg.obj;
                                    AppSettings.isSyncing = false;
                                    notifyCallTransferState(transferredCall, AppSettings.currentNumber);
                                    break;
                                }

                                // secure mode update
                                case 6: {
                                    int callSecureActionType = data.getInt("call_secure_action_type");
                                    CallModel secureCall = (CallModel) msg.obj;
                                    // Secure action 8 is sent to the call screen as action 4 and 9
                                    // as action 5; any other value is ignored.
                                    if (callSecureActionType == 8) {
                                        sendSecureModeUpdate(secureCall, 4);
                                    } else if (callSecureActionType == 9) {
                                        sendSecureModeUpdate(secureCall, 5);
                                    }
                                    break;
                                }

                                default:
                                    break;
                            }
                            break;
                        }

                        // registration state changed
                        case 1: {
                            AppUtils.logInfo("Pim", "On reg service");
                            VoipAccount account = (VoipAccount) msg.obj;
                            // A null status value falls back to the offline text. The profile
                            // stores the new registration state, and MainActivity is told only
                            // when the profile exists.
                            String statusText = account.getStatus().getValue() != null ? account.getStatus().getValue()
                                    : getResources().getString(R.string.reg_status_offline);

                            AppBootstrap.ensureInitialized();
                            ProfileDataModel profileDataModel = ServiceRegistry.getDatabaseInitiator().profileDAOManager.getProfile(account.getId());

                            if (profileDataModel != null) {
                                profileDataModel.setIs_registered(account.isRegistered());
                                profileDataModel.setRegistration_msg(statusText);
                                AppBootstrap.ensureInitialized();
                                ServiceRegistry.getDatabaseInitiator().profileDAOManager.update(profileDataModel);
                                notifyRegistrationChanged(account);
                            }
                            break;
                        }

                        case 2: {
                            String text = (String) msg.obj;
                            showForegroundNotification(notifyTitle, "A Second Phone Line Service", R.mipmap.ic_launcher_material, VoipService.class);
                            break;
                        }

                        default:
                            break;
                    }
                    break;
                }

                // messages coming from the UI
                case 1: {
                    Bundle bundle = msg.getData();
                    int fromWhichUi = bundle.getInt("from_which_ui");
                    switch (fromWhichUi) {
                        // main activity
                        case 0: {
                            int actionType = bundle.getInt("action_type");
                            switch (actionType) {
                                case 2:
                                    makeCall(bundle);
                                    break;

                                case 45:
                                    // The loop runs over a copy because removeCallModel changes
                                    // the manager's list. Each call is marked FORCE_DISCONNECTED
                                    // and queued back to this handler, so that state is handled
                                    // only after the call has been released and removed.
                                    for (CallModel callIntermediateForcehang : new ArrayList<>(AppBootstrap.getCallManager().getCallModels())) {
                                        AppUtils.logInfo(logTag, "MAIN_ACTIVITY---FORCE_HANGUP_CALL---CALL_ID " + callIntermediateForcehang.getCallId());
                                        Message message5 = new Message();
                                        message5.what = 0;
                                        callIntermediateForcehang.setCallId(callIntermediateForcehang.getCallId());
                                        callIntermediateForcehang.setState(CallState.FORCE_DISCONNECTED);
                                        message5.obj = callIntermediateForcehang;
                                        Bundle bundle2 = new Bundle();
                                        bundle2.putInt("sip", 0);
                                        bundle2.putInt("callback_type", 0);
                                        message5.setData(bundle2);
                                        if (VoipService.getHandler() != null) {
                                            message5.setTarget(VoipService.getHandler());
                                            message5.sendToTarget();
                                        }

                                        AppBootstrap.getCallManager().releaseCall(callIntermediateForcehang.getCallId());
                                        AppBootstrap.getCallManager().removeCallModel(callIntermediateForcehang);
                                    }
                                    break;

                                // Removes and deletes every profile except the given one, then
                                // adds that account, makes it the default and registers it 2
                                // seconds later.
                                case 51: {
                                    int accountId = bundle.getInt("account_id");
                                    AppBootstrap.ensureInitialized();
                                    ServiceRegistry.openDatabase();
                                    for (ProfileDataModel profile : ServiceRegistry.getDatabaseInitiator().profileDAOManager.getProfiles()) {
                                        if (accountId != profile.getId()) {
                                            AppUtils.logInfo(logTag,
                                                    "MAIN_ACTIVITY---ADD_ACCOUNT_AND_REMOVE_ALL_PREVIOUS---REMOVING ACCOUNT "
                                                            + profile.getId());
                                            removeSipAccount(profile.getId());
                                            deleteProfile(profile);
                                        }
                                    }
                                    AppUtils.logInfo(logTag,
                                            "MAIN_ACTIVITY---ADD_ACCOUNT_AND_REMOVE_ALL_PREVIOUS---ADDING ACCOUNT " + accountId);
                                    addSipAccountAndRegister(accountId);
                                    break;
                                }

                                // Clears any existing accounts, then reapplies codecs and adds
                                // every stored profile, with registration 3 seconds later.
                                case 36:
                                    try {
                                        if (AppBootstrap.getCallManager().getAccounts().size() > 0) {
                                            removeAllSipAccounts();
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    setupAccounts();
                                    break;

                                case 37:
                                    registerAllSipAccounts();
                                    break;

                                case 19: {
                                    List<CallModel> callModels;
                                    if (AppBootstrap.getCallManager().getCallModels() != null && AppBootstrap.getCallManager().getCallModels().size() > 0) {
                                        callModels = AppBootstrap.getCallManager().getCallModels();
                                    } else {
                                        // no live calls: show the statistics of the last calls
                                        ArrayList<CallStatistics> lastStatistics = AppBootstrap.getCallManager().getCallInfoList();
                                        callModels = new ArrayList<>();
                                        if (lastStatistics != null && lastStatistics.size() > 0) {
                                            if (lastStatistics.size() == 1) {
                                                CallModel firstCall = new CallModel();
                                                firstCall.setActiveCall(true);
                                                firstCall.setCallStatistics(lastStatistics.get(0));
                                                callModels.add(firstCall);
                                            } else {
                                                CallModel firstCall = new CallModel();
                                                firstCall.setActiveCall(true);
                                                firstCall.setCallStatistics(lastStatistics.get(0));
                                                callModels.add(firstCall);
                                                CallModel secondCall = new CallModel();
                                                secondCall.setActiveCall(false);
                                                secondCall.setCallStatistics(lastStatistics.get(1));
                                                callModels.add(secondCall);
                                            }
                                        }
                                    }
                                    openCallStatistics(callModels);
                                    break;
                                }

                                case 20:
                                    addSipAccountAndRegister(bundle.getInt("account_id"));
                                    break;

                                case 21:
                                    addAllSipAccounts();
                                    break;

                                case 23:
                                    removeAllSipAccounts();
                                    break;

                                case 24:
                                    registerSipAccount(bundle.getInt("account_id"));
                                    break;

                                case 25:
                                    registerAllSipAccounts();
                                    break;

                                case 26:
                                    unregisterSipAccount(bundle.getInt("account_id"));
                                    break;

                                case 27:
                                    unregisterAllAccounts();
                                    break;

                                case 30:
                                    // Shows the call screen for the active call one second after
                                    // the request.
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            CallModel currentCall = AppBootstrap.getCallManager().getActiveCallModel();
                                            showCallScreen(getCallScreenType(currentCall), currentCall);
                                        }
                                    }, 1000L);
                                    break;

                                case 31:
                                    refreshOnlineAccounts();
                                    break;

                                case 32:
                                    addAllOnlineSipAccounts();
                                    break;

                                default:
                                    break;
                            }
                            break;
                        }

                        // call activity
                        case 1: {
                            final int callId = bundle.getInt("call_id");
                            int whichScreenType = bundle.getInt("call_screen_type");
                            int actionType;
                            switch (whichScreenType) {
                                // incoming screen
                                case 0:
                                    actionType = bundle.getInt("action_type");
                                    switch (actionType) {
                                        // Incoming screen: 0 accepts, 1 ends the call, 18 stops
                                        // the ringtone.
                                        case 0:
                                            AppBootstrap.getCallManager().acceptCall(callId);
                                            break;
                                        case 1:
                                            AppBootstrap.getCallManager().endCall(callId);
                                            break;
                                        case 18:
                                            AppBootstrap.ensureInitialized();
                                            ServiceRegistry.getAudioManager().stopRinging();
                                            break;
                                        default:
                                            break;
                                    }
                                    break;

                                // calling screen
                                case 1:
                                    actionType = bundle.getInt("action_type");
                                    switch (actionType) {
                                        case 1:
                                            AppBootstrap.getCallManager().releaseCall(callId);
                                            break;
                                        case 12:
                                            AppBootstrap.getCallManager().mergeCalls();
                                            break;
                                        case 3:
                                            // On the calling screen the speaker changes only when
                                            // the call id is known to the call manager; the
                                            // in-call screen checks only that some call exists.
                                            if (AppBootstrap.getCallManager().hasCallModel(callId)) {
                                                // The speaker is turned off both in the call manager
                                                // and in the audio manager. On the calling screen
                                                // this happens only for an active call.
                                                AppBootstrap.getCallManager().setAllCallsSpeakerOn(false);
                                                sendCallProgress(1, AppBootstrap.getCallManager().getCallModel(callId));
                                                AppBootstrap.ensureInitialized();
                                                ServiceRegistry.getAudioManager().setSpeakerphoneOn(false);
                                                updateMediaMode();
                                            }
                                            break;
                                        case 4:
                                            if (AppBootstrap.getCallManager().hasCallModel(callId)) {
                                                AppBootstrap.getCallManager().setAllCallsSpeakerOn(true);
                                                sendCallProgress(1, AppBootstrap.getCallManager().getCallModel(callId));
                                                AppBootstrap.ensureInitialized();
                                                ServiceRegistry.getAudioManager().setSpeakerphoneOn(true);
                                                updateMediaMode();
                                            }
                                            break;
                                        default:
                                            break;
                                    }
                                    break;

                                // in call screen
                                case 2:
                                    actionType = bundle.getInt("action_type");
                                    switch (actionType) {
                                        case 1:
                                            AppBootstrap.getCallManager().releaseCall(callId);
                                            break;

                                        case 19:
                                            if (AppBootstrap.getCallManager().getCallModels() != null) {
                                                openCallStatistics(AppBootstrap.getCallManager().getCallModels());
                                            }
                                            break;

                                        case 29: {
                                            if (AppBootstrap.getCallManager().getCallModelCount() == 0) {
                                                return;
                                            }
                                            // Sets isSyncing so the next dialed number becomes the
                                            // transfer target in makeCall. A transfer_state of
                                            // false transfers right away with a null destination,
                                            // which moves the active call to the held call when
                                            // two calls exist.
                                            boolean transferState = bundle.getBoolean("transfer_state", true);
                                            AppSettings.isSyncing = true;
                                            if (!transferState) {
                                                transferCall(null);
                                            }
                                            break;
                                        }

                                        case 3:
                                            if (AppBootstrap.getCallManager().getCallModelCount() == 0) {
                                                return;
                                            }
                                            AppBootstrap.getCallManager().setAllCallsSpeakerOn(false);
                                            sendCallProgress(2, AppBootstrap.getCallManager().getCallModel(callId));
                                            AppBootstrap.ensureInitialized();
                                            ServiceRegistry.getAudioManager().setSpeakerphoneOn(false);
                                            updateMediaMode();
                                            break;

                                        case 4:
                                            if (AppBootstrap.getCallManager().getCallModelCount() == 0) {
                                                return;
                                            }
                                            AppBootstrap.getCallManager().setAllCallsSpeakerOn(true);
                                            sendCallProgress(2, AppBootstrap.getCallManager().getCallModel(callId));
                                            AppBootstrap.ensureInitialized();
                                            ServiceRegistry.getAudioManager().setSpeakerphoneOn(true);
                                            updateMediaMode();
                                            break;

                                        case 5:
                                            if (AppBootstrap.getCallManager().getCallModelCount() == 0) {
                                                return;
                                            }
                                            AppBootstrap.getCallManager().holdCall(callId);
                                            break;

                                        case 6:
                                            if (AppBootstrap.getCallManager().getCallModelCount() == 0) {
                                                return;
                                            }
                                            AppBootstrap.getCallManager().resumeCall(callId);
                                            break;

                                        case 7:
                                            if (AppBootstrap.getCallManager().getCallModelCount() == 0) {
                                                return;
                                            }
                                            // Mute is set both in the stack and in the call
                                            // models before the screen is refreshed.
                                            AppBootstrap.getCallManager().setMicMuted(true);
                                            AppBootstrap.getCallManager().setAllCallsMuted(true);
                                            sendCallProgress(2, AppBootstrap.getCallManager().getCallModel(callId));
                                            break;

                                        case 8:
                                            if (AppBootstrap.getCallManager().getCallModelCount() == 0) {
                                                return;
                                            }
                                            AppBootstrap.getCallManager().setMicMuted(false);
                                            AppBootstrap.getCallManager().setAllCallsMuted(false);
                                            sendCallProgress(2, AppBootstrap.getCallManager().getCallModel(callId));
                                            break;

                                        case 9:
                                            if (AppBootstrap.getCallManager().getCallModelCount() == 0) {
                                                return;
                                            }
                                            updateCallScreenContact(AppBootstrap.getCallManager().getCallModel(callId));
                                            break;

                                        case 12:
                                            if (AppBootstrap.getCallManager().getCallModelCount() == 0) {
                                                return;
                                            }
                                            AppBootstrap.getCallManager().mergeCalls();
                                            // After merging, the in-call notification is reposted
                                            // with the new count and an empty message.
                                            showCallNotification("incall_notification", notifyTitle, "In Call (" + AppBootstrap.getCallManager().getCallModelCount() + ")", "", R.mipmap.ic_launcher_material, VoipService.class);
                                            break;

                                        case 13:
                                            if (AppBootstrap.getCallManager().getCallModelCount() == 0) {
                                                return;
                                            }
                                            AppBootstrap.getCallManager().switchCalls();
                                            break;

                                        case 14:
                                            if (AppBootstrap.getCallManager().getCallModelCount() == 0) {
                                                return;
                                            }
                                            AppBootstrap.getCallManager().splitCalls();
                                            break;

                                        // SAS actions pass the signal or verification result for
                                        // the call id to the call manager.
                                        case 33:
                                            AppBootstrap.getCallManager().sendSasSignal(callId, bundle.getString("sas_signal"));
                                            break;

                                        case 34:
                                            AppBootstrap.getCallManager().setSasVerified(callId, true);
                                            break;

                                        case 35:
                                            AppBootstrap.getCallManager().setSasVerified(callId, false);
                                            break;

                                        default:
                                            break;
                                    }
                                    break;

                                // hold screen
                                case 3:
                                    actionType = bundle.getInt("action_type");
                                    switch (actionType) {
                                        case 1:
                                            AppBootstrap.getCallManager().releaseCall(callId);
                                            break;

                                        case 19:
                                            if (AppBootstrap.getCallManager().getCallModels() != null) {
                                                openCallStatistics(AppBootstrap.getCallManager().getCallModels());
                                            }
                                            break;

                                        case 10:
                                            updateCallActivity(AppBootstrap.getCallManager().getCallModel(callId));
                                            break;

                                        case 11: {
                                            String dtmfValue = bundle.getString("dtmf_value");
                                            // The tone plays locally even with no calls.
                                            // Out-of-band profiles send the whole string at once,
                                            // in-band profiles send one tone per character, and a
                                            // profile with both does both: 12# gives one digit
                                            // string and three tones.
                                            AppBootstrap.ensureInitialized();
                                            ServiceRegistry.getAudioManager().playDtmfTone(dtmfValue);
                                            if (AppBootstrap.getCallManager().getCallModelCount() == 0) {
                                                return;
                                            }
                                            CallModel dtmfCall = AppBootstrap.getCallManager().getCallModel(callId);
                                            AppBootstrap.ensureInitialized();
                                            ProfileDataModel profile = ServiceRegistry.getDatabaseInitiator().profileDAOManager
                                                    .getProfile(dtmfCall.getAccountId());
                                            if (profile != null && profile.isOut_band()) {
                                                AppBootstrap.getCallManager().sendDigits(dtmfValue, callId);
                                            }
                                            if (profile != null && profile.isIn_band()) {
                                                for (char digit : dtmfValue.toCharArray()) {
                                                    AppBootstrap.getCallManager().sendDtmfTone(digit, callId);
                                                }
                                            }
                                            break;
                                        }

                                        case 33:
                                            AppBootstrap.getCallManager().sendSasSignal(callId, bundle.getString("sas_signal"));
                                            break;

                                        case 34:
                                            AppBootstrap.getCallManager().setSasVerified(callId, true);
                                            break;

                                        case 35:
                                            AppBootstrap.getCallManager().setSasVerified(callId, false);
                                            break;

                                        default:
                                            break;
                                    }
                                    break;

                                // back to call widget
                                case 4:
                                    switch (bundle.getInt("action_type")) {
                                        case 15:
                                            // Back-to-call widget: 15 starts it only when a call
                                            // exists, 16 stops it and ends any transfer in
                                            // progress, 17 shows the screen for the widget's call.
                                            if (AppBootstrap.getCallManager().getCallModelCount() > 0) {
                                                startBackToCallWidget((CallModel) msg.obj);
                                            }
                                            break;

                                        case 16:
                                            stopBackToCallWidget();
                                            AppSettings.isSyncing = false;
                                            break;

                                        case 17: {
                                            final CallModel call = (CallModel) msg.obj;
                                            int switchCallType = getCallScreenType(call);
                                            showCallScreen(switchCallType, call);
                                            break;
                                        }

                                        default:
                                            break;
                                    }
                                    break;

                                default:
                                    break;
                            }
                            break;
                        }

                        // recent activity
                        case 2:
                            // A recent entry's call request goes through the same checks in
                            // makeCall as a call from the main screen.
                            if (bundle.getInt("action_type") == 2) {
                                AppUtils.logInfo(logTag, "UI_TO_SERVICE---RECENT_ACTIVITY---MAKE_CALL");
                                makeCall(bundle);
                            }
                            break;

                        case 3:
                            if (bundle.getInt("action_type") == 2) {
                                makeCall(bundle);
                            }
                            break;

                        // account activity
                        case 5: {
                            int actionType = bundle.getInt("action_type");
                            switch (actionType) {
                                case 20:
                                    addSipAccountAndRegister(bundle.getInt("account_id"));
                                    break;
                                case 22:
                                    removeSipAccount(bundle.getInt("account_id"));
                                    break;
                                case 24:
                                    registerSipAccount(bundle.getInt("account_id"));
                                    break;
                                case 26:
                                    unregisterSipAccount(bundle.getInt("account_id"));
                                    break;
                                default:
                                    break;
                            }
                            break;
                        }

                        // Same as the account screen for 20 and 22; 28 rebuilds an existing
                        // account from its stored profile.
                        case 6: {
                            int actionType = bundle.getInt("action_type");
                            switch (actionType) {
                                case 20:
                                    addSipAccountAndRegister(bundle.getInt("account_id"));
                                    break;
                                case 22:
                                    removeSipAccount(bundle.getInt("account_id"));
                                    break;
                                case 28:
                                    updateSipAccount(bundle.getInt("account_id"));
                                    break;
                                default:
                                    break;
                            }
                            break;
                        }

                        // Settings requests: 0 reapplies codecs; 1 and 2 start or stop keep-alive
                        // to match the run-in-background preference.
                        case 7: {
                            int actionType = bundle.getInt("action_type");
                            switch (actionType) {
                                case 0:
                                    updateCodecs();
                                    break;
                                case 1:
                                case 2:
                                    if (AppPreferences.isRunInBackground()) {
                                        AppBootstrap.getKeepAliveController().start();
                                    } else {
                                        AppBootstrap.getKeepAliveController().stop();
                                    }
                                    break;
                                default:
                                    break;
                            }
                            break;
                        }

                        // back to call widget started from a base activity
                        case 8:
                            // Only screen type 4 is accepted here; any other type ends handling.
                            if (bundle.getInt("call_screen_type") != 4) {
                                break;
                            }
                            switch (bundle.getInt("action_type")) {
                                case 15:
                                    AppUtils.logInfo(logTag, "BASE_ACTIVITY---BACK_TO_CALL---BTC_START_WIDGET");
                                    if (AppBootstrap.getCallManager().getCallModelCount() > 0) {
                                        startBackToCallWidget((CallModel) msg.obj);
                                    }
                                    break;

                                case 16:
                                    AppUtils.logInfo(logTag, "BASE_ACTIVITY---BACK_TO_CALL---BTC_STOP_WIDGET");
                                    stopBackToCallWidget();
                                    AppSettings.isSyncing = false;
                                    break;

                                case 17: {
                                    AppUtils.logInfo(logTag, "BASE_ACTIVITY---BACK_TO_CALL---BTC_START_CALL_SCREEN");
                                    final CallModel call = (CallModel) msg.obj;
                                    int switchCallType = getCallScreenType(call);
                                    showCallScreen(switchCallType, call);
                                    break;
                                }

                                default:
                                    break;
                            }
                            break;

                        // chatting activity
                        case 9: {
                            // Chat screen requests: 2 dials, 49 stores a delivery report, 46 sends
                            // an SMS, 47 reads SMS from the server at once.
                            int actionType = bundle.getInt("action_type");
                            switch (actionType) {
                                case 2:
                                    AppUtils.logInfo(logTag, "UI_TO_SERVICE---CHATTING_ACTIVITY_MESSAGE---MAKE_CALL");
                                    makeCall(bundle);
                                    break;

                                case 49: {
                                    String smsId = bundle.getString("sms_id");
                                    boolean smsStatus = bundle.getBoolean("sms_status");
                                    updateSmsDeliveryState(smsId, smsStatus);
                                    AppUtils.logInfo("SMS_DELIVERED", "Received SMS ID in VoipService");
                                    break;
                                }

                                case 46: {
                                    AppUtils.logInfo(logTag, "UI_TO_SERVICE---CHATTING_ACTIVITY_MESSAGE---SEND_MESSAGE");
                                    SMSDataModel smsDataModels = (SMSDataModel) bundle.getParcelable("sms_data_model");
                                    boolean send = bundle.getBoolean("sms_create_data");
                                    sendSms(smsDataModels, send);
                                    break;
                                }

                                case 47:
                                    readSmsFromServer();
                                    break;

                                default:
                                    break;
                            }
                            break;
                        }

                        case 15:
                            // Request 48 downloads call history; historyListener stores the
                            // records.
                            if (bundle.getInt("action_type") == 48) {
                                try {
                                    ApiClient.getHistoryData("0", "0", AppPreferences.getPhoneNumber(), historyListener);
                                } catch (MalformedURLException e) {
                                    e.printStackTrace();
                                }
                            }
                            break;

                        case 16:
                            // Request 50 removes every account and deletes every profile, then
                            // reopens the setup wizard.
                            if (bundle.getInt("action_type") == 50) {
                                AppBootstrap.ensureInitialized();
                                ServiceRegistry.openDatabase();
                                for (ProfileDataModel profile : ServiceRegistry.getDatabaseInitiator().profileDAOManager.getProfiles()) {
                                    removeSipAccount(profile.getId());
                                    deleteProfile(profile);
                                }
                                restartAppWizard();
                            }
                            break;

                        case 17: {
                            int actionType = bundle.getInt("action_type");
                            // Requests 52 and 53 fetch country codes, each setting one of the two
                            // flags; the result goes to countryListener.
                            if (actionType == 52) {
                                boolean countryChange = bundle.getBoolean("country_change");
                                try {
                                    ApiClient.getCountryCodes(countryChange, false, countryListener);
                                } catch (MalformedURLException e) {
                                    e.printStackTrace();
                                }
                            } else if (actionType == 53) {
                                boolean updateDidCountry = bundle.getBoolean("update_did_country");
                                try {
                                    ApiClient.getCountryCodes(false, updateDidCountry, countryListener);
                                } catch (MalformedURLException e) {
                                    e.printStackTrace();
                                }
                            }
                            break;
                        }

                        default:
                            break;
                    }
                    break;
                }

                // ringer mode changed
                case 4:
                    // A ringer change refreshes audio with showAddCall set to true, the one place
                    // that passes true.
                    if (msg.getData().getInt("action_type") == 0) {
                        updateAudioState(true);
                    }
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * This class is used to return the instance of this service
     */
    public class ServiceBinder extends Binder {
        /**
         * Returns the running instance, so bound clients call its public methods such as
         * updateCodecs and getMessenger directly.
         */
        public VoipService getService() {
            return VoipService.this;
        }
    }
}
