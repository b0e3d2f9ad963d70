/*
 * Exercises the contacts features against a ContactsProvider registered under the contacts
 * authority, with contacts added through batched provider operations. setUp opens a fresh database
 * and calls deviceContacts, which clears static contact pieces in ServiceRegistry and
 * ContactObserver so they bind to this application, then grants permissions. Tests open the main
 * screen through mainScreen, drive the list by touch and search, follow the details screen, check
 * how contact changes relink stored call, SMS, buddy and favourite rows, and run
 * ContactSyncJobService's jobs by hand. Waiting for background work uses RecentsTest.waitFor.
 */
package com.sb.app.contact;

import android.Manifest;
import android.accounts.AccountManager;
import android.app.Application;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.OperationApplicationException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.brotecs.phoring.R;
import com.sb.app.application.AppPreferences;
import com.sb.app.application.AppSettings;
import com.sb.app.application.MainActivity;
import com.sb.app.application.TabPositions;
import com.sb.app.application.VoipService;
import com.sb.sdk.dbmanager.DatabaseTestSupport;
import com.sb.app.contact.contacticonmarge.AuthenticatorActivity;
import com.sb.app.contact.contacticonmarge.ContactMimeTypes;
import com.sb.app.contact.contacticonmarge.ContactSyncJobService;
import com.sb.app.contact.contacticonmarge.ContactSyncManager;
import com.sb.app.application.AppBootstrap;
import com.sb.stubs.contacts.ContactsProvider;
import com.sb.sdk.ServiceRegistry;
import com.sb.sdk.contactmanager.ContactObserver;
import com.sb.sdk.dbmanager.BuddyListTrackerDataModel;
import com.sb.sdk.dbmanager.ContactFavoriteDataModel;
import com.sb.sdk.dbmanager.ContactSyncDataModel;
import com.sb.sdk.dbmanager.DatabaseObjectInitiator;
import com.sb.sdk.dbmanager.RecentDataModel;
import com.sb.sdk.dbmanager.SMSDataModel;
import com.sb.sdk.util.PreferenceStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import static com.sb.app.recent.RecentsTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The contacts tab and the contact details screen read the device's contacts (the provider
 * stand-in registered as a device has it): the list shows and filters them, a row opens its
 * details, and a number's call button hands the call to VoipService.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactsTest {

    private Application app;

    @Before
    public void setUp() {
        app = (Application) DatabaseTestSupport.start();
        DatabaseTestSupport.open(app);
        deviceContacts(app);
    }

    /** The device's contacts (the provider stand-in), readable and writable by the app. */
    public static void deviceContacts(Application app) {
        // From here on, every ContentResolver call on the contacts authority reaches this
        // provider.
        Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
        // Robolectric keeps statics between tests: the contact pieces bind to this application.
        ReflectionHelpers.setStaticField(ServiceRegistry.class, "contactManager", null);
        ReflectionHelpers.setStaticField(ServiceRegistry.class, "contactObserver", null);
        ReflectionHelpers.setStaticField(ContactObserver.class, "listeners", null);
        ReflectionHelpers.setStaticField(AppBootstrap.class, "contactSyncManager", new ContactSyncManager());
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS,
                Manifest.permission.RECORD_AUDIO);
    }

    /** Adds a contact as the system contacts app does: a raw contact and its data rows. */
    static void addContact(String given, String family, String number, String email, String website) throws Exception {
        // All rows go into one batch: the insert at index 0 creates the raw contact, and the data
        // rows take its id by back reference.
        ArrayList<ContentProviderOperation> ops = new ArrayList<>();
        ops.add(ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI).build());
        ops.add(row(CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
                .withValue(CommonDataKinds.StructuredName.GIVEN_NAME, given)
                .withValue(CommonDataKinds.StructuredName.FAMILY_NAME, family).build());
        ops.add(row(CommonDataKinds.Phone.CONTENT_ITEM_TYPE).withValue(CommonDataKinds.Phone.NUMBER, number)
                .withValue(CommonDataKinds.Phone.TYPE, CommonDataKinds.Phone.TYPE_MOBILE).build());
        // Email and website rows are optional; null leaves that kind of row out.
        if (email != null) {
            ops.add(row(CommonDataKinds.Email.CONTENT_ITEM_TYPE).withValue(CommonDataKinds.Email.ADDRESS, email)
                    .withValue(CommonDataKinds.Email.TYPE, CommonDataKinds.Email.TYPE_WORK).build());
        }
        if (website != null) {
            ops.add(row(CommonDataKinds.Website.CONTENT_ITEM_TYPE).withValue(CommonDataKinds.Website.URL, website)
                    .withValue(CommonDataKinds.Website.TYPE, CommonDataKinds.Website.TYPE_BLOG).build());
        }
        // applyBatch runs the operations in order, so the back references to index 0 resolve to
        // the raw contact inserted first.
        resolver().applyBatch(ContactsContract.AUTHORITY, ops);
    }

    private static ContentProviderOperation.Builder row(String mimeType) {
        // withValueBackReference(RAW_CONTACT_ID, 0) fills the column with the id from the first
        // operation's result, the raw contact inserted in the same batch.
        return ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
                .withValue(ContactsContract.Data.MIMETYPE, mimeType);
    }

    private static ContentResolver resolver() {
        return RuntimeEnvironment.getApplication().getContentResolver();
    }

    /** A later run's main screen (VoipService bound with its own binder), showing the given tab. */
    public static MainActivity mainScreen(int tab) {
        AppPreferences.setEulaPrivacyLearned(true);
        // Robolectric keeps statics between tests: this run's main screen binds its own service
        AppSettings.getVoipServiceManager().setConnected(false);
        Intent bind = new Intent(RuntimeEnvironment.getApplication(), VoipService.class);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                bind, bind.getComponent(), Robolectric.buildService(VoipService.class, bind).create().startCommand(0, 1).get().onBind(bind));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(tab);
        // Lets the pager's page change and the fragment's views settle before the caller looks up
        // views.
        ShadowLooper.idleMainLooper();
        return main;
    }

    @Test
    public void listFiltersAndOpensDetailsWhoseCallButtonPlacesTheCall() throws Exception {
        addContact("Maria", "Lopez", "+4930123456", "maria@example.org", "maria.example.org");
        addContact("Anton", "Berg", "+4940987654", null, null);
        AppPreferences.setPhoneNumber("+4915112345678");
        MainActivity main = mainScreen(TabPositions.indexOfContacts());
        // The own number heads the list; the add button opens the contacts app.
        assertEquals("+49 1511 2345678", ((TextView) main.findViewById(R.id.text_own_number)).getText().toString());
        main.findViewById(R.id.add_fab).performClick();
        assertEquals(Intent.ACTION_INSERT, shadowOf(main).getNextStartedActivity().getAction());

        // The window's layout shows a row per contact, sorted.
        RecyclerView list = main.findViewById(R.id.recyclerView);
        // getChildCount counts laid-out rows, so 2 means both contacts are on screen, sorted with
        // Anton Berg first.
        assertEquals(2, list.getChildCount());
        assertEquals("Anton Berg", name(list, 0));

        // Search: the typed text filters the list by name.
        SearchView search = find(main.getWindow().getDecorView(), SearchView.class);
        // Passing false sets the query text without submitting it; the filtering follows from the
        // text change alone.
        search.setQuery("mar", false);
        ShadowLooper.idleMainLooper();
        // After filtering, the count is read from the adapter, which now holds one item.
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Maria Lopez", name(list, 0));

        // A tap on the row opens its details.
        tap(list, list.getChildAt(0));
        Intent details = shadowOf(main).getNextStartedActivity();
        assertEquals(ContactDetailsActivity.class.getName(), details.getComponent().getClassName());
        // The details screen is built from the intent the list started, so it opens the contact
        // that row stood for.
        ContactDetailsActivity screen = Robolectric.buildActivity(ContactDetailsActivity.class, details).setup().get();
        ShadowLooper.idleMainLooper();
        assertEquals("Maria Lopez", ((TextView) screen.findViewById(R.id.contact_full_name)).getText().toString());
        ListView numbers = screen.findViewById(R.id.number_list);
        // The first number row is made from the adapter; the number is shown as +49 30 123456,
        // while the call below uses the stored digits.
        View number = numbers.getAdapter().getView(0, null, numbers);
        assertEquals("+49 30 123456", ((TextView) number.findViewById(R.id.contact_number)).getText().toString());
        ListView emails = screen.findViewById(R.id.email_list);
        assertEquals(1, emails.getAdapter().getCount());
        ListView sites = screen.findViewById(R.id.web_address_list);
        assertEquals(1, sites.getAdapter().getCount());

        // Its call button hands the number to VoipService, which places the call.
        number.findViewById(R.id.button_call).performClick();
        ShadowLooper.idleMainLooper();
        // The dialed number is recorded without spaces, exactly as it is stored in the contact.
        assertEquals("+4930123456", AppPreferences.getLastDialedNumber());

        // The website opens in the browser.
        sites.getAdapter().getView(0, null, sites).performClick();
        assertEquals("https://maria.example.org", shadowOf(screen).getNextStartedActivity().getData().toString());

        // Delete, confirmed, removes the contact from the device.
        screen.getSupportFragmentManager().getFragments().get(0).onOptionsItemSelected(new RoboMenuItem(R.id.menu_delete_contact));
        // The menu item goes straight to the first fragment; idling lets the dialog tagged Delete
        // Dialog be added before its OK button is looked up.
        ShadowLooper.idleMainLooper();
        ((DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("Delete Dialog")).getDialog()
                .findViewById(R.id.btn_ok).performClick();
        // Of the two contacts added, one is left, which shows the deletion reached the provider.
        waitFor(() -> ServiceRegistry.getContactManager().searchContacts(null).size() == 1);
    }

    @Test
    public void theListShowsAgainWhenTheUserComesBackPastAnotherTab() throws Exception {
        addContact("Maria", "Lopez", "+4930123456", null, null);
        addContact("Anton", "Berg", "+4940987654", null, null);
        MainActivity main = mainScreen(TabPositions.indexOfContacts());
        // The pager drops the far page's views; the Contacts page's new list gets the adapter again.
        ViewPager pager = main.findViewById(R.id.pager);
        pager.setCurrentItem(TabPositions.indexOfDialPad());
        ShadowLooper.idleMainLooper();
        pager.setCurrentItem(TabPositions.indexOfContacts());
        ShadowLooper.idleMainLooper();
        // Looked up again because the earlier RecyclerView went away with the page's views.
        RecyclerView list = main.findViewById(R.id.recyclerView);
        assertEquals(2, list.getChildCount());
        assertEquals("Anton Berg", name(list, 0));
    }

    @Test
    public void withoutPermissionTheListAsksAndWatchesContactsOnceGranted() {
        // Denying overrides the grants made in setUp.
        shadowOf(app).denyPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS);
        MainActivity main = mainScreen(TabPositions.indexOfContacts());
        assertEquals(View.VISIBLE, main.findViewById(R.id.permission_box).getVisibility());
        main.findViewById(R.id.ask_contact_permission_button).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        // The contacts request uses code 1, the same code passed back to
        // onRequestPermissionsResult below.
        assertEquals(1, request.requestCode);

        shadowOf(app).grantPermissions(request.requestedPermissions);
        // Robolectric does not deliver permission results itself, so the test calls the callback
        // with both permissions granted.
        main.onRequestPermissionsResult(1, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        // setUp cleared contactObserver, so a non-null value shows that the grant made the app
        // start watching contacts.
        assertNotNull(ReflectionHelpers.getStaticField(ServiceRegistry.class, "contactObserver"));
    }

    @Test
    public void contactChangesRelinkRecentSmsBuddyAndFavouriteRows() throws Exception {
        DatabaseObjectInitiator db = ServiceRegistry.getDatabaseInitiator();
        addContact("Anton", "Berg", "+4940987654", null, null);
        RecentDataModel call = new RecentDataModel();
        // The call, SMS and buddy rows are stored for +4930123456 with contact id 0, before any
        // device contact has that number.
        call.setDestination_phone_number("+4930123456");
        call.setStart_timer(1000);
        call.setCall_cost("0.00");
        db.recentDAOManager.create(call);
        SMSDataModel sms = new SMSDataModel();
        sms.setSms_recipient("+4930123456");
        sms.setSms_body("hi");
        sms.setSms_uuid("u1");
        sms.setSms_recipient_contact_id("0");
        db.smsdaoManager.create(sms);
        // The buddy tracker keys the number without the plus sign, in its jid column.
        db.buddyListTrackerDAOManager.createUpdateTracker(new BuddyListTrackerDataModel("0", "4930123456"));
        // The service's start registers the observer; its first pass only marks the address book seen.
        ServiceRegistry.registerContactObserver();
        // Waiting here keeps the observer's first pass from seeing the contact added next, so that
        // contact counts as a change.
        waitFor(PreferenceStore::isSyncContact);

        // The contact's number carries spaces, yet the rows stored as +4930123456 must still link
        // to it; the favourite is stored with the spaced form.
        addContact("Maria", "Lopez", "+49 30 123456", null, null);
        String maria = ServiceRegistry.getContactManager().getContactIdString("+4930123456");
        db.contactFavoriteDAOManager.create(new ContactFavoriteDataModel(maria, "+49 30 123456"));
        // The recent, SMS and buddy rows must all point at the new contact's id.
        waitFor(() -> references(db).equals(List.of(maria, maria, maria)));

        // Deleted, then another contact changed before the observer looks: the deletion still counts.
        resolver().delete(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, maria), null, null);
        addContact("Jonas", "Weber", "+4989555000", null, null);
        // After the deletion, all three rows return to contact id 0, the value they held before
        // the contact existed, and its favourite row is gone.
        waitFor(() -> references(db).equals(List.of("0", "0", "0")) && db.contactFavoriteDAOManager.getAllFavoriteContacts().isEmpty());
    }

    @Test
    public void theSyncAccountsJobsAddACallViaRowToEachContactOnce() throws Exception {
        addContact("Maria", "Lopez", "+4930123456", null, null);
        // The main screen schedules the load job; the account's screen adds the sync account.
        MainActivity main = mainScreen(TabPositions.indexOfContacts());
        // Setting up the main screen scheduled a ContactSyncJobService job; its tag names the load
        // job the test runs by hand.
        String load = pendingJobTag();
        assertNotNull(load);
        Robolectric.buildActivity(AuthenticatorActivity.class).setup();
        // After the authenticator screen runs, exactly one account of this type exists.
        assertEquals(1, AccountManager.get(main).getAccountsByType("com.brotecs.skylar").length);

        // The load copies the device's numbers into the sync table, then the recurring push starts.
        // Each job keeps running after onStartJob returns, until its task is done.
        ContactSyncJobService jobs = Robolectric.buildService(ContactSyncJobService.class).create().get();
        // Each call passes a lambda returning the tag, which selects the job the service runs.
        assertTrue(jobs.onStartJob(() -> load));
        // Once the load is done, the last pending job for the service carries the periodic_job
        // tag.
        waitFor(() -> "periodic_job".equals(pendingJobTag()));
        assertTrue(jobs.onStartJob(() -> "periodic_job"));
        waitFor(() -> callViaRows().size() == 1);
        assertEquals("Call via " + main.getString(R.string.app_name) + " (+4930123456)", callViaRows().get(0));
        // With true, the list holds rows marked synced; after the push, the contact's single row
        // is among them.
        assertEquals(1, ServiceRegistry.getDatabaseInitiator().contactSyncDAOManager.getContactSyncList(true).size());

        // A later load, on the same service, does not take the job's own rows for device contacts.
        jobs.onStartJob(() -> load);
        // Nothing signals the end of this load, so the test waits a fixed second and then drains
        // the main looper.
        Thread.sleep(1000);
        ShadowLooper.idleMainLooper();
        // Still one row overall: the job's own call-via rows in the provider were not copied back
        // as new device contacts.
        assertEquals(1, ServiceRegistry.getDatabaseInitiator().contactSyncDAOManager.getContactSyncList().size());
    }

    @Test
    public void aContactTheProviderRefusesStaysUnsyncedForTheNextRun() throws Exception {
        // A sync row for contact id 7 is stored directly, with no device contact behind it.
        ContactSyncDataModel row = new ContactSyncDataModel();
        row.setContact_id("7");
        row.setDisplay_name("Maria Lopez");
        row.setNumber("+4930123456");
        ServiceRegistry.getDatabaseInitiator().contactSyncDAOManager.create(row);
        // Replaces the provider with one whose applyBatch throws, so the push for this row fails.
        ShadowContentResolver.registerProviderInternal(ContactsContract.AUTHORITY, new ContactsProvider() {
            @Override
            public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations) throws OperationApplicationException {
                throw new OperationApplicationException("refused");
            }
        });
        Robolectric.buildService(ContactSyncJobService.class).create().get().onStartJob(() -> "periodic_job");
        Thread.sleep(1000);
        ShadowLooper.idleMainLooper();
        // With false, the list holds unsynced rows; the row stays there after the failed push,
        // ready for the next run.
        assertEquals(1, ServiceRegistry.getDatabaseInitiator().contactSyncDAOManager.getContactSyncList(false).size());
    }

    /** The tag of the contact sync job that the job scheduler holds last. */
    private static String pendingJobTag() {
        // Scans every pending job and keeps the tag of the last one for ContactSyncJobService, or
        // null if there is none.
        String tag = null;
        for (JobInfo job : ((JobScheduler) RuntimeEnvironment.getApplication().getSystemService(Context.JOB_SCHEDULER_SERVICE)).getAllPendingJobs()) {
            if (job.getService().getClassName().equals(ContactSyncJobService.class.getName())) {
                tag = job.getExtras().getString("tag");
            }
        }
        return tag;
    }

    /** The detail texts of the "call via" rows of the contact named Maria Lopez. */
    private static List<String> callViaRows() {
        List<String> rows = new ArrayList<>();
        // Selects DATA3 from rows with the app's MIME type whose DATA1 is call, limited to rows
        // with that display name.
        try (Cursor cursor = resolver().query(ContactsContract.Data.CONTENT_URI, new String[]{ContactsContract.Data.DATA3},
                ContactsContract.Data.MIMETYPE + " = ? AND " + ContactsContract.Data.DATA1 + " = ? AND "
                        + ContactsContract.Data.DISPLAY_NAME + " = ?", new String[]{ContactMimeTypes.mimeType, "call", "Maria Lopez"}, null)) {
            while (cursor.moveToNext()) {
                rows.add(cursor.getString(0));
            }
        }
        return rows;
    }

    /** The contact id that the recent call, the SMS and the buddy tracker row point at. */
    private static List<String> references(DatabaseObjectInitiator db) {
        // Each lookup takes element 0, so every table must hold a matching row or the call throws;
        // the recent's numeric reference is turned into a string for comparison.
        return List.of(String.valueOf(db.recentDAOManager.getRecentListWithoutGroup().get(0).getContact_reference()),
                db.smsdaoManager.getSMSListByDynamicParamValue("sms_recipient", "+4930123456").get(0).getSms_recipient_contact_id(),
                db.buddyListTrackerDAOManager.getBuddyTrackerListByParam("jid", "4930123456").get(0).getContact_id());
    }

    private static String name(RecyclerView list, int position) {
        // findViewHolderForAdapterPosition returns null for a position that is not laid out, so
        // callers pass only visible rows.
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView
                .findViewById(R.id.contact_name)).getText().toString();
    }

    private static void tap(View parent, View child) {
        // Touches 5 px inside the child's top-left corner, in the parent's coordinates, so the hit
        // lands on that row.
        float x = child.getLeft() + 5, y = child.getTop() + 5;
        long now = SystemClock.uptimeMillis();
        // A down, then an up 50 ms later at the same point, forms a tap that the list's touch
        // handling turns into a click.
        parent.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        parent.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        ShadowLooper.idleMainLooper();
    }

    /**
     * Searches depth-first from root and returns the first view of the type in child order, or
     * null if there is none.
     */
    static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
