/*
 * Shows one phone number's contact header, with its name, number type, image and optional account
 * name, above the list of recent calls and messages for that number, and routes the call, message,
 * edit, add-contact and delete actions. onCreate reads the arguments, looks up the contact and the
 * history rows, clears the missed-call status and creates the static handler and the selection
 * lists. onCreateView then builds the header and the list and calls refreshContactInfo.
 * onCreateOptionsMenu stores the menu so later applyMenuVisibility calls can toggle its items.
 * Requests to the host travel as bundles keyed "response" through the FragmentInteractionListener:
 * 4 dials, 2 deletes a row and 3 updates the action bar. ContactObserver callbacks re-query the
 * contact and redraw the header.
 */
package com.sb.app.recent;

import android.Manifest;
import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.BaseColumns;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.brotecs.phoring.R;
import com.google.android.material.snackbar.Snackbar;
import com.sb.app.application.ActivityInteractionListener;
import com.sb.app.application.AppBootstrap;
import com.sb.app.application.AppPreferences;
import com.sb.app.application.AppSettings;
import com.sb.app.application.FragmentInteractionListener;
import com.sb.app.application.util.AlertDialogFragment;
import com.sb.app.message.ui.ChattingActivityMessage;
import com.sb.sdk.ServiceRegistry;
import com.sb.sdk.contactmanager.ContactIdCallback;
import com.sb.sdk.contactmanager.ContactObserver;
import com.sb.sdk.contactmanager.NumberAndType;
import com.sb.sdk.contactmanager.SoftPhoneContactModel;
import com.sb.sdk.dbmanager.RecentDataModel;
import com.sb.sdk.util.AppUtils;
import com.sb.sdk.util.CallColumn;
import com.sb.sdk.util.PermissionChecker;

import de.hdodenhof.circleimageview.CircleImageView;

import core.env.app.config.AppBuildConfig;
import core.env.app.config.AppFlavor;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows the contact details and the call history of a single number.
 * <p/>
 * The parent fragment or the activity containing this fragment MUST implement
 * {@link FragmentInteractionListener}.
 */
public class RecentDetailsFragment extends Fragment implements AdapterView.OnItemClickListener, AlertDialogFragment.DialogResultListener,
                                                               ActivityInteractionListener, Handler.Callback, ContactIdCallback {

	/**
	 * Extra put on the contact edit and insert intents launched from the options menu.
	 */
	private final String finishOnSaveKey = "finishActivityOnSaveCompleted";
	private final static String TAG = RecentDetailsFragment.class.getSimpleName();
	/**
	 * Static, so other code can reach it through getHandler. It is created in onCreate, recreated
	 * in onResume when null, and cleared in onDetach. Only the most recently created instance's
	 * handler is held.
	 */
	private static Handler handler = null;

	/**
	 * Argument key under which newInstance stores the account JSON that onCreateView parses for
	 * the account name.
	 */
	private static String recentDataModelKey = "contact_recent_data_model";

	/**
	 * Recent detail item to be deleted
	 */
	public static ArrayList<RecentDataModel> selectedRecents = null;

	/**
	 * Set in onAttach and cleared in onDetach. Every request to the host goes through it and is
	 * dropped while it is null.
	 */
	private FragmentInteractionListener listener;

	private RecentDetailsActivity hostActivity;
	RecentDetailsAdapter adapter = null;

	AbsListView detailsListView;
	TextView accountNameView;
	TextView contactNumberView;
	TextView contactNameView;
    CircleImageView contactImageView;

	private List<RecentDataModel> recentList;
	private MenuItem callMenuItem = null;

	/**
	 * List positions whose rows clearHighlights resets to transparent.
	 */
	private ArrayList<Integer> selectedPositions = null;
	private boolean isSavedContact;
	/**
	 * Nonzero makes onCreate look the contact up, and a positive value decides which contact menu
	 * item is shown. onResult resets it from the contact's id, or to 0 when no contact is found.
	 */
	private long contactReferenceNumber;
	private String accountJson;
	private SoftPhoneContactModel contactModel = null;
	private String contactNumber;
	/**
	 * Title-cased type of the contact number that matches contactNumber. When set, it prefixes the
	 * subtitle.
	 */
	private String numberTypeLabel;

	private AlertDialogFragment deleteDialog;

	private String displayName;
	private String subtitle;
	private Boolean isFirstCreate;

	private Menu optionsMenu = null;
	View rootView;
	CoordinatorLayout snackbarParent;

	/**
	 * Mandatory empty constructor for the fragment manager to instantiate the
	 * fragment (e.g. upon screen orientation changes).
	 */
	public RecentDetailsFragment() {
	}

	/**
	 * The int is read back with getInt in onCreate, and the account JSON is stored under
	 * recentDataModelKey.
	 */
	public static RecentDetailsFragment newInstance(int contactReferenceNumber, String contactNumber, String accountJson) {
		RecentDetailsFragment fragment = new RecentDetailsFragment();
		Bundle args = new Bundle();
		args.putInt("contact_reference_number", contactReferenceNumber);
		args.putString("contact_number", contactNumber);
		args.putString(recentDataModelKey, accountJson);
		fragment.setArguments(args);
		return fragment;
	}

    /**
     * Opens the chat screen for the number and passes the contact reference as a string.
     * FLAG_ACTIVITY_CLEAR_TOP reuses an existing chat instance in the task, and the host is
     * finished afterwards so the details screen is not returned to.
     */
    private void openMessageScreen(String numberTo) {

        Intent composeSms = new Intent(hostActivity, ChattingActivityMessage.class);
        composeSms.putExtra("compose_message", false);
        composeSms.putExtra("sms_receipent", numberTo);
        composeSms.putExtra("sms_receipent_contact_ref", String.valueOf(contactReferenceNumber));
        composeSms.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        hostActivity.startActivity(composeSms);
        hostActivity.finish();
    }

	/**
	 * The number of selected rows decides between the singular and the plural dialog text.
	 */
	private void requestDelete() {

		int itemSize = selectedRecents.size();
		showDeleteDialog(itemSize);
	}

	/**
	 * Child views exist only for visible rows, so the list position is shifted by the first
	 * visible position. For example, position 7 with first visible 5 gives child 2. Off-screen
	 * positions yield null and are skipped, and those rows are rebuilt by the adapter when they
	 * scroll back.
	 */
	private void clearHighlights() {

		if (selectedPositions.size() > 0) {
			for (int i = 0; i < selectedPositions.size(); i++) {
				int pos = selectedPositions.get(i);
				View v = detailsListView.getChildAt(pos - detailsListView.getFirstVisiblePosition());
				if (v != null) {
					v.setBackgroundResource(R.color.transparent);
				}
			}
		}
	}

    /**
     * Fills the header name, subtitle and image from contactModel, and flips the edit and
     * add-contact menu items. It needs the views from onCreateView. The menu toggles do nothing
     * until onCreateOptionsMenu has stored the menu.
     */
    private void refreshContactInfo() {
        if (contactModel != null) {
            isSavedContact = true;
            try {
                displayName = contactModel.getDisplayName();
                AppUtils.logInfo("RecentDetailsBug", "Checking Name: " + displayName);
                if (displayName == null) {

                    // A saved contact with no display name falls back to its default number,
                    // formatted.
                    NumberAndType defaultNumberAndType = contactModel.getDefaultNumberAndType();
                    displayName = AppUtils.formatPhoneNumber(defaultNumberAndType.getNumber(), getContext());
                }

                // IF the Contact has more than one number and types
                List<NumberAndType> numberAndTypes = contactModel.getNumberAndType();
                // Compares stripped numbers by containment in either direction, so a stored number
                // with a country prefix still matches the same number without it. The first match
                // wins.
                for (NumberAndType numberAndType : numberAndTypes) {
                    String numberToCheck = AppUtils.stripPhoneFormatting(numberAndType.getNumber());
                    String givenNumber = AppUtils.stripPhoneFormatting(contactNumber);

                    if (numberToCheck.contains(givenNumber) || givenNumber.contains(numberToCheck)) {
                        numberTypeLabel = numberAndType.getType();
                        numberTypeLabel = AppUtils.toTitleCase(numberTypeLabel);
                        break;
                    }
                }

                String formatedPhoneNumber = AppUtils.formatPhoneNumber(contactNumber + "", getContext());
                // For example, label "Mobile" gives "Mobile " followed by the formatted number.
                // Without a label the subtitle is the formatted number alone.
                subtitle = (numberTypeLabel != null ? numberTypeLabel + " " : "") + formatedPhoneNumber;
                applyMenuVisibility(new int[] { R.id.menu_item_add_to_contact }, new String[] { "hide" });
                applyMenuVisibility(new int[] { R.id.menu_edit_contact }, new String[] { "show" });
            } catch(Exception e) {
                e.printStackTrace();
            }
        } else {
            // With no contact found, the formatted number serves as both the name and the tail of
            // the "Unknown " subtitle.
            isSavedContact = false;
            AppUtils.logInfo("ISSAVEDPROFILE", "Status of current profile is: " + isSavedContact);
            displayName = AppUtils.formatPhoneNumber(AppUtils.formatPhoneNumber(contactNumber, getContext()), getContext());
            subtitle = "Unknown " + displayName;
            applyMenuVisibility(new int[] { R.id.menu_item_add_to_contact }, new String[] { "show" });
            applyMenuVisibility(new int[] { R.id.menu_edit_contact }, new String[] { "hide" });
        }

        contactNameView.setText(displayName);
        contactNumberView.setText(subtitle);

        // Uses the contact photo when there is one, otherwise the placeholder, so a previous photo
        // never lingers.
        if (contactModel != null && contactModel.getImageUri() != null) {
            AppUtils.loadImageInto(contactModel.getImageUri(), contactImageView);
        } else {
            contactImageView.setImageResource((R.drawable.contact_icon_placeholder));
        }
    }

    /**
     * Returns null after onDetach until a new onCreate or onResume sets it again.
     */
    public static Handler getHandler() {

        return handler;
    }

    /**
     * Asks the host to place the call with response code 4 and the number under "dial_number". It
     * does nothing when no listener is attached.
     */
    private void makeCall(String number) {

        Bundle bundle = new Bundle();
        bundle.putInt("response", 4);
        bundle.putString("dial_number", number);

        if (listener != null) {
            listener.onFragmentInteraction(bundle);
        }
    }

    /**
     * Requests the {@link Manifest.permission#RECORD_AUDIO} permission. If an additional rationale should be displayed, the user has to launch the request from
     * a SnackBar that includes additional information.
     */
    private void requestMicrophonePermissions() {
        // Permission has not been granted and must be requested.
        if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.RECORD_AUDIO)) {
            // Provide an additional rationale to the user if the permission was not granted
            // and the user would benefit from additional context for the use of the permission.
            // Display a SnackBar with a button to request the missing permission.
            AppUtils.logInfo(TAG, "Displaying microphone permission rationale to provide additional context.");

            // The permission request waits until the user taps the action. Request code 3 is the
            // one onRequestPermissionsResult checks.
            Snackbar.make(snackbarParent, R.string.permission_microphone_rationale, Snackbar.LENGTH_INDEFINITE).setAction(R.string.ok, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Request the permission
                    requestPermissions(PermissionChecker.microphonePermissions, 3);
                }
            }).show();

        } else {
            // Request the permission. The result will be received in onRequestPermissionResult().
            requestPermissions(PermissionChecker.microphonePermissions, 3);
        }
    }

	/**
	 * Only what 3 with action_type 1 is handled, and it resets the call icon to the non-sync one.
	 * It does nothing if the menu has not been created yet. Returning false lets the Handler's own
	 * handleMessage run as well.
	 */
	@Override
	public boolean handleMessage(Message msg) {

		AppUtils.logInfo("Transfer_UI", "RecentDetailFragment Inside handleMessage");

		if (msg.what == 3) {
			Bundle data = msg.getData();
			int actionType = data.getInt("action_type");

			if (actionType == 1 && callMenuItem != null) {
                callMenuItem.setIcon(R.drawable.ic_menu_call);
            }
        }
        return false;
    }

	@Override
	public void onActivityInteraction(Bundle bundle) { }

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
        // 100 comes back from the add-contact intent and 200 from the edit intent, both launched
        // in onOptionsItemSelected.
        switch(requestCode) {
            // This is for a newly created contact
            case 100:
                // No data is returned when the contact screen is left without saving
                if (data != null && data.getData() != null) {
                    Uri contactData = data.getData();
                    String contactId = getContactIdFromUri(contactData);
                    AppUtils.logInfo("Devon", "contact_id: " + contactId);
                }
                break;
            // After an edit, the contact is re-read by reference number and only the image is
            // refreshed. A failed lookup is ignored and keeps the previous contactModel.
            case 200:
                if(PermissionChecker.hasContactPermissions(getContext())) {
                    try {
                        AppBootstrap.getSdkManager();
                        contactModel = ServiceRegistry.getContactManager().getContactById(String.valueOf(contactReferenceNumber));
                    } catch(Exception e) {
                    }

                    if (contactModel != null) {
                        try {
                            if (contactModel.getImageUri() != null) {
                                AppUtils.loadImageInto(contactModel.getImageUri(), contactImageView);
                            } else {
                                contactImageView.setImageResource((R.drawable.contact_icon_placeholder));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                break;
            }
    }

    /**
     * Returns the _ID of the first row at the URI, or "0" when the cursor is empty, and closes the
     * cursor on both paths. A null cursor makes requireNonNull throw.
     */
    private String getContactIdFromUri(Uri contactData) {

        Cursor result = hostActivity.getContentResolver().query(contactData, null, null, null, null);
        if (Objects.requireNonNull(result).moveToFirst()) {
            String value = result.getString(result.getColumnIndex(BaseColumns._ID));
            result.close();
            return value;
        } else {
            result.close();
            return "0";
        }
    }

	/**
	 * A parent fragment that implements the listener takes precedence over the activity. If
	 * neither implements it, attaching fails with ClassCastException.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		Fragment fragment = this.getParentFragment();

		if (fragment != null && fragment instanceof FragmentInteractionListener) {
			listener = (FragmentInteractionListener) fragment;
		} else if (activity != null && activity instanceof FragmentInteractionListener) {
			listener = (FragmentInteractionListener) activity;
		} else {
			throw new ClassCastException(activity.toString() + " must implement OnFragmentInteractionListener");
		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Each creation replaces the static handler, so handleMessage runs on the newest instance.
		handler = new Handler(this);

		if (savedInstanceState != null) {
			isFirstCreate = false;
		}else {
			isFirstCreate = true;
		}

		Bundle arguments = getArguments();
		if (arguments != null) {
			contactReferenceNumber = getArguments().getInt("contact_reference_number");
			contactNumber = getArguments().getString("contact_number");
			accountJson = getArguments().getString(recentDataModelKey);
		}

		hostActivity = (RecentDetailsActivity) getActivity();

        ContactObserver.addListener(this);

        // The contact is looked up by number only when a reference was passed and contact
        // permission is granted. Otherwise contactModel stays null and the header shows the
        // unsaved form.
        if (contactReferenceNumber != 0) {
            if(PermissionChecker.hasContactPermissions(getContext())) {
                AppBootstrap.getSdkManager();
                contactModel = ServiceRegistry.getContactManager().getContactByNumber(String.valueOf(contactNumber));
            }
        }

        // Resets the missed-call count for the trimmed number. Any failure, including a null
        // number, is swallowed so the screen still opens.
        try {
            AppBootstrap.getSdkManager();

            // This is to put miss call count to 0.
            ServiceRegistry.getDatabaseInitiator().recentDAOManager.updateMissCallStatus(this.contactNumber.trim());
        } catch(Exception e) {
        }

		AppPreferences.getRecentCallListType();

		AppBootstrap.getSdkManager();
		// Loaded once per creation. The adapter built in onCreateView is backed by this same list.
		recentList = ServiceRegistry.getDatabaseInitiator().recentDAOManager
				.getRecentListBySingleStringParameter(CallColumn.PHONE_STRING.getValue(), contactNumber);

        // Both selection lists start empty, so the adapter's selectedRecents read cannot meet null
        // once onCreate has run.
        selectedPositions = new ArrayList<>();
        selectedRecents = new ArrayList<>();
    }

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

		// Clearing before inflating keeps the items from being duplicated when the menu is created
		// again.
		menu.clear();
		inflater.inflate(R.menu.menu_recent_detail, menu);
		super.onCreateOptionsMenu(menu, inflater);

		optionsMenu = menu;
		MenuItem addToContactMenu = null;
		MenuItem editContactMenu = null;

		// With contact permission, a positive reference hides add-contact and any other value
		// hides edit. For example, reference 0 leaves only add-contact visible. Without permission
		// both are hidden.
		if (PermissionChecker.hasContactPermissions(getContext())) {
			if (contactReferenceNumber > 0) {
				addToContactMenu = menu.findItem(R.id.menu_item_add_to_contact);
				addToContactMenu.setVisible(false);
			} else {
				editContactMenu = menu.findItem(R.id.menu_edit_contact);
				editContactMenu.setVisible(false);
			}
		} else {
			addToContactMenu = menu.findItem(R.id.menu_item_add_to_contact);
			addToContactMenu.setVisible(false);
			editContactMenu = menu.findItem(R.id.menu_edit_contact);
			editContactMenu.setVisible(false);
		}

        // The call icon reflects AppSettings.isSyncing. onResume and handleMessage update it again
        // later.
        callMenuItem = menu.findItem(R.id.menu_item_call);
        if (callMenuItem != null) {
            AppUtils.logInfo("MENU_ITEM", "onResume: menuItem: " + callMenuItem);
            if (AppSettings.isSyncing) {
                callMenuItem.setIcon(R.drawable.ic_menu_call_sync);
            } else {
                callMenuItem.setIcon(R.drawable.ic_menu_call);
            }
        }
        menu.findItem(R.id.menu_item_message);

        AppUtils.logInfo("MENU_ITEM", "onCreateOptionsMenu: isNull" + (this.callMenuItem == null));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// Required for onCreateOptionsMenu and onOptionsItemSelected to be called for this
		// fragment.
		setHasOptionsMenu(true);

		rootView = inflater.inflate(R.layout.recent_details_fragment, container, false);
		snackbarParent = rootView.findViewById(R.id.snackbar_coordinate_layout);
		if (isFirstCreate) {
			isFirstCreate = false;
		}
		ViewGroup headerView = rootView.findViewById(R.id.contact_info_container);
		headerView.setVisibility(View.VISIBLE);
		accountNameView = rootView.findViewById(R.id.profile_name);
		// Only the PRO and LITE flavors show the account, read from the "name" field of the
		// "account" object. On a parse error the name stays null and is still set as the text.
		if (AppBuildConfig.flavor == AppFlavor.PRO || AppBuildConfig.flavor == AppFlavor.LITE) {
			String accountName = null;
			try {
				JSONObject accountJsonObject = new JSONObject(accountJson);
				JSONObject accountData = accountJsonObject.getJSONObject("account");
				accountName = accountData.getString("name");
			} catch(JSONException jsonException) {
				jsonException.printStackTrace();
			}
			accountNameView.setVisibility(View.VISIBLE);
			accountNameView.setText(accountName);
		} else  {
			accountNameView.setVisibility(View.GONE);
		}

		contactNameView = rootView.findViewById(R.id.contact_full_name);
        contactNumberView = rootView.findViewById(R.id.contact_number);
        contactImageView = rootView.findViewById(R.id.contact_image);


		// The row layout passed here is handed to the superclass, but the adapter inflates its own
		// call row layout.
		adapter = new RecentDetailsAdapter(getActivity().getBaseContext(), R.layout.recent_details_date_row, recentList);

		detailsListView = rootView.findViewById(R.id.recent_details_list);
		detailsListView.setAdapter(adapter);
		// This is listener set to null. we will implement select single or
		// multiple here
		detailsListView.setOnItemClickListener(null);

		// Runs after the header views are looked up because it writes into them.
		refreshContactInfo();

		return rootView;
	}

	@Override
	public void onDestroy() {
		// Undoes the ContactObserver registration made in onCreate, so onResult stops arriving.
		ContactObserver.removeListener(this);

		super.onDestroy();
	}

	@Override
	public void onDetach() { super.onDetach();

        // Clearing both stops handler messages and host requests from reaching a detached
        // fragment.
        handler = null;
        listener = null;
    }

	@Override
	public void onFinishDialog(Bundle bundle) {

		// The dialog reports confirmation under "TAG_RESULT". Whether it was confirmed or not, the
		// selection and menu are reset afterwards.
		boolean isTrue = bundle.getBoolean("TAG_RESULT");

		if (isTrue) {
			int size = selectedRecents.size();
			// Sends one delete request per selected row. The rows themselves are removed by the
			// host, not from recentList here.
			for (int i = 0; i < size; i++) {
				RecentDataModel recentDataModel = selectedRecents.get(i);
				deleteRecentRow(recentDataModel);
            }
        }
		resetAfterDelete(false);
    }

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		RecentDataModel recentDataModel = recentList.get(position);
    }

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
            case R.id.menu_edit_contact:
                // Defaults to "0" without contact permission. The edit screen opens only when a
                // contact was found, with the id appended to the Contacts content URI.
                String contactId = String.valueOf(0);
                if(PermissionChecker.hasContactPermissions(getContext())) {
                    AppBootstrap.getSdkManager();
                    contactId = ServiceRegistry.getContactManager().getContactIdString(getArguments().getString("contact_number"));
                }

                AppUtils.logInfo("Contact Edit", "Contact Edit : Contact ID: " + contactId);
                if(contactModel != null) {
                    Uri contactUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, Long.parseLong(contactId));
                    Intent intent = new Intent(Intent.ACTION_EDIT);
                    intent.setData(contactUri);
                    intent.putExtra(finishOnSaveKey, true);
                    startActivityForResult(intent, 200);
                }
                break;
            // Calling needs microphone permission, and a missing one triggers the request flow. A
            // null or empty number is never dialled.
            case R.id.menu_item_call:
                if (PermissionChecker.hasMicrophonePermissions(getContext())) {
                    if(contactNumber != null && !contactNumber.isEmpty()) {
                        makeCall(contactNumber);
                    }
                } else {
                    requestMicrophonePermissions();
                }
                break;
            case R.id.menu_item_message:
                openMessageScreen(contactNumber);
                break;
            case R.id.menu_item_add_to_contact:
                // Opens the insert-or-edit contact screen with the number prefilled, and its
                // result returns under code 100.
                Intent intent = new Intent(Intent.ACTION_INSERT_OR_EDIT);
                intent.setType(ContactsContract.Contacts.CONTENT_ITEM_TYPE);
                if (Integer.valueOf(android.os.Build.VERSION.SDK) > 14) {
                    intent.putExtra(finishOnSaveKey, true);
                }
                intent.putExtra(ContactsContract.Intents.Insert.PHONE, contactNumber);
                intent.putExtra(finishOnSaveKey , true);
                startActivityForResult(intent, 100);
                break;
            case R.id.menu_item_delete_recent_details:
                requestDelete();
                break;
            default:
                break;
        }

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Dismissed on pause so the confirmation dialog does not outlive the visible screen.
		if (deleteDialog != null && deleteDialog.isVisible()) {
			deleteDialog.dismiss();
		}
	}


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Code 3 is the microphone request. The outcome is shown as a short snackbar on the
        // fragment's view, and other codes go to the superclass.
        if (requestCode == 3) {
            AppUtils.logInfo(TAG, "Received response for microphone permissions request.");
            // get result for requesting microphone permission
            if (PermissionChecker.verifyPermissionsGranted(grantResults)) {
                Snackbar.make(getView(), R.string.permission_granted_microphone, Snackbar.LENGTH_SHORT).show();
            } else {
                Snackbar.make(getView(), R.string.permission_not_granted_microphone, Snackbar.LENGTH_SHORT).show();
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
	public void onResume() {

		super.onResume();

		// Refreshes the call icon in case the sync state changed while paused, and restores the
		// handler if it was cleared.
		if (callMenuItem != null) {

            if (AppSettings.isSyncing) {
                callMenuItem.setIcon(R.drawable.ic_menu_call_sync);
            } else {
                callMenuItem.setIcon(R.drawable.ic_menu_call);
            }
        }
        if (handler == null) {
            handler = new Handler(this);
        }
    }

	@Override
	public void onSaveInstanceState(Bundle outState) {

		// Saves the reference as a long under the same key that newInstance writes as an int.
		outState.putLong("contact_reference_number", contactReferenceNumber);
		outState.putString("contact_number", contactNumber);

		super.onSaveInstanceState(outState);
    }

	/**
	 * Asks the host to delete one history row by id, with response code 2.
	 */
	private void deleteRecentRow(RecentDataModel recentDataModel) {

		Bundle bundle = new Bundle();
		bundle.putInt("response", 2);
		bundle.putInt("recent_item_row_id", recentDataModel.getId());

		if (listener != null) {
			listener.onFragmentInteraction(bundle);
		}
	}

	/**
	 * menuIds and actions are parallel arrays. "hide" hides the item and any other action shows
	 * it. Nothing happens before the menu exists, or for an id the menu lacks.
	 */
	private void applyMenuVisibility(int[] menuIds, String[] actions) {

		if (optionsMenu != null) {
			for (int i = 0; i < menuIds.length; i++) {
				MenuItem menuItem = optionsMenu.findItem(menuIds[i]);
				if (menuItem != null) {
					if (actions[i] == "hide") {
						menuItem.setVisible(false);
					} else {
						menuItem.setVisible(true);
					}
				}
			}
		}
	}

	/**
	 * Highlights must be cleared before selectedPositions is emptied, because clearHighlights
	 * reads that list.
	 */
	private void resetAfterDelete(boolean flagUiSwitch) {

		clearHighlights();

		if (selectedPositions != null) {
			selectedPositions.clear();
		}
		if (selectedRecents != null) {
			selectedRecents.clear();
		}

		// Sends the "navigation" icon with a selection size of 0, then redraws the list so the
		// rows pick up the emptied selection.
		sendActionBarUpdate("navigation", 0);
		adapter.notifyDataSetChanged();

		// A false flag restores normal mode by hiding delete and showing message.
		if (!flagUiSwitch) {
			applyMenuVisibility(new int[] { R.id.menu_item_delete_recent_details, R.id.menu_item_message }, new String[] { "hide", "show" });
		}

		// Shows edit for a saved contact and add-contact otherwise, and always shows call.
		if (isSavedContact) {
			applyMenuVisibility(new int[] { R.id.menu_edit_contact }, new String[] { "show" });
		} else {
			applyMenuVisibility(new int[] { R.id.menu_item_add_to_contact }, new String[] { "show" });
		}
		applyMenuVisibility(new int[] { R.id.menu_item_call }, new String[] { "show" });
    }

	/**
	 * A size of 0 or 1 uses the single-item message. Larger sizes join the start text, the count
	 * and the end text; for example, 3 gives start + " 3 " + end. Type 0 and this fragment as the
	 * result listener bring the answer back to onFinishDialog.
	 */
	private void showDeleteDialog(int itemSize) {

        FragmentManager fm = getFragmentManager();
        deleteDialog = new AlertDialogFragment();
        deleteDialog.setResultListener(this);
        Bundle bundle = new Bundle();
        bundle.putString("args_title", getResources().getString(R.string.delete_dialog_title_history));

        String msg = getResources().getString(R.string.delete_dialog_details_history);

        if (itemSize > 1) {
            msg = getResources().getString(R.string.delete_dialog_message_multiple_start) + " " + itemSize + " "
                  + getResources().getString(R.string.delete_dialog_message_multiple_end);
        }
        bundle.putString("args_message", msg);
        bundle.putInt("args_type", 0);
        deleteDialog.setArguments(bundle);
        deleteDialog.show(fm, "Delete Dialog");
    }

	/**
	 * Tells the host which action-bar icon to show and how many items are selected, with response
	 * code 3.
	 */
	private void sendActionBarUpdate(String iconFlag, int itemSelectSize) {

		Bundle bundle = new Bundle();
		bundle.putInt("response", 3);
		bundle.putString("action_bar_icon", iconFlag);
		bundle.putInt("item_size", itemSelectSize);

		if (listener != null) {
			listener.onFragmentInteraction(bundle);
		}
	}

    /**
     * Called on contact changes; the profile ids are not read. The contact is re-queried by
     * number, the reference is taken from its id or reset to 0, and the header is redrawn.
     */
    @Override
    public void onResult(List<Integer> profileIds) {
        if(PermissionChecker.hasContactPermissions(getContext())) {
            AppBootstrap.getSdkManager();
            contactModel = ServiceRegistry.getContactManager().getContactByNumber(String.valueOf(contactNumber));
            if (contactModel != null && contactModel.getId() != null) {
                contactReferenceNumber = Long.parseLong(contactModel.getId());
            }else {
                contactReferenceNumber = 0;
            }
            refreshContactInfo();
        }
    }
}
