/*
 * Shows the device contacts in a list with a letter index, a fast scroller, the user's own number,
 * a search field in the options menu and a button that adds a contact. Contacts are read through
 * the SDK contact manager into allContacts (the whole list) or searchResults (the current query).
 * showContacts, filterContacts and onResult copy one of these lists into the adapter and then
 * choose which of the list, the empty text and the permission box are visible. The adapter is
 * built only once contact permission is granted and at least one contact exists, so several paths
 * call ensureAdapter to try again. Other components reach the fragment through the static Handler,
 * and the SDK reports contact changes through onResult from onCreateView until onDestroy.
 */
package com.sb.app.contact;

import android.Manifest;
import android.app.Activity;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brotecs.phoring.R;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.sb.app.application.AppBootstrap;
import com.sb.app.application.AppPreferences;
import com.sb.app.application.FragmentInteractionListener;
import com.sb.app.application.MainActivity;
import com.sb.sdk.contactmanager.ContactIdCallback;
import com.sb.sdk.contactmanager.ContactObserver;
import com.sb.sdk.contactmanager.SoftPhoneContactModel;
import com.sb.sdk.dbmanager.ProfileDataModel;
import com.sb.sdk.util.AppUtils;
import com.sb.sdk.util.PermissionChecker;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 *
 * Contact List fragment
 *
 */
public class ContactListFragment extends Fragment implements ContactIdCallback, Handler.Callback {

    private static final String TAG = ContactListFragment.class.getSimpleName();

    /**
     * Static so that other classes can post messages through getHandler; it is set in onCreate and
     * reset to null in onDestroy, so callers get null outside that span.
     */
    private static Handler sHandler = null;
    private MainActivity mainActivity;

    private View rootView;
    private StickyIndex stickyIndexView;
    private ContactListAdapter adapter;
    private RecyclerView recyclerView;
    /**
     * askPermissionButton is typed as a TextView, and only its click listener is used.
     */
    private TextView ownNumberText, emptyContactsView, ownNumberTitle, askPermissionButton;
    /**
     * Bundle keys that openContactDetails uses for the extras sent to ContactDetailsActivity.
     */
    private String referenceIdExtraKey = "contact_reference_id";
    private String buddyUriExtraKey = "buddy_uri";
    private String contactUriExtraKey = "contact_uri";
    private LinearLayout permissionBox, ownNumberLayout;
    private RelativeLayout contactListContainer, recyclerViewContainer;
    private FloatingActionButton addContactFab;
    private ContactListFastScroller fastScroller;
    private String searchQuery;
    private SearchView searchView;
    private MenuItem searchMenuItem;
    /**
     * True while a non-empty query is being filtered; when the options menu is rebuilt it keeps
     * the search menu item hidden.
     */
    private boolean searchActive = false;
    /**
     * allContacts holds the last unfiltered load and searchResults the last filtered one; either
     * stays null until permission is granted and a load runs.
     */
    private List<SoftPhoneContactModel> searchResults, allContacts;

    /**
     * The touch detector maps a tap to an adapter position, so the click works with whichever
     * list, full or filtered, the adapter currently holds.
     */
    private void initItemClickListener() {

        /** Implement the ItemTouchListener */
        recyclerView.addOnItemTouchListener(new ItemTouchClickDetector(mainActivity,
                new ItemTouchClickDetector.ItemClickCallback() {

        @Override
        public void onItemClick(View view, int position) {

            //handle the click of the item
            openContactDetails(view, ((ContactListAdapter) recyclerView.getAdapter()).getContact(position));
            // Collapses the search field after the details screen opens, so it comes back without
            // focus or an open keyboard.
            clearSearchFocus();
        }
        }));
    }

    public static Handler getHandler() {
        return sHandler;
    }

    /**
     * Request permission for contact list
     */
    private void requestContactsPermission() {

        // When the system says a rationale should be shown for either permission, an indefinite
        // Snackbar explains the reason first and only its OK action asks; otherwise the request
        // goes out at once.
        if (ActivityCompat.shouldShowRequestPermissionRationale(mainActivity, Manifest.permission.READ_CONTACTS)
                || ActivityCompat.shouldShowRequestPermissionRationale(mainActivity, Manifest.permission.WRITE_CONTACTS)) {
            Snackbar.make(getView(), R.string.permission_contacts_rationale,
                    Snackbar.LENGTH_INDEFINITE)
                    .setAction(R.string.ok, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Request code 1 is the one onRequestPermissionsResult checks for.
                            ActivityCompat.requestPermissions(mainActivity,
                                    PermissionChecker.CONTACTS_PERMISSIONS, 1);
                        }
                    })
                    .show();
        } else {
            ActivityCompat.requestPermissions(mainActivity, PermissionChecker.CONTACTS_PERMISSIONS, 1);
        }
    }

    /**
     * Close the search input field
     */
    private void clearSearchFocus() {
        // searchView stays null when the menu was built without contact permission, so the null
        // check prevents a crash here.
        if(searchView != null && searchView.isFocusable()){
            searchView.clearFocus();
            searchView.onActionViewCollapsed();
        }
    }

    /**
     * Retrieve own number to be shown on the contact list screen
     */
    private void updateOwnNumber() {
        // The default account id picks the profile whose extension is read below.
        int profileId = AppBootstrap.getSdkManager().getLocalStorage().getDefaultAccountId();
        ProfileDataModel profile = AppBootstrap.getSdkManager().getDbManager().
                profileDAOManager.getProfile(profileId);
        if (profile != null) {
            String ownNumber = profile.getExtension();
            // Extensions longer than four characters get a leading plus, so "491701234" becomes
            // "+491701234" while "1234" stays as it is.
            ownNumber = ownNumber.length() > 4 ? "+" + ownNumber : ownNumber;
            AppUtils.formatPhoneNumber(ownNumber, getContext());
        }
        // The text shown comes from the phone number in AppPreferences, formatted for the current
        // context.
        ownNumberText.setText(AppUtils.formatPhoneNumber(AppPreferences.getPhoneNumber(), getContext()));
    }

    private void showContacts() {
        setSearchVisible(true);
        ownNumberLayout.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.VISIBLE);
        contactListContainer.setVisibility(View.VISIBLE);

        // The empty text is reset each time, since the same view may also show other messages.
        emptyContactsView.setText(getResources().getString(R.string.no_contact_found));

        // A non-empty saved or typed query shows the filtered list; searchResults is loaded only
        // if nothing was kept from an earlier search.
        if ((searchQuery != null) && !searchQuery.isEmpty()){
            if(searchResults == null) {
                loadContacts(searchQuery);
            }
            refreshAdapterData(searchResults);
            updateEmptyState(searchResults);
        } else{
            // Normally already filled by onCreate or onResume, so this load runs only when those
            // had no result.
            if (allContacts == null) {// load if not already from savedInstance
                loadContacts(null);
            }
            refreshAdapterData(allContacts);
            updateEmptyState(allContacts);
        }

        // The add button is tied to contact permission, as inserting a contact needs it.
        if (PermissionChecker.hasContactPermissions(getContext())) {
            addContactFab.show();
        } else {
            addContactFab.hide();
        }
    }

    @Override
    public boolean handleMessage(Message message) {
        Bundle data = message.getData();
        // Only message type 3 is handled, and action_type then chooses the work: 3 closes the
        // search field, 2 builds the adapter if it is missing and rebuilds the menu, and 1
        // refreshes the own number.
        if (message.what == 3) {
            int action_type = data.getInt("action_type");
            switch (action_type) {
                case 3:
                    clearSearchFocus();
                    break;

                case 2:
                    ensureAdapter();
                    // Rebuilding the menu lets onCreateOptionsMenu add the search item once
                    // permission has been granted.
                    getActivity().invalidateOptionsMenu();
                    break;

                case 1:
                    updateOwnNumber();
                    break;
            }
            // Returning false in every case leaves the message free for further handling by the
            // Handler.
            return false;
        }
        return false;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after the view exists, because updateOwnNumber writes into ownNumberText, which
        // bindViews sets.
        updateOwnNumber();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // The fragment accepts a host listener from either its parent fragment or its activity and
        // throws a ClassCastException when neither provides one.
        Fragment parent = getParentFragment();
        if(parent != null && parent instanceof FragmentInteractionListener) {
        } else if(activity != null && activity instanceof FragmentInteractionListener){
        } else {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Every later use of mainActivity relies on this cast, so the fragment must be hosted by
        // MainActivity.
        mainActivity = (MainActivity) getActivity();

        if(savedInstanceState != null) {
            // Restores a query saved by onSaveInstanceState; onCreateOptionsMenu puts it back into
            // the search field.
            searchQuery = savedInstanceState.getString("query");
        }

        setHasOptionsMenu(true);

        sHandler = new Handler(this);

        // Loading here, before onCreateView, lets createAdapter at the end of bindViews find
        // allContacts already filled.
        loadContacts(null);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Without contact permission no menu is inflated, so searchView and searchMenuItem stay
        // null until the menu is rebuilt with permission.
        if(PermissionChecker.hasContactPermissions(getContext())) {
            inflater.inflate(R.menu.contact_list_menu, menu);
            searchMenuItem = menu.findItem(R.id.menu_contact_search);

            if (searchActive) {
                searchMenuItem.setVisible(false);
            }

            SearchManager searchManager = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);
            searchView = (SearchView) searchMenuItem.getActionView();
            setSearchVisible(true);

            // The SearchView's inner text field, search icon and close button have no public
            // accessors, so they are looked up by their framework id names.
            int textViewId = searchView.getContext().getResources().getIdentifier("android:id/search_src_text", null, null);
            TextView searchTextView = searchView.findViewById(textViewId);
            searchTextView.setTextColor(Color.WHITE);

            int searchBuutonId = getResources().getIdentifier("android:id/search_button", null, null);
            ImageView searchIcon = searchView.findViewById(searchBuutonId);
            searchIcon.setImageResource(R.drawable.search_icon);

            int closeButtonId = getResources().getIdentifier("android:id/search_close_btn", null, null);
            ImageView closeButton = searchView.findViewById(closeButtonId);
            closeButton.setImageResource(R.drawable.ic_close_black_24dp);

            int id1 = searchView.getContext().getResources().getIdentifier("android:id/search_src_text", null, null);
            AutoCompleteTextView theTextArea = searchView.findViewById(id1);

            // Sets the cursor drawable and clears the three text selection handles by writing
            // private TextView and editor fields through reflection; if any field is missing, the
            // exception is printed and the default look stays.
            try {
                Field f = TextView.class.getDeclaredField("mCursorDrawableRes");
                f.setAccessible(true);
                f.set(theTextArea, R.drawable.cursor_drawable);
                final Class<?> clazz = TextView.class;

                final Field field1 = clazz.getDeclaredField("mEditor");
                field1.setAccessible(true);
                Object editor = field1.get(theTextArea);

                final Field texthandlerLeft = editor.getClass().getDeclaredField("mSelectHandleLeft");
                final Field texthandlerRight = editor.getClass().getDeclaredField("mSelectHandleRight");
                final Field texthandlerCenter = editor.getClass().getDeclaredField("mSelectHandleCenter");
                texthandlerLeft.setAccessible(true);
                texthandlerRight.setAccessible(true);
                texthandlerCenter.setAccessible(true);
                getContext().getResources();
                //clear the selection handle drawables

                texthandlerLeft.set(editor, 0);
                texthandlerRight.set(editor, 0);
                texthandlerCenter.set(editor, 0);

            } catch (Exception ignored) {
                ignored.printStackTrace();
            }
            // Links the search view to the searchable configuration of the hosting activity.
            searchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));
            searchView.setOnQueryTextListener(new android.widget.SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {
                    searchView.clearFocus();
                    return true;
                }
                @Override
                public boolean onQueryTextChange(String newText) {
                    // The query is lowercased and trimmed, so "  Ann " is searched as "ann", and
                    // text made only of spaces restores the full list.
                    newText = newText.toLowerCase().trim();
                    if (!TextUtils.isEmpty(newText)) {
                        filterContacts(true, newText);
                    } else {
                        filterContacts(false, null);
                    }
                    // The normalized text is stored, so an empty string here is not saved by
                    // onSaveInstanceState.
                    searchQuery = newText;
                    return true;
                }
            });

            /** Listen to the touch events on Recycler view */
            recyclerView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    // Close soft-key board
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(searchView.getWindowToken(), 0);

                    // Returning false leaves the touch to the list, so scrolling and item clicks
                    // still work after the keyboard closes.
                    return false;
                }
            });

            // Reopens the search field with a restored or earlier query; setQuery calls
            // onQueryTextChange, which filters the list again.
            if (searchQuery != null) {
                searchMenuItem.expandActionView();
                searchMenuItem.setVisible(true);
                searchView.setQuery(searchQuery, true);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.contact_list_fragment, container, false);
        bindViews();
        initItemClickListener();
        // Registered here and removed in onDestroy, so contact changes reach onResult only while
        // this pairing holds.
        ContactObserver.addListener(this);
        return rootView;
    }

    @Override
    public void onDestroy() {
        ContactObserver.removeListener(this);
        sHandler = null;
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // After a grant the SDK starts watching contact changes, which then arrive through
        // onResult.
        if (requestCode == 1) {
            // Received permission result for contact permissions

            if (PermissionChecker.verifyPermissionsGranted(grantResults)) {
                AppBootstrap.getSdkManager().registerContactObserver();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads the full list on every resume, so edits made in other apps or screens show when
        // the user returns.
        loadContacts(null);
        showContacts();
        ensureAdapter();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        try{
            // Only a non-empty query is saved, so a cleared search comes back as the full list.
            if (!android.text.TextUtils.isEmpty(searchQuery)) {
                outState.putString("query", searchQuery);
            }
        }catch(Exception e){}
    }

    /**
     * Load contact in to adapter details
     * @param contactSearchTerm String - contact search term
     */
    private void loadContacts(String contactSearchTerm){
        // Without permission nothing is loaded and both lists keep their earlier values, which may
        // be null.
        if (PermissionChecker.hasContactPermissions(getContext())) {

            // A null term fills allContacts and any other term fills searchResults, both through
            // the same searchContacts call.
            if (contactSearchTerm == null) {
                allContacts = AppBootstrap.getSdkManager().getContactManager().searchContacts(contactSearchTerm);
            }else {
                searchResults = AppBootstrap.getSdkManager().getContactManager().searchContacts(contactSearchTerm);
            }
        }
    }

    /** Make sure the contact list adapter is not null */
    private void ensureAdapter() {
        // Safe to call often: an adapter that already exists is kept, and the one it replaces is
        // only ever missing.
        if (adapter == null) {
            createAdapter();
        }
    }

    /**
     * Create contact list adapter
     */
    private void createAdapter(){

        // No adapter is built when permission is missing or there are no contacts, which is why
        // ensureAdapter is called again from onResume, onResult and message action 2.
        if (PermissionChecker.hasContactPermissions(getContext())) {
            if ((allContacts != null) && (allContacts.size() > 0)) {
                // The adapter gets a new list holding the contacts rather than allContacts itself.
                adapter = new ContactListAdapter(new ArrayList<>(allContacts), mainActivity);
                recyclerView.setAdapter(adapter);
                // The sticky index gets one letter per contact, in the same order as the rows, and
                // follows the list's scroll position, with the fast scroller attached to both.
                stickyIndexView.setDataSet(buildSectionIndex(allContacts));
                stickyIndexView.setOnScrollListener(recyclerView);
                stickyIndexView.attachFastScroller(fastScroller);
                fastScroller.setRecyclerView(recyclerView);
                fastScroller.setStickyIndex(stickyIndexView.getStickyIndex());
            }
        }
    }

    /**
     * Method to bind views
     */
    private void bindViews() {

        recyclerView = rootView.findViewById(R.id.recyclerView);
        fastScroller = rootView.findViewById(R.id.fast_scroller);
        stickyIndexView = rootView.findViewById(R.id.sticky_index_container);
        recyclerViewContainer = rootView.findViewById(R.id.relativeLaoutOfRecyclerView);
        contactListContainer = rootView.findViewById(R.id.contact_list_container);
        permissionBox = rootView.findViewById(R.id.permission_box);
        emptyContactsView = rootView.findViewById(R.id.no_contacts);
        ownNumberLayout = rootView.findViewById(R.id.own_number);
        ownNumberText = rootView.findViewById(R.id.text_own_number);
        ownNumberText.setTypeface(Typeface.DEFAULT_BOLD);

        ownNumberTitle = rootView.findViewById(R.id.own_number_title);
        ownNumberTitle.setTypeface(Typeface.DEFAULT_BOLD);
        askPermissionButton = rootView.findViewById(R.id.ask_contact_permission_button);
        askPermissionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The request runs only while permission is still missing, so a tap after a grant
                // does nothing.
                if (!PermissionChecker.hasContactPermissions(getActivity())) {
                    requestContactsPermission();
                }
            }
        });
        ownNumberLayout.setVisibility(View.VISIBLE);

        // The first layout manager is the one that drives the list.
        LinearLayoutManager layoutManager = new LinearLayoutManager(mainActivity);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mainActivity);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // The add button hides while the user drags the list and returns once scrolling
                // stops; a fling does not change it.
                switch (newState) {
                    case RecyclerView.SCROLL_STATE_IDLE:
                        addContactFab.show();
                        break;
                    case RecyclerView.SCROLL_STATE_DRAGGING:
                        addContactFab.hide();
                        break;
                }
            }
        });

        addContactFab = rootView.findViewById(R.id.add_fab);
        addContactFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the system screen for inserting a new contact.
                Intent intent = new Intent(Intent.ACTION_INSERT, ContactsContract.Contacts.CONTENT_URI);
                startActivity(intent);
            }
        });
        // Needs recyclerView, stickyIndexView and fastScroller, all bound above. A view made again
        // (the pager drops far pages) gets the adapter afresh, with its index and fast scroller.
        createAdapter();
    }

    void updateEmptyState(final List<SoftPhoneContactModel> contactList) {

        if(PermissionChecker.hasContactPermissions(getContext())) {

            // A non-empty list shows the list views and hides the empty text and permission box;
            // an empty or null list shows only the empty text; missing permission shows the
            // permission box and hides the add button.
            if (contactList != null && contactList.size() > 0) {
                /*Contact permission is available and atleast one contact is there*/
                permissionBox.setVisibility(View.GONE);
                emptyContactsView.setVisibility(View.GONE);
                contactListContainer.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.VISIBLE);
                stickyIndexView.setVisibility(View.VISIBLE);
                fastScroller.setVisibility(View.VISIBLE);
                recyclerViewContainer.setVisibility(View.VISIBLE);

            } else {
                /*Contact permission is available but no contacts found*/
                emptyContactsView.setText(getContext().getString(R.string.no_contact_found));
                emptyContactsView.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
                stickyIndexView.setVisibility(View.GONE);
                fastScroller.setVisibility(View.GONE);
                contactListContainer.setVisibility(View.GONE);
                recyclerViewContainer.setVisibility(View.GONE);
                permissionBox.setVisibility(View.GONE);
            }

            addContactFab.show();
        } else {
            /*Contact permission is not available*/
            addContactFab.hide();
            stickyIndexView.setVisibility(View.GONE);
            permissionBox.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Open contact details screen
     *  @param view View - clicked view
     * @param model SoftPhoneContactModel
     */
    private void openContactDetails(View view, SoftPhoneContactModel model) {

        /* Bundle containing parameters to be passed to content details view */
        Bundle bundle = new Bundle();

        /* Open contact details screen */

        Uri contactUri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, model.getId());

        bundle.putString(referenceIdExtraKey, model.getId());
        bundle.putString(contactUriExtraKey, contactUri.toString());

        Intent intent = new Intent(ContactListFragment.this.getActivity(), ContactDetailsActivity.class);
        intent.putExtras(bundle);
        startActivity(intent);
    }


    private void refreshAdapterData(List<SoftPhoneContactModel> contactArrayList){
        // Does nothing until createAdapter has run and while permission is missing; a null list
        // leaves the adapter empty after the clear.
        if(adapter != null) {
            if(PermissionChecker.hasContactPermissions(getContext())) {
                adapter.getContacts().clear();

                if (contactArrayList != null) {
                    adapter.getContacts().addAll(contactArrayList);

                    // With rows to show, the list is made visible, while the sticky index and fast
                    // scroller are hidden here and left to the caller to show.
                    if (contactArrayList != null && contactArrayList.size() > 0) {
                        /*Contact permission is available and atleast one contact is there*/
                        emptyContactsView.setVisibility(View.GONE);
                        permissionBox.setVisibility(View.GONE);
                        contactListContainer.setVisibility(View.VISIBLE);
                        recyclerView.setVisibility(View.VISIBLE);
                        recyclerViewContainer.setVisibility(View.VISIBLE);
                        stickyIndexView.setVisibility(View.GONE);
                        fastScroller.setVisibility(View.GONE);
                    }
                }

                // Redraws the list even when the new list was empty or null.
                adapter.notifyDataSetChanged();
            }
        }
    }

    private char[] buildSectionIndex(List<SoftPhoneContactModel> contactArrayList){

        // One uppercased first letter per contact, e.g. "maria" gives 'M' and "1st floor" gives
        // '1'; an empty name gives ' '. Every display name must be non-null.
        char[] sectionLetters = new char[contactArrayList.size()];
        int i=0;

        // Letters are written in list order, so the index at i matches the contact row at position
        // i.
        for(SoftPhoneContactModel item : contactArrayList){
            String name = item.getDisplayName();
            sectionLetters[i] = name.isEmpty() ? ' ' : Character.toUpperCase(name.charAt(0));
            i++;
        }

        return sectionLetters;
    }

    // SearchView related methods
    public void filterContacts(boolean flag, String text) {

        // A true flag runs a fresh search for text and shows its results without the sticky index;
        // false puts the full list back with the index.
        if (flag) {
            searchResults = AppBootstrap.getSdkManager().getContactManager().searchContacts(text);

            refreshAdapterData(searchResults);
            stickyIndexView.setVisibility(View.GONE);
            searchView.setFocusable(true);
            // With no matches the empty text shows and the list container hides, e.g. a search
            // with zero results shows only the "no contact found" text.
            emptyContactsView.setVisibility((searchResults.size() > 0) ? View.GONE : View.VISIBLE);
            contactListContainer.setVisibility((searchResults.size() > 0) ? View.VISIBLE : View.GONE);
            searchView.setIconified(false);
            searchView.requestFocusFromTouch();
            // Keeps the search menu item hidden if the menu is rebuilt during this search.
            searchActive = true;
            fastScroller.setVisibility((searchResults.size() > 0) ? View.VISIBLE : View.GONE);
        } else {
            refreshAdapterData(allContacts);
            stickyIndexView.setVisibility(View.VISIBLE);
            // The fast scroller shows only when the full list holds at least one contact.
            fastScroller.setVisibility((allContacts != null && allContacts.size() > 0) ? View.VISIBLE : View.GONE);
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
            searchActive = false;
        }
    }

    @Override
    public void onResult(List<Integer> list) {

    AppUtils.log("Contact_Search", "contactChange: searchTerm: " + searchQuery);

        // Every contact change reloads the full list first, so that the sticky index built below
        // always matches allContacts.
        loadContacts(null);// refresh the all the contacts
        // Builds the adapter if this change brought the first contacts.
        ensureAdapter();

        // With an active query the adapter shows fresh search results; otherwise it shows the
        // reloaded full list.
        if ((searchQuery != null) && !searchQuery.isEmpty()) {

            searchResults = AppBootstrap.getSdkManager().getContactManager().searchContacts(searchQuery);

            AppUtils.log("Contact_Search", "emptyContactsView: " + (emptyContactsView != null));

            // emptyContactsView is null until onCreateView has bound the views, hence the null
            // checks.
            if (emptyContactsView != null) {
            if ((searchResults != null) && searchResults.size() >= 1) {
                        emptyContactsView.setVisibility(View.GONE);
                } else {
                    emptyContactsView.setVisibility(View.VISIBLE);
        AppUtils.log("Contact_Search", "emptyContactsView:863" );
                }
            }

            if (adapter != null) {
                adapter.getContacts().clear();
                if (searchResults != null) {
                adapter.getContacts().addAll(searchResults);
                }
            }

        } else {
            // Sets which of the list, empty text and permission box are visible for the full list
            // before the adapter gets the same list.
            updateEmptyState(allContacts);

            if (emptyContactsView != null) {
                if ((allContacts != null) && allContacts.size() >= 1) {
                    emptyContactsView.setVisibility(View.GONE);
                } else {
                    emptyContactsView.setVisibility(View.VISIBLE);
        AppUtils.log("Contact_Search", "emptyContactsView:880" );
                }
            }


        if (adapter != null) {
                adapter.getContacts().clear();
                if (allContacts != null) {
                adapter.getContacts().addAll(allContacts);
        }
            }
               AppUtils.log("Contact", "contactChange: searchTerm: " + searchQuery);
        }

        // The index is rebuilt from the full list whichever list the adapter now holds.
        if ((allContacts != null) && (stickyIndexView != null)) {
            stickyIndexView.setDataSet(buildSectionIndex(allContacts));
        }

        if ((adapter instanceof ContactListAdapter) &&  (adapter != null))
        adapter.notifyDataSetChanged();
    }

    /**
     * Shows or hides both the search view and its menu item; either may still be null before the
     * menu exists.
     */
    public void setSearchVisible (boolean flag) {

        if (searchView != null) {
            searchView.setVisibility (flag ?  View.VISIBLE : View.GONE);
        }

        if (searchMenuItem != null) {
            searchMenuItem.setVisible (flag ? true : false);
        }
    }
}
