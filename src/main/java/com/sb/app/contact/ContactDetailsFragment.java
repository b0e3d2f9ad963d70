/*
 * Shows one contact's phone numbers, e-mails, postal and web addresses, and lets the user call,
 * message, edit or delete the contact. The contact is loaded in onCreate, before any view exists.
 * onCreateView then fills the four lists from it and attaches the adapters, and onResume fills the
 * header views and hides empty sections. Number rows report taps back here through
 * NumberRowListener. Calls are screened by prefix, length, microphone permission and network
 * state, and are finally handed to the host listener as a bundle. Deletion runs once in a
 * background task after the confirm dialog returns, then closes the host activity.
 */
package com.sb.app.contact;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.brotecs.phoring.R;
import com.google.android.material.snackbar.Snackbar;
import com.sb.app.application.AppBootstrap;
import com.sb.app.application.AppPreferences;
import com.sb.app.application.FragmentInteractionListener;
import com.sb.app.application.util.AlertDialogFragment;
import com.sb.app.application.util.DialplanDialogFragment;
import com.sb.app.message.ui.ChattingActivityMessage;
import com.sb.sdk.ServiceRegistry;
import com.sb.sdk.contactmanager.EmailAddress;
import com.sb.sdk.contactmanager.NumberAndType;
import com.sb.sdk.contactmanager.PostalAddress;
import com.sb.sdk.contactmanager.SoftPhoneContactModel;
import com.sb.sdk.contactmanager.WebAddress;
import com.sb.sdk.dbmanager.BuddyListTrackerDataModel;
import com.sb.sdk.dbmanager.ContactFavoriteDataModel;
import com.sb.sdk.util.AppUtils;
import com.sb.sdk.util.PermissionChecker;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * The fragment registers itself as the listener of the delete/connectivity dialogs, the dialplan
 * dialogs, the number rows and the static Handler, so each result or tap comes back into one of
 * its callbacks.
 */
public class ContactDetailsFragment extends Fragment implements AlertDialogFragment.DialogResultListener, NumberListAdapter.NumberRowListener, Handler.Callback, DialplanDialogFragment.DialplanListener {

    private static final String TAG = ContactDetailsFragment.class.getSimpleName();
    private static String referenceNumberArg = "contact_reference_number";
    private static String uriArg = "contact_uri";
    /**
     * The Handler is static and set in onCreate. onDetach resets it to null, so getHandler returns
     * null while no instance is attached.
     */
    private static Handler handler = null;
    AbsListView numberListView;
    AbsListView emailListView;
    AbsListView addressListView;
    AbsListView webAddressListView;
    List<NumberAndType> numbers;
    List<EmailAddress> emails;
    List<PostalAddress> addresses;
    List<WebAddress> webAddresses;
    NumberListAdapter numberAdapter;
    EmailAdapter emailAdapter;
    AddressAdapter addressAdapter;
    WebAddressAdapter webAddressAdapter;
    SoftPhoneContactModel contact;
    private String contactReference;
    private Uri contactUri;
    private String displayName;
    private MenuItem editMenuItem;
    AlertDialogFragment confirmDialog;
    private FragmentInteractionListener listener;
    private ProgressBar progressBar;
    private DeleteContactTask deleteContactTask;
    Pair<Boolean, String> dialplanState;
    ContactFavoriteDataModel favorite;
    View rootView;
    RelativeLayout coordinatorLayout;
    ImageView contactImage;
    TextView fullNameView;
    TextView phoneNoView;
    TextView emailView;
    TextView postalAddressView;
    TextView webAddressView;
    TextView line1View;
    TextView line5View;
    TextView line7View;
    TextView line6View;
    ContactDetailsActivity activity;
    /**
     * Holds the raw number of the last call tap. makeCall rebuilds the dialled string from it
     * after a dialplan dialog answers, so it must be set before that dialog is shown.
     */
    String dialedNumber = "";


    /**
     * Lets other code post messages to the current instance. Each message is handled by
     * handleMessage below.
     */
    public static Handler getHandler() {
        return handler;
    }

    /**
     * contactReference is passed to the contact manager. contactUri is parsed into the contact Uri
     * used for editing and deleting.
     */
    public static ContactDetailsFragment newInstance(String contactReference, String contactUri) {
        // Both values travel in the arguments bundle so they survive recreation. onCreate reads
        // them back under the same keys.
        ContactDetailsFragment fragment = new ContactDetailsFragment();
        Bundle args = new Bundle();
        args.putString(referenceNumberArg, contactReference);
        args.putString(uriArg, contactUri);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);

        // A parent fragment that implements the listener takes precedence over the host activity.
        // If neither implements it, attaching fails with ClassCastException.
        Fragment parent = getParentFragment();

        if (parent != null && parent instanceof FragmentInteractionListener) {

            this.listener = (FragmentInteractionListener) parent;
        } else if (context != null && context instanceof FragmentInteractionListener) {

            this.listener = (FragmentInteractionListener) context;
        } else {

            throw new ClassCastException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handler = new Handler(this);
        // Assumes the host is always a ContactDetailsActivity. The adapters and the permission and
        // finish paths use this reference.
        activity = (ContactDetailsActivity) getActivity();
        if (getArguments() != null) {
            contactReference = getArguments().getString(referenceNumberArg);
            contactUri = Uri.parse(getArguments().getString(uriArg));
        }

        // The lists must exist before loadContact. loadContact may finish the activity, and
        // onCreateView reads the lists regardless.
        initLists();
        loadContact();
    }

    private void startDial(String dialedNumber) {
        Bundle bundle = new Bundle();
        // The host listener decides what action type 5 does. This fragment only supplies the
        // number under "dial_number".
        bundle.putInt("action_type", 5);
        bundle.putString("dial_number", dialedNumber);
        listener.onFragmentInteraction(bundle);
    }

    private boolean checkNumber(String number) {
        // Screens a number by its leading characters. Callers guarantee at least one character.
        // Worked cases: "+4930..." passes on '+'; "0049..." passes on "00"; "0301234" fails
        // because the second digit is '3'; "12345" fails because it neither starts with '+' or '0'
        // nor has length 2.
        String firstDigit = number.substring(0, 1);
        boolean isValidDigit = false;

        if (firstDigit.equalsIgnoreCase("+")) {
            isValidDigit = true;
        } else if (firstDigit.equalsIgnoreCase("0")) {
            // A lone "0" is accepted. Longer numbers starting with '0' need a second '0'.
            if (number.length() >= 2) {
                String firstSecondDigits = number.substring(0, 2);
                isValidDigit = firstSecondDigits.equalsIgnoreCase("00");
            } else {
                isValidDigit = true;
            }
        }
        //Two-digit numbers not starting with '+' or '0' are accepted
        if (number.length() == 2 && !firstDigit.equalsIgnoreCase("+") && !firstDigit.equalsIgnoreCase("0")) {
            isValidDigit = true;
        }

        return isValidDigit;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.contact_details_menu, menu);

        editMenuItem = menu.findItem(R.id.menu_edit_contact);
        // Editing needs a content Uri, so the edit item is shown only when one was supplied.
        editMenuItem.setVisible(contactUri != null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.contact_details_fragment, container, false);
        coordinatorLayout = rootView.findViewById(R.id.snackbar_coordinate_layout);
        setHasOptionsMenu(true);

        // Order matters here. Views must be bound before updateLists picks the lists, and the
        // adapters are built on those list references. registerAdapterListener needs numberAdapter
        // to exist already.
        bindViews();
        updateLists();
        setupAdapters();
        registerAdapterListener();

        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Clearing both references stops later messages or callbacks from reaching a detached
        // fragment through the static Handler or the host.
        handler = null;
        listener = null;
    }

    @Override
    public void onDialplanFinishDialog(Bundle result) {
        // Only a positive result is acted on. The response type chooses the prefix that makeCall
        // puts before the stored number.
        if (result.getBoolean("TAG_RESULT")) {
            String tag = result.getString("TAG_DIALOG_TAG");

            // "ignore_btn" dials the stored number with no prefix. "gsm_country" prepends the
            // verified country dial code. "alternative_number_country" prepends the selected DID
            // country's code.
            if (tag.equals("dialplan_dialog") && result.getString("response_type").equals("ignore_btn")) {
                makeCall("");
            } else if (tag.equals("dialplan_dialog") && result.getString("response_type").equals("gsm_country")) {
                AppUtils.logInfo("riley", "dialplan gsm_country");
                makeCall(AppPreferences.getVerifiedCountryDialCode());
            } else if (tag.equals("dialplan_dialog") && result.getString("response_type").equals("alternative_number_country")) {
                AppUtils.logInfo("riley", "dialplan alternative_number_country : " + AppPreferences.getSelectedDidCountryDialCode());
                makeCall(AppPreferences.getSelectedDidCountryDialCode());
            }
        }
    }

    @Override
    public void onFinishDialog(Bundle result) {

        if (result.getBoolean("TAG_RESULT")) {
            String tag = result.getString("TAG_DIALOG_TAG");

            // Any positive dialog result except the connectivity dialog's starts the delete. The
            // PENDING check matters because an AsyncTask can run only once. After the first
            // delete, further confirmations do nothing, since the task is created only once in
            // initLists.
            if (!tag.equals("connectivityDialog") && deleteContactTask != null
                    && deleteContactTask.getStatus() == AsyncTask.Status.PENDING) {

                deleteContactTask.execute();
            }

        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.menu_delete_contact:
                showDeleteDialog();
                break;

            case R.id.menu_edit_contact:
                Intent edit = new Intent(Intent.ACTION_EDIT, contactUri);
                edit.putExtra("finishActivityOnSaveCompleted", true);
                // Request code 200 is matched in onActivityResult, which reloads the contact when
                // the editor returns.
                startActivityForResult(edit, 200);
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Code 3 is the microphone request issued by requestMicrophonePermissions. Code 4 is the
        // phone request. Any other code goes to the superclass.
        if (requestCode == 3) {
            AppUtils.logInfo(TAG, "Received response for microphone permissions request.");
            if (PermissionChecker.verifyPermissionsGranted(grantResults)) {
                Snackbar.make(rootView, R.string.permission_granted_microphone, Snackbar.LENGTH_SHORT).show();
            } else {
                Snackbar.make(rootView, R.string.permission_not_granted_microphone, Snackbar.LENGTH_SHORT).show();
            }
        } else if (requestCode == 4) {
            AppUtils.logInfo(TAG, "Received response for phone permissions request.");
            if (PermissionChecker.verifyPermissionsGranted(grantResults)) {
                Snackbar.make(rootView, R.string.permission_available_phone, Snackbar.LENGTH_SHORT).show();
            } else {
                AppUtils.logInfo(TAG, "Phone permissions were NOT granted.");
                Snackbar.make(rootView, R.string.permissions_not_granted, Snackbar.LENGTH_SHORT).show();
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        populateViews();
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
    }

    private void fitListToContent(AbsListView listView) {
        // get list adapter of listView
        try {
            // Without an adapter there is nothing to measure, and the list keeps its layout
            // height.
            ListAdapter listCustomAdapter = listView.getAdapter();
            if (listCustomAdapter == null)
                return;

            int totalHeight = 0;

            for (int i = 0; i < listCustomAdapter.getCount(); i++) {
                View listItem = listCustomAdapter.getView(i, null, listView);
                // measure(0, 0) passes UNSPECIFIED specs, so each row reports its natural height.
                listItem.measure(0, 0);
                totalHeight += listItem.getMeasuredHeight() + 5;
            }

            ViewGroup.LayoutParams params = listView.getLayoutParams();
            // Each row adds 5 px on top of its height, and 20 px are added overall. For example,
            // three rows of 40 px give 3 × 45 + 20 = 155 px. The list is sized to show every row
            // without scrolling inside the page.
            params.height = totalHeight + 2 * 10;
            listView.setLayoutParams(params);
            listView.requestLayout();
        } catch (Exception exception) {

            // A failed measurement leaves the list height unchanged
        }
    }

    private void setupAdapters() {
        // The adapters wrap the current list objects rather than copies. Any later reassignment of
        // numbers, emails and so on needs new adapters, which is why onActivityResult calls this
        // again.
        numberAdapter = new NumberListAdapter(activity, R.layout.contact_details_row_number, numbers, dialplanState);
        numberListView.setAdapter(numberAdapter);

        emailAdapter = new EmailAdapter(activity, R.layout.contact_details_row_email, emails);
        emailListView.setAdapter(emailAdapter);

        addressAdapter = new AddressAdapter(activity, R.layout.contact_details_row_address, addresses);
        addressListView.setAdapter(addressAdapter);

        webAddressAdapter = new WebAddressAdapter(activity, R.layout.contact_details_row_web_address, webAddresses);
        webAddressListView.setAdapter(webAddressAdapter);

        // Heights can only be fitted once the adapters are set. Otherwise fitListToContent returns
        // early.
        fitAllLists();
    }

    private void loadContact() {
        // Without contact permission, contact stays null and the activity is finished. Only
        // updateLists tolerates a null contact.
        if (PermissionChecker.hasContactPermissions(getContext())) {
            AppBootstrap.getSdkManager();
            contact = ServiceRegistry.getContactManager().getContactDetails(contactReference);
        } else {
            contact = null;
            // Calling finish does not stop the current lifecycle call. onCreate still returns
            // normally after this.
            activity.finish();
        }
    }

    private void initLists() {
        numbers = new ArrayList<>();
        emails = new ArrayList<>();
        addresses = new ArrayList<>();
        webAddresses = new ArrayList<>();
        // A single delete task is created per fragment instance and executed at most once from
        // onFinishDialog.
        deleteContactTask = new DeleteContactTask();
    }

    private View bindViews() {
        contactImage = rootView.findViewById(R.id.r_contact_image);
        fullNameView = rootView.findViewById(R.id.contact_full_name);
        fullNameView.setTypeface(Typeface.DEFAULT_BOLD);

        phoneNoView = rootView.findViewById(R.id.phone_no);
        emailView = rootView.findViewById(R.id.email);
        postalAddressView = rootView.findViewById(R.id.postal_address);
        webAddressView = rootView.findViewById(R.id.web_address);
        line1View = rootView.findViewById(R.id.line_1);
        line5View = rootView.findViewById(R.id.line_5);
        line6View = rootView.findViewById(R.id.line_6);
        line7View = rootView.findViewById(R.id.line_7);

        numberListView = rootView.findViewById(R.id.number_list);
        emailListView = rootView.findViewById(R.id.email_list);
        addressListView = rootView.findViewById(R.id.address_list);
        webAddressListView = rootView.findViewById(R.id.web_address_list);
        progressBar = rootView.findViewById(R.id.wait_progressBar);

        return rootView;
    }

    private void notifyAdapters() {
        numberAdapter.notifyDataSetChanged();
        emailAdapter.notifyDataSetChanged();
        addressAdapter.notifyDataSetChanged();
        webAddressAdapter.notifyDataSetChanged();
    }

    private void showCallWarning() {
        DialplanDialogFragment dialplanDialogFragment = new DialplanDialogFragment();
        dialplanDialogFragment.setListener(this);
        // Uses the activity's fragment manager, so the dialog outlives this fragment's own
        // manager. Its answer arrives in onDialplanFinishDialog.
        dialplanDialogFragment.show(Objects.requireNonNull(getActivity()).getSupportFragmentManager(), "dialplan_dialog_call_warning");
    }

    private void showMessageWarning() {
        DialplanDialogFragment dialplanDialogFragment = new DialplanDialogFragment();
        dialplanDialogFragment.setListener(this);
        dialplanDialogFragment.show(Objects.requireNonNull(getActivity()).getSupportFragmentManager(), "dialplan_dialog_message_warning");
    }

    private void registerAdapterListener() {
        // Only number rows have actions. The other three adapters need no listener.
        numberAdapter.setListener(this);
    }

    private void updateLists() {
        // With no contact, all four lists stay empty, and the sections are later hidden by
        // populateViews.
        if (contact == null)
            return;

        // A contact list replaces the placeholder only when it is non-null and non-empty.
        // Otherwise the empty ArrayList from initLists is kept, so the adapters never receive
        // null.
        if (contact.getNumberAndType() != null && contact.getNumberAndType().size() > 0)
            numbers = contact.getNumberAndType();

        if (contact.getEmailAddressAndType() != null && contact.getEmailAddressAndType().size() > 0)
            emails = contact.getEmailAddressAndType();

        if (contact.getPostalAddressAndType() != null && contact.getPostalAddressAndType().size() > 0)
            addresses = contact.getPostalAddressAndType();

        if (contact.getWebAddressAndType() != null && contact.getWebAddressAndType().size() > 0)
            webAddresses = contact.getWebAddressAndType();
    }

    private void populateViews() {
        // The photo is read only with contact permission and an image Uri. If the read fails, the
        // stack trace is printed and the default image stays.
        if (contact.getImageUri() != null && PermissionChecker.hasContactPermissions(getContext())) {
            try {
                AppBootstrap.getSdkManager();
                contactImage.setImageBitmap(ServiceRegistry.getContactManager().getPhotoBitmap(contact.getImageUri()));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        fullNameView.setText(contact.getDisplayName());

        // Each empty category hides both its heading and its separator line. Nothing here makes
        // them visible again if the lists later gain entries.
        if (numbers.size() <= 0) {
            phoneNoView.setVisibility(View.GONE);
            line1View.setVisibility(View.GONE);
        }

        if (emails.size() <= 0) {
            emailView.setVisibility(View.GONE);
            line5View.setVisibility(View.GONE);
        }

        if (addresses.size() <= 0) {
            postalAddressView.setVisibility(View.GONE);
            line6View.setVisibility(View.GONE);
        }

        if (webAddresses.size() <= 0) {
            webAddressView.setVisibility(View.GONE);
            line7View.setVisibility(View.GONE);
        }

        // Kept for the delete dialog message built in showDeleteDialog.
        displayName = contact.getDisplayName();
    }

    private void makeCall(String prefix) {
        // Works on the stored raw number, not the stripped one from onCallClick. keepAlphanumeric
        // drops the formatting before the prefix is added, e.g. prefix "+49" with "(030) 123"
        // gives "+49030123".
        String number = prefix + AppUtils.keepAlphanumeric(dialedNumber);
        AppUtils.logInfo("riley", "number: " + number);
        startDial(number);
    }

    private void fitAllLists() {
        fitListToContent(numberListView);
        fitListToContent(emailListView);
        fitListToContent(addressListView);
        fitListToContent(webAddressListView);
    }

    private void showDeleteDialog() {
        // The dialog reports back through onFinishDialog, and a positive answer starts
        // deleteContactTask.
        FragmentManager fragmentManager = getFragmentManager();
        confirmDialog = new AlertDialogFragment();
        confirmDialog.setResultListener(this);

        Bundle args = new Bundle();
        args.putString("args_title", getResources().getString(R.string.delete_dialog_title_contact));
        // The message is the localized prompt followed by the quoted display name set in
        // populateViews.
        args.putString("args_message", getResources().getString(R.string.delete_dialog_contact) + " \"" + displayName + "\"?");
        args.putInt("args_type", 0);
        confirmDialog.setArguments(args);
        confirmDialog.show(fragmentManager, "Delete Dialog");
    }

    private void openDialplanDialogForNumberLimit() {
        DialplanDialogFragment dialplanDialogFragment = new DialplanDialogFragment();
        dialplanDialogFragment.setListener(this);
        dialplanDialogFragment.show(getActivity().getSupportFragmentManager(), "number_is_too_short");
    }

    private void requestMicrophonePermissions() {
        // If the system says a rationale should be shown, an indefinite Snackbar explains why
        // first, and the request runs only when the user taps OK. Otherwise the request is made at
        // once. Both use request code 3.
        if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.RECORD_AUDIO)) {
            AppUtils.logInfo(TAG, "Displaying microphone permission rationale to provide additional context.");

            Snackbar snackbar = Snackbar.make(coordinatorLayout, R.string.permission_microphone_rationale, Snackbar.LENGTH_INDEFINITE);
            snackbar.setAction(R.string.ok, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    requestPermissions(PermissionChecker.microphonePermissions, 3);
                }
            });
            snackbar.show();

        } else {

            requestPermissions(PermissionChecker.microphonePermissions, 3);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only the contact editor started with code 200 triggers a reload. The contact is re-read,
        // the lists re-picked and new adapters attached, because the old adapters hold the old
        // list objects.
        if (requestCode == 200) {
            loadContact();
            updateLists();
            setupAdapters();
            registerAdapterListener();
        }
    }

    private void showConnectivityDialog() {
        AlertDialogFragment networkDialog = new AlertDialogFragment();
        networkDialog.setResultListener(this);

        Bundle args = new Bundle();
        args.putString("args_title", getString(R.string.no_network_title));
        args.putString("args_message", getString(R.string.no_network_message));
        // Its tag "connectivityDialog" is what onFinishDialog checks so that confirming this
        // dialog never starts the delete.
        args.putInt("args_type", 1);
        networkDialog.setArguments(args);
        networkDialog.show(getActivity().getSupportFragmentManager(), "connectivityDialog");
    }

    @Override
    public void onCallClick(String number) {
        // Stored before any check, so a later dialplan answer can dial the same number.
        dialedNumber = number;

        // Without microphone permission, the tap only triggers the permission request. The user
        // must tap again after granting.
        if (PermissionChecker.hasMicrophonePermissions(getContext())) {
            String parsedNumber = AppUtils.stripPhoneFormatting(number);
            if (parsedNumber != null && parsedNumber.length() > 0) {
                // Numbers shorter than five characters after stripping open the number-too-short
                // dialog instead of dialling. Empty or null results are ignored.
                if (parsedNumber.length() >= 5) {
                    // A failed prefix check goes to the dialplan warning, and dialling continues
                    // in onDialplanFinishDialog. A passing number is dialled directly, but only
                    // when a network connection exists.
                    if (!checkNumber(parsedNumber)) {
                        showCallWarning();
                    } else {
                        if (com.sb.app.application.util.AppUtils.isNetworkConnected(getContext()))
                            startDial(parsedNumber);
                        else
                            showConnectivityDialog();
                    }
                } else {
                    openDialplanDialogForNumberLimit();
                }
            }
        } else {
            requestMicrophonePermissions();
        }

    }

    @Override
    public void onMessageClick(String number) {
        // Unlike calls, messages use the number unstripped and need no microphone permission. The
        // same five-character and prefix rules apply to it.
        if (number != null && number.length() > 0) {
            if (number.length() >= 5) {
                if (!checkNumber(number)) {
                    showMessageWarning();
                } else {
                    Intent chatIntent = new Intent(getContext(), ChattingActivityMessage.class);
                    chatIntent.putExtra("compose_message", false);
                    chatIntent.putExtra("sms_receipent", number);
                    chatIntent.putExtra("sms_receipent_contact_ref", contactReference);
                    // The chat screen is started with CLEAR_TOP, and this activity is finished, so
                    // returning from the chat does not land back here.
                    chatIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(chatIntent);
                    activity.finish();
                }
            } else {
                openDialplanDialogForNumberLimit();
            }
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        AppUtils.logInfo("Transfer_UI", "RecentDetailFragment Inside handleMessage");

        // Only message code 3 with action type 1 rebuilds the number adapter, using the current
        // list and dialplanState.
        if (msg.what == 3 && msg.getData().getInt("action_type") == 1) {
            numberAdapter = new NumberListAdapter(activity, R.layout.contact_details_row_number, numbers, dialplanState);
            numberListView.setAdapter(numberAdapter);
        }

        // Returning false lets the Handler also run its own handleMessage for every message.
        return false;
    }

    /**
     * Runs the delete off the main thread, in this order: remove the favorite record, delete the
     * contact row through the content resolver, then reset the buddy trackers linked to the
     * contact's id. It reads contact, contactUri and progressBar from the enclosing fragment.
     */
    class DeleteContactTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... voids) {

            AppBootstrap.getSdkManager();
            // The favorite record is looked up by the contact's id and then passed to delete.
            favorite = ServiceRegistry.getDatabaseInitiator().contactFavoriteDAOManager.getFavoriteContactbyID(contact.getId());
            ServiceRegistry.getDatabaseInitiator().contactFavoriteDAOManager.delete(favorite);
            AppBootstrap.getAppContext().getContentResolver().delete(contactUri, null, null);

            // Update the buddy trackers linked to the deleted contact
            AppBootstrap.getSdkManager();
            // Trackers are looked up by the "contact_id" column. Because of the null check, no
            // linked trackers means no updates.
            List<BuddyListTrackerDataModel> buddyListTrackerDataModelList = ServiceRegistry.getDatabaseInitiator().buddyListTrackerDAOManager.getBuddyTrackerListByParam("contact_id", contact.getId());

            if (buddyListTrackerDataModelList != null){
                for (BuddyListTrackerDataModel model: buddyListTrackerDataModelList) {
                    // Each linked tracker is rewritten with the contact id "0" and the same jid,
                    // so it no longer points to the deleted contact.
                    BuddyListTrackerDataModel trackerDataModel = new BuddyListTrackerDataModel("0", model.getJid());
                    ServiceRegistry.getDatabaseInitiator().buddyListTrackerDAOManager.createUpdateTracker(trackerDataModel);
                    AppUtils.logInfo("morgan", "contact id-->> " + contact.getId());
                }
            }

            return null;
        }

        @Override
        protected void onPreExecute() {
            // Null-checked because the view may not have been created when the task starts.
            if (progressBar != null) {
                progressBar.setVisibility(View.VISIBLE);
            }
        }

        @Override
        protected void onPostExecute(Void aVoid) {

            // The progress bar stays visible for 3000 ms before it is hidden and the host activity
            // closes. The activity is null-checked because the fragment may have detached in the
            // meantime.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {

                    if (progressBar != null) {
                        progressBar.setVisibility(View.GONE);
                    }

                    Activity hostActivity = getActivity();
                    if (hostActivity != null) {
                        hostActivity.finish();
                    }
                }
            }, 3000L);
        }

    }
}
