/*
 * Shows SMS conversations as a list with one row per recipient, and lets the user search them,
 * select several for deletion, or call the single selected recipient. onCreateView publishes a
 * static Handler and binds the lists; background tasks then read the database and refill the
 * shared messages list on the UI thread, and each task's result swaps in a new adapter. Other
 * components post to that handler to trigger reloads, collapse search or update the call icon.
 * Selection mode keeps selectedPositions and the static selectedMessages in step with each other
 * and uses AppSettings.totalCount as its flag. A delete runs only after the confirm dialog returns
 * a "Clear" result.
 */
package com.sb.app.message.ui;

import android.annotation.SuppressLint;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.brotecs.phoring.R;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.sb.app.application.AppBootstrap;
import com.sb.app.application.AppPreferences;
import com.sb.app.application.AppSettings;
import com.sb.app.application.MainActivity;
import com.sb.app.application.SlidingTabLayoutView;
import com.sb.app.application.util.AlertDialogFragment;

import com.sb.sdk.ServiceRegistry;
import com.sb.sdk.contactmanager.ContactIdCallback;
import com.sb.sdk.dbmanager.SMSDataModel;
import com.sb.sdk.util.AppUtils;
import com.sb.sdk.util.MessageReadState;
import com.sb.sdk.util.PermissionChecker;
import com.sb.sdk.util.ToastFactory;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * This class will load the all conversation of sms on the list
 *
 */

public class ConversationListFragment extends Fragment implements Handler.Callback, ContactIdCallback,
        AdapterView.OnItemClickListener, AlertDialogFragment.DialogResultListener, MainActivity.SyncListener {

    /**
     * Static so other components can reach it through getUiHandler(). It is set in onCreateView and
     * cleared in onDestroyView, so callers get null while no view exists and must check before
     * posting.
     */
    private static Handler uiHandler = null;
    /**
     * Shared by every instance. When this fragment becomes visible, it resets the tab badge to
     * zero through this listener.
     */
    private static SlidingTabLayoutView.BadgeCountListener tabCallback;
    private int sectionNumber;
    private String sectionTitle;
    private com.sb.app.message.ui.adapter.ConversationListAdapter adapter;
    /**
     * One list backs every adapter this fragment creates. Loads and searches clear and refill it
     * on the UI thread, so a clicked position indexes whatever rows were filled in last.
     */
    private List<SMSDataModel> messages = new ArrayList<>();
    /**
     * While true, handler reload requests are ignored so search results are not overwritten, and a
     * long-press records the row without changing the UI.
     */
    private boolean searchActive = false;
    /**
     * Set by the Done menu item, and used once by the search close listener to clear row
     * highlights.
     */
    private boolean pendingReset = false;
    /**
     * Parallel to selectedMessages: entry i here is the list position of message i there, and
     * removals use the same index in both.
     */
    private ArrayList<Integer> selectedPositions = null;
    private Menu optionsMenu = null;
    private MenuItem callMenuItem = null;
    private CoordinatorLayout coordinatorLayout;
    private ListView chatListView;
    private ListView searchListView;
    private SearchView searchView;
    /**
     * Read by SearchMessagesTask on its worker thread. It is only ever assigned non-null values,
     * and onPause resets it to empty.
     */
    private String searchQuery = new String();
    private MenuItem searchMenuItem;
    FloatingActionButton composeButton;
    TextView noMessagesView;
    Context context;
    /**
     * Re-created in onCreate. DeleteThreadsTask and the call menu item read it.
     */
    public static ArrayList<SMSDataModel> selectedMessages;


    /**
     * action_type 2 together with the number is handed to the service manager as a dial request.
     */
    private void makeCall(String phoneNumber) {
        Bundle intentData = new Bundle();
        intentData.putInt("action_type", 2);
        intentData.putString("dial_number", phoneNumber);
        dispatchToService(intentData);
    }

    /**
     * Requests the {@link Manifest.permission#RECORD_AUDIO} permission.
     */
    private void requestMicrophonePermissions() {
        // This string is only used for the rationale check. The request itself passes
        // PermissionChecker.microphonePermissions with request code 3.
        final String permission = "android.permission.RECORD_AUDIO";

        // Provide an additional rationale to the user. This would happen if the user denied the
        // request previously, but didn't check the "Don't ask again" checkbox.
        if (ActivityCompat.shouldShowRequestPermissionRationale(requireActivity(), permission)) {
            AppUtils.logInfo("TAG_XMPP_LOG", "Displaying microphone permission rationale to " +
                    "provide additional context.");

            // The rationale stays on screen until dismissed, and its OK action repeats the
            // request. The request below also runs at once, so the system prompt can appear before
            // the user taps OK.
            final Snackbar snackbar = Snackbar.make(coordinatorLayout,
                    R.string.permission_microphone_rationale, Snackbar.LENGTH_INDEFINITE);
            snackbar.setAction(R.string.ok, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    //noinspection ConstantConditions
                    requestPermissions(PermissionChecker.microphonePermissions, 3);
                }
            });
            snackbar.show();
            // Request permission. It's possible this can be auto answered if device policy
            // sets the permission in a given state or the user denied the request
            // previously and ticked the 'Don't ask again' checkbox.
            //noinspection ConstantConditions
            requestPermissions(PermissionChecker.microphonePermissions, 3);
        } else {

            // Request permission. It's possible this can be auto answered if device policy
            // sets the permission in a given state or the user denied the request
            // previously and ticked the 'Don't ask again' checkbox.
            //noinspection ConstantConditions
            requestPermissions(PermissionChecker.microphonePermissions, 3);
        }
    }


    /**
     * The dialog reports back to onFinishDialog through this fragment. That method starts work
     * only for the "Clear" response type, so confirming this dialog leads to no further action
     * here.
     */
    private void showConnectivityDialog() {
        AlertDialogFragment fragment = new AlertDialogFragment();
        fragment.setResultListener(this);
        Bundle args = new Bundle();
        args.putString("args_title", getString(R.string.no_network_title));
        args.putString("args_message", getString(R.string.no_network_message));
        args.putInt("args_type", 1);
        args.putString("response_type", "connectivityDialog");
        fragment.setArguments(args);
        fragment.show(getActivity().getSupportFragmentManager(), "connectivityDialog");
    }

    /**
     * Interface used to allow the activity to
     * communicate events with its outer activity / fragment
     */
    public interface HostCallback {
    }


    /**
     * Fragments need a public no-argument constructor so the system can recreate them. Section
     * data arrives through the arguments read in onCreate.
     */
    public ConversationListFragment() {
    }

    /**
     * Static, so it must be set before any instance becomes visible and it stays set across
     * instances.
     */
    public static void setTabCallback(SlidingTabLayoutView.BadgeCountListener tabCallback) {
        ConversationListFragment.tabCallback = tabCallback;
    }

    /**
     * Handle messages posted to the ui handler
     */

    @Override
    public boolean handleMessage(Message msg) {
        // Both what codes carry an action_type in the data bundle. For what 3: 0 reloads, 3 closes
        // search, 1 restores the call icon, and 100 shows that the service is unavailable. For
        // what 2, only 0 is handled. Every path returns false.
        switch (msg.what) {
            case 3:
                Bundle data = msg.getData();
                switch (data.getInt("action_type")) {
                    case 0:
                        if (!searchActive) {
                            refreshMessages();
                        }
                        break;

                    case 3:
                        collapseSearch();
                        searchActive = false;
                        break;
                    case 1:
                        try {
                            // callMenuItem is null until the options menu has been created. The
                            // catch absorbs that case and any other failure.
                            callMenuItem.setIcon(R.drawable.ic_call_white_24dp);
                            // totalCount is 1 only while rows are selected, because long-press and
                            // selection clicks set it and every exit path zeroes it. So this
                            // branch leaves selection mode only when one is active.
                            if (AppSettings.totalCount == 1) {
                                exitSelectionMode(false);
                            }
                        } catch (Exception ignored) {

                        }
                        break;
                    case 100:
                        noMessagesView.setVisibility(View.VISIBLE);
                        noMessagesView.setText(getString(R.string.no_message_service));
                        // Passing false shows the search list and hides the chat list. If the SMS
                        // country status is off, the chat list is hidden and the unavailable text
                        // is shown instead.
                        setListVisibility(false);
                        composeButton.setVisibility(View.GONE);
                        break;
                }
                return false;

            case 2:
                data = msg.getData();
                switch (data.getInt("action_type")) {
                    case 0:
                        if (!searchActive) {
                            refreshMessages();
                        }
                        break;

                }
        }
        return false;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
        Fragment parent = getParentFragment();
        if (parent instanceof HostCallback) {
            HostCallback hostCallback = (HostCallback) parent;
        } else if (context instanceof HostCallback) {
            HostCallback hostCallback = (HostCallback) context;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Enable options menu for this fragment
        setHasOptionsMenu(true);

        // Get arguments if any.
        if (getArguments() != null) {
            sectionNumber = getArguments().getInt("section_number");
            sectionTitle = getArguments().getString("section_title");
        }
        // Both selection lists are replaced on each creation. The static selectedMessages
        // therefore always belongs to the most recently created instance.
        selectedPositions = new ArrayList<>();
        selectedMessages = new ArrayList<>();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, @NonNull MenuInflater inflater) {
        // Kept so setMenuItemVisibility can toggle items later. Before this runs, those calls do
        // nothing.
        optionsMenu = menu;
        // Inflate the menu items
        inflater.inflate(R.menu.msg_history_list_menu, menu);

        // get the menuItem
        callMenuItem = menu.findItem(R.id.msg_menu_item_call);
        if (callMenuItem != null) {
            // The loader drawable marks a running sync. Handler action 1 swaps the normal call
            // icon back in.
            if (AppSettings.isSyncing) {
                callMenuItem.setIcon(R.drawable.select_account_loader);
            } else {
                callMenuItem.setIcon(R.drawable.ic_call_white_24dp);
            }
        }
        searchMenuItem = menu.findItem(R.id.menu_contact_search);

        // Search is offered only when SMS is enabled for the selected country, which is the same
        // check onCreateView uses for the compose button.
        if (!AppPreferences.isSelectedDidCountrySmsStatus()) {
            searchMenuItem.setVisible(false);
        } else {
            searchMenuItem.setVisible(true);
        }


        //initializing searchmanager from Searchable information
        SearchManager searchManager = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);
        //converting object view
        searchView = (SearchView) searchMenuItem.getActionView();

        //search view text color
        int id = searchView.getContext().getResources().getIdentifier("android:id/search_src_text", null, null);
        TextView textView = searchView.findViewById(id);
        textView.setTextColor(Color.WHITE);

        //search view icon
        int id1 = getResources().getIdentifier("android:id/search_button", null, null);
        ImageView icon = searchView.findViewById(id1);
        icon.setImageResource(R.drawable.ic_search_white_24dp);

        //search view close icon
        int id2 = getResources().getIdentifier("android:id/search_close_btn", null, null);
        ImageView closeButton = searchView.findViewById(id2);
        closeButton.setImageResource(R.drawable.ic_close_white_24dp);


        // This is the same id as the text view above, so it resolves to the same view, now typed
        // for the reflection below.
        int searchPlateId = searchView.getContext().getResources().getIdentifier("android:id/search_src_text", null, null);
        AutoCompleteTextView searchPlate = searchView.findViewById(searchPlateId);


        // Sets private TextView fields through reflection to change the cursor and the selection
        // handles. If any field is missing or inaccessible, the exception is printed and the rest
        // of the block is skipped.
        try {
            // To Set Cursor Drawable color
            Field mCursorDrawableRes = TextView.class.getDeclaredField("mCursorDrawableRes");
            mCursorDrawableRes.setAccessible(true);
            mCursorDrawableRes.set(searchPlate, R.drawable.cursor_drawable);


            Field f = TextView.class.getDeclaredField("mEditor");
            //to set handle background
            f.setAccessible(true);
            Object editor = f.get(searchPlate);
            Field mSelectHandleLeft = editor.getClass().getDeclaredField("mSelectHandleLeft");
            Field mSelectHandleRight = editor.getClass().getDeclaredField("mSelectHandleRight");
            Field mSelectHandleCenter = editor.getClass().getDeclaredField("mSelectHandleCenter");
            mSelectHandleLeft.setAccessible(true);
            mSelectHandleRight.setAccessible(true);
            mSelectHandleCenter.setAccessible(true);
            getContext().getResources();

            mSelectHandleLeft.set(editor, 0);
            mSelectHandleRight.set(editor, 0);
            mSelectHandleCenter.set(editor, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }

        searchView.setOnSearchClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchActive = true;
            }
        });
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));
        // Every non-empty change starts a new search task, so quick typing runs several tasks at
        // once and each result is applied as it finishes. Empty text reloads the full list only
        // once the search view has lost focus.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String newText) {
                if (!TextUtils.isEmpty(newText)) {
                    searchQuery = newText.trim();
                    AppUtils.logInfo("SearchMech", "Search Text: " + searchQuery);
                    synchronized (this) {
                        new SearchMessagesTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                } else {
                    if (!searchView.isFocused()) {
                        refreshMessages();
                    }
                }
                return true;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                    if (query.isEmpty()) {
                        noMessagesView.setVisibility(View.GONE);
                    }
                    setListVisibility(true);
                }
                searchView.clearFocus();
                return true;
            }
        });

        // Resets the query, the selection lists and, if Done was pressed, the highlights.
        // Returning false lets SearchView carry out its own close handling.
        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                searchActive = false;
                searchQuery = "";
                setListVisibility(true);
                collapseSearch();
                if (selectedMessages != null) {
                    selectedMessages.clear();
                }
                if (selectedPositions != null) {
                    if (pendingReset) {
                        clearHighlights();
                        pendingReset = false;
                    }
                    selectedPositions.clear();
                }
                return false;
            }
        });
        // Hides the keyboard on any touch of the chat list. Returning false lets the list still
        // scroll and handle clicks.
        chatListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.hideSoftInputFromWindow(searchView.getWindowToken(), 0);
                return false;
            }
        });
        // searchQuery is never null, so this block runs on every menu creation. The search item is
        // expanded, and the query is submitted with setQuery(..., true); it is empty after
        // onPause.
        if (searchQuery != null) {
            String query = searchQuery;
            searchMenuItem.expandActionView();
            if (!searchQuery.isEmpty()) {
                searchView.onActionViewExpanded();
            }
            searchView.setQuery(query, true);
        }
    }


    @SuppressLint("RestrictedApi")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Create new view from layout
        final View view = inflater.inflate(R.layout.message_fragment, container, false);
        // Create activity message handler
        uiHandler = new Handler(this);
        coordinatorLayout = view.findViewById(R.id.mLayout);
        chatListView = view.findViewById(R.id.buddyChatHistoryListF);
        // With normal transcript mode, the list scrolls to new rows only when its last row is
        // already on screen.
        chatListView.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
        searchListView = view.findViewById(R.id.buddyChatHistoryListSearch);
        searchListView.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
        composeButton = view.findViewById(R.id.compose_msg);
        noMessagesView = view.findViewById(R.id.no_messages);
        composeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Composing needs a connected network. Otherwise only a toast appears.
                if (!isNetworkAvailable()) {
                    ToastFactory.makeToast(context, getString(R.string.msg_network_alert), Toast.LENGTH_SHORT).show();
                } else {
                    Intent intent = new Intent(context, ChattingActivityMessage.class);
                    intent.putExtra("compose_message", true);
                    startActivity(intent);
                }
            }
        });
        // The list and the empty text start out both visible. LoadThreadsTask's result decides
        // which one stays.
        chatListView.setVisibility(View.VISIBLE);
        noMessagesView.setVisibility(View.VISIBLE);
        if (!AppPreferences.isSelectedDidCountrySmsStatus()) {
            composeButton.setVisibility(View.GONE);
            noMessagesView.setText("Messaging service is not available");
        } else {
            composeButton.setVisibility(View.VISIBLE);
            noMessagesView.setText(getString(R.string.no_message_found));
        }

        // This starts the first load. onResume reloads again, so two loads can overlap when the
        // fragment first appears.
        setupListViews();

        return view;
    }

    @Override
    public void onDestroy() {
        // Clears the listener that onResume registered.
        AppSettings.activityListener = null;
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Unsubscribe registered handler for
        // updates.
        uiHandler = null;
    }

    @Override
    public void onFinishDialog(Bundle results) {
        // Only positive results are handled. "Clear" is the response type set by showDeleteDialog,
        // and it deletes every thread in selectedMessages.
        if (results.getBoolean("TAG_RESULT")) {
            String responseType = results.getString("response_type");
            String recvdTag = results.getString("TAG_DIALOG_TAG");
            if (responseType.equals("Clear")) {
                new DeleteThreadsTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
            recvdTag.equals("connectivityDialog");
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // This is the click handler outside selection mode. Because search results also fill
        // messages, clicks on the search list open the matching result.
        onMessageClicked(position);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            case R.id.msg_menu_item_call:
                // Calling needs microphone permission and exactly one selected conversation.
                // Without permission, a request is made only on API 23 and later; on older
                // versions nothing happens.
                if (PermissionChecker.hasMicrophonePermissions(getContext())) {
                    if (selectedMessages.size() == 1) {
                        // Check for network connectivity.
                        if (com.sb.app.application.util.AppUtils.isNetworkConnected(getContext())) {
                            makeCall(selectedMessages.get(0).getSms_recipient());
                        } else {
                            // Show an alert dialog to know the user what has to happen when
                            // no network is available.
                            showConnectivityDialog();
                        }
                    }
                } else {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        requestMicrophonePermissions();
                    }
                }
                break;
            case R.id.msg_menu_item_done:
                try {
                    // pendingReset is set after iconifying. The search close listener consumes it
                    // the next time it runs.
                    searchView.setIconified(true);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                pendingReset = true;
                exitSelectionMode(false);
                break;
            case R.id.msg_menu_item_delete:
                // This only asks for confirmation. The deletion starts in onFinishDialog.
                deleteSelected();
                break;


        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {

        super.onPause();
        // This empty query is what onCreateOptionsMenu restores the next time the menu is built.
        searchQuery = "";
    }

    @Override
    public void onResume() {

        super.onResume();
        // Registers this fragment as the app-wide activity listener and zeroes the selection flag
        // before a full reload. Any search results are replaced by the full list.
        AppSettings.activityListener = this;
        AppSettings.totalCount = 0;
        refreshMessages();
    }

    /**
     * Only the chat list has this listener. It records the row in both selection lists at the same
     * index. Outside search, it highlights the row, turns off further long-presses, routes clicks
     * to selectionClickListener, and swaps the search item for call, done and delete.
     */
    AdapterView.OnItemLongClickListener longClickListener = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
            AppSettings.totalCount = 1;
            selectedPositions.add(position);
            selectedMessages.add(messages.get(position));
            if (!searchActive) {
                view.setBackgroundResource(R.color.app_color_hover);
                chatListView.setOnItemLongClickListener(null);
                chatListView.setOnItemClickListener(selectionClickListener);
                setMenuItemVisibility(new int[]{R.id.menu_contact_search, R.id.msg_menu_item_call, R.id.msg_menu_item_done, R.id.msg_menu_item_delete}, new String[]{"hide", "show", "show",
                        "show"});
                buildNavigationBundle("check", selectedMessages.size());
            }
            return true;
        }
    };

    /**
     * This click listener used when
     * some of the messages are selected
     */
    AdapterView.OnItemClickListener selectionClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            // Clicking a selected position toggles it off by removing index i from both lists. For
            // example, with selections [4, 7], clicking 7 removes i = 1 and leaves [4], which
            // shows the call item. Emptying the list leaves selection mode. Any other position is
            // added, so clicking 2 instead gives [4, 7, 2] and hides the call item.
            if (selectedPositions.size() > 0) {
                AppSettings.totalCount = 1;
                for (int i = 0; i < selectedPositions.size(); i++) {
                    if (selectedPositions.get(i) == position) {
                        selectedPositions.remove(i);
                        selectedMessages.remove(i);
                        buildNavigationBundle("check", selectedMessages.size());
                        view.setBackgroundResource(R.color.transparent);
                        if (selectedPositions.size() == 0) {
                            exitSelectionMode(false);
                        }
                        updateCallMenuVisibility();
                        return;
                    }
                }
            }
            selectedMessages.add(messages.get(position));
            selectedPositions.add(position);
            view.setBackgroundResource(R.color.app_color_hover);
            buildNavigationBundle("check", selectedMessages.size());
            updateCallMenuVisibility();
        }
    };

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Becoming visible clears the tab badge. Hiding clears the background of every visible
        // row, but the selection lists keep their entries.
        if (isVisibleToUser) {
            if (tabCallback != null) {
                tabCallback.updateBadgeCount(false, 0);
            }
        } else {
            if (chatListView != null) {
                for (int i = 0; i <= (chatListView.getChildCount() - 1); i++) {
                    View v = chatListView.getChildAt(i);
                    if (v != null) {
                        v.setBackgroundColor(getResources().getColor(R.color.transparent));
                    }

                }
            }
        }


    }

    private void deleteSelected() {
        // The selection flag is zeroed before the dialog appears, whatever the user then chooses.
        AppSettings.totalCount = 0;
        showDeleteDialog(selectedMessages.size());
    }


    public static Handler getUiHandler() {
        return uiHandler;
    }

    private void setupListViews() {
        // messages is never null, so this always runs. It clears the rows, binds one adapter to
        // both lists, and starts a load to fill them.
        if (messages != null) {
            messages.clear();
            // Setup the conversations list adapter
            if (adapter == null) {
                // The adapter is created here only once. Each LoadThreadsTask result replaces it
                // for the chat list.
                adapter = new com.sb.app.message.ui.adapter.ConversationListAdapter(requireActivity(),
                        messages);
            }
            chatListView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
            chatListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            chatListView.setOnItemLongClickListener(longClickListener);
            chatListView.setOnItemClickListener(this);
            searchListView.setAdapter(adapter);
            searchListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            searchListView.setOnItemClickListener(this);

            registerForContextMenu(chatListView);
            registerForContextMenu(searchListView);
            new LoadThreadsTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    private boolean isNetworkAvailable() {
        // Returns true only when an active network exists and reports that it is connected.
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager.getActiveNetworkInfo() != null && manager.getActiveNetworkInfo().isConnected())
            return true;
        else
            return false;

    }

    /**
     * Loads one row per recipient, ordered by timestamp. The background step reads them; the UI
     * step replaces the contents of messages and rebinds the chat list to a new adapter.
     */
    private class LoadThreadsTask extends AsyncTask<Void, Void, List<SMSDataModel>> {

        @Override
        protected List<SMSDataModel> doInBackground(Void... params) {
            AppBootstrap.getSdkManager();
            ServiceRegistry.getInstance();
            // Returns one row per recipient. The calls above are made before each database access,
            // and their return values are not used.
            return ServiceRegistry.getDatabaseInitiator()
                    .smsdaoManager.getSMSListGroupByRecipientOrderByTimestamp();
        }

        @Override
        protected void onPostExecute(List<SMSDataModel> msgList) {
            super.onPostExecute(msgList);
            // The screen may be gone by the time the rows are read.
            if (!isAdded()) {
                return;
            }
            // The list the adapters show changes on the UI thread only.
            messages.clear();
            messages.addAll(msgList);
            {
                if (messages.size() > 0) {
                    noMessagesView.setVisibility(View.GONE);
                    setListVisibility(true);
                } else {
                    noMessagesView.setVisibility(View.VISIBLE);
                    setListVisibility(false);
                }
                // Each load binds a new adapter to the chat list only. The search list keeps an
                // earlier adapter, but that adapter wraps the same messages list.
                adapter = new com.sb.app.message.ui.adapter.ConversationListAdapter(requireActivity(),
                        messages);
                chatListView.setAdapter(adapter);
                adapter.notifyDataSetChanged();


            }
        }
    }


    /**
     * Looks up messages that match searchQuery. The query is read when the worker thread runs, not
     * when the task is created, so a later keystroke can change which filter is applied.
     */
    private class SearchMessagesTask extends AsyncTask<Void, Void, List<SMSDataModel>> {


        @Override
        protected List<SMSDataModel> doInBackground(Void... voids) {
            AppBootstrap.getSdkManager();
            ServiceRegistry.getInstance();
            return ServiceRegistry.getDatabaseInitiator()
                    .smsdaoManager.getSMSObjectByFilterString(searchQuery);
        }

        @Override
        protected void onPostExecute(List<SMSDataModel> msgList) {
            super.onPostExecute(msgList);
            // The screen may be gone by the time the rows are read.
            if (!isAdded()) {
                return;
            }
            messages.clear();
            messages.addAll(msgList);
            List<SMSDataModel> messageList = messages;

            AppUtils.logInfo("SearchMech", "Search Rows: " + messageList.size());
            if (messageList.size() > 0) {
                noMessagesView.setVisibility(View.GONE);
                // The search list is shown and the chat list is hidden.
                setListVisibility(false);
                // The new adapter goes to the search list only. The chat list keeps its old
                // adapter over the same, now filtered, messages list.
                adapter = new com.sb.app.message.ui.adapter.ConversationListAdapter(requireActivity(), messageList);
                searchListView.setAdapter(adapter);
                AppUtils.logInfo("SearchMech", "onPostExecute: " + searchListView.getVisibility());
                adapter.notifyDataSetChanged();
            } else {
                // With no matches, both lists are hidden and only the empty-state text remains.
                noMessagesView.setVisibility(View.VISIBLE);
                searchListView.setVisibility(View.GONE);
                chatListView.setVisibility(View.GONE);
            }
        }
    }


    /**
     * Every reload trigger ends here: handler action 0, onResume, contact results and clearing the
     * search text. Each call starts a separate task.
     */
    private void refreshMessages() {
        loadMessages();
    }

    private void clearHighlights() {
        AppSettings.totalCount = 0;
        if (selectedPositions.size() > 0) {
            for (int i = 0; i < selectedPositions.size(); i++) {

                // getChildAt takes an index among the views on screen, so the first visible
                // position is subtracted. For example, position 12 with the first visible row at
                // 10 gives child 2. Rows off screen give null and are skipped. This does not clear
                // the selection lists.
                View v = chatListView.getChildAt(selectedPositions.get(i) - chatListView.getFirstVisiblePosition());
                if (v != null) {
                    v.setBackgroundResource(R.color.transparent);
                }

            }
        }
    }

    private void collapseSearch() {
        // Closes the action view only after dropping focus, so the keyboard is hidden as well.
        if (searchView != null && searchView.isFocusable()) {
            searchView.clearFocus();
            searchView.onActionViewCollapsed();
        }
    }

    /**
     * Helper to update contextual call menuItem visibility
     */
    private void updateCallMenuVisibility() {

        // Calling makes sense only for one recipient, so the item is shown only when exactly one
        // row is selected.
        if (selectedPositions.size() == 1) {
            String[] value = {"show"};
            int[] item = {R.id.msg_menu_item_call};
            setMenuItemVisibility(item, value);

        } else {
            String[] value = {"hide"};
            int[] item = {R.id.msg_menu_item_call};
            setMenuItemVisibility(item, value);

        }
    }

    private void loadMessages() {
        new LoadThreadsTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void onMessageClicked(int position) {
        openChat(messages.get(position));
    }

    @Override
    public void onSyncComplete() {
        // A finished sync always ends any selection in progress.
        exitSelectionMode(false);
    }


    /**
     * itemIds and status are parallel arrays, so status needs at least as many entries as itemIds.
     * "hide" hides an item and any other string shows it. Ids missing from the menu are skipped.
     */
    private void setMenuItemVisibility(int[] itemIds, String[] status) {
        if (optionsMenu != null) {
            for (int i = 0; i < itemIds.length; i++) {
                MenuItem item;
                item = optionsMenu.findItem(itemIds[i]);
                if (item != null) {
                    if (status[i] == "hide") {
                        item.setVisible(false);
                    } else {
                        item.setVisible(true);
                    }
                }
            }
        }
    }

    /**
     * Highlights are cleared first because clearHighlights reads selectedPositions, which is
     * emptied next. The normal click and long-click listeners are then restored. Only a false
     * argument resets the menu, and every caller here passes false.
     */
    private void exitSelectionMode(boolean isExit) {
        AppSettings.totalCount = 0;
        clearHighlights();
        if (selectedPositions != null) {
            selectedPositions.clear();
        }
        if (selectedMessages != null) {
            selectedMessages.clear();
        }
        if (chatListView != null) {
            chatListView.setOnItemClickListener(this);
            chatListView.setOnItemLongClickListener(longClickListener);
        }
        buildNavigationBundle("navigation", 0);
        if (!isExit) {

            String[] value = {"show", "hide", "hide",
                    "hide"};
            int[] item = {R.id.menu_contact_search, R.id.msg_menu_item_call, R.id.msg_menu_item_done,
                    R.id.msg_menu_item_delete};

            setMenuItemVisibility(item, value);
            AppSettings.totalCount = 0;
        }

    }

    private void buildNavigationBundle(String navigation, int position) {
        Bundle bundle = new Bundle();
        bundle.putInt("section_number", sectionNumber);
        bundle.putInt("recent_list_fragment_response", 3);
        bundle.putString("action_bar_icon", navigation);
        bundle.putInt("item_size", position);
    }

    @Override
    public void onResult(List<Integer> list) {
        // The ids are ignored, and the whole list is reloaded.
        refreshMessages();
    }

    /**
     * Before opening the chat, the worker thread marks every unread message from this recipient as
     * read. It loads and updates the rows only when the unread count is above zero. Unlike the
     * other tasks, execute() runs on AsyncTask's serial executor.
     */
    private void openChat(final SMSDataModel thread) {
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                AppBootstrap.getSdkManager();
                ServiceRegistry.getInstance();
                int count = ServiceRegistry.getDatabaseInitiator()
                        .smsdaoManager.getTotalUnReadSMSByRecipient(thread.getSms_recipient());
                if (count > 0) {
                    AppBootstrap.getSdkManager();
                    ServiceRegistry.getInstance();
                    List<SMSDataModel> list = ServiceRegistry.getDatabaseInitiator()
                            .smsdaoManager.getSMSListByRecipientOrderByTimestamp(thread.getSms_recipient());
                    for (int i = 0; i < list.size(); i++) {
                        SMSDataModel smsDataModel = list.get(i);
                        if (smsDataModel.getSms_receive_is_read() == MessageReadState.UNREAD.getValue()) {
                            smsDataModel.setSms_receive_is_read(MessageReadState.READ.getValue());
                            AppBootstrap.getSdkManager();
                            ServiceRegistry.getInstance();
                            ServiceRegistry.getDatabaseInitiator().smsdaoManager.update(smsDataModel);
                        }
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                // Open activity to show conversation.
                Intent intent = new Intent(requireActivity(), ChattingActivityMessage.class);
                intent.putExtra("compose_message", false);
                intent.putExtra("sms_model", thread);
                startActivity(intent);
            }

        }.execute();
    }

    @SuppressLint("RestrictedApi")
    private void setListVisibility(Boolean value) {
        searchListView.setVisibility(value ? View.GONE : View.VISIBLE);
        if (!AppPreferences.isSelectedDidCountrySmsStatus()) {
            chatListView.setVisibility(View.GONE);
            noMessagesView.setVisibility(View.VISIBLE);
            noMessagesView.setText("Messaging service is not available");
            composeButton.setVisibility(View.GONE);
        } else {
            chatListView.setVisibility(value ? View.VISIBLE : View.GONE);
        }
    }

    private void showDeleteDialog(int size) {
        FragmentManager fm = getFragmentManager();
        AlertDialogFragment fragment = new AlertDialogFragment();
        fragment.setResultListener(this);
        Bundle args = new Bundle();
        args.putString("args_title", getResources().getString(
                R.string.delete_dialog_title_message));
        String message = getResources().getString(R.string.delete_dialog_message_single);
        // For several threads, the count is placed between two strings. For example, a size of 3
        // gives start + " 3 " + end.
        if (size > 1) {
            message = getResources().getString(R.string.delete_dialog_message_multiple_start);
            message += " " + size + " ";
            message += getResources().getString(R.string.delete_dialog_message_multiple_end_phoring);
        }
        args.putString("args_message", message);
        args.putInt("args_type", 0);
        // onFinishDialog matches this response type to start the deletion.
        args.putString("response_type", "Clear");
        fragment.setArguments(args);
        fragment.show(fm, "Delete Dialog");

    }

    private class DeleteThreadsTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            // Deletes the whole thread of each selected recipient. It reads the static
            // selectedMessages from the worker thread.
            if (selectedMessages != null) {
                for (SMSDataModel threadItem : selectedMessages) {
                    AppBootstrap.getSdkManager();
                    ServiceRegistry.getInstance();
                    ServiceRegistry.getDatabaseInitiator().smsdaoManager.deleteRecipientThread(threadItem.getSms_recipient());
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // The reload starts before the selection is cleared. notifyDataSetChanged still sees
            // the old rows, and the reload replaces them when it finishes.
            loadMessages();
            exitSelectionMode(false);
            adapter.notifyDataSetChanged();
        }
    }

    private void dispatchToService(Bundle data) {
        // Tags the bundle with its source UI before it is sent as what 1 to the service manager.
        data.putInt("from_which_ui", 9);
        Message message = new Message();
        message.what = 1;
        message.setData(data);
        AppUtils.logInfo("onOptionsItem", "RecentDetailActivity :: onChangeDialPlanPriority :: Final Message: " + message);
        // The dial bundle, tagged with its source, goes as what 1 to the handler returned by
        // AppSettings.getVoipServiceManager().
        AppSettings.getVoipServiceManager().sendMessage(message);
    }
}
