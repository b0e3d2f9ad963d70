/*
 * Shows the details of one recent-call entry by placing a RecentDetailsFragment in the
 * pager_details container. The fragment is rebuilt on resume, on service broadcasts, after deletes
 * and when a selection is backed out of. Contact id, number and data model string come from the
 * launch extras. refreshDetailsFragment looks the contact id up again from the number when contact
 * permission is granted. Fragment events reach onFragmentInteraction and become database deletes
 * or Messages with what = 1 sent to the VoIP service manager. A receiver registered in onCreate
 * and removed in onDestroy finishes the activity on the finish-all action.
 */
package com.sb.app.recent;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.NavUtils;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.brotecs.phoring.R;
import com.sb.app.application.AppBootstrap;
import com.sb.app.application.AppSettings;
import com.sb.app.application.FragmentInteractionListener;
import app.base.BaseActivity;
import com.sb.sdk.dbmanager.RecentDataModel;
import com.sb.sdk.ServiceRegistry;
import com.sb.sdk.util.AppUtils;
import com.sb.sdk.util.CallColumn;
import com.sb.sdk.util.PermissionChecker;

public class RecentDetailsActivity extends BaseActivity implements FragmentInteractionListener, Handler.Callback {


    private Toolbar toolbar;

    private int contactReferenceNumber;
    private String contactNumber;
    private String contactRecentDataModel;
    /**
     * Action string matched both by the IntentFilter in onCreate and by FinishReceiver, so the two
     * always agree.
     */
    private String finishAllActivitiesAction = "finish_all_activities_activity_action";
    private RecentDetailsActivity.FinishReceiver finishReceiver;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.recent_details_activity);

        setupToolbar();

        AppUtils.logInfo("RecentDetailActivity: ", "onCreate");

        Handler handler = new Handler();

        // Without extras, the contact fields keep their defaults: id 0 and null strings.
        Bundle intent = getIntent().getExtras();
        if (intent != null) {
            contactReferenceNumber = intent.getInt("contact_reference_number");
            contactNumber = intent.getString("contact_number");
            contactRecentDataModel = intent.getString("contact_recent_data_model");
        }
        if (null == savedInstanceState && findViewById(R.id.pager_details) != null) {
            if (savedInstanceState != null) {
                return;
            }
            refreshDetailsFragment();
        }

        // Registered after the fragment setup so the activity can be closed from elsewhere.
        // onDestroy unregisters it.
        finishReceiver = new RecentDetailsActivity.FinishReceiver();
        IntentFilter finishIntentFilter = new IntentFilter(finishAllActivitiesAction);
        registerReceiver(finishReceiver, finishIntentFilter);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // With recents still selected in the fragment, Up rebuilds the fragment instead of
                // leaving the screen.
                if (RecentDetailsFragment.selectedRecents.size() > 0) {
                    refreshDetailsFragment();
                } else {
                    NavUtils.navigateUpFromSameTask(this);
                }
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilt on every resume, so returning to the screen shows current data and a fresh
        // contact lookup.
        refreshDetailsFragment();

    }

    @Override
    public void onPause() {
        AppUtils.logInfo("RecentDetailActivity: ", "onPause");
        super.onPause();

        // Tells the service manager through a bundle with message_type 0.
        Bundle message_bundle = new Bundle();
        message_bundle.putInt("message_type", 0);
        sendMessage(message_bundle);
    }

    /**
     * Runs as a Handler.Callback. Bundle.getInt returns 0 for a missing key, so a bundle without
     * the broadcast key also triggers a refresh.
     */
    @Override
    public boolean handleMessage(Message msg) {
        Bundle broadcast_bundle = msg.getData();

        if (broadcast_bundle != null && broadcast_bundle.getInt("broadcast_type_recent_details_activity") == 0) {
            refreshDetailsFragment();
        }
        // Returning false leaves the message unhandled, so the Handler's own handleMessage still
        // runs after this callback.
        return false;
    }

    private void setupToolbar() {

        toolbar = findViewById(R.id.tool_bar);

        toolbar.setTitle(R.string.title_history_details);
        toolbar.setTitleTextAppearance(RecentDetailsActivity.this, R.style.ToolBarBoldTextAppearance);

        setSupportActionBar(toolbar);
        // Enables the home button that onOptionsItemSelected handles as android.R.id.home.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

    }

    /**
     * The id is resolved from the number only when contact permission is granted. Otherwise
     * contactReference stays null.
     */
    private void refreshDetailsFragment() {
        AppUtils.logInfo("RecentDetailActivity: ", "updateRecentDetailsFragment()");

        String contactReference = null;

        if (PermissionChecker.hasContactPermissions(getApplicationContext())) {
            AppBootstrap.getSdkManager();
            contactReference = ServiceRegistry.getContactManager().getContactIdString(contactNumber);
        }

        // A starting id of 0 is replaced only by a lookup result, such as "42" giving 42. A
        // nonzero id is always overwritten: "0" or no lookup result gives 0, and any other string
        // is parsed. The value must be numeric, since Integer.parseInt throws on other text.
        if (contactReferenceNumber == 0) {
            if (contactReference != null) {
                contactReferenceNumber = Integer.parseInt(contactReference);
            }
        } else {
            if (contactReference != null && contactReference.equals("0")) {
                contactReferenceNumber = 0;
            } else if (contactReference != null) {
                contactReferenceNumber = Integer.parseInt(contactReference);
            } else {
                contactReferenceNumber = 0;
            }
        }

        FragmentManager fragmentManager = getSupportFragmentManager();
        RecentDetailsFragment details = RecentDetailsFragment.newInstance(contactReferenceNumber, contactNumber, contactRecentDataModel);
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // Replaces any fragment already in the container, so repeated refreshes never stack
        // fragments.
        transaction.replace(R.id.pager_details, details);
        transaction.commit();
    }

    /**
     * Every message on this path uses what = 1 and carries the caller's bundle as its data.
     */
    private void sendMessage(Bundle bundle) {

        Message globalMsgObj = new Message();
        globalMsgObj.what = 1;
        globalMsgObj.setData(bundle);
        AppSettings.getVoipServiceManager().sendMessage(globalMsgObj);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saved under the same keys the launch extras use.
        outState.putInt("contact_reference_number", contactReferenceNumber);
        outState.putString("contact_number", contactNumber);
        outState.putString("contact_recent_data_model", contactRecentDataModel);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onStart() {
        AppUtils.logInfo("RecentDetailActivity: ", "onStart");

        super.onStart();
    }

    @Override
    public void onBackPressed() {
        // Like Up in onOptionsItemSelected, Back first rebuilds the fragment while recents are
        // selected, and only leaves once none are.
        if (RecentDetailsFragment.selectedRecents.size() > 0) {
            refreshDetailsFragment();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (finishReceiver != null)
            unregisterReceiver(finishReceiver);
    }

    @Override
    public void onFragmentInteraction(Bundle detailsBundle) {
        // Cleared only for response 3. Every other non-null bundle sends an empty bundle to the
        // service manager.
        boolean valueBoolean = true;

        if (detailsBundle != null) {

            // A missing response key reads as 0. That still sends the empty bundle, and the switch
            // below ignores it.
            int response_type = detailsBundle.getInt("response");
            AppUtils.logInfo("onOptionsItem", "RecentDetailActivity :: responseType: " + response_type);
            Bundle contactBundle = new Bundle();


            // response 3: an item was checked, no message is sent
            if (response_type == 3) {

                valueBoolean = false;
                String imageName = detailsBundle
                        .getString("action_bar_icon");

                detailsBundle.getInt("item_size");
            }

            if (valueBoolean) {
                sendMessage(contactBundle);
            }
        }
        if (detailsBundle != null) {
            final int response_type = detailsBundle.getInt("response");

            // Runs after the message above, so for responses 2 and 4 the empty bundle goes out
            // before the delete or the priority message.
            switch (response_type) {
                // delete a recent entry
                case 2:
                    int recent_item_id = detailsBundle.getInt("recent_item_row_id");
                    // The row is deleted before the refresh, so the new fragment no longer shows
                    // it.
                    deleteRecentItem(recent_item_id);
                    refreshDetailsFragment();
                    AppUtils.logInfo("InsideHistory", String.valueOf(recent_item_id));
                    break;

                // change the dial plan priority for a number
                case 4:
                    sendDialPlanPriorityMessage(detailsBundle.getString("dial_number"));
                    break;

            }
        }

    }

    /**
     * Uses the same what = 1 channel as sendMessage, but its bundle carries from_which_ui,
     * action_type and the number instead of a message_type.
     */
    private void sendDialPlanPriorityMessage(String dialNumber) {
        Message globalMessageHandler = new Message();
        globalMessageHandler.what = 1;
        Bundle globalMessageBundle = new Bundle();
        globalMessageBundle.putInt("from_which_ui", 2);
        globalMessageBundle.putInt("action_type", 2);
        globalMessageBundle.putString("dial_number", dialNumber);
        globalMessageHandler.setData(globalMessageBundle);
        AppUtils.logInfo("onOptionsItem",
                "RecentDetailActivity :: onChangeDialPlanPriority :: Final Message: " + globalMessageHandler);
        AppSettings.getVoipServiceManager().sendMessage(globalMessageHandler);
    }

    /**
     * An inner, non-static class so that finish() acts on the enclosing activity instance.
     */
    public class FinishReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (action.equals(finishAllActivitiesAction)){
                finish();
            }
        }

    }

    /**
     * Fetches the row by its ID column first, because the DAO's delete takes the model object
     * rather than the id.
     */
    private void deleteRecentItem(int id) {

        AppBootstrap.getSdkManager();
        RecentDataModel deleteRecentItem = ServiceRegistry.getDatabaseInitiator().recentDAOManager
                .getRecentBySingleIntegerParameter(CallColumn.ID_INTEGER.getValue(), id);
        AppBootstrap.getSdkManager();
        ServiceRegistry.getDatabaseInitiator().recentDAOManager.delete(deleteRecentItem);
    }

}
