/*
 * Runs the profile list screen. It builds a ProfileListAdapter from the profiles in its arguments,
 * shows an empty-state text when there are none, and reloads from the host activity whenever a
 * local broadcast announces a profile change. A tap on an offline profile opens its details, while
 * a long press toggles a single selected offline row. The selection index decides which menu items
 * are visible and which profile a confirmed delete dialog reports to the host. Edits are refused
 * with a toast whenever the call manager holds any call, and the host must implement
 * ProfileListener.
 */
package com.sb.app.profile;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.brotecs.phoring.R;
import com.sb.app.application.AppBootstrap;
import com.sb.app.application.util.AlertDialogFragment;
import com.sb.sdk.profilemanager.ConnectionMode;
import com.sb.sdk.profilemanager.Profile;
import com.sb.sdk.util.AppUtils;

import java.util.ArrayList;
import java.util.Timer;

public class ProfileListFragment extends Fragment implements ProfileActionListener, AlertDialogFragment.DialogResultListener {
    private Context context;
    private ListView profileListView;
    private TextView noAccountText;
    /**
     * Null when the host is not a ProfileSettingsActivity; taps and the add and delete actions
     * then only show the call-in-progress toast.
     */
    private ProfileSettingsActivity settingsActivity;
    /**
     * Null until onCreateOptionsMenu runs; applyMenuVisibility does nothing while it is null.
     */
    private Menu menu = null;
    private ProfileListAdapter adapter;
    private ProfileListener interactionListener;
    /**
     * Adapter position of the highlighted offline row, or -1 for none. Each change here is
     * followed by adapter.setSelectedPosition, so the fragment and adapter always agree.
     */
    private int selectedPosition = -1;
    private AlertDialogFragment deleteDialog;
    /**
     * When true, the list scrolls to its last row once the view is created.
     */
    private boolean redirected;
    private Timer refreshTimer;
    /**
     * Starts as the list from the arguments and is replaced on every broadcast. The adapter copies
     * it in the same order, so selectedPosition indexes both the same way in onFinishDialog.
     */
    private ArrayList<Profile> profiles;

    /**
     * receive broadcast no matter any change on profiles, then refresh UI
     */
    BroadcastReceiver profileChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            AppUtils.logInfo("NotifyChange", "ProfileListFragment -> onReceive");
            // The host must be a ProfileSettingsActivity, or this cast throws. selectedPosition is
            // an index, so the selection is cleared when the list is replaced.
            profiles = ((ProfileSettingsActivity) ProfileListFragment.this.context).getProfileListWithHeaders();
            adapter.setProfiles(profiles);
            selectedPosition = -1;
            adapter.setSelectedPosition(selectedPosition);
            updateMenuForSelection(selectedPosition);
            // The adapter is attached here only when the list started empty and now has entries,
            // so the empty-state text stays until the first profile arrives.
            if (profileListView.getAdapter() == null && !profiles.isEmpty()) {
                profileListView.setAdapter(adapter);
                noAccountText.setVisibility(View.GONE);
                profileListView.setVisibility(View.VISIBLE);
            }
        }
    };

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails at attach time if the host does not implement ProfileListener, since profile
        // changes and delete results are reported through it.
        if (context instanceof ProfileListener) {
            interactionListener = (ProfileListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // newInstance supplies the arguments; onCreateView needs profiles to be non-null.
        context = getActivity();
        if (getActivity() instanceof ProfileSettingsActivity) {
            settingsActivity = (ProfileSettingsActivity) getActivity();
        }
        if (getArguments() != null) {
            profiles = getArguments().getParcelableArrayList("enableProfile_info");
            redirected = getArguments().getBoolean("REDIRECTED");
        }
        //receive broadcast, update profiles when change happens
        IntentFilter filter = new IntentFilter("broadcast_profile_changed");
        // Registered on the process-wide LocalBroadcastManager, the same instance onDestroy
        // unregisters from, so the receiver lives from onCreate to onDestroy.
        LocalBroadcastManager.getInstance(getActivity().getApplicationContext()).registerReceiver(profileChangeReceiver, filter);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_settings, menu);
        // The reference is kept so later selection changes can show or hide items; until then,
        // visibility comes from the menu resource.
        this.menu = menu;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.profile_list, container, false);
        noAccountText = rootView.findViewById(R.id.no_active_account);
        profileListView = rootView.findViewById(R.id.profile_listview);
        profileListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        // The adapter is always created, but it is attached only when there are profiles, so the
        // empty-state text can show instead.
        adapter = new ProfileListAdapter(context, profiles,this);
        if (profiles.isEmpty()) {
            profileListView.setVisibility(View.GONE);
            noAccountText.setVisibility(View.VISIBLE);
        } else {
            profileListView.setAdapter(adapter);
            noAccountText.setVisibility(View.GONE);
            profileListView.setVisibility(View.VISIBLE);
        }
        if (redirected) {
            // Example: with five rows this selects position 4, the last one.
            profileListView.setSelection(adapter.getCount() - 1);
        }
        // With no selection, a tap on an offline account opens its details. With a selection
        // active, taps move or clear it instead. Example: selected 2, tap 2 gives -1, and tap an
        // offline row at 4 gives 4. A tap on a header or online row keeps the selection but still
        // reapplies the menu.
        profileListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int index, long longIndex) {
                // While a call is in progress (isCallActive), taps only show a toast.
                if (settingsActivity != null && !isCallActive()) {
                    Profile profile = adapter.getItem(index);
                    if (selectedPosition == -1) {
                        if (!profile.isHeader()) {
                            // Only OFFLINE profiles open details; online and auto-discovered rows
                            // ignore taps.
                            if (profile.getSipProfileType().equals(ConnectionMode.OFFLINE)) {
                                Intent intent = new Intent(context, ProfileDetailsActivity.class);
                                if (profile != null) {
                                    intent.putExtra("profile", (Parcelable) profile);
                                }
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                startActivity(intent);
                            }
                        }
                    } else {
                        //DeSelected
                        if (selectedPosition == index) {
                            selectedPosition = -1;
                        } else {
                            if (!profile.isHeader()) {
                                if (profile.getSipProfileType().equals(ConnectionMode.OFFLINE)) {
                                    selectedPosition = index;
                                }

                            }
                        }
                        adapter.setSelectedPosition(selectedPosition);
                        updateMenuForSelection(selectedPosition);
                    }
                } else {
                    Toast.makeText(context, "Call in progress", Toast.LENGTH_SHORT).show();
                }

            }
        });

        // Toggles the selection without checking for calls, and returns true to consume the event
        // so no ordinary click follows.
        profileListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int index, long longIndex) {
                Profile profile = adapter.getItem(index);
                //Selected
                if (selectedPosition == index) {
                    selectedPosition = -1;
                } else {
                    if (!profile.isHeader()) {
                        if (profile.getSipProfileType().equals(ConnectionMode.OFFLINE)) {
                            selectedPosition = index;
                        }
                    }
                }
                adapter.setSelectedPosition(selectedPosition);
                updateMenuForSelection(selectedPosition);
                return true;
            }
        });
        refreshTimer = new Timer();
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stopped here as well as in onDestroyView, so the timer is ended whichever of the two
        // runs.
        refreshTimer.cancel();
        //unregister broadcast
        LocalBroadcastManager.getInstance(getActivity().getApplicationContext()).unregisterReceiver(profileChangeReceiver);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        refreshTimer.cancel();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        interactionListener = null;
    }

    @Override
    public void onFinishDialog(Bundle result) {
        // Reached through DialogResultListener when the delete dialog closes. Only a true
        // TAG_RESULT with an active selection sends the selected profile to the host; the
        // selection itself is left unchanged here.
        if (result.getBoolean("TAG_RESULT") && selectedPosition != -1) {
            interactionListener.onProfileUpdate(profiles.get(selectedPosition));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Add and delete use the same call gate as taps. Done clears the selection without
        // checking calls. The result always comes from super, which by default returns false.
        switch (item.getItemId()) {
            case R.id.menu_add_profile:
                if (settingsActivity != null && !isCallActive()) {
                    openProfileDetails(null);
                } else {
                    Toast.makeText(context, "Call in progress", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.menu_item_delete:
                if (settingsActivity != null && !isCallActive()) {
                    confirmDelete();
                } else {
                    Toast.makeText(context, "Call in progress", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.menu_item_done:
                selectedPosition = -1;
                adapter.setSelectedPosition(selectedPosition);
                updateMenuForSelection(selectedPosition);
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    private void confirmDelete(){
        showDeleteDialog();
    }

    /**
     * setResultListener(this) routes the dialog's outcome to onFinishDialog.
     */
    private void showDeleteDialog() {
        FragmentManager fragmentManager = getFragmentManager();
        deleteDialog = new AlertDialogFragment();
        deleteDialog.setResultListener(this);
        Bundle bundle = new Bundle();
        bundle.putString("args_title", getResources().getString(R.string.delete_dialog_title_Profile));
        bundle.putString("args_message", getResources().getString(R.string.delete_dialog_message));
        bundle.putInt("args_type", 0);
        deleteDialog.setArguments(bundle);
        deleteDialog.show(fragmentManager, "Delete Dialog");
    }

    /**
     * The add action calls this with null, so the details activity receives a null "profile"
     * extra, which the inline comment ties to a new profile.
     */
    private void openProfileDetails(Profile profile) {
        Intent intent = new Intent(context, ProfileDetailsActivity.class);
        if (profile == null) { //add new profile
            intent.putExtra("profile", (Parcelable) profile);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }

    /**
     * The keys must match the ones onCreate reads back.
     */
    public static ProfileListFragment newInstance(ArrayList<Profile> profileArrayList, boolean redirectSetting) {
        ProfileListFragment fragment = new ProfileListFragment();
        Bundle args = new Bundle();
        args.putParcelableArrayList("enableProfile_info", profileArrayList);
        args.putBoolean("REDIRECTED", redirectSetting);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Called by the adapter when a switch or secure dialog changes a profile. The change is
     * forwarded to the host as onProfileCreate and dropped after onDetach clears the listener.
     */
    @Override
    public void onProfileChanged(Profile profile) {
        if (interactionListener != null) {
            interactionListener.onProfileCreate(profile);
        }
    }

    @Override
    public boolean isCallActive() {
        // Any call model counts as an active call.
        return AppBootstrap.getCallManager().getCallModelCount() > 0;
    }

    /**
     * menuIds and menuName are parallel arrays, so entry i of one pairs with entry i of the other.
     * A "hide" entry hides the item and anything else shows it; ids not found in the menu are
     * skipped.
     */
    private void applyMenuVisibility(int[] menuIds, String[] menuName) {
        if (menu != null) {
            for (int i = 0; i < menuIds.length; i++) {
                int itemId = menuIds[i];
                MenuItem item = menu.findItem(itemId);
                if (item != null) {
                    if (menuName[i] == "hide") {
                        item.setVisible(false);
                    } else {
                        item.setVisible(true);
                    }
                }
            }
        }
    }


    /**
     * With no selection only Add is visible; with a selection, Done and Delete show and Add hides,
     * so adding and deleting are never offered together.
     */
    private void updateMenuForSelection(int selectedPosition) {
        if (selectedPosition == -1) {
            applyMenuVisibility(new int[]{
                            R.id.menu_item_done,
                            R.id.menu_item_delete,
                            R.id.menu_add_profile
                    },
                    new String[]{
                            "hide",
                            "hide",
                            "show"});
        } else {
            applyMenuVisibility(new int[]{
                            R.id.menu_item_done,
                            R.id.menu_item_delete,
                            R.id.menu_add_profile
                    },
                    new String[]{
                            "show",
                            "show",
                            "hide"});
        }
    }
}
