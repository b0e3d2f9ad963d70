/*
 * Shows statistics for up to two calls split across an active and an inactive tab, and can email
 * them. The call list comes from intent extras or saved state in onCreate and is replaced whenever
 * an action 1 message reaches the static handler. Every list change and every tab click runs
 * refreshCallList, which chooses between the statistics container and a call-state text and fills
 * the fields for the calls matching the tab. stateLabel also depends on the current tab and the
 * list size. The send button opens a confirmation dialog, and a positive result builds a text body
 * from each call's prettified statistics and hands it to composeEmail.
 */
package com.sb.app.call;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;

import app.base.BaseActivity;

import com.brotecs.phoring.R;
import com.sb.app.application.util.AlertDialogFragment;
import com.sb.sdk.sipmanager.CallState;
import com.sb.sdk.util.AppUtils;

import java.util.ArrayList;
import java.util.Objects;

public class CallStatisticsActivity extends BaseActivity implements Handler.Callback {

    /**
     * Replaced in each onCreate and set to null in onDestroy, so getHandler returns null once the
     * screen is gone.
     */
    private static Handler handler;
    private Toolbar toolbar;
    /**
     * Null until extras, saved state or an action 1 message supply a list; onDestroy clears it and
     * sets it back to null.
     */
    private ArrayList<CallModel> callModels;
    Button activeCallButton;
    Button inactiveCallButton;

    private AlertDialogFragment sendLogDialog;

    RelativeLayout statisticsContainer;

    Button sendButton;
    TextView onCallWithValue;
    TextView domainValue;
    TextView securityStatus;
    TextView durationValue;
    TextView codecValue;
    ProgressBar receivedLostBar;
    TextView receivedLostValue;
    ProgressBar receivedDiscardedBar;
    TextView receivedDiscardedValue;
    ProgressBar sentLostBar;
    TextView sentLostValue;
    TextView latencyValue;
    ConstraintLayout callStateContainer;
    TextView callStateValue;

    /**
     * true selects the active tab. It starts true in onCreate and is read by updateTabButtons,
     * refreshCallList and stateLabel.
     */
    private boolean activeTab;
    private final String tag = CallStatisticsActivity.class.getSimpleName();

    /**
     * The order matters: the flag must change before refreshCallList reads it. The button styling
     * is then updated to match.
     */
    View.OnClickListener activeTabListener = new View.OnClickListener() {
        public void onClick(View v) {
            setActiveTab(true);
            refreshCallList();
            updateTabButtons();
        }
    };

    View.OnClickListener inactiveTabListener = new View.OnClickListener() {
        public void onClick(View v) {
            setActiveTab(false);
            refreshCallList();
            updateTabButtons();
        }
    };

    /**
     * The dialog is kept in a field so onPause can dismiss it. args_type 0 is passed to the dialog
     * unchanged.
     */
    View.OnClickListener sendLogListener = new View.OnClickListener() {
        public void onClick(View v) {
            // Create an AlertDialogFragment instance
            sendLogDialog = new AlertDialogFragment();
            sendLogDialog.setResultListener(dialogResultListener);

            Bundle bundle = new Bundle();
            bundle.putString("args_title", getResources().getString(R.string.send_log_to_title));
            bundle.putString("args_message", getResources().getString(R.string.send_log_to_support_message));
            bundle.putInt("args_type", 0);

            sendLogDialog.setArguments(bundle);
            sendLogDialog.show(getSupportFragmentManager(), "Delete Dialog");
        }
    };

    AlertDialogFragment.DialogResultListener dialogResultListener =
            new AlertDialogFragment.DialogResultListener() {
                @Override
                public void onFinishDialog(Bundle bundle) {
                    // Only a true TAG_RESULT from the dialog leads to an email; any other result
                    // does nothing.
                    boolean result = bundle.getBoolean("TAG_RESULT");

                    if (result) {
                        final String[] address = new String[]{"support@mail.example"};
                        String version = getResources().getString(R.string.app_name) + " Android Edition v1.3.6 - log";
                        StringBuilder active = new StringBuilder();
                        active.append("Active Call:\n");
                        StringBuilder inactive = new StringBuilder();
                        inactive.append("Inactive Call:\n");
                        String message = "";
                        // With one call, its statistics always go under the Active Call heading,
                        // whatever isActiveCall says. With two, each call goes under the heading
                        // matching isActiveCall. With no calls nothing is composed; with more than
                        // two, the body stays empty.
                        if (callModels != null && callModels.size() > 0) {
                            if (callModels.size() == 1) {
                                CallModel callModel = callModels.get(0);
                                message = active.append(callModel.getCallStatistics().getPrettifiedCallStatistics()).append("\n").toString();
                            } else if (callModels.size() == 2) {
                                for (CallModel callModel : callModels) {
                                    if (callModel.isActiveCall()) {
                                        active.append(callModel.getCallStatistics().getPrettifiedCallStatistics());
                                        active.append("\n");
                                    } else {
                                        inactive.append(callModel.getCallStatistics().getPrettifiedCallStatistics());
                                        inactive.append("\n");
                                    }
                                }
                                message = active.toString() + inactive.toString();
                            }
                            composeEmail(address, version, null, message, null);
                        }
                    }
                }
            };

    private void finishActivity() {
        finish();
    }

    /**
     * Only what = 2 messages are inspected. Returning true marks every message as handled.
     */
    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what == 2) {
            Bundle bundle = msg.getData();
            switch (bundle.getInt("action_type")) {
                case 0: {
                    AppUtils.logInfo(tag, "Finish Call Statistics Activity!");
                    finishActivity();
                }
                break;

                case 1: {
                    // obj must be a non-null list of CallModel, since size() is called on it right
                    // away. The new list replaces the old one before the refresh.
                    callModels = (ArrayList<CallModel>) msg.obj;
                    int size = callModels.size();
                    if (size > 0) {
                        AppUtils.logInfo("Call_statistics", "callModels: " + callModels.get(0).getState());
                    }
                    refreshCallList();
                }
                break;

                default:
                    break;
            }
        }
        return true;
    }

    public static Handler getHandler() {
        return handler;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_call_statistics);

        // All views are looked up once here; refreshCallList and updateTabButtons use these fields
        // later.
        this.activeCallButton = findViewById(R.id.button_acticve_call);
        this.inactiveCallButton = findViewById(R.id.button_inacticve_call);
        this.statisticsContainer = findViewById(R.id.call_statistics_container);
        this.sendButton = findViewById(R.id.call_statistics_send_button);
        this.onCallWithValue = findViewById(R.id.on_call_with_value);
        this.domainValue = findViewById(R.id.domain_value);
        this.securityStatus = findViewById(R.id.security_status);
        this.durationValue = findViewById(R.id.duration_value);
        this.codecValue = findViewById(R.id.codec_value);
        this.receivedLostBar = findViewById(R.id.progress_bar_received_lost);
        this.receivedLostValue = findViewById(R.id.received_lost_Value);
        this.receivedDiscardedBar = findViewById(R.id.progress_bar_received_discarded);
        this.receivedDiscardedValue = findViewById(R.id.received_discarded_Value);
        this.sentLostBar = findViewById(R.id.progress_bar_sent_lost);
        this.sentLostValue = findViewById(R.id.sent_lost_Value);
        this.latencyValue = findViewById(R.id.latency_value);
        this.toolbar = findViewById(R.id.tool_bar);
        this.toolbar.setTitle(R.string.nav_drawer_call_statistics_label);
        this.toolbar.setTitleTextAppearance(CallStatisticsActivity.this, R.style.ToolBarBoldTextAppearance);

        setSupportActionBar(toolbar);

        // setSupportActionBar has just installed the toolbar, so requireNonNull only guards that
        // step.
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        this.callStateValue = findViewById(R.id.call_state_value);
        this.callStateContainer = findViewById(R.id.Call_state_container);

        activeCallButton.setOnClickListener(activeTabListener);
        inactiveCallButton.setOnClickListener(inactiveTabListener);
        sendButton.setOnClickListener(sendLogListener);

        // Each new instance takes over the static handler, so messages reach the most recent
        // statistics screen.
        handler = new Handler(this);

        // Saved state is preferred over extras. If either gives no list, callModels stays null and
        // refreshCallList shows the state view.
        if (savedInstanceState != null) {
            callModels = savedInstanceState.getParcelableArrayList("call_models");
        } else {
            Bundle bundle = getIntent().getExtras();
            if (bundle != null) {
                callModels = bundle.getParcelableArrayList("call_models");
            }
        }
        setActiveTab(true);
        updateTabButtons();
        refreshCallList();
    }

    private boolean isActiveTab() {
        return activeTab;
    }

    private void setActiveTab(boolean activeTab) {
        this.activeTab = activeTab;
    }

    /**
     * Swaps the drawables and text colours between the two buttons: the selected tab gets white
     * text and the other gets the app colour.
     */
    private void updateTabButtons() {
        if (isActiveTab()) {
            inactiveCallButton.setBackgroundResource(R.drawable.call_selector_right_click);
            activeCallButton.setBackgroundResource(R.drawable.call_selector_left);

            inactiveCallButton.setTextColor(getResources().getColor(R.color.app_color));
            activeCallButton.setTextColor(getResources().getColor(R.color.white));
        } else {
            activeCallButton.setBackgroundResource(R.drawable.call_selector_left_click);
            inactiveCallButton.setBackgroundResource(R.drawable.call_selector_right);

            activeCallButton.setTextColor(getResources().getColor(R.color.app_color));
            inactiveCallButton.setTextColor(getResources().getColor(R.color.white));
        }
    }

    /**
     * Visibility is set first from the list and the tab: a null or empty list, or a single call on
     * the inactive tab, shows the state view; a single call on the active tab, or two calls, shows
     * the statistics. A list of three or more leaves visibility unchanged.
     */
    private void refreshCallList() {
        if (callModels != null) {
            if (callModels.size() == 0) {
                statisticsContainer.setVisibility(View.GONE);
                callStateContainer.setVisibility(View.VISIBLE);
                if (activeTab) {
                    callStateValue.setText("No Call");
                } else {
                    callStateValue.setText("No Call");
                }
            } else if (callModels.size() == 1 && isActiveTab()) {
                callStateContainer.setVisibility(View.GONE);
                statisticsContainer.setVisibility(View.VISIBLE);

            } else if (callModels.size() == 1 && !isActiveTab()) {
                statisticsContainer.setVisibility(View.GONE);
                callStateContainer.setVisibility(View.VISIBLE);
            } else if (callModels.size() == 2) {
                callStateContainer.setVisibility(View.GONE);
                statisticsContainer.setVisibility(View.VISIBLE);
            }

            // Each non-null call overwrites callStateValue, so the last one wins. Example: on the
            // active tab with an active IN_CALL first and a held CALLING second, the first fills
            // the statistics and the text ends as "Calling" while the state view stays hidden.
            for (CallModel callModel : callModels) {
                if (callModel != null) {
                    callStateValue.setText(stateLabel(callModel.getState()));
                    // A single call fills the active tab; otherwise only calls whose isActive
                    // matches the tab fill the fields. Of those, only IN_CALL shows statistics,
                    // and any other state hides them.
                    if (callModels.size() == 1 ? isActiveTab() : callModel.isActiveCall() == isActiveTab()) {
                        // Any state other than IN_CALL flips the view back to the state text, even
                        // after the visibility block above chose the statistics.
                        if (callModel.getState() == CallState.IN_CALL) {
                            domainValue.setText(callModel.getCallStatistics().getDomain());
                            onCallWithValue.setText(callModel.getCallStatistics().getRemotePeer());
                            String securityStatusString;
                            if (callModel.getCallStatistics().isSecured()) {
                                securityStatusString = getResources().getString(R.string.call_statistics_security_status_secured);
                            } else {
                                securityStatusString = getResources().getString(R.string.call_statistics_security_status_not_secured);
                            }
                            securityStatus.setText(securityStatusString);
                            durationValue.setText(String.valueOf(callModel.getCallStatistics().getCallDuration()));
                            codecValue.setText(callModel.getCallStatistics().getCodec());
                            /*
                             * Received
                             */
                            float lostProgress = 100 - callModel.getCallStatistics().getReceiveAndLost();
                            String lostValue = callModel.getCallStatistics().getReceiveAndLost() + "%";
                            receivedLostBar.setProgress(Math.round(lostProgress));
                            receivedLostValue.setText(lostValue);

                            float discardProgress = 100 - callModel.getCallStatistics().getReceiveAndDiscard();
                            String discardValue = callModel.getCallStatistics().getReceiveAndDiscard() + "%";
                            receivedDiscardedBar.setProgress(Math.round(discardProgress));
                            receivedDiscardedValue.setText(discardValue);

                            /*
                             * Sent
                             */
                            float SentLostProgress = 100 - callModel.getCallStatistics().getSendAndLost();
                            String sentLostValue = callModel.getCallStatistics().getSendAndLost() + "%";
                            sentLostBar.setProgress(Math.round(SentLostProgress));
                            this.sentLostValue.setText(sentLostValue);

                            // The cast truncates toward zero, so 42.9 is shown as "42 ms".
                            int latencyInt = (int) callModel.getCallStatistics().getLatency();
                            latencyValue.setText(String.valueOf(latencyInt) + " ms");

                        } else {
                            statisticsContainer.setVisibility(View.GONE);
                            callStateContainer.setVisibility(View.VISIBLE);
                        }
                    }
                } else {
                    statisticsContainer.setVisibility(View.GONE);
                    callStateContainer.setVisibility(View.VISIBLE);
                }
            }
        } else {
            statisticsContainer.setVisibility(View.GONE);
            callStateContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * On the active tab, IN_CALL returns an empty label because the statistics are shown instead,
     * and any state not listed also returns empty. On the inactive tab, every listed state reads
     * "No Call" when there is exactly one call and is empty otherwise. It reads callModels, which
     * is non-null wherever refreshCallList calls it.
     */
    private String stateLabel(CallState state) {
        if (activeTab) {
            switch (state) {
                case CALLING:
                    return "Calling";

                case IN_CALL:
                    return "";

                case IN_COMING_CALL:
                    return "In Coming Call";

                case REMOTE_RINGING:
                    return "Ringing";

                case NOT_IN_USE:
                    return "No Call";
            }

        } else {

            switch (state) {
                case CALLING:
                case IN_COMING_CALL:
                case REMOTE_RINGING:
                case NOT_IN_USE:
                    return callModels.size() == 1 ? "No Call" : "";

                case IN_CALL:
                    return callModels.size() == 1 ? "No Call" : "";
            }

        }
        return "";
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dropping the static handler stops getHandler from returning a handler for a destroyed
        // screen.
        if (handler != null) {
            handler = null;
        }
        if (callModels != null) {
            callModels.clear();
            callModels = null;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // A null list is stored as null, so a recreated screen falls back to the state view in
        // refreshCallList.
        outState.putParcelableArrayList("call_models", callModels != null ? new ArrayList<>(callModels) : null);
    }

    @Override
    public void onPause() {
        super.onPause();
        // The send-log dialog is dismissed on pause if it is showing, so it does not stay open
        // when the screen is left.
        if (sendLogDialog != null && sendLogDialog.isVisible()) {
            sendLogDialog.dismiss();
        }
    }
}
