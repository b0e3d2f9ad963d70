/*
 * Hosts the call screen: it swaps one of four fragments (incoming, outgoing, in-call, DTMF) into a
 * single container and relays between that fragment and the VoIP service manager. Fragments report
 * user actions through onFragmentInteraction, which maps them into bundles sent to the manager as
 * what = 1 messages. handleMessage consumes what = 2 messages arriving on the static handler and
 * turns them into call-state updates for the current fragment (through fragmentListener), a
 * fragment swap, or the closing of the screen. The static handler, resumed, callScreenType and
 * finishPending outlive any one instance, and getHandler and isInForeground expose two of them.
 * onCreate must restore callModel before onResume runs, because most later methods read its call
 * id.
 */
package com.sb.app.call;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.WindowManager;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.base.BaseActivity;

import com.brotecs.phoring.R;
import com.sb.app.application.ActivityInteractionListener;
import com.sb.app.application.AppBootstrap;
import com.sb.app.application.AppSettings;
import com.sb.app.application.FragmentInteractionListener;
import com.sb.app.application.VoipService;
import com.sb.sdk.proximity.ProximityScreenController;
import com.sb.sdk.sipmanager.CallState;
import com.sb.sdk.util.AppUtils;
import com.sb.sdk.util.TaggedLogger;

public class CallActivity extends BaseActivity implements FragmentInteractionListener, Handler.Callback {

    /**
     * Created in onCreate or onResume and set to null in onDestroy, so getHandler returns null
     * whenever no call screen is alive; callers must check before posting.
     */
    private static Handler handler;
    /**
     * True only between onResume and onPause; isInForeground reads it.
     */
    private static boolean resumed;
    private String tag = CallActivity.class.getSimpleName();
    /**
     * Starts at -1, which matches no case in showFragment. It is static, so a new instance created
     * without extras or saved state keeps the previous screen's value. onKeyDown compares it to 0
     * (incoming).
     */
    private static int callScreenType = -1;
    /**
     * Filled from saved state, from intent extras, or by an action 1 message; onResume and the
     * send helpers dereference it, so it must be non-null by then.
     */
    private CallModel callModel;
    /**
     * The fragment currently in the container, reached through its activity-facing interface. It
     * stays null until showFragment matches a screen type.
     */
    private ActivityInteractionListener fragmentListener;
    private String className = CallActivity.class.getSimpleName();
    TaggedLogger logger = new TaggedLogger(className, CallActivity.class.getSimpleName(), true);
    /**
     * Built on the first onResume with this activity as both arguments, and unregistered in
     * onDestroy.
     */
    ProximityScreenController callNotifier = null;
    /**
     * Marks that the call is ending (a hang-up was requested, or an end message arrived). While it
     * is set, finishAfterDelay closes the screen even without the overlay permission. It is
     * cleared once a finish has been scheduled.
     */
    private static boolean finishPending;

    /**
     * The empty override swallows the back key, so the call screen cannot be dismissed that way.
     */
    @Override
    public void onBackPressed() {

    }

    /**
     * Maps 0–3 to a new fragment built from the current callModel, and makes that fragment both
     * the displayed screen and the target of fragmentListener. Any other value (for example -1
     * when no extras were given) leaves both unchanged and commits no transaction.
     */
    private void showFragment(int callScreenType) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction;
        Fragment fragment = null;
        switch (callScreenType) {
            case 0: // Incoming
                IncomingCallFragment incomingCallFragment = IncomingCallFragment.newInstance(callModel);
                fragment = incomingCallFragment;
                fragmentListener = incomingCallFragment;
                break;

            case 1: // Outgoing
                OutgoingCallFragment outgoingCallFragment = OutgoingCallFragment.newInstance(callModel);
                fragment = outgoingCallFragment;
                fragmentListener = outgoingCallFragment;
                break;

            case 2: // Incall
                InCallFragment inCallFragment = InCallFragment.newInstance(callModel);
                fragment = inCallFragment;
                fragmentListener = inCallFragment;
                break;

            case 3: // Dtmf
                DtmfFragment dtmfFragment = DtmfFragment.newInstance(callModel);
                fragment = dtmfFragment;
                fragmentListener = dtmfFragment;
                break;
        }

        if (fragment != null) {
            fragmentTransaction = fragmentManager.beginTransaction();
            // replace removes whatever call fragment was there, so only one call screen is ever
            // attached to the container.
            fragmentTransaction.replace(R.id.call_screen_fragment_container, fragment);
            fragmentTransaction.commit();
        }
    }

    @Override
    public void onPause() {
        // resumed is cleared before the widget check so that isInForeground already reports false
        // while the service handles the request.
        logger.logDebug("onPause");
        resumed = false;

        // The back-to-call widget (action 15) is requested only when overlay permission is
        // granted, the inherited doStartBackToCallWidget flag is set, and AppSettings is enabled
        // and not locked.
        if (checkSystemOverlayPermission() && doStartBackToCallWidget &&
                AppSettings.isEnabled && !AppSettings.isLocked) {
            sendBackToCallWidget();
        }

        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        logger.logDebug("onResume");
        resumed = true;
        // Re-armed on every resume so that each later pause can offer the widget again.
        doStartBackToCallWidget = true;
        // Tells the service the call screen is visible again (action 16). This reads callModel, so
        // onCreate must have set it.
        sendScreenResumed();
        if (callNotifier == null) {
            callNotifier = new ProximityScreenController(this, this);
        }
        // onDestroy of any instance nulls the shared handler, so it is re-created here to keep
        // getHandler non-null while a screen is showing.
        if (handler == null) {
            handler = new Handler(this);
        }
    }

    /**
     * Example: an end-of-call message sets finishPending and then calls this with 1500, so finish
     * runs 1.5 s later whether or not the overlay permission is granted. Each scheduled finish
     * clears finishPending again.
     */
    private void finishAfterDelay(final int delay) {
        // Without the overlay permission, ask for it instead of leaving the call screen
        if (finishPending || checkSystemOverlayPermission()) {
            finishPending = false;
            // A Handler built without a Looper binds to the calling thread's looper; every caller
            // here runs in a UI or lifecycle callback, so finish runs on the main thread.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            }, delay);
        } else {
            requestSystemOverlayPermission();
        }
    }

    public static Handler getHandler() {
        return handler;
    }

    public static boolean isInForeground() {
        return resumed;
    }

    /**
     * Message shape shared by the three senders below: from_which_ui 1, the current call id, a
     * screen type and an action type in the data bundle, what = 1, and callModel as obj. This one
     * sends action 15 with screen type 4.
     */
    private void sendBackToCallWidget() {
        Bundle bundle = new Bundle();
        bundle.putInt("from_which_ui", 1);
        bundle.putInt("call_id", callModel.getCallId());
        bundle.putInt("call_screen_type", 4);
        bundle.putInt("action_type", 15);
        Message messageToSend = new Message();
        messageToSend.what = 1;
        messageToSend.obj = callModel;
        messageToSend.setData(bundle);
        AppSettings.getVoipServiceManager().sendMessage(messageToSend);
    }

    /**
     * Same shape as sendBackToCallWidget, but with action 16; onResume is its only caller.
     */
    private void sendScreenResumed() {
        Bundle bundle = new Bundle();
        bundle.putInt("from_which_ui", 1);
        bundle.putInt("call_id", callModel.getCallId());
        bundle.putInt("call_screen_type", 4);
        bundle.putInt("action_type", 16);
        Message messageToSend = new Message();
        messageToSend.what = 1;
        messageToSend.obj = callModel;
        messageToSend.setData(bundle);
        AppSettings.getVoipServiceManager().sendMessage(messageToSend);
    }

    /**
     * Action 18 with screen type 0. onKeyDown sends it only while the incoming screen is shown.
     */
    private void sendMuteRequest() {
        Bundle bundle = new Bundle();
        bundle.putInt("from_which_ui", 1);
        bundle.putInt("call_id", callModel.getCallId());
        bundle.putInt("call_screen_type", 0);
        bundle.putInt("action_type", 18);
        Message messageToSend = new Message();
        messageToSend.what = 1;
        messageToSend.obj = callModel;
        messageToSend.setData(bundle);
        AppSettings.getVoipServiceManager().sendMessage(messageToSend);
    }

    /**
     * Only what = 2 is handled, and it is dispatched on the bundle's action_type. Returning false
     * makes the Handler also run its own handleMessage, which does nothing for a plain Handler.
     */
    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 2: {
                Bundle bundle = msg.getData();
                switch (bundle.getInt("action_type")) {
                    case 0: {
                        // Set before finishAfterDelay so the screen closes even without the
                        // overlay permission.
                        finishPending = true;
                        AppUtils.logInfo("CallFinishState", "state: " + callModel.getState());
                        AppUtils.logInfo("CallFinishState", "PrevState: " + callModel.getPrevState());

                        // The end state is chosen from the previous state. A call still CALLING
                        // when it ended is shown as CALL_FAILED; one ended from any other state,
                        // such as IN_CALL, is shown as CALL_ENDED.
                        if (callModel.getPrevState() == CallState.CALLING) {
                            callModel.setState(CallState.CALL_FAILED);
                        } else {
                            callModel.setState(CallState.CALL_ENDED);
                        }
                        Bundle args = new Bundle();
                        args.putParcelable("call_model", callModel);
                        args.putInt("action_type", 2);
                        // The fragment is told to redraw (action 2) with the end state first, so
                        // the user sees it for the 1.5 s before the screen closes.
                        fragmentListener.onActivityInteraction(args);
                        finishAfterDelay(1500);
                    }
                    break;

                    // Updates whose call id differs from the shown call are dropped, so events for
                    // a second call never overwrite this screen's model. A match replaces the
                    // model and forwards it with action 2.
                    case 2: {
                        CallModel callModel = (CallModel) msg.obj;
                        if (callModel.getCallId() == this.callModel.getCallId()) {
                            this.callModel = callModel;
                            Bundle args = new Bundle();
                            args.putParcelable("call_model", this.callModel);
                            args.putInt("action_type", 2);
                            fragmentListener.onActivityInteraction(args);
                        }
                    }
                    break;

                    // Same id-checked replace-and-forward as case 2, passing action 3 through
                    // unchanged to the fragment.
                    case 3: {
                        CallModel callModel = (CallModel) msg.obj;
                        if (callModel.getCallId() == this.callModel.getCallId()) {
                            this.callModel = callModel;
                            Bundle args = new Bundle();
                            args.putParcelable("call_model", this.callModel);
                            args.putInt("action_type", 3);
                            fragmentListener.onActivityInteraction(args);
                        }
                    }
                    break;

                    // Replaces the model without an id check and swaps in the fragment for the
                    // given screen type. This is the only path in the class that changes the
                    // displayed screen after onCreate.
                    case 1:
                        callModel = (CallModel) msg.obj;
                        callScreenType = bundle.getInt("call_screen_type");
                        showFragment(callScreenType);
                        break;

                    // Same id-checked forward, with action 4.
                    case 4: {
                        CallModel callModel = (CallModel) msg.obj;
                        if (callModel.getCallId() == this.callModel.getCallId()) {
                            this.callModel = callModel;
                            Bundle args = new Bundle();
                            args.putParcelable("call_model", this.callModel);
                            args.putInt("action_type", 4);
                            fragmentListener.onActivityInteraction(args);
                        }
                    }

                    break;

                    // Same id-checked forward, with action 5.
                    case 5: {
                        CallModel callModel = (CallModel) msg.obj;
                        if (callModel.getCallId() == this.callModel.getCallId()) {
                            this.callModel = callModel;
                            Bundle args = new Bundle();
                            args.putParcelable("call_model", this.callModel);
                            args.putInt("action_type", 5);
                            fragmentListener.onActivityInteraction(args);
                        }
                    }

                    break;
                }
            }

            break;
        }
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lets the call screen appear over the lock screen.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        setContentView(R.layout.call_screen_main_activity);
        // A live handler is needed before any service message can be routed here.
        if (handler == null) {
            handler = new Handler(this);
        }
        // Binds to the VoIP service through the manager's connection. A failure is only logged, so
        // the screen still opens; onDestroy unbinds the same connection.
        try {
            Intent bindIntent = new Intent(AppBootstrap.getContext(), VoipService.class);
            bindService(bindIntent, AppSettings.getVoipServiceManager().getServiceConnection(), Context.BIND_AUTO_CREATE);
        } catch (Exception ex) {
            TaggedLogger.logError("ERROR", "redmine #12080: " + ex);
        }

        // Saved state wins over intent extras, so recreation after a configuration change restores
        // the screen that was showing rather than the one the activity was launched with.
        if (savedInstanceState != null) {
            callScreenType = savedInstanceState.getInt("call_screen_type");
            callModel = savedInstanceState.getParcelable("call_model");
        } else {
            Bundle bundle = getIntent().getExtras();
            if (bundle != null) {
                callScreenType = bundle.getInt("call_screen_type");
                callModel = bundle.getParcelable("call_model");
            }
        }
        logger.logDebug("onCreate -> CallActivity -> mCallScreenType: " + callScreenType);

        // Runs even when neither source supplied a type, in which case the static value from an
        // earlier screen (or -1) decides what is shown.
        showFragment(callScreenType);

        if (savedInstanceState == null) {
            if (findViewById(R.id.call_screen_fragment_container) != null) {
                if (savedInstanceState == null) {

                }
            }
        }
        // With no calls left in the call manager the screen closes after 1 s. Because
        // finishPending may be false here, this goes through the overlay-permission check.
        if (AppBootstrap.getCallManager().getCallModelCount() <= 0) {
            finishAfterDelay(1000);
        }
    }

    @Override
    protected void onDestroy() {
        logger.logDebug("onDestroy");
        // Null when onResume never ran, so the controller exists only after a first resume.
        if (callNotifier != null) {
            callNotifier.unregister();
        }
        unbindService(AppSettings.getVoipServiceManager().getServiceConnection());
        // Clearing the static handler makes getHandler report that no call screen exists.
        handler = null;
        super.onDestroy();
    }

    /**
     * Translates a fragment's (call_screen_type, action_type) pair into the action codes the
     * service manager expects, sent as what = 1. An unmatched action_type still sends a bundle
     * holding only the screen type, from_which_ui and call_id. An unmatched screen type sends no
     * call_screen_type key at all.
     */
    @Override
    public void onFragmentInteraction(Bundle args) {
        if (args != null) {
            Bundle bundle = new Bundle();
            // sendRequest lets a case suppress the service message; finish makes the screen close
            // once the message has been handled.
            boolean sendRequest = true;
            boolean finish = false;
            switch (args.getInt("call_screen_type")) {
                case 0: {
                    bundle.putInt("call_screen_type", 0);
                    switch (args.getInt("action_type")) {
                        case 1: {
                            // This pair (action 1 on the incoming screen, action 0 on the others)
                            // maps to service action 1. It sets finishPending so the end that
                            // follows can close the screen without the overlay permission.
                            finishPending = true;
                            bundle.putInt("action_type", 1);
                        }
                        break;

                        case 0: {
                            bundle.putInt("action_type", 0);
                        }
                        break;
                    }
                }
                break;

                case 1: {
                    bundle.putInt("call_screen_type", 1);
                    switch (args.getInt("action_type")) {
                        case 0: {
                            finishPending = true;
                            bundle.putInt("action_type", 1);
                        }
                        break;

                        case 1: {
                            bundle.putInt("action_type", 12);
                        }
                        break;

                        case 2: {
                            bundle.putInt("action_type", 3);
                        }
                        break;

                        case 3: {
                            bundle.putInt("action_type", 4);
                        }
                        break;
                    }
                }
                break;

                case 2: {
                    bundle.putInt("call_screen_type", 2);
                    switch (args.getInt("action_type")) {
                        case 0: {
                            finishPending = true;
                            bundle.putInt("action_type", 1);
                        }
                        break;

                        case 1: {
                            bundle.putInt("action_type", 3);
                        }
                        break;

                        case 2: {
                            bundle.putInt("action_type", 4);
                        }
                        break;

                        case 3: {
                            bundle.putInt("action_type", 13);
                        }
                        break;

                        case 4: {
                            bundle.putInt("action_type", 6);
                        }
                        break;

                        case 5: {
                            bundle.putInt("action_type", 5);
                        }
                        break;

                        case 8: {
                            bundle.putInt("action_type", 8);
                        }
                        break;

                        case 9: {
                            bundle.putInt("action_type", 7);
                        }
                        break;

                        // Closes the screen straight away and returns before the send, so no
                        // message reaches the service for this action.
                        case 10: {
                            checkSystemOverlayPermission();
                            finishAfterDelay(0);
                            return;
                        }

                        case 11: {
                            bundle.putInt("action_type", 12);
                        }
                        break;

                        case 12: {
                            bundle.putInt("action_type", 14);
                        }
                        break;

                        case 13: {
                            bundle.putInt("action_type", 9);
                        }
                        break;

                        // Action 19 reaches the service only when the overlay permission is
                        // granted, but the screen always goes through finishAfterDelay(0)
                        // afterwards.
                        case 14: {
                            bundle.putInt("action_type", 19);
                            sendRequest = checkSystemOverlayPermission();
                            finish = true;
                        }
                        break;

                        case 15: {
                            bundle.putInt("action_type", 29);
                            // Example: with one call in the call manager transfer_state is true;
                            // with two it is false. Like action 19, the send depends on the
                            // overlay permission and the screen finishes afterwards.
                            if (AppBootstrap.getCallManager().getCallModelCount() < 2) {
                                bundle.putBoolean("transfer_state", true);
                            } else {
                                bundle.putBoolean("transfer_state", false);
                            }
                            sendRequest = checkSystemOverlayPermission();
                            finish = true;
                        }
                        break;

                        case 16: {
                            bundle.putInt("action_type", 33);
                            // The fragment's sas_signal string is copied through unchanged; the
                            // same mapping exists on the DTMF screen.
                            bundle.putString("sas_signal", args.getString("sas_signal"));
                        }
                        break;

                        case 17: {
                            bundle.putInt("action_type", 34);
                        }
                        break;

                        case 18: {
                            bundle.putInt("action_type", 35);
                        }
                        break;
                    }
                }
                break;

                case 3: {
                    bundle.putInt("call_screen_type", 3);
                    switch (args.getInt("action_type")) {
                        case 0: {
                            finishPending = true;
                            bundle.putInt("action_type", 1);
                        }
                        break;

                        case 1: {
                            bundle.putInt("action_type", 10);
                        }
                        break;

                        case 2: {
                            bundle.putInt("action_type", 11);
                            // The pressed digit(s) travel as dtmf_value alongside action 11.
                            bundle.putString("dtmf_value", args.getString("dtmf_value"));
                        }
                        break;

                        case 3: {
                            bundle.putInt("action_type", 19);
                            sendRequest = checkSystemOverlayPermission();
                            finish = true;
                        }
                        break;

                        case 16: {
                            bundle.putInt("action_type", 33);
                            bundle.putString("sas_signal", args.getString("sas_signal"));
                        }
                        break;

                        case 17: {
                            bundle.putInt("action_type", 34);
                        }
                        break;

                        case 18: {
                            bundle.putInt("action_type", 35);
                        }
                        break;
                    }
                }
                break;
            }
            // The call id comes from the fragment's arguments rather than callModel, and unlike
            // the private senders no obj is attached.
            if (sendRequest) {
                bundle.putInt("from_which_ui", 1);
                bundle.putInt("call_id", args.getInt("call_id"));
                Message messageToSend = new Message();
                messageToSend.what = 1;
                messageToSend.setData(bundle);
                AppSettings.getVoipServiceManager().sendMessage(messageToSend);
            }
            if (finish) {
                finishAfterDelay(0);
            }
        }
    }

    /**
     * On the incoming screen either volume key sends a mute request and consumes the event, so the
     * stream volume is not changed. On every other screen the keys fall through to default
     * handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        AppUtils.logInfo(tag, "Key down : " + keyCode);

        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP: {
                if (callScreenType == 0) {
                    sendMuteRequest();
                    return true;
                } else {
                    return super.onKeyDown(keyCode, event);
                }
            }

            case KeyEvent.KEYCODE_VOLUME_DOWN: {
                if (callScreenType == 0) {
                    sendMuteRequest();
                    return true;
                } else {
                    return super.onKeyDown(keyCode, event);
                }
            }

            default: {
                return super.onKeyDown(keyCode, event);
            }
        }
    }

    /**
     * Writes the two values that onCreate reads back, under the same keys it uses for intent
     * extras.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putInt("call_screen_type", callScreenType);
        outState.putParcelable("call_model", callModel);
        super.onSaveInstanceState(outState);
    }
}
