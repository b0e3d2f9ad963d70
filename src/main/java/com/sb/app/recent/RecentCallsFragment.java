/*
 * Shows the call history in a list that a background loader with id 1 fills, filtered to all or
 * missed calls by a stored preference that the two tab buttons switch and reloadList copies into
 * the loader arguments. A long press starts a selection that later taps extend or shrink. The
 * selection controls the done, call and delete menu items, and a confirmed delete dialog removes a
 * record for each selected model before the list reloads. A row's call action checks microphone
 * permission, the number's prefix and the network, then sends a dial message to the VoIP service
 * manager, or first asks a dialplan dialog for a country-code prefix. The shared
 * AppSettings.unreadCount works as a selection flag: rows being selected set it to 1, and several
 * paths end the selection only when it is 1. onCreate builds the selection lists and the static
 * handler, onCreateView binds views and starts the first load, and onResume loads again.
 */
package com.sb.app.recent;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.brotecs.phoring.R;
import com.google.android.material.snackbar.Snackbar;
import com.sb.app.application.AppBootstrap;
import com.sb.app.application.AppPreferences;
import com.sb.app.application.AppSettings;
import com.sb.app.application.FragmentInteractionListener;
import com.sb.app.application.MainActivity;
import com.sb.app.application.SlidingTabLayoutView;
import com.sb.app.application.util.AlertDialogFragment;
import com.sb.app.application.util.DialplanDialogFragment;
import com.sb.sdk.ServiceRegistry;
import com.sb.sdk.contactmanager.ContactIdCallback;
import com.sb.sdk.contactmanager.ContactObserver;
import com.sb.sdk.dbmanager.RecentDataModel;
import com.sb.sdk.util.AppUtils;
import com.sb.sdk.util.CallColumn;
import com.sb.sdk.util.PermissionChecker;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Recent-calls list with an All/Missed filter, multi-row selection for delete or call, and dialing
 * through the service manager. checkedPositions and selectedModels are parallel lists: entry i of
 * one always belongs to entry i of the other.
 */
public class RecentCallsFragment extends Fragment implements AlertDialogFragment.DialogResultListener, MainActivity.CloseListener, LoaderManager.LoaderCallbacks<List<RecentItem>>,
        ContactIdCallback, Handler.Callback, RecentCallsAdapter.RecentItemListener, DialplanDialogFragment.DialplanListener  {

    private static final String TAG = RecentCallsFragment.class.getSimpleName();
    /**
     * Static, so every instance and any outside code share one list; each onCreate replaces it
     * with a new empty list.
     */
    public static ArrayList<RecentDataModel> selectedModels = null;

    private Button allButton, missedButton;
    private int sectionNumber;
    private String sectionTitle;
    private FragmentInteractionListener listener;
    private AbsListView listView;
    private TextView noHistoryView;
    private View rootView;
    private RecentCallsAdapter adapter;
    /**
     * Adapter positions of the selected rows in selection order, not child indexes;
     * clearCheckedHighlights converts them using the first visible position.
     */
    private ArrayList<Integer>  checkedPositions = null;

    private LoaderManager loaderManager = null;
    private int loadCount = 0;
    /**
     * Null until onCreateOptionsMenu runs, which is why every use checks it first.
     */
    private MenuItem callMenuItem = null;
    /**
     * Kept from onCreateOptionsMenu; while it is null, setMenuItemsVisibility changes nothing.
     */
    private Menu menu = null;
    private RelativeLayout progressContainer;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Static and set through setTabListener, so one listener serves every instance;
     * setUserVisibleHint uses it to reset the badge.
     */
    private static SlidingTabLayoutView.BadgeCountListener tabListener;

    /**
     * Created in onCreate with this fragment as its callback, so messages sent to it reach
     * handleMessage; a later instance replaces it.
     */
    private static Handler handler = null;
    /**
     * Held so onPause can dismiss an open delete confirmation.
     */
    private AlertDialogFragment dialog;
    /**
     * Last row whose call action ran; makeCall reads it when the dialplan dialog answers, so it
     * must be set before that dialog is shown.
     */
    private RecentItem selectedItem;

    /**
     * Anchor for the microphone rationale snackbar, bound in onCreateView.
     */
    CoordinatorLayout snackbarLayout;

    /**
     * Fragments need a public no-argument constructor so the framework can recreate them;
     * arguments arrive through the Bundle read in onCreate.
     */
    public RecentCallsFragment() {
    }

    /**
     * Returns null before onCreate and after onDetach.
     */
    public static Handler getHandler() {
        return handler;
    }

    /**
     * Precondition: the number is non-empty, because substring(0, 1) throws on "". Examples:
     * "+49…" gives true, "0123" gives false, "00" gives true, "05" gives false, "5" gives false,
     * "123" gives true. A single character passes only if it is "+" or "0".
     */
    private boolean checkNumber(String phoneNumber) {
        String firstDigit = phoneNumber.substring(0, 1);
        String secondDigit;
        boolean isInputOk = false;

        // A leading plus is accepted straight away, whatever follows.
        if (firstDigit.equalsIgnoreCase("+")) {
            isInputOk = true;
        } else if (firstDigit.equalsIgnoreCase("0")) {
            isInputOk = true;
            if (phoneNumber.length() >= 2) {
                secondDigit = phoneNumber.substring(0, 2);
                isInputOk = secondDigit.equalsIgnoreCase("00");
            }
        }

        // Any other first character skips both branches, so isInputOk is still false; a single
        // such character returns that false, while two or more return true.
        if (phoneNumber.length() < 2 || firstDigit.equalsIgnoreCase("+")
                || firstDigit.equalsIgnoreCase("0")) {
            return isInputOk;
        }
        return true;
    }

    /**
     * Calling needs exactly one target, so the call item shows only for a one-row selection and is
     * hidden for zero or several rows.
     */
    private void updateCallMenuVisibility() {
        if(checkedPositions.size() == 1) {
            setMenuItemsVisibility(new int[]{R.id.menu_item_call}, new String[]{"show"});
        } else {
            setMenuItemsVisibility(new int[] {R.id.menu_item_call}, new String[] {"hide"});
        }
    }

    private void updateTabButtons() {
        // Any stored value other than "All Calls", including "Missed Calls", highlights the missed
        // button.
        if (AppPreferences.getRecentCallListType().equals("All Calls")) {

            allButton.setBackgroundResource(R.drawable.tab_left_selector_active);
            allButton.setTextColor(getResources().getColor(R.color.top_tab_selector_selected_text_color));
            missedButton.setBackgroundResource(R.drawable.tab_right_selector_inactive);
            missedButton.setTextColor(getResources().getColor(R.color.top_tab_selector_unselected_text_color));

        } else {

            allButton.setBackgroundResource(R.drawable.tab_left_selector_inactive);
            allButton.setTextColor(getResources().getColor(R.color.top_tab_selector_unselected_text_color));
            missedButton.setBackgroundResource(R.drawable.tab_right_selector_active);
            missedButton.setTextColor(getResources().getColor(R.color.top_tab_selector_selected_text_color));

        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if(isVisibleToUser) {
            // reset the tab badge when this tab becomes visible
            if (tabListener != null) {
                tabListener.updateBadgeCount(false, 0);
            }
        } else {
            // remove row highlights when this tab is hidden
            if(listView != null) {
                // Only the child views that currently exist are reset; the selection lists are
                // left as they are.
                for (int i = 0; i <= listView.getChildCount() - 1; i++) {
                    View item = listView.getChildAt(i);
                    item.setBackgroundColor(getResources().getColor(R.color.transparent));
                }
            }
        }
    }

    /**
     * Contact-change callback, registered in onCreate only with contact permission; the changed
     * IDs are ignored and the whole list reloads.
     */
    @Override
    public void onResult(List<Integer> changedIDs) {
        reloadList("contactChange");
    }

    @Override
    public void onItemClick(RecentItem recentItem) {
        // Stored before any branch, because the dialplan dialog's later callback builds the number
        // from it.
        selectedItem = recentItem;

        AppUtils.logInfo("devuser", "onCallIconClick: ");

        if (PermissionChecker.hasMicrophonePermissions(getContext())) {

            String number = recentItem.getRecentDataModel().getDestination_phone_number();
            number = AppUtils.stripPhoneFormatting(number);

            // A null or empty number after stripping does nothing, with no message to the user.
            if (number != null && number.length() > 0) {
                boolean isInputOk = checkNumber(number);

                // A number that fails checkNumber, such as a single non-zero digit or a leading 0
                // not followed by another 0, goes to the dialplan dialog instead of being dialed.
                if (!isInputOk) {

                    showDialplanWarning();
                } else if (com.sb.app.application.util.AppUtils.isNetworkConnected(getContext())) {
                    // Dials the stored number as it is, not the stripped copy used for the check.
                    dialNumber(selectedItem.getRecentDataModel().getDestination_phone_number());
                } else {
                    showConnectivityDialog();
                }
            }
        } else {

            // Without microphone permission the action only asks for it and does not dial.
            requestMicrophonePermissions();
        }
    }

    private void showDialplanWarning() {

        DialplanDialogFragment callWarningDialog = new DialplanDialogFragment();
        callWarningDialog.setListener(this);
        // requireNonNull throws if the fragment has no activity at this point.
        FragmentManager fm = Objects.requireNonNull(getActivity()).getSupportFragmentManager();
        callWarningDialog.show(fm, "dialplan_dialog_call_warning");

    }

    /**
     * Acts only on a positive result. The response type picks the prefix put before the number:
     * none for ignore, the verified country code for gsm_country, the selected DID country code
     * for alternative_number_country. Any other type does nothing.
     */
    @Override
    public void onDialplanFinishDialog(Bundle result) {

        if (result.getBoolean("TAG_RESULT")) {
            // The result must carry TAG_DIALOG_TAG and response_type, because Bundle.getString
            // returns null for a missing key and equals would then throw.
            if (result.getString("TAG_DIALOG_TAG").equals("dialplan_dialog")) {
                if (result.getString("response_type").equals("ignore_btn")) {
                    makeCall("");
                } else if (result.getString("response_type").equals("gsm_country")) {
                    AppUtils.logInfo("devuser", "dialplan gsm_country");
                    makeCall(AppPreferences.getVerifiedCountryDialCode());
                } else if (result.getString("response_type").equals("alternative_number_country")) {
                    AppUtils.logInfo("devuser", "dialplan alternative_number_country : " + AppPreferences.getSelectedDidCountryDialCode());
                    makeCall(AppPreferences.getSelectedDidCountryDialCode());
                }
            }
        }
    }

    /**
     * The prefix is joined directly to the filtered number with no separator, and the empty prefix
     * from ignore_btn dials the filtered number alone.
     */
    private void makeCall(String countryCode) {
        // the number with country code is logged and dialed
        String number = countryCode + AppUtils.keepAlphanumeric(selectedItem.getRecentDataModel().getDestination_phone_number());
        AppUtils.logInfo("devuser", "number: " +  number);
        dialNumber(number);
    }

    /**
     * Both paths end in the same requestPermissions call with request code 3. The rationale path
     * waits for the snackbar's OK, and LENGTH_INDEFINITE keeps the snackbar up until the user
     * acts.
     */
    private void requestMicrophonePermissions() {
        if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.RECORD_AUDIO)) {
            // Provide an additional rationale to the user if the permission was not granted and
            // the user would benefit from additional context for the use of the permission.
            AppUtils.logInfo(TAG, "Displaying microphone permission rationale to provide additional context.");
            Snackbar.make(snackbarLayout,
                    R.string.permission_microphone_rationale,
                    Snackbar.LENGTH_INDEFINITE)
                    .setAction(R.string.ok, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            requestPermissions(PermissionChecker.microphonePermissions, 3);
                        }
                    })
                    .show();
        } else {
            // Microphone permission has not been granted yet. Request it directly.
            requestPermissions(PermissionChecker.microphonePermissions, 3);
        }
    }

    // Shows the no-network dialog.
    private void showConnectivityDialog() {
        AlertDialogFragment connectivityDialog = new AlertDialogFragment();
        connectivityDialog.setResultListener(this);
        Bundle arguments = new Bundle();
        arguments.putString("args_title", getString(R.string.no_network_title));
        arguments.putString("args_message", getString(R.string.no_network_message));
        // Type 1 here, against type 0 for the delete dialog.
        arguments.putInt("args_type", 1);
        connectivityDialog.setArguments(arguments);
        // The positive result goes to onFinishDialog, where this tag stops the delete step but the
        // list still reloads and the selection clears.
        connectivityDialog.show(getActivity().getSupportFragmentManager(), "connectivityDialog");
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Only messages with what 3 are handled, and their action_type picks the step. Type 1 also
        // resets the call icon. Both types clear the selection only when unreadCount is 1, so
        // after confirmDelete has set it to 0 they leave it alone.
        if (msg.what == 3) {
            int message_type = msg.getData().getInt("action_type");
            try {
                switch (message_type) {

                    case 1: {
                        if (callMenuItem != null) {
                            callMenuItem.setIcon(R.drawable.ic_call_white_24dp);
                        }
                        if(AppSettings.unreadCount == 1) {
                            clearSelection(false);
                        }
                    }
                    break;
                    case 2:
                        if(AppSettings.unreadCount == 1) {
                            clearSelection(false);
                        }
                        break;

                    default:
                        break;
                }
            } catch (Exception e) {

            }
        }
        // Returning false means the Handler's own handleMessage also receives the message.
        return false;
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // A parent fragment that implements the listener wins over the activity; notifyDial needs
        // listener to be set.
        Fragment parentFragment = getParentFragment();
        if (parentFragment != null
                && parentFragment instanceof FragmentInteractionListener) {
            listener = (FragmentInteractionListener) parentFragment;
        }
        // This makes sure that the container activity has implemented
        // the callback interface. If not, it throws an exception
        else if (activity != null && activity instanceof FragmentInteractionListener) {
            listener = (FragmentInteractionListener) activity;
        } else {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }

    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The setting is static, so loader debug logging turns on for the whole process.
        LoaderManager.enableDebugLogging(true);

        // Needed for onCreateOptionsMenu to run, which creates the menu items the selection shows
        // and hides.
        this.setHasOptionsMenu(true);
        if (getArguments() != null) {
            sectionNumber = getArguments().getInt("section_number");
            sectionTitle = getArguments().getString("section_title");
        }

        // Both lists start empty here, before onCreateView attaches the click listeners that fill
        // them; the static selectedModels loses whatever an earlier instance held.
        checkedPositions = new ArrayList<Integer>();
        selectedModels = new ArrayList<RecentDataModel>();

        if(PermissionChecker.hasContactPermissions(getContext())) {
            ContactObserver.addListener(this);
        }

        // The static handler now points at this instance.
        handler = new Handler(this);

    }

    /**
     * List item onClick
     */
    private AdapterView.OnItemClickListener mOnClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, final View arg1, int posdition, long arg3) {
            // During a selection a tap toggles the row: a checked position is removed from both
            // lists at the same index, and an unchecked one falls through to be appended below.
            // Example: with positions [4, 7], tapping 7 removes index 1 from both, and tapping 9
            // gives [4, 7, 9].
            if (checkedPositions.size() > 0) {
                AppSettings.unreadCount = 1;
                for (int i = 0; i < checkedPositions.size(); i++) {
                    // The stored Integer is unboxed, so values are compared, not references.
                    if (checkedPositions.get(i) == posdition) {
                        // remove(int) removes by index, which keeps the two lists aligned;
                        // remove(Integer) would search by value instead.
                        checkedPositions.remove(i);
                        selectedModels.remove(i);
                        notifyNavigation("check", selectedModels.size());
                        arg1.setBackgroundResource(R.color.transparent);
                        // Removing the last checked row ends the selection, which restores long
                        // press and hides the selection menu items.
                        if (checkedPositions.size() == 0) {
                            clearSelection(false);
                        }
                        updateCallMenuVisibility();
                        return;
                    }
                }

            } else {
                // Outside a selection a tap opens the call's details.
                RecentDataModel model = ((RecentItem) listView.getItemAtPosition(posdition)).getRecentDataModel();
                Intent details = new Intent(getActivity(), RecentDetailsActivity.class);
                details.putExtra("contact_reference_number", (int) model.getContact_reference());
                details.putExtra("contact_number", model.getDestination_phone_number());
                details.putExtra("contact_recent_data_model", model.getMeta_data());
                startActivity(details);
                return;
            }

            // Reached when the position is not already checked, so a position never appears twice
            // through this path.
            selectedModels.add(((RecentItem) listView.getItemAtPosition(posdition)).getRecentDataModel());
            checkedPositions.add(Integer.valueOf(posdition));
            arg1.setBackgroundResource(R.color.app_color_hover);
            notifyNavigation("check", selectedModels.size());
            updateCallMenuVisibility();

        }
    };

    /**
     * List item long click event . Show contextual cation bar for delete
     */
    private AdapterView.OnItemLongClickListener mOnItemLongClickListener = new AdapterView.OnItemLongClickListener() {

        // Starts a selection with the pressed row and turns off long press until clearSelection
        // restores it, so a long press cannot add the same row twice. Returning true consumes the
        // event, so no click fires after it.
        @Override
        public boolean onItemLongClick(AdapterView<?> arg0, final View arg1, int posdition,
                long arg3) {
            AppSettings.unreadCount = 1;

            checkedPositions.add(Integer.valueOf(posdition));
            selectedModels.add(((RecentItem) listView.getItemAtPosition(posdition)).getRecentDataModel());
            arg1.setBackgroundResource(R.color.app_color_hover);
            listView.setOnItemLongClickListener(null);
            if (callMenuItem != null) {
                // Same sync-dependent icon choice as in onCreateOptionsMenu.
                if (AppSettings.isSyncing) {
                    callMenuItem.setIcon(R.drawable.ic_sync_call);
                } else {
                    callMenuItem.setIcon(R.drawable.ic_call_white_24dp);
                }
            }
            // Call is shown as well, since the selection has exactly one row at this point.
            setMenuItemsVisibility(new int[] {R.id.menu_item_done, R.id.menu_item_call, R.id.menu_item_delete}, new String[] {"show", "show", "show"});

            notifyNavigation("check", selectedModels.size());
            return true;
        }
    };

    @Override
    public Loader<List<RecentItem>> onCreateLoader(int id, final Bundle bundle) {
        // Only id 1 gets a loader; any other id returns null. The existing adapter is attached
        // again before the new load, and the loader is built with the application context from
        // AppBootstrap, not the activity. The bundle carries loader_list_type from reloadList, and
        // forceLoad asks for a load right away.
        if (id == 1) {

            if (adapter != null && listView != null) {
                listView.setAdapter(adapter);
            }
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
            RecentListLoader recentListLoader =  new RecentListLoader(AppBootstrap.getAppContext(), bundle);
            recentListLoader.forceLoad();

            return recentListLoader;
        }
        return null;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        this.menu = menu;
        // Inflate the menu; this adds items to the action bar if it is present.
        inflater.inflate(R.menu.menu_recent_list_fragment, menu);
        // Kept for later icon changes in handleMessage and the long-press listener.
        MenuItem item = menu.findItem(R.id.menu_item_call);
        callMenuItem = item;
        if (item != null) {
            if (AppSettings.isSyncing) {
                item.setIcon(R.drawable.ic_sync_call);
            } else {
                item.setIcon(R.drawable.ic_call_white_24dp);
            }
        }

        } // onCreateOptionsMenu

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.recent_list_fragment, container, false);

        snackbarLayout = rootView.findViewById(R.id.snackbar_coordinate_layout);

        listView = rootView.findViewById(R.id.list);

        progressContainer = rootView.findViewById(R.id.progress_container);

        refreshLayout = rootView.findViewById(R.id.pullToRefresh);

        // Pull-to-refresh asks the VoIP service to sync, stops the spinner at once, and reloads
        // after 500 ms. The isAdded check skips that reload if the fragment has left in the
        // meantime, and reloadList takes the filter from preferences, so the current filter stays.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                requestVoipSync();

                refreshLayout.setRefreshing(false);

                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        if (!isAdded()) {
                            return;
                        }
                        reloadList("menu_item_all");
                        updateTabButtons();
                    }
                }, 500);
            }
        });

        // ALL Button
        allButton = rootView.findViewById(R.id.recent_all_btn);
        allButton.setTypeface(Typeface.DEFAULT_BOLD);
        allButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A filter change first ends any selection, because its positions refer to rows of
                // the old list.
                if (AppSettings.unreadCount == 1) {
                    clearSelection(false);
                }

                AppPreferences.setRecentCallListType("All Calls");
                reloadList("menu_item_all");
                updateTabButtons();
            }
        });

        // Missed button
        missedButton = rootView.findViewById(R.id.recent_missed_btn);
        missedButton.setTypeface(Typeface.DEFAULT_BOLD);
        missedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (AppSettings.unreadCount == 1) {
                    clearSelection(false);
                }

                AppPreferences.setRecentCallListType("Missed Calls");
                reloadList("menu_item_all");
                updateTabButtons();
            }
        });

        // Selection is tracked by the fragment's own lists and row backgrounds, not by the list's
        // checked state.
        listView.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
        listView.setOnItemClickListener(mOnClickListener);
        listView.setOnItemLongClickListener(mOnItemLongClickListener);

        noHistoryView = rootView.findViewById(R.id.no_history);

        // Must be assigned before the first reloadList, which calls initLoader on it.
        loaderManager = getLoaderManager();

        // First load. onResume requests another soon after, and that one restarts the loader if it
        // has already started.
        reloadList("menu_item_all");
        updateTabButtons();

        return rootView;

    } // onCreateView

    @Override
    public void onDestroy() {
        // Undoes the activity callback set in onResume and unregisters from contact changes,
        // whether or not onCreate registered.
        AppSettings.activityCallback = null;
        ContactObserver.removeListener(this);
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
        // The static handler is dropped, so getHandler returns null once this fragment is
        // detached.
        handler = null;
    }

    @Override
    public void onLoadFinished(Loader<List<RecentItem>> listLoader, List<RecentItem> data) {
        // update interface data
        if (listLoader.getId() == 1) {

            // data must not be null; an empty result shows the no-history text.
            if (data.size() > 0) {
                noHistoryView.setVisibility(View.GONE);
            } else {
                noHistoryView.setVisibility(View.VISIBLE);
            }

            // The first result creates the adapter, and later ones replace its contents in place.
            // Either way the progress view hides and the list becomes visible again, undoing what
            // reloadList did.
            if (adapter == null) {
                adapter = new RecentCallsAdapter(getActivity().getBaseContext(), data, this);
                listView.setAdapter(adapter);
            } else {
                adapter.clear();
                adapter.addAll(data);
                listView.setAdapter(adapter);
            }

            adapter.notifyDataSetChanged();
            progressContainer.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case R.id.menu_item_call:

            if (PermissionChecker.hasMicrophonePermissions(this.getContext())) {
                // Dials only with exactly one selected row, otherwise nothing happens. Unlike a
                // row's call action, this hands the number to the interaction listener and skips
                // the prefix and network checks.
                if (selectedModels.size() == 1) {
                    notifyDial(selectedModels.get(0));
                }
            } else {
                requestMicrophonePermissions();
            }
            break;
        case R.id.menu_item_delete:
            confirmDelete();
            break;
        case R.id.menu_item_done:
            clearSelection(false);
            break;
        }

        return super.onOptionsItemSelected(item);
    } // onOptionsItemSelected

    @Override
    public void onPause() {
        super.onPause();
        // Dismissing here drops a pending delete confirmation, and the selection clears on every
        // pause, so no selection is left after a pause.
        if (dialog != null && dialog.isVisible()) {
            dialog.dismiss();
        }

        clearSelection(false);

    }

    @Override
    public void onResume() {
        super.onResume();
        AppUtils.logInfo(TAG, " onResume called...");

        // Registers as the activity callback, resets the selection flag and reloads with the
        // stored filter each time the fragment resumes.
        AppSettings.activityCallback = this;
        AppSettings.unreadCount = 0;

        reloadList("onResume");
        updateTabButtons();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    public void onFinishDialog(Bundle result) {
        // Shared result handler for the delete and connectivity dialogs, told apart by tag. A
        // positive result from any tag other than connectivityDialog deletes a record for each
        // selected model, then the list reloads and the selection clears. A negative result
        // changes nothing and leaves the selection active.
        if (result.getBoolean("TAG_RESULT")) {
            if(!result.getString("TAG_DIALOG_TAG").equals("connectivityDialog")) {
                // Call record was deleted, remove selected item from
                // database
                int infoLength = selectedModels.size();
                // The count is taken once; deleteRecord does not change selectedModels, so every
                // selected entry is visited.
                for (int i = 0; i < infoLength; i++) {
                    deleteRecord(selectedModels.get(i));

                }
            }
            reloadList("onFinishDialog");
            clearSelection(false);
        }

    }

    /**
     * Passes the raw destination number to the interaction listener as action_type 2; listener is
     * set from onAttach until onDetach.
     */
    private void notifyDial(RecentDataModel dialModel) {
        Bundle mResponseBundle = new Bundle();
        mResponseBundle.putInt("action_type", 2);
        mResponseBundle.putString("dial_number", dialModel.getDestination_phone_number());
        listener.onFragmentInteraction(mResponseBundle);
    }

    @SuppressWarnings("unchecked")
    private void confirmDelete() {
        // Setting the flag to 0 before the dialog appears stops handler messages of type 1 or 2
        // from clearing the selection while the dialog is open.
        AppSettings.unreadCount = 0;
        showDeleteDialog(selectedModels.size());
    }

    /**
     * MainActivity close callback; ends any selection.
     */
    @Override
    public void onClose() {
        clearSelection(false);
    }

    /**
     * Highlights are cleared before the position list is emptied, because clearCheckedHighlights
     * walks that list. When noInteraction is true the menu items keep their state; every caller
     * here passes false.
     */
    private void clearSelection(boolean noInteraction) {
        AppSettings.unreadCount = 0;
        clearCheckedHighlights();
        if (checkedPositions != null) {
            checkedPositions.clear();
        }
        if(selectedModels != null) {
            selectedModels.clear();
        }
        notifyNavigation("navigation", 0);
        if (listView != null) {
            // Restores the long-press listener that was removed when the selection started.
            listView.setOnItemLongClickListener(mOnItemLongClickListener);
        }
        if (!noInteraction) {
            setMenuItemsVisibility(new int[] {R.id.menu_item_done, R.id.menu_item_call, R.id.menu_item_delete}, new String[] {"hide", "hide", "hide"});
            AppSettings.unreadCount = 0;
        }
    }

    /**
     * states[i] applies to menuItemIds[i], so states must be at least as long as menuItemIds. Only
     * "hide" hides an item and any other string shows it. The == comparison works for the literals
     * passed here because identical string literals are interned.
     */
    private void setMenuItemsVisibility(int menuItemIds[], String states[]) {
        if(menu != null) {
            for (int i = 0; i < menuItemIds.length; i++) {
                MenuItem item = menu.findItem(menuItemIds[i]);
                if (item != null) {
                    if (states[i] == "hide") {
                        item.setVisible(false);
                    } else {
                        item.setVisible(true);
                    }
                }
            }
        }
    }

    private void clearCheckedHighlights() {
        AppSettings.unreadCount = 0;
        if(checkedPositions.size() > 0) {
            for (int i = 0; i < checkedPositions.size(); i++) {
                // Each stored position is converted to a child index of the list.
                View item = listView.getChildAt(checkedPositions.get(i) - listView.getFirstVisiblePosition());
                // Must check item for null before setting highlight because
                // item may have already been scrolled outside it's parent layout at this point
                if (item != null) {
                    item.setBackgroundResource(R.color.transparent);
                }
            }
        }
    }

    /**
     * Sends the VoIP service manager a message with what 1, action_type 48 and origin code 15.
     * Nothing waits for a reply; the refresh listener times the reload on its own.
     */
    private void requestVoipSync() {
        Bundle mBundle = new Bundle();
        mBundle.putInt("from_which_ui", 15);
        mBundle.putInt("action_type", 48);
        Message message = new Message();
        message.what = 1;
        message.setData(mBundle);

        AppSettings.getVoipServiceManager().sendMessage(message);

        AppUtils.logInfo(TAG, "AppFirebaseMessagingService To VoipService");
    }

    private void deleteRecord(RecentDataModel deleteModel) {
        AppBootstrap.getSdkManager();
        // Removal is keyed on the phone column and the model's destination number passed to the
        // DAO.
        ServiceRegistry.getInstance().recentDAOManager.deleteByColumnAviation(CallColumn.PHONE_STRING.getValue(), deleteModel.getDestination_phone_number());
    }

    public void reloadList(String callPlace) {
        String listType = AppPreferences.getRecentCallListType();
        Bundle loaderArgs = new Bundle();
        // Only the stored preference sets the filter: "Missed Calls" maps to type 2, "All Calls"
        // to type 1, and any other value leaves the type out of the loader arguments.
        if (listType.equals("Missed Calls")) {
            AppUtils.logInfo(TAG, listType);
            loaderArgs.putInt("loader_list_type", 2);
        } else if (listType.equals("All Calls")) {
            AppUtils.logInfo(TAG, listType);
            loaderArgs.putInt("loader_list_type", 1);
        }

        // Runs only while attached. The list hides and the progress view shows until
        // onLoadFinished reverses both.
        if(isAdded()) {
            listView.setVisibility(View.INVISIBLE);
            progressContainer.setVisibility(View.VISIBLE);
            Loader loader = null;
            if (loaderManager != null) {
                loader = loaderManager.getLoader(1);
            }
            // restartLoader drops the running loader and calls onCreateLoader with the new
            // arguments. initLoader reuses an existing loader with its old arguments and calls
            // onCreateLoader only when none exists.
            if (loader != null && loader.isStarted()) {
                loaderManager.restartLoader(1, loaderArgs, this);
            } else {
                loaderManager.initLoader(1, loaderArgs, this);
            }
            loadCount++;
        }
    }

    @Override
    public void onLoaderReset(Loader<List<RecentItem>> loader) {

        // adapter must already exist, which holds once onLoadFinished has run.
        if (loader.getId() == 1) {
            adapter.clear();
        }
    }

    private void showDeleteDialog(int size) {
        FragmentManager fm = getFragmentManager();
        dialog = new AlertDialogFragment();
        dialog.setResultListener(this);
        Bundle deleteDataDialog = new Bundle();
        deleteDataDialog.putString("args_title", getResources().getString(R.string.delete_dialog_title_history));
        String msg;
        // With 3 rows the message is the multiple-start text, " 3 ", then the multiple-end text.
        // With 1 or 0 rows it is the single-record text. The answer returns to onFinishDialog
        // under the tag "Delete Dialog".
        if (size > 1) {
            msg = getResources().getString(R.string.delete_dialog_message_multiple_start) + " " + size + " ";
            msg += getResources().getString(R.string.delete_dialog_message_multiple_end);
        } else {
            msg = getResources().getString(R.string.delete_dialog_details_history);
        }

        deleteDataDialog.putString("args_message", msg);
        deleteDataDialog.putInt("args_type", 0);
        dialog.setArguments(deleteDataDialog);
        dialog.show(fm, "Delete Dialog");
    }

    // the bundle is built but not delivered anywhere
    private void notifyNavigation(String nav, int selectedItemSize) {
        Bundle mResponse = new Bundle();
        mResponse.putInt("section_number", sectionNumber);
        mResponse.putInt("recent_list_fragment_response", 3);
        mResponse.putString("action_bar_icon", nav);
        mResponse.putInt("item_size", selectedItemSize);

        }

    /**
     * Same message shape as requestVoipSync, what 1 to the VoIP service manager, but with
     * action_type 2, origin code 2 and the number attached.
     */
    private void dialNumber(String phoneNumber){
        Bundle bundle = new Bundle();
        bundle.putInt("from_which_ui", 2);
        bundle.putInt("action_type", 2);
        bundle.putString("dial_number", phoneNumber);
        Message message = new Message();
        message.what = 1;
        message.setData(bundle);

        AppUtils.logInfo("onOptionsItem", "RecentDetailActivity :: onChangeDialPlanPriority :: Final Message: " + message);

        AppSettings.getVoipServiceManager().sendMessage(message);
    }

    /**
     * Static, so the listener covers every instance and stays set after they are gone.
     */
    public static void setTabListener(SlidingTabLayoutView.BadgeCountListener tabListener) {
        RecentCallsFragment.tabListener = tabListener;
    }
}
