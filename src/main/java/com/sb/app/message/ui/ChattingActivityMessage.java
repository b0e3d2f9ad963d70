/*
 * Runs the chat screen for one SMS conversation, or composes a new message to one or more numbers
 * picked as chips. readIntentExtras fixes the recipient and mode from the launching intent, then
 * onCreate builds the toolbar and views, and LoadThreadTask reads that recipient's stored messages
 * on a pool thread into messageThreads for the adapter, after which MarkReadTask marks them read.
 * A send builds one SMSDataModel per recipient and hands it to the VoIP service manager as a
 * Message. Other components reach the static handler through getHandler, and handleMessage reloads
 * the thread or resets the call icon when they post to it. selectedMessage, recipientNumber,
 * recipientContactRef and composeMode are shared by nearly every method, and the menu items cached
 * by onCreateOptionsMenu must exist before updateMenuVisibility runs.
 */
package com.sb.app.message.ui;

import android.Manifest;
import android.app.LoaderManager;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.Loader;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;

import com.brotecs.phoring.R;
import com.google.android.material.snackbar.Snackbar;
import com.pchmn.materialchips.ChipsInput;
import com.pchmn.materialchips.model.ChipInterface;
import com.sb.app.application.AppBootstrap;
import com.sb.app.application.AppPreferences;
import com.sb.app.application.AppSettings;
import com.sb.app.application.MainActivity;
import com.sb.app.application.util.AlertDialogFragment;
import com.sb.app.application.util.DialplanDialogFragment;
import com.sb.app.contact.ContactDetailsActivity;
import com.sb.app.message.ui.adapter.ChatMessageAdapter;
import com.sb.app.message.ui.adapter.SmsListItem;
import com.sb.app.message.ui.widget.EditMessage;
import app.base.BaseActivity;
import com.sb.sdk.ServiceRegistry;
import com.sb.sdk.contactmanager.ContactSummary;
import com.sb.sdk.contactmanager.SoftPhoneContactModel;
import com.sb.sdk.dbmanager.SMSDataModel;
import com.sb.sdk.util.AppUtils;
import com.sb.sdk.util.MessageReadState;
import com.sb.sdk.util.PermissionChecker;
import com.sb.sdk.util.ReadSendAction;
import com.sb.sdk.util.SmsSendState;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import pl.droidsonroids.gif.GifImageView;

/**
 * Acts as its own keyboard listener for EditMessage, result listener for both dialog fragments,
 * and callback for the static Handler, so results from those components all come back through
 * methods of this class.
 */
public class ChattingActivityMessage extends BaseActivity implements LoaderManager.LoaderCallbacks<Cursor>,
        EditMessage.KeyboardListener, AlertDialogFragment.DialogResultListener, Handler.Callback, DialplanDialogFragment.DialplanListener
{
    private static final String tag = ChattingActivityMessage.class.getSimpleName();
    /**
     * Raw number of the other party. When readIntentExtras has a selectedMessage it overwrites
     * this with that message's recipient, and the "Add" dialog result sets it again before opening
     * the contact editor.
     */
    protected String recipientNumber;
    /**
     * Contact id of the recipient as a string. It comes from the intent, falls back to
     * selectedMessage's contact id when the intent has none, and is refreshed after a contact is
     * saved or contacts permission is granted.
     */
    protected String recipientContactRef;
    /**
     * Serves two roles: it anchors the conversation (recipient for loading, sending and menu
     * state), and it holds the long-pressed row for the context menu. onCreateContextMenu and
     * sendSms both overwrite it, so after a send it is the outgoing message.
     */
    protected SmsListItem selectedMessage;
    /**
     * Raw stored rows of the current thread. LoadThreadTask replaces it from a pool thread,
     * MarkReadTask walks it afterwards, and DeleteThreadTask clears it.
     */
    protected List<SMSDataModel> smsList = new ArrayList<>();
    /**
     * Backing list of the adapter, built by SmsListItem.buildList, so it can hold header rows as
     * well as messages; onCreateContextMenu skips headers by checking isHeader.
     */
    protected List<SmsListItem> messageThreads = new ArrayList<>();
    protected ChatMessageAdapter messageAdapter;
    protected AbsListView.OnScrollListener scrollListener =
            new AbsListView.OnScrollListener()
            {
                @Override
                public void onScrollStateChanged(final AbsListView view, final int scrollState)
                {
                }

                @Override
                public void onScroll(final AbsListView view, final int firstVisibleItem, final int visibleItemCount,
                                     final int totalItemCount)
                {
                    synchronized (smsList) {

                    }
                }

            };
    /**
     * Static so other screens can post what 2 or 3 messages to whichever chat screen is live;
     * getHandler returns null when none has been created or the last one was destroyed.
     */
    private static Handler handler;
    /**
     * This instance's own handler, kept so onDestroy can drop its pending messages and compare it
     * against the static slot.
     */
    private Handler ownHandler;
    Toolbar toolbar;
    /**
     * The menu item fields stay null until onCreateOptionsMenu finds them; handleMessage and
     * updateMenuVisibility use them afterwards.
     */
    MenuItem msgCallItem;
    MenuItem callItem;
    MenuItem deleteThreadItem;
    MenuItem addBuddyItem;
    MenuItem editBuddyItem;
    MenuItem contactDetailsItem;
    private FinishReceiver finishReceiver;
    private RelativeLayout motherLayout;
    private SoftPhoneContactModel contactModel;
    private EditMessage textInput;
    private ChipsInput chipsInput;
    /**
     * Filter list for the chips field, one chip per phone entry with a non-empty id; filled only
     * when contacts permission is held.
     */
    private List<ContactChip> contactList;
    private Button sendButton;
    private ListView messagesView;
    private GifImageView progressBar;
    /**
     * Number the call action works on, with formatting stripped; sendNumberWithCountryCode
     * prefixes a dial code to it before dialling.
     */
    private String dialNumber;
    /**
     * Trimmed message text captured by the send click and cleared again in resetAfterSend.
     */
    private String typedText = "";
    private String contactReferenceKey = "contact_reference_id";
    private String contactUriKey = "contact_uri";
    /**
     * Read from the "compose_message" extra. While true the chips bar shows and sendMessage sends
     * once per chip; resetAfterSend clears it after the first send.
     */
    private boolean composeMode = false;
    /**
     * Broadcast action FinishReceiver listens for; any broadcast carrying it closes this screen.
     */
    private String finishActionName = "finish_all_activities_activity_action";
    /**
     * Current text of the chips field, with a leading space trimmed off, as kept by onTextChanged.
     */
    private String chipInputText = "";
    /**
     * Latest chips-field text that looked like a number; the focus listener on the message box
     * turns it into a chip.
     */
    private String lastNumberInput = "";
    private String projection[] = new String[]{
            ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
            ContactsContract.Contacts.DISPLAY_NAME,
            ContactsContract.CommonDataKinds.Phone.NUMBER,
            ContactsContract.Contacts.PHOTO_URI
    };
    /**
     * Counts background loads that found a non-empty recipient. In compose mode with more than one
     * chip, LoadThreadTask closes the screen when this equals the chip count; with three chips the
     * screen closes on the load that brings the count to 3.
     */
    private int loadCount = 0;
    private View.OnClickListener sendClickListener = new View.OnClickListener()
    {
        // Order matters. sendMessage reads the text box before resetAfterSend clears it. The
        // progress bar shown by setBusy(true) stays until handleMessage gets what 2 /
        // action_type 1 and calls setBusy(false).
        private void sendAndReset()
        {
            setBusy(true);
            hideKeyboard();
            sendMessage();
            resetAfterSend();
        }

        @Override
        public void onClick(View view)
        {
            // In compose mode a click with no chip selected does nothing, because sendMessage
            // would have no recipient to loop over.
            if (chipsInput.getVisibility() == View.VISIBLE
                    && chipsInput.getSelectedChipList().size() < 1) {
                return;
            }
            // Checks the network before the empty-text check, so an empty box with no connection
            // still shows the toast.
            if (!isNetworkAvailable()) {
                Toast.makeText(ServiceRegistry.getContext(), " Internet connection not available", Toast.LENGTH_SHORT).show();
                return;
            }
            if (isInputEmpty()) {
                return;
            }
            if (!textInput.getText().toString().trim().isEmpty()) {
                typedText = textInput.getText().toString().trim();
            }
            sendAndReset();
        }
    };

    /**
     * Unlike the other alert dialogs, this one passes args_type 1 and is shown under the tag
     * "connectivityDialog"; response_type is what onFinishDialog reads back to tell dialogs apart.
     */
    private void showNoNetworkDialog()
    {
        final AlertDialogFragment alertFragment = new AlertDialogFragment();
        alertFragment.setResultListener(this);
        final Bundle argBundle = new Bundle();
        argBundle.putString("args_title", getString(R.string.no_network_title));
        argBundle.putString("args_message", getString(R.string.no_network_message));
        argBundle.putInt("args_type", 1);
        argBundle.putString("response_type", "connectivityDialog");
        alertFragment.setArguments(argBundle);
        alertFragment.show(this.getSupportFragmentManager(), "connectivityDialog");
    }

    /**
     * A positive answer comes back to onFinishDialog with response_type "Clear", which runs
     * deleteThread.
     */
    private void showClearHistoryDialog()
    {
        final AlertDialogFragment alertFragment = new AlertDialogFragment();
        alertFragment.setResultListener(this);
        final Bundle argBundle = new Bundle();
        argBundle.putString("args_title", getString(R.string.clear_history));
        argBundle.putString("args_message", getString(R.string.clear_history_msg));
        argBundle.putInt("args_type", 0);
        argBundle.putString("response_type", "Clear");
        alertFragment.setArguments(argBundle);
        alertFragment.show(this.getSupportFragmentManager(), null);
    }

    /**
     * A positive answer comes back with response_type "Delete", and onFinishDialog then deletes
     * selectedMessage, the row chosen by the long press.
     */
    private void showDeleteDialog()
    {
        final AlertDialogFragment alertFragment = new AlertDialogFragment();
        alertFragment.setResultListener(this);
        final Bundle argBundle = new Bundle();
        argBundle.putString("args_title", getString(R.string.delete_message));
        argBundle.putString("args_message", getString(R.string.delete_single_message));
        argBundle.putInt("args_type", 0);
        argBundle.putString("response_type", "Delete");
        alertFragment.setArguments(argBundle);
        alertFragment.show(this.getSupportFragmentManager(), null);
    }

    /**
     * Notifies the main screen's handler and closes this screen.
     */
    private void exitActivity()
    {
        // Posts what 2 with action_type 18 to the main screen's handler, only when that handler
        // exists; the screen finishes either way.
        final Message message = new Message();
        message.what = 2;
        final Bundle bundle = new Bundle();

        bundle.putInt("action_type", 18);
        message.setData(bundle);

        if (MainActivity.getHandler() != null) {
            message.setTarget(MainActivity.getHandler());
            message.sendToTarget();
        }

        finish();
    }

    /**
     * Used after contacts permission is granted: waits 3000 ms, then re-reads the selected message
     * by id to pick up a contact id linked meanwhile, and refreshes menu, toolbar and thread.
     * Expects selectedMessage to be set, since its id is read unconditionally.
     */
    private void delayedReload()
    {
        setBusy(true);
        // A Handler created here uses the main looper, so the delayed body, including its database
        // reads, runs on the main thread.
        new Handler().postDelayed(() ->
        {
            AppBootstrap.getSdkManager().initDatabase();
            SMSDataModel incomingSmsData =
                    ServiceRegistry.getDatabaseInitiator().smsdaoManager.getSMSByID(selectedMessage.getId());
            if (incomingSmsData != null) {
                selectedMessage = SmsListItem.fromModel(incomingSmsData);
                recipientContactRef = selectedMessage.getRecipientContactId();
            }
            // Runs even when the row lookup returned nothing, in which case the earlier
            // recipientContactRef is used.
            contactModel = AppBootstrap.getSdkManager().getContactManager().getContactById(recipientContactRef);
            updateMenuVisibility(true);
            updateToolbar(true);
            loadThread();
            setBusy(false);
        }, 3000);
    }

    private void hideChips()
    {
        chipsInput.setVisibility(View.GONE);
        updateToolbar(true);
    }

    private void loadThread()
    {
        // Each call starts a fresh task on the shared pool; the result is applied in onPostExecute
        // on the main thread.
        new LoadThreadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void markMessagesRead()
    {
        // Runs after a load has replaced smsList, so it marks the rows of that load.
        new MarkReadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * textInput is found before updateSendButton reads it, while chipsInput is only found further
     * down, so updateSendButton's null check on chipsInput matters on this first call. The load
     * started here posts its result after onCreate returns, when chipsInput and progressBar are
     * set.
     */
    private void initViews()
    {
        motherLayout = findViewById(R.id.chat_mother_layout);
        textInput = findViewById(R.id.chat_textinput);
        textInput.setKeyboardListener(this);
        textInput.setOnFocusChangeListener((view, focus) ->
        {
            // Turns pending number text into a chip once the message box gains focus, so a number
            // typed without a trailing space is not lost: typing 5551234 in the chips field and
            // tapping the message box adds a chip 5551234.
            if (focus && !lastNumberInput.trim().isEmpty()) {
                chipsInput.addChip(new ContactChip(null, lastNumberInput, lastNumberInput));
                chipsInput.clearFocus();
                textInput.requestFocus();
            }
        });
        sendButton = findViewById(R.id.chatTextSendButton);
        updateSendButton();
        sendButton.setOnClickListener(sendClickListener);

        messagesView = findViewById(R.id.messages_view);
        messagesView.setOnScrollListener(scrollListener);

        smsList = new ArrayList<>();
        messageAdapter = new ChatMessageAdapter(this, messageThreads);

        messagesView.setAdapter(messageAdapter);
        loadThread();

        progressBar = findViewById(R.id.progressBarGroup);

        final RelativeLayout snackbar = findViewById(R.id.snackbar);
        final TextView message = findViewById(R.id.snackbar_message);
        final TextView help = findViewById(R.id.snackbar_action);

        chipsInput = findViewById(R.id.chips_input);

        // The chips bar shows only in compose mode; an existing thread has its recipient already.
        chipsInput.setVisibility(composeMode ? View.VISIBLE : View.GONE);
        contactList = new ArrayList<>();
        if (PermissionChecker.hasContactPermissions(this)) {
            List<ContactSummary> list = AppBootstrap.getSdkManager()
                    .getContactManager().getPhoneEntries();

            Uri imageUri;
            if (list != null) {
                // Entries that are null or have an empty id are skipped; a contact without a photo
                // gets the placeholder drawable's resource URI instead.
                for (ContactSummary emp : list) {
                    if (emp != null && !TextUtils.isEmpty(emp.getId())) {
                        if (emp.getImageUri() == null) {
                            imageUri = com.sb.app.application.util.AppUtils.getResourceUri(getApplicationContext(),
                                    R.drawable.contact_icon_placeholder);
                        } else
                            imageUri = emp.getImageUri();

                        contactList.add(new ContactChip(emp.getDisplayName(), imageUri, emp.getLookupKey(), emp.getId()));
                    }
                }
            }
        }
        chipsInput.setFilterableList(contactList);
        setupChipsListener();
    }

    private boolean isNetworkAvailable()
        {
            ConnectivityManager connectivityManager = (ConnectivityManager) ServiceRegistry.getContext().getSystemService(CONNECTIVITY_SERVICE);
            // Only the currently active network is checked; no active network counts as offline.
            return connectivityManager.getActiveNetworkInfo() != null && connectivityManager.getActiveNetworkInfo().isConnected();
        }

    private void showNumberTooShortDialog()
    {
        DialplanDialogFragment dialog = new DialplanDialogFragment();
        dialog.setListener(this);
        // Shown under the tag "number_is_too_short"; a positive result from it makes
        // onDialplanFinishDialog remove the last chip.
        dialog.show(this.getSupportFragmentManager(), "number_is_too_short");
    }

    /**
     * Removes the most recently added chip. At least one chip must be selected, or the index size
     * minus one is negative and get throws.
     */
    private void removeLastChip()
    {
        ContactChip lastChip = (ContactChip) chipsInput.getSelectedChipList().get(chipsInput.getSelectedChipList().size() - 1);
        chipsInput.removeChip(lastChip);
    }

    /**
     * Uses request code 1, handled in onRequestPermissionsResult. When neither contacts permission
     * needs a rationale it asks directly; otherwise an indefinite snackbar asks first and its OK
     * button makes the same request.
     */
    private void requestContactPermission()
        {
    
            if ((!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_CONTACTS)) && (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_CONTACTS))) {
                ActivityCompat.requestPermissions(this, PermissionChecker.contactsPermissions, 1);
            } else {
                Snackbar.make(
                        motherLayout,
                        R.string.permission_contacts_rationale,
                        Snackbar.LENGTH_INDEFINITE)
                        .setAction(R.string.ok, view -> ActivityCompat.requestPermissions(ChattingActivityMessage.this,
                                PermissionChecker.contactsPermissions, 1))
                        .show();
            }
        }

    /**
     * Uses request code 3. The rationale snackbar shows only when the system says a rationale is
     * due; otherwise the request goes out at once.
     */
    private void requestMicPermission()
    {
        if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                Manifest.permission.RECORD_AUDIO)) {
            AppUtils.logInfo("TAG_XMPP_LOG",
                    "Displaying microphone permission rationale to provide additional context.");
            Snackbar.make(motherLayout, R.string.permission_microphone_rationale,
                    Snackbar.LENGTH_INDEFINITE)
                    .setAction(R.string.ok, view ->
                        requestPermissions(PermissionChecker.microphonePermissions, 3)).show();
        } else {
            requestPermissions(PermissionChecker.microphonePermissions, 3);
        }
    }

    private void resetInputState()
    {
        // Makes the message box editable again and restores its normal background after a send or
        // a return from the contacts app.
        textInput.setFocusableInTouchMode(true);
        textInput.setFocusable(true);
        textInput.setClickable(true);
        setInputBackground(textInput, R.drawable.send_box_boarder);
        isInputEmpty();
    }

    /**
     * The text color reflects only whether text exists. The background and clickability need more:
     * in compose mode with chips visible, both text and at least one chip; otherwise just text.
     * Typing "hi" with no chip in compose mode leaves the button grey and unclickable.
     */
    private void updateSendButton()
    {
        sendButton.setTextColor(isInputEmpty() ? getResources().getColor(R.color.tabs_selected_bg_color) :
                getResources().getColor(R.color.app_color_blue));
        if (chipsInput != null && chipsInput.getVisibility() == View.VISIBLE)
            if (!isInputEmpty() && chipsInput.getSelectedChipList().size() > 0) {
                sendButton.getBackground().setColorFilter(null);
                sendButton.setClickable(true);
            } else {
                // Saturation 0 turns the button background grey to show it is disabled; a null
                // filter restores its colors.
                ColorMatrix matrix = new ColorMatrix();
                matrix.setSaturation(0);
                ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
                sendButton.getBackground().setColorFilter(filter);
                sendButton.setClickable(false);
            }
        else if (!isInputEmpty()) {
            sendButton.getBackground().setColorFilter(null);
            sendButton.setClickable(true);
        } else {
            ColorMatrix matrix = new ColorMatrix();
            matrix.setSaturation(0);
            ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
            sendButton.getBackground().setColorFilter(filter);
            sendButton.setClickable(false);
        }
    }

    /**
     * Picks recipients in a fixed order: each chip in compose mode, else selectedMessage's
     * recipient, else recipientNumber; with none of these nothing is sent. Every new row is stored
     * as sent and DELIVERED before the service handles it.
     */
    private void sendMessage()
    {
        String body = textInput.getText().toString().trim();
        if (composeMode) {
            List<ChipInterface> chipItemList = chipsInput.getSelectedChipList();
            for (ChipInterface chip : chipItemList) {
                SMSDataModel smsData = new SMSDataModel();
                String recipient = chip.getInfo();
                // A chip typed as a bare number has no id, so "0" is stored, which
                // updateMenuVisibility treats as no linked contact.
                String id = chip.getId() == null ? "0" : (String) chip.getId();
                smsData.setSms_time(System.currentTimeMillis());
                smsData.setSms_body(body);
                smsData.setSms_type(ReadSendAction.SEND.getValue());
                smsData.setSms_send_state(SmsSendState.DELIVERED.getValue());
                smsData.setSms_receive_is_read(MessageReadState.SEND.getValue());
                smsData.setSms_recipient(recipient);
                smsData.setSms_recipient_contact_id(id);
                // Each chip overwrites this shared setting, so after the loop it holds the last
                // chip's number.
                AppSettings.selectedCountry = recipient;
                sendSms(smsData, true);
            }
        } else if (selectedMessage != null) {
            SMSDataModel smsData = new SMSDataModel();
            smsData.setSms_time(System.currentTimeMillis());
            smsData.setSms_body(body);
            smsData.setSms_type(ReadSendAction.SEND.getValue());
            smsData.setSms_send_state(SmsSendState.DELIVERED.getValue());
            smsData.setSms_receive_is_read(MessageReadState.SEND.getValue());
            smsData.setSms_recipient(selectedMessage.getRecipient());
            smsData.setSms_recipient_contact_id(selectedMessage.getRecipientContactId());
            sendSms(smsData, true);
        } else if (recipientNumber != null) {
            SMSDataModel smsData = new SMSDataModel();
            smsData.setSms_time(System.currentTimeMillis());
            smsData.setSms_body(body);
            smsData.setSms_type(ReadSendAction.SEND.getValue());
            smsData.setSms_send_state(SmsSendState.DELIVERED.getValue());
            smsData.setSms_receive_is_read(MessageReadState.SEND.getValue());
            smsData.setSms_recipient(recipientNumber);
            smsData.setSms_recipient_contact_id(recipientContactRef);
            sendSms(smsData, true);
        }
    }

    /**
     * Needs selectedMessage to be set, since its recipient fills the dialog text; a positive
     * answer returns as "Add" to onFinishDialog.
     */
    private void showAddContactDialog()
    {
        final AlertDialogFragment alertFragment = new AlertDialogFragment();
        alertFragment.setResultListener(this);
        final Bundle argBundle = new Bundle();
        argBundle.putString("args_title", getString(R.string.action_add_phone_book));
        argBundle.putString("args_message",
                getString(R.string.add_phone_book_text, getSelectedMessage().getRecipient()));
        argBundle.putInt("args_type", 0);
        argBundle.putString("response_type", "Add");
        alertFragment.setArguments(argBundle);
        alertFragment.show(this.getSupportFragmentManager(), null);
    }

    /**
     * Handles two message kinds: what 2 with action_type 1 reloads the thread and ends the busy
     * state begun by a send; what 3 with action_type 1 resets the call icon. Any failure from
     * setIcon, as when callItem is still null before the menu exists, is swallowed. Returning
     * false lets Handler's own handleMessage run as well.
     */
    @Override
    public boolean handleMessage(final Message message)
    {
        switch (message.what) {
            case 2:
            {
                final Bundle otherBundle = message.getData();
                final int actionType = otherBundle.getInt("action_type");
                switch (actionType) {
                    case 1:
                        loadThread();
                        setBusy(false);
                        break;

                }
                break;
            }
            case 3:
            {
                final Bundle callBundle = message.getData();
                final int callActionType = callBundle.getInt("action_type");
                switch (callActionType) {
                    case 1:
                        try {
                            callItem.setIcon(R.drawable.message_call_btn_bg);
                        } catch (Exception e) {
                        }
                        break;
                }
                break;
            }
        }
        return false;
    }

    /**
     * Request 100 comes from openInsertContact and 200 from the contact editor. On success the
     * returned contact URI gives the new id and toolbar title; on cancel of either request the
     * screen closes. resetInputState runs first in every case.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        resetInputState();
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 100:
                case 200:
                    Uri contactUri = data.getData();
                    recipientContactRef = getIdFromUri(contactUri);
                    // The formatted recipient is used only when the display name column is null;
                    // it needs selectedMessage to be set.
                    if (getDisplayNameFromUri(contactUri) != null)
                    {
                        toolbar.setTitle(getDisplayNameFromUri(contactUri));
                    }
                    else
                    {
                        toolbar.setTitle(AppUtils.formatPhoneNumber(getSelectedMessage().getRecipient(), this));
                    }
                    setBusy(true);
                    // After 2000 ms, the message is re-read by the new contact's id, so
                    // selectedMessage and recipientContactRef follow the saved contact; the
                    // delayed body runs on the main thread.
                    new Handler().postDelayed(() ->
                            {
                                SMSDataModel incomingSmsData =
                                        ServiceRegistry.getDatabaseInitiator().smsdaoManager.getSMSByContactId(getContactIdFromUri(contactUri));
                                if (incomingSmsData != null) {
                                    selectedMessage = SmsListItem.fromModel(incomingSmsData);
                                    recipientContactRef = selectedMessage.getRecipientContactId();
                                }
                                updateMenuVisibility(true);
                                setBusy(false);
                            }, 2000
                    );
                    break;
            }
        } else if (requestCode == 100 || requestCode == 200) {
            finish();
        }
    }

    @Override
    public void onBackPressed()
    {
        // Back goes through exitActivity so the main screen is told before this one finishes.
        exitActivity();
    }

    @Override
    public boolean onContextItemSelected(final MenuItem item)
    {
        // Each action works on selectedMessage, which onCreateContextMenu set to the long-pressed
        // row.
        switch (item.getItemId()) {
            case R.id.copy_message:
                copyMessage(selectedMessage);
                return true;

            case R.id.delete_message:
                showDeleteDialog();
                return true;

            case R.id.send_again:
                resendMessage(selectedMessage);
                return true;

            }

        return super.onContextItemSelected(item);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState)
    {
        // readIntentExtras must run before updateToolbar and initViews, because both read
        // composeMode, selectedMessage and recipientNumber. In compose mode updateToolbar gets
        // false, so the title is the number or the compose title rather than a contact name.
        super.onCreate(savedInstanceState);
        readIntentExtras();
        AppUtils.prepareActivity(this);
        setContentView(R.layout.message_activity_chatting);
        updateToolbar(!composeMode);
        initViews();
        // Static, so getHandler returns the handler of the most recently created instance, until
        // that instance is destroyed.
        handler = new Handler(this);
        ownHandler = handler;
        registerForContextMenu(messagesView);
        if (composeMode) {
            getContentResolver();
            getLoaderManager().initLoader(0, null, this);
        }
        finishReceiver = new FinishReceiver();
        IntentFilter intentFilter = new IntentFilter(finishActionName);
        registerReceiver(finishReceiver, intentFilter);
    }

    @Override
    public void onCreateContextMenu(final ContextMenu menu, final View v, final ContextMenu.ContextMenuInfo menuInfo)
    {
        // Header rows get no menu and leave selectedMessage unchanged; any other row becomes
        // selectedMessage before the menu is inflated.
        synchronized (this) {
            super.onCreateContextMenu(menu, v, menuInfo);
            final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;

            if (!messageThreads.get(info.position).isHeader()) {
                selectedMessage = messageThreads.get(info.position);
                inflateContextMenu(menu);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu)
    {
        getMenuInflater().inflate(R.menu.message_chatting, menu);
        // The call icon switches to its selected drawable while AppSettings.isSyncing is set;
        // onResume and updateMenuVisibility repeat this check.
        msgCallItem = menu.findItem(R.id.msg_menu_item_call);

        if (msgCallItem != null) {
            if (AppSettings.isSyncing) {
                msgCallItem.setIcon(R.drawable.message_call_btn_bg_selected);
            } else {
                msgCallItem.setIcon(R.drawable.message_call_btn_bg);
            }

        }

        callItem = menu.findItem(R.id.action_call);
        deleteThreadItem = menu.findItem(R.id.action_delete_thread);
        addBuddyItem = menu.findItem(R.id.action_add_buddy);
        editBuddyItem = menu.findItem(R.id.action_edit_buddy);
        contactDetailsItem = menu.findItem(R.id.action_contact_details);
        // The items are cached here for updateMenuVisibility; in compose mode they are all hidden.
        updateMenuVisibility(!composeMode);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Clears the shared setting that readIntentExtras and sendMessage filled with the
        // recipient number.
        AppSettings.selectedCountry = new String();
        if (finishReceiver != null)
            unregisterReceiver(finishReceiver);
        setCurrentMessage(null);
        // The static slot is cleared only if it still holds this instance's handler: if screen A
        // is created, then B, then A is destroyed, the slot keeps B's handler.
        ownHandler.removeCallbacksAndMessages(null);
        if (handler == ownHandler)
            handler = null;
    }

    @Override
    public void onDialplanFinishDialog(final Bundle bundle)
    {
        // Dispatches on the dialog's tag and response_type. For a call, "ignore_btn" dials the
        // number as it is, while "gsm_country" and "alternative_number_country" prefix the
        // verified or the selected dial code. For a message, the same two answers prefix the last
        // chip. A positive answer on the warning or too-short dialog, or a negative one on the
        // message dialog, removes the last chip.
        if (bundle.getBoolean("TAG_RESULT")) {
            if (bundle.getString("TAG_DIALOG_TAG").equals("dialplan_dialog_call")) {
                if (bundle.getString("response_type").equals("ignore_btn")) {
                    sendNumberWithCountryCode("");
                } else if (bundle.getString("response_type").equals("gsm_country")) {
                    AppUtils.logInfo("taylor", "dialplan gsm_country");
                    sendNumberWithCountryCode(AppPreferences.getVerifiedCountryDialCode());
                } else if (bundle.getString("response_type").equals("alternative_number_country")) {
                    AppUtils.logInfo("taylor", "dialplan alternative_number_country : " + AppPreferences.getSelectedDidCountryDialCode());
                    sendNumberWithCountryCode(AppPreferences.getSelectedDidCountryDialCode());
                }
            }
            else if (bundle.getString("TAG_DIALOG_TAG").equals("dialplan_dialog_message"))
            {
                if (!bundle.getString("response_type").equals("ignore_btn")) {
                    if (bundle.getString("response_type").equals("gsm_country")) {
                        applyPrefixToChip(AppPreferences.getVerifiedCountryDialCode());
                    } else if (bundle.getString("response_type").equals("alternative_number_country")) {
                        applyPrefixToChip(AppPreferences.getSelectedDidCountryDialCode());
                    }
                }
            }
            else if (bundle.getString("TAG_DIALOG_TAG").equals("dialplan_dialog_message_warning"))
            {
                removeLastChip();
            }
            else if (bundle.getString("TAG_DIALOG_TAG").equals("number_is_too_short"))
            {
                removeLastChip();
            }
        }
        else
        {
            if (bundle.getString("TAG_DIALOG_TAG").equals("dialplan_dialog_message"))
            {
                removeLastChip();
            }
        }
    }

    @Override
    public void onFinishDialog(Bundle bundle)
    {
        // Only positive answers act; response_type tells which alert dialog answered.
        if (bundle.getBoolean("TAG_RESULT")) {
            if (java.util.Objects.equals(bundle.getString("response_type"), "Clear")) {
                deleteThread();
            }
            if (java.util.Objects.equals(bundle.getString("response_type"), "Add")) {
                // The number is kept in recipientNumber so it survives until the contacts app
                // returns to onActivityResult with request 100.
                recipientNumber = getSelectedMessage().getRecipient();
                openInsertContact(recipientNumber);
            }
            if (java.util.Objects.equals(bundle.getString("response_type"), "Delete")) {
                deleteMessage(selectedMessage);

            }
            java.util.Objects.equals(bundle.getString("TAG_DIALOG_TAG"), "connectivityDialog");
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader)
    {
        swapCursor(null);
    }

    @Override
    public void onNewIntent(final Intent intent)
    {
        super.onNewIntent(intent);
        if (intent == null)
            return;
        final String action = intent.getAction();
        "com.sb.sdk.demomessaging.action.VIEW".equals(action);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item)
    {

        switch (item.getItemId()) {
            case R.id.action_call:

            // The call needs microphone permission; without it the permission request goes out and
            // no call is placed.
            if (PermissionChecker.hasMicrophonePermissions(ServiceRegistry.getContext()))
            {
                dialNumber = null;
                if (getSelectedMessage() != null) {
                    dialNumber = AppUtils.stripPhoneFormatting(getSelectedMessage().getRecipient());
                }
                if (dialNumber != null && !dialNumber.isEmpty()) {
                    // A number failing isValidNumber opens the dial plan dialog, whose answer
                    // dials it with or without a country code through sendNumberWithCountryCode.
                    if (!isValidNumber(dialNumber))
                    {
                        showDialplanDialog(true, true);
                    }
                    else {
                        if (com.sb.app.application.util.AppUtils.isNetworkConnected(ServiceRegistry.getContext()))
                            dialCall(dialNumber);
                        else
                            showNoNetworkDialog();
                    }
                }
            } else {
                requestMicPermission();
            }
            break;

            case R.id.action_add_buddy:
                if (!PermissionChecker.hasContactPermissions(this)) {
                    requestContactPermission();
                } else {
                    showAddContactDialog();
                }
                break;
            case R.id.action_edit_buddy:
                if (!PermissionChecker.hasContactPermissions(this)) {
                    requestContactPermission();
                } else {
                    if (getSelectedMessage() != null)
                    {
                        Intent intent = new Intent(Intent.ACTION_EDIT, Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, getSelectedMessage().getRecipientContactId()));
                        // This extra asks the contacts app to return once the edit is saved, so
                        // onActivityResult with request 200 runs.
                        intent.putExtra("finishActivityOnSaveCompleted", true);
                        startActivityForResult(intent, 200);
                    }
                }
                break;
            case R.id.action_delete_thread:
                showClearHistoryDialog();
                break;
            case R.id.action_contact_details:
                if (!PermissionChecker.hasContactPermissions(this)) {
                    requestContactPermission();
                } else {
                    if (getSelectedMessage() != null)
                        openContactDetails(getSelectedMessage().getRecipientContactId());
                }
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults)
    {
        // Acts only when the first result is granted; an empty result array is ignored, and a
        // first result that is denied goes to the superclass.
        if (grantResults.length > 0) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (requestCode == 3) {
                    AppUtils.logInfo("TAG_XMPP_LOG", "Received response for microphone permissions request.");
                    if (PermissionChecker.verifyPermissionsGranted(grantResults)) {
                        Snackbar.make(motherLayout, R.string.permission_granted_microphone,
                                Snackbar.LENGTH_LONG)
                                .show();
                    } else {
                        Snackbar.make(motherLayout, R.string.permission_not_granted_microphone,
                                Snackbar.LENGTH_LONG)
                                .show();
                    }
                } else if (requestCode == 4) {
                    AppUtils.logInfo("TAG_XMPP_LOG", "Received response for phone permissions request.");

                    if (PermissionChecker.verifyPermissionsGranted(grantResults)) {
                        Snackbar.make(motherLayout, R.string.permission_available_phone,
                                Snackbar.LENGTH_LONG)
                                .show();
                    } else {
                        AppUtils.logInfo("TAG_XMPP_LOG", "Phone permissions were NOT granted.");
                        Snackbar.make(motherLayout, R.string.permissions_not_granted,
                                Snackbar.LENGTH_LONG)
                                .show();
                    }
                } else if (requestCode == 1) {

                    if (PermissionChecker.verifyPermissionsGranted(grantResults)) {
                        // After contacts permission is granted, the contact observer is registered
                        // and the thread reloaded after a delay so contact names and ids appear.
                        AppBootstrap.getSdkManager().registerContactObserver();
                        Snackbar.make(motherLayout, R.string.permission_available_contacts,
                                Snackbar.LENGTH_SHORT).show();

                        notifyContactPermissionUpdate("onResume");
                        delayedReload();

                    } else {
                        Snackbar.make(motherLayout, R.string.permissions_not_granted_contact,
                                Snackbar.LENGTH_SHORT).show();
                    }
                }
            } else {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Refreshes the call icon on return, since the sync flag may have changed while the screen
        // was hidden.
        if (msgCallItem != null) {
            if (AppSettings.isSyncing) {
                msgCallItem.setIcon(R.drawable.message_call_btn_bg_selected);
            } else {
                msgCallItem.setIcon(R.drawable.message_call_btn_bg);
            }
        }
    }

    @Override
    public void onSaveInstanceState(final Bundle outState)
    {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStop()
    {
        super.onStop();
    }

    @Override
    public boolean onSupportNavigateUp()
    {
        this.onBackPressed();
        return true;
    }

    public boolean shouldFinishOnSend()
    {
        // Returns false, so onSendRequested only refreshes the send button and reports the key as
        // not handled.
        return false;
    }

    private void dialCall(final String number)
    {
        // action_type 2 asks the service to dial; sendBundleMessage adds the source UI id.
        Bundle bundle = new Bundle();
        bundle.putInt("action_type", 2);
        bundle.putString("dial_number", number);
        sendBundleMessage(bundle);
    }

    /**
     * Expects a contact to exist for the id, because its getId is read to build the URI; this
     * screen finishes once the details screen starts.
     */
    private void openContactDetails(String threadId)
    {
        SoftPhoneContactModel contactModel = AppBootstrap.getSdkManager().getContactManager().getContactById(threadId);
        Bundle contactDetailsBundle = new Bundle();
        Uri contactUri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, contactModel.getId());
        contactDetailsBundle.putString(contactReferenceKey, contactModel.getId());
        contactDetailsBundle.putString(contactUriKey, contactUri.toString());
        Intent intent = new Intent(this, ContactDetailsActivity.class);
        intent.putExtras(contactDetailsBundle);
        startActivity(intent);
        finish();
    }

    private void setupChipsListener()
    {
        chipsInput.addChipsListener(new ChipsInput.ChipsListener()
        {

            @Override
            public void onChipAdded(ChipInterface newChip, int newSize)
            {
                // Numbers shorter than 5 characters open the too-short dialog. Longer ones are
                // checked with isValidNumber, and failing ones open the message warning dialog:
                // 1234 is too short, 5551234 fails the check, +4930123 passes.
                if (newChip.getInfo().length() >= 5) {
                    if (!isValidNumber(newChip.getInfo())) {
                        showDialplanDialog(false, true);
                    }
                } else {
                    showNumberTooShortDialog();
                }
                updateSendButton();
            }

            @Override
            public void onChipRemoved(ChipInterface removeChip, int newSize)
            {
                updateSendButton();
            }

            @Override
            public void onTextChanged(CharSequence text)
            {
                // The first whitespace-separated token becomes a chip when it starts with 5 to 16
                // plus signs or digits and is followed only by characters the pattern allows, so
                // typing 5551234 and a space adds a chip 5551234 and runs onChipAdded's checks.
                chipInputText = text.toString();
                if (!chipInputText.isEmpty() && chipInputText.charAt(0) == ' ') {
                    chipInputText = chipInputText.trim();
                }
                Pattern blankPattern = Pattern.compile("\\s+");
                Matcher matcher = blankPattern.matcher(chipInputText);

                if (matcher.find()) {
                    String array[] = chipInputText.trim().split("\\s+");
                    if (array.length > 0) {
                        String txt = array[0].trim();
                        String regex = "^[\\+\\d]{5,16}?(?:[\\d-.\\s()]*)$";
                        Pattern numberPattern = Pattern.compile(regex);
                        Matcher numberMatcher = numberPattern.matcher(txt);
                        if (numberMatcher.find()) {
                            if (!txt.trim().isEmpty()) {
                                ColorDrawable background = new ColorDrawable(0x00000000);
                                chipsInput.addChip(new ContactChip(null, txt, txt));
                            }
                        }
                    }
                }

                // Every quantifier in this pattern is optional, so empty text also matches and
                // resets lastNumberInput to empty, which stops the focus listener from adding a
                // chip.
                if (Pattern.compile("^[\\+\\d]?(?:[\\d-.\\s()]*)$").matcher(chipInputText).find()) {
                    lastNumberInput = chipInputText;
                }
            }

        });
    }

    private void readIntentExtras()
    {
        // With no extras every field keeps its default, so the screen opens outside compose mode
        // with no recipient.
        final Bundle args = getIntent().getExtras();
        if (args != null) {
            composeMode = args.getBoolean("compose_message");
            SMSDataModel selectedSms = args.getParcelable("sms_model");
            if (selectedSms != null) {
                selectedMessage = SmsListItem.fromModel(selectedSms);
                // Marks this conversation's unread rows read in the background as soon as it is
                // opened from a message.
                markIncomingRead(selectedSms);
            }
            recipientNumber = args.getString("sms_receipent");
            recipientContactRef = args.getString("sms_receipent_contact_ref");

            // When the intent gives no contact reference, the selected message's contact id is
            // used instead.
            if (selectedMessage != null && !TextUtils.isEmpty(selectedMessage.getRecipientContactId()) &&
                    TextUtils.isEmpty(recipientContactRef)) {
                recipientContactRef = selectedMessage.getRecipientContactId();
            }

            if (PermissionChecker.hasContactPermissions(this))
                contactModel = AppBootstrap.getSdkManager().getContactManager().getContactById(recipientContactRef);
            // A selected message wins over the "sms_receipent" extra, so recipientNumber always
            // matches its recipient.
            if (selectedMessage != null) {
                AppSettings.selectedCountry = selectedMessage.getRecipient();
                recipientNumber = selectedMessage.getRecipient();
            } else {
                if (recipientNumber != null) {
                    AppSettings.selectedCountry = recipientNumber;
                }
            }
        }
    }

    private void deleteThread()
    {
        new DeleteThreadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public static Handler getHandler()
    {
        return handler;
    }

    @Override
    public boolean onNavigationKey(boolean repeated)
    {
        return true;
    }

    @Override
    public void setInputFocusedState()
    {
        updateSendButton();
    }

    protected SmsListItem getSelectedMessage()
    {
        return selectedMessage;
    }

    public boolean isInputEmpty()
    {
        // Text made only of whitespace counts as empty.
        return TextUtils.isEmpty(textInput.getText().toString().trim());
    }

    /**
     * Leaves compose mode for good: chips are hidden and composeMode is cleared, so later sends
     * use selectedMessage. The scroll is posted here and repeated after each reload.
     */
    protected void resetAfterSend()
    {
        messagesView.setVisibility(View.VISIBLE);
        textInput.setText("");
        typedText = "";
        hideChips();
        resetInputState();
        composeMode = false;
        new Handler().post(new Runnable()
        {
            @Override
            public void run()
            {
                int lastIndex = messageAdapter.getCount();
                messagesView.setSelection(lastIndex - 1);
            }
        });
    }

    private void sendNumberWithCountryCode(String countryCode)
    {
        // The chosen dial code is prepended as it stands; the ignore answer passes an empty code
        // so the stripped number is dialled alone.
        String number = countryCode + AppUtils.stripSymbols(dialNumber);
        AppUtils.logInfo("taylor", "number: " + number);
        dialCall(number);
    }

    @Override
    public boolean onSendRequested()
    {

        // Runs when the keyboard send key is pressed; it only sends when shouldFinishOnSend
        // returns true.
        updateSendButton();
        boolean finishActivity = shouldFinishOnSend();
        if (finishActivity) {
            sendMessage();
            return true;
        }
        return false;
    }

    @Override
    public void onKeyboardHidden()
    {
        updateSendButton();
    }

    private void applyPrefixToChip(String countryCode)
    {
        // Prefixes the dial code to the most recently added chip's number; at least one chip must
        // be selected.
        ContactChip lastChip = (ContactChip) chipsInput.getSelectedChipList().get(chipsInput.getSelectedChipList().size() - 1);
        lastChip.setPhoneNumber(countryCode + lastChip.getInfo());
    }

    private void resendMessage(SmsListItem selectedMessage)
    {
        // Re-reads the stored row by id and passes createData false, so the service resends the
        // existing row instead of creating a new one; resetAfterSend also clears whatever is in
        // the message box.
        SMSDataModel messageToResend =
                AppBootstrap.getSdkManager().getDatabaseInitiator().smsdaoManager.getSMSByID(selectedMessage.getId());
        setBusy(true);
        hideKeyboard();
        sendSms(messageToResend, false);

        resetAfterSend();

    }

    private void updateMenuVisibility(boolean show)
    {
        // Expects onCreateOptionsMenu to have run, since all five items are used without a null
        // check.
        callItem.setVisible(show);
        deleteThreadItem.setVisible(show);
        addBuddyItem.setVisible(show);
        editBuddyItem.setVisible(show);
        contactDetailsItem.setVisible(show);

        SmsListItem recipient = getSelectedMessage();
        // With no selected message, only the call item may stay visible; contact actions need a
        // recipient.
        if (!show || recipient == null) {
            deleteThreadItem.setVisible(false);
            addBuddyItem.setVisible(false);
            editBuddyItem.setVisible(false);
            contactDetailsItem.setVisible(false);
        } else {
            // A non-empty, non-zero contact id means a linked contact, giving edit and details; an
            // empty or "0" id gives add instead. The id must be numeric, or Long.valueOf throws.
            if (!TextUtils.isEmpty(recipient.getRecipientContactId()) &&
                    Long.valueOf(recipient.getRecipientContactId()) != 0) {
                addBuddyItem.setVisible(false);
                editBuddyItem.setVisible(true);
                contactDetailsItem.setVisible(true);
            } else {
                addBuddyItem.setVisible(true);
                editBuddyItem.setVisible(false);
                contactDetailsItem.setVisible(false);
            }
        }

        if (callItem != null) {

            if (AppSettings.isSyncing) {
                callItem.setIcon(R.drawable.message_call_btn_bg_selected);
            } else {
                callItem.setIcon(R.drawable.message_call_btn_bg);
            }
        }

    }

    private String getIdFromUri(Uri uri)
    {

        // Reads the _ID column of the first row of the returned contact URI, or "0" when there is
        // no row; a null cursor throws from requireNonNull.
        Cursor cur = getContentResolver().query(uri, null, null,
                null, null);
        if (java.util.Objects.requireNonNull(cur).moveToFirst()) {
            String contactId = cur.getString(cur.getColumnIndex(ContactsContract.CommonDataKinds.Phone._ID));
            cur.close();
            return contactId;
        }
        cur.close();
        return "0";
    }

    private void markIncomingRead(SMSDataModel smsModel)
    {
        // Started with execute, so it runs on AsyncTask's serial executor rather than the thread
        // pool the other tasks use; the full scan is skipped when the recipient has no unread
        // rows.
        new AsyncTask<Void, Void, Void>()
        {
            @Override
            protected Void doInBackground(Void... params)
            {
                AppBootstrap.getSdkManager().initDatabase();
                if (ServiceRegistry.getDatabaseInitiator().smsdaoManager.getTotalUnReadSMSByRecipient(smsModel.getSms_recipient()) > 0) {
                    AppBootstrap.getSdkManager().initDatabase();
                    for (SMSDataModel conversationMessage :
                            ServiceRegistry.getDatabaseInitiator().smsdaoManager.getSMSListByRecipientOrderByTimestamp(smsModel.getSms_recipient())) {
                        if (conversationMessage.getSms_receive_is_read() == MessageReadState.UNREAD.getValue()) {
                            conversationMessage.setSms_receive_is_read(MessageReadState.READ.getValue());
                            AppBootstrap.getSdkManager().initDatabase();
                            ServiceRegistry.getDatabaseInitiator().smsdaoManager.update(conversationMessage);
                        }
                    }
                }
                return null;
            }
        }.execute();
    }

    private boolean isValidNumber(String number)
    {
        // Expects a non-empty number; both callers check that. A leading plus sign or "00" passes,
        // any other start fails, and a lone "0" passes.
        String firstChar = number.substring(0, 1);
        boolean plus = firstChar.equalsIgnoreCase("+");
        boolean zero = firstChar.equalsIgnoreCase("0");

        boolean valid = plus;

        if (zero) {
            if (number.length() >= 2) {
                if (number.substring(0, 2).equalsIgnoreCase("00"))

                    valid = true;
                else
                    valid = false;
            } else {
                valid = true;

            }

        }
        // Two-character numbers are special: "12" and "+1" pass, "01" fails, "00" passes. For any
        // other length only the prefix rules above decide, so 0301234 and 5551234 fail while
        // 0049301234 passes.
        if (number.length() == 2) {
            if (firstChar.equalsIgnoreCase("+") || firstChar.equalsIgnoreCase("0")) {
                return valid;
            } else {
                valid = true;
            }
        }
        return valid;
    }

    private void updateToolbar(boolean updateContact)
    {
        toolbar = findViewById(R.id.chatting_tool_bar);

        if (toolbar != null) {
            // Title order: the cached contact's name, then a contact looked up for selectedMessage
            // (only with contacts permission), then the formatted recipient number, then the
            // compose title. With updateContact false the first two are skipped.
            if (updateContact && contactModel != null && !TextUtils.isEmpty(contactModel.getDisplayName())) {
                toolbar.setTitle(contactModel.getDisplayName());
            } else if (updateContact && getSelectedMessage() != null) {
                if (PermissionChecker.hasContactPermissions(this)) {
                    try {
                        contactModel = ServiceRegistry.getContactManager()
                                .getContactById(getSelectedMessage().getRecipientContactId());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (contactModel != null && !TextUtils.isEmpty(contactModel.getDisplayName()))
                    toolbar.setTitle(contactModel.getDisplayName());
                else
                    toolbar.setTitle(AppUtils.formatPhoneNumber(getSelectedMessage().getRecipient(), this));
            } else if (recipientNumber != null) {
                toolbar.setTitle(AppUtils.formatPhoneNumber(recipientNumber, this));
            } else {
                toolbar.setTitle(R.string.title_compose_message);
            }
            toolbar.setTitleTextAppearance(this, R.style.ToolBarBoldTextAppearance);
        }
        // The toolbar is re-found and re-installed as the action bar on every call, with the up
        // arrow enabled.
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

    }

    /**
     * true shows the progress bar and makes the inputs unclickable while the work runs; false hides
     * the bar and makes them clickable again.
     */
    private void setBusy(Boolean busy)
    {
        progressBar.setVisibility(busy ? View.VISIBLE : View.GONE);
        chipsInput.setClickable(!busy);
        textInput.setClickable(!busy);
        sendButton.setClickable(!busy);
    }

    private void sendSms(SMSDataModel smsData, boolean createData)
    {
        // Overwrites selectedMessage with the outgoing message, so later loads and sends use its
        // recipient; in compose mode with several chips it ends as the last chip's recipient.
        setCurrentMessage(SmsListItem.fromModel(smsData));

        final Bundle bundle = new Bundle();
        // Dispatched to the service manager as what 1, from_which_ui 9 and action_type 46.
        // createData is true for a new message and false when resending an existing stored one.
        bundle.putInt("from_which_ui", 9);
        bundle.putInt("action_type", 46);
        bundle.putParcelable("sms_data_model", smsData);
        bundle.putBoolean("sms_create_data", createData);

        final Message msg = new Message();
        msg.what = 1;
        msg.setData(bundle);
        // what 1 is the same code sendBundleMessage uses for requests to the VoIP service manager.
        AppSettings.getVoipServiceManager().sendMessage(msg);
    }

    private void deleteMessage(SmsListItem selectedMessage)
    {
        {
            // Deletes on the calling thread, then removes the row from the shown list; when one
            // row or none remains, as when only a header is left, the screen closes.
            SMSDataModel messageToDelete = AppBootstrap.getSdkManager().getDatabaseInitiator().smsdaoManager.getSMSByID(selectedMessage.getId());
            AppBootstrap.getSdkManager().getDatabaseInitiator().smsdaoManager.delete(messageToDelete);

            messageThreads.remove(selectedMessage);
            messageAdapter.notifyDataSetChanged();

            if (messageThreads.size() <= 1) {
                messagesView.setVisibility(View.GONE);
                finish();
            }

        }
    }

    @Override
    public void onInputFocused()
    {
        updateSendButton();
    }

    @Override
    public void onInputCleared()
    {
        updateSendButton();

    }

    private String getDisplayNameFromUri(Uri uri)
    {
        // Returns the display name of the first row, or "0" when the query returns no row; a null
        // cursor throws from requireNonNull.
        Cursor cur = getContentResolver().query(uri, null, null,
                null, null);
        if (java.util.Objects.requireNonNull(cur).moveToFirst()) {
            String displayName = cur.getString(cur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
            cur.close();
            return displayName;
        }
        cur.close();
        return "0";
    }

    private String getContactIdFromUri(Uri uri)
    {

        // Reads the same _ID column as getIdFromUri; onActivityResult passes this value to
        // getSMSByContactId.
        Cursor cur = getContentResolver().query(uri, null, null,
                null, null);
        if (java.util.Objects.requireNonNull(cur).moveToFirst()) {
            String contactId = cur.getString(cur.getColumnIndex(ContactsContract.CommonDataKinds.Phone._ID));
            cur.close();
            return contactId;
        }
        cur.close();
        return "0";
    }

    private void swapCursor(Cursor cursor)
    {

    }

    private void copyMessage(SmsListItem messageItem)
    {
        // The label comes from the string resource; the toast shows only when the clipboard
        // service existed.
        if (copyToClipboard(messageItem.getBody(), R.string.title_message_tab)) {
            Toast.makeText(this, R.string.message_copied_to_clipboard, Toast.LENGTH_SHORT).show();
        }
    }

    private void openInsertContact(String number)
    {
        // ACTION_INSERT_OR_EDIT with the number prefilled lets the contacts app add it to a new or
        // existing contact; the result arrives in onActivityResult as request 100.
        final Intent intent = new Intent(Intent.ACTION_INSERT_OR_EDIT);
        intent.setType(ContactsContract.Contacts.CONTENT_ITEM_TYPE);
        intent.putExtra(ContactsContract.Intents.Insert.PHONE, number);
        startActivityForResult(intent, 100);
    }


    protected void setCurrentMessage(SmsListItem selectedMessage)
    {
        this.selectedMessage = selectedMessage;
    }

    private void setInputBackground(EditText input, Integer drawable)
    {
        textInput.setBackground(getResources().getDrawable(drawable));
    }

    private void inflateContextMenu(final ContextMenu menu)
    {

        final String body = selectedMessage.getBody();
        getMenuInflater().inflate(R.menu.message_chatting_context, menu);

        final MenuItem copyItem = menu.findItem(R.id.copy_message);
        final MenuItem deleteItem = menu.findItem(R.id.delete_message);

        final MenuItem sendAgainItem = menu.findItem(R.id.send_again);
        // Copy and delete are shown for every message row; send again only for a message whose
        // send state is FAIL.
        copyItem.setVisible(true);
        deleteItem.setVisible(true);
        if (selectedMessage.getSendState() == SmsSendState.FAIL.getValue()) {

            sendAgainItem.setVisible(true);

        }

    }
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args)
    {

        return null;
    }
    /**
     * Adds from_which_ui 9 to the caller's bundle, so the passed bundle is changed, and wraps it
     * as what 1 for the VoIP service manager.
     */
    private void sendBundleMessage(final Bundle bundle)
    {
        bundle.putInt("from_which_ui", 9);
        final Message msg = new Message();
        msg.what = 1;
        msg.setData(bundle);
        AppUtils.logInfo("onOptionsItem", "RecentDetailActivity :: onChangeDialPlanPriority :: Final Message: " + msg);
        AppSettings.getVoipServiceManager().sendMessage(msg);

    }

    public boolean copyToClipboard(final String text, final int resOfLabel)
    {
        final ClipboardManager clipboardManager =
                (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        final String label = getResources().getString(resOfLabel);
        // Returns false without copying when no clipboard service is available.
        if (clipboardManager != null) {
            clipboardManager.setPrimaryClip(ClipData.newPlainText(label, text));
            return true;
        }
        return false;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data)
    {
        swapCursor(data);
    }

    private void showDialplanDialog(boolean call, boolean warning)
    {
        DialplanDialogFragment dialog = new DialplanDialogFragment();
        // Not cancelable, so it closes only through its buttons; the tag chosen below is what
        // onDialplanFinishDialog dispatches on.
        dialog.setCancelable(false);
        dialog.setListener(this);
        if (call) {
            if(warning) {
                dialog.show(this.getSupportFragmentManager(), "dialplan_dialog_call_warning");
            }   else
                    dialog.show(this.getSupportFragmentManager(), "dialplan_dialog_call");
        }
        else
        {
            if(warning) {
                dialog.show(this.getSupportFragmentManager(), "dialplan_dialog_message_warning");
            }  else
                    dialog.show(this.getSupportFragmentManager(), "dialplan_dialog_message");

        }
    }

    /**
     * Registered in onCreate and unregistered in onDestroy; a broadcast whose action is
     * finishActionName closes this screen.
     */
    public class FinishReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            if (intent.getAction().equals(finishActionName))
                finish();

        }
    }

    private class LoadThreadTask extends AsyncTask<Void, Void, List<SmsListItem>>
    {
        @Override
        protected List<SmsListItem> doInBackground(Void... params)
        {
            String number = new String();
            // Uses selectedMessage's recipient first and recipientNumber second; with neither,
            // null is returned and the shown list stays as it was.
            if (selectedMessage != null)
                number = selectedMessage.getRecipient();
            else if (recipientNumber != null) {
                number = recipientNumber;
            }
            if (!TextUtils.isEmpty(number))
            {
                AppBootstrap.getSdkManager().initDatabase();
                smsList = ServiceRegistry.getDatabaseInitiator().smsdaoManager.getSMSListByRecipientOrderByTimestamp(number);
                AppUtils.logInfo("Morgan","UPDATE_SMS_THREAD");
                // loadCount is changed on pool threads and read in onPostExecute, so the increment
                // is locked on the activity.
                synchronized (ChattingActivityMessage.this) {
                    loadCount++;
                }
                return SmsListItem.buildList(smsList);
            }

            return null;
        }

        @Override
        protected void onPostExecute(List<SmsListItem> result)
        {
            super.onPostExecute(result);
            // The list the adapter shows changes on the UI thread only.
            if (result != null) {
                messageThreads.clear();
                messageThreads.addAll(result);
                messageAdapter.notifyDataSetChanged();
            }
            // More than one selected chip means a multi-recipient send: instead of scrolling, the
            // screen closes once loads equal the chip count. Chips stay selected after hideChips,
            // since hiding does not remove them.
            if (chipsInput.getSelectedChipList().size() > 1) {
                if(loadCount == chipsInput.getSelectedChipList().size())
                    finish();
            } else {
                messageAdapter.notifyDataSetChanged();
                // Scrolls to the newest message, then marks the loaded rows read.
                messagesView.setSelection(messageAdapter.getCount() - 1);
                markMessagesRead();
                AppUtils.logInfo("Morgan","UPDATE_SMS_THREAD => onPostExecute "+ loadCount);
            }
        }
    }

    /**
     * Only entries still marked UNREAD are written back, each one as READ; the unread count is
     * then set to the messages still unread.
     */
    private class MarkReadTask extends AsyncTask<Void, Void, Void>
    {
        @Override
        protected Void doInBackground(Void... params)
        {
            // Walks smsList as left by the most recent load, so messages arriving after that load
            // stay unread.
            for (SMSDataModel conversationMessage : smsList) {
                if (conversationMessage.getSms_receive_is_read() == MessageReadState.UNREAD.getValue()) {

                    conversationMessage.setSms_receive_is_read(MessageReadState.READ.getValue());
                    AppBootstrap.getSdkManager().initDatabase();
                    ServiceRegistry.getDatabaseInitiator().smsdaoManager.update(conversationMessage);
                }

            }
            // The unread count VoipService raises comes down to what is still unread.
            AppPreferences.setMsgNotificationBadgeCounter(ServiceRegistry.getDatabaseInitiator().smsdaoManager.getTotalUnReadSMS());
            return null;
        }

        @Override
        protected void onPostExecute(Void result)
        {
            super.onPostExecute(result);
        }
    }

    private class DeleteThreadTask extends AsyncTask<Void, Void, Void>
    {
        @Override
        protected Void doInBackground(Void... params)
        {
            // With no selected message nothing is deleted, but onPostExecute still closes the
            // screen.
            if (selectedMessage != null) {
                AppBootstrap.getSdkManager().initDatabase();
                ServiceRegistry.getDatabaseInitiator().smsdaoManager.deleteRecipientThread(selectedMessage.getRecipient());

                smsList.clear();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result)
        {
            super.onPostExecute(result);

            // Closes the screen on the main thread once the thread's rows are gone, because there
            // is nothing left to show.
            finish();
        }
    }



}
