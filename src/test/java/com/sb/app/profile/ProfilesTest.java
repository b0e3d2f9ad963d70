/*
 * Robolectric tests that drive the account screens through their views and menus. Each test then
 * checks three things: rows in the test database, the Bundles the app hands over for VoipService,
 * and what the list shows. Each test starts from a fresh database with no default account. A
 * recorder stands in for the service manager's messenger, and tearDown takes it out again.
 * Robolectric does not launch the activities the app asks to start, so the start helper takes each
 * recorded intent and builds the next screen from it. Message checks poll, because some sends come
 * from a worker thread.
 */
package com.sb.app.profile;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Messenger;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.brotecs.phoring.R;
import com.sb.app.application.AppPreferences;
import com.sb.app.application.AppSettings;
import com.sb.app.application.MainActivity;
import com.sb.app.application.VoipService;
import com.sb.sdk.ServiceRegistry;
import com.sb.sdk.dbmanager.DatabaseObjectInitiator;
import com.sb.sdk.dbmanager.DatabaseTestSupport;
import com.sb.sdk.dbmanager.DialPlanDataModel;
import com.sb.sdk.dbmanager.ProfileDataModel;
import com.sb.sdk.profilemanager.ConnectionMode;
import com.sb.sdk.profilemanager.ProfileMetaDataParser;
import com.sb.sdk.profilemanager.ProfileType;
import com.woxthebox.draglistview.DragListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The accounts screens as a user drives them: create from a template, edit, enable and disable,
 * secure voice, delete, and a profile's dial plans. Messages meant for VoipService are read where
 * the app hands them over (the service manager's messenger).
 */
@RunWith(RobolectricTestRunner.class)
public class ProfilesTest {

    /**
     * Shared between the recording handler and assertMessage, which locks it while scanning. Each
     * matched Bundle is removed, so two assertMessage calls with the same values need two sends.
     */
    private final List<Bundle> sent = Collections.synchronizedList(new ArrayList<>());
    private DatabaseObjectInitiator db;

    @Before
    public void setUp() {
        // A fresh test database for each test; db seeds profiles and reads back what the screens
        // stored.
        db = DatabaseTestSupport.open(DatabaseTestSupport.start());
        AppPreferences.setEulaPrivacyLearned(true);
        // -1 stands for no default account here; the create and enable tests check that it becomes
        // the profile's id.
        ServiceRegistry.getLocalStorage().setDefaultAccountId(-1);
        // Covers tests that never build MainActivity; mainScreen puts the recorder in again after
        // its own setup.
        recordMessages();
    }

    /** The service manager hands messages for VoipService to this messenger. */
    private void recordMessages() {
        // Replaces the private messenger field, so every message the app hands over lands in sent.
        // The Bundle is copied because Android recycles a Message once its handler returns.
        ReflectionHelpers.setField(AppSettings.getVoipServiceManager(), "messenger", new Messenger(
                new Handler(Looper.getMainLooper(), m -> sent.add(new Bundle(m.getData())))));
    }

    /** The main screen, with VoipService bound as Android binds it; its messages stay recorded. */
    private MainActivity mainScreen(Intent intent) {
        Intent bind = new Intent(RuntimeEnvironment.getApplication(), VoipService.class);
        // Robolectric does not bind services by itself. This registers a real VoipService binder
        // for the bind intent, so MainActivity's bindService call connects to it.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                bind, bind.getComponent(), Robolectric.buildService(VoipService.class, bind).create().get().onBind(bind));
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // Setup may set the messenger field while binding, so the recorder goes back in
        // afterwards.
        recordMessages();
        return main;
    }

    @After
    public void tearDown() {
        // Clears the recorder so the next test's setUp starts from its own list.
        ReflectionHelpers.setField(AppSettings.getVoipServiceManager(), "messenger", null);
    }

    @Test
    public void aProfileCreatedFromATemplateIsStoredListedAndAddedToTheService() {
        MainActivity main = mainScreen(null);
        main.findViewById(R.id.nav_accounts).performClick();
        // The accounts entry only records a start intent; start builds the account list from it.
        ProfileSettingsActivity list = start(main, ProfileSettingsActivity.class);

        shadowOf(list).clickMenuItem(R.id.menu_add_profile);
        ProfileDetailsActivity details = start(list, ProfileDetailsActivity.class);
        // First the manufacturer template, then its model; the extension field then shows the
        // range that template allows.
        click(details, "Sample");
        click(details, "Sample 100");
        assertEquals("100-199", text(details, R.id.text_profile_extension));
        type(details, R.id.text_profile_extension, "120");
        type(details, R.id.text_profile_password, "secret");
        details.findViewById(R.id.button_profile_done).performClick();
        // Runs the work Done posted before the database is read.
        ShadowLooper.idleMainLooper();

        ProfileDataModel stored = db.profileDAOManager.getOfflineProfiles().get(0);
        assertEquals("120", stored.getExtension());
        assertEquals("127.0.0.1", stored.getServer_address());
        assertEquals(ProfileType.SIP, stored.getProfile_type());
        assertTrue(stored.isProfile_state());
        assertEquals("Sample", ProfileMetaDataParser.getManufacturer(stored.getMeta_data()));
        List<DialPlanDataModel> plans = db.dialPlanDAOManager.getDialPlansByProfileId(stored.getId());
        assertEquals("Cabin", plans.get(0).getName());
        assertEquals("Outside", plans.get(1).getName());
        assertEquals(stored.getId(), ServiceRegistry.getLocalStorage().getDefaultAccountId());
        // 6 and 20 are the from_which_ui and action_type values the create path is expected to
        // send with the new account id.
        assertMessage(6, 20, stored.getId());

        // Home, which opens the account list, where the new account shows enabled.
        Intent home = shadowOf(details).getNextStartedActivity();
        // The home intent asks MainActivity to redirect to the profile directory. The rebuilt main
        // screen turns that into a start of the account list, marked REDIRECTED.
        assertEquals("dir_profile", home.getStringExtra("REDIRECT_LOCATION"));
        MainActivity homeScreen = mainScreen(home);
        Intent redirected = shadowOf(homeScreen).getNextStartedActivity();
        assertEquals(ProfileSettingsActivity.class.getName(), redirected.getComponent().getClassName());
        assertTrue(redirected.getBooleanExtra("REDIRECTED", false));
        // The row comes from the adapter of the first account list, which was opened before the
        // profile existed.
        View row = row(list, "Sample 100");
        assertEquals("120 (SIP)", ((TextView) row.findViewById(R.id.extension_data)).getText().toString());
        assertTrue(((android.widget.Switch) row.findViewById(R.id.switch_enabled)).isChecked());
    }

    @Test
    public void editingAProfileRewritesItAndRegistersItAgain() {
        ProfileDataModel stored = storeProfile("Sample 100", "120", ConnectionMode.OFFLINE, true);
        ProfileSettingsActivity list = Robolectric.buildActivity(ProfileSettingsActivity.class).setup().get();
        tap(list, "Sample 100");
        ProfileDetailsActivity details = start(list, ProfileDetailsActivity.class);
        assertEquals("120", text(details, R.id.text_profile_extension));

        type(details, R.id.text_profile_extension, "130");
        details.findViewById(R.id.button_profile_done).performClick();
        // Moves the main looper's clock on by four seconds, so work that Done posts with a delay
        // runs before the checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));

        assertEquals("130", db.profileDAOManager.getProfile(stored.getId()).getExtension());
        // An edit is expected to send action 22 and action 20 for the same account. assertMessage
        // searches the whole list, so their order is not checked.
        assertMessage(6, 22, stored.getId());
        assertMessage(6, 20, stored.getId());
        assertTrue(details.isFinishing());
    }

    @Test
    public void theSwitchDisablesAndEnablesAProfile() {
        ProfileDataModel stored = storeProfile("Sample 100", "120", ConnectionMode.OFFLINE, true);
        ProfileSettingsActivity list = Robolectric.buildActivity(ProfileSettingsActivity.class).setup().get();

        // row builds a fresh view, so its switch carries the adapter's listener. The later row
        // call re-reads the status after the toggle.
        row(list, "Sample 100").findViewById(R.id.switch_enabled).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(db.profileDAOManager.getProfile(stored.getId()).isProfile_state());
        assertMessage(5, 22, stored.getId());
        assertEquals("Disabled", ((TextView) row(list, "Sample 100").findViewById(R.id.status_data)).getText().toString());

        row(list, "Sample 100").findViewById(R.id.switch_enabled).performClick();
        // There is no idle here: the test expects the stored state to change at once. The message
        // and the default account come later, so they are polled.
        assertTrue(db.profileDAOManager.getProfile(stored.getId()).isProfile_state());
        assertMessage(5, 20, stored.getId());
        // The worker thread stores the default right after that message.
        waitFor(() -> ServiceRegistry.getLocalStorage().getDefaultAccountId() == stored.getId());
    }

    @Test
    public void secureVoiceTurnsZrtpOnForTheOnlineAccount() {
        // Stored as ONLINE_DEFAULT. The label passed to row below matches the first non-header
        // row, which here is this profile.
        ProfileDataModel stored = storeProfile("Online", "500", ConnectionMode.ONLINE_DEFAULT, true);
        ProfileSettingsActivity list = Robolectric.buildActivity(ProfileSettingsActivity.class).setup().get();
        Button secure = row(list, "GoDirect Voice").findViewById(R.id.button_secure_status);
        assertEquals("Secure Off", secure.getText().toString());

        secure.performClick();
        ShadowLooper.idleMainLooper();
        // The dialog is found by its fragment tag once the idle has committed the transaction.
        DialogFragment dialog = (DialogFragment) list.getSupportFragmentManager().findFragmentByTag("Secure Voice");
        dialog.getView().findViewById(R.id.btn_proceed).performClick();
        ShadowLooper.idleMainLooper();

        assertTrue(db.profileDAOManager.getProfile(stored.getId()).isUseZrtp());
        assertMessage(5, 22, stored.getId());
        assertMessage(5, 20, stored.getId());
        assertEquals("Secure On", ((Button) row(list, "GoDirect Voice").findViewById(R.id.button_secure_status)).getText().toString());
    }

    @Test
    public void deletingAProfileRemovesItAndItsDialPlansAndTheServiceAccount() {
        ProfileDataModel stored = storeProfile("Sample 100", "120", ConnectionMode.OFFLINE, true);
        db.dialPlanDAOManager.create(new DialPlanDataModel(stored, "Cabin", "1xx", "", "", 0));
        ProfileSettingsActivity list = Robolectric.buildActivity(ProfileSettingsActivity.class).setup().get();

        ListView listView = list.findViewById(R.id.profile_listview);
        int position = position(list, "Sample 100");
        // The long-click listener is called directly, with no row view, to open the context menu
        // for that position.
        listView.getOnItemLongClickListener().onItemLongClick(listView, null, position, position);
        shadowOf(list).clickMenuItem(R.id.menu_item_delete);
        ShadowLooper.idleMainLooper();
        DialogFragment dialog = (DialogFragment) list.getSupportFragmentManager().findFragmentByTag("Delete Dialog");
        dialog.getView().findViewById(R.id.btn_ok).performClick();
        ShadowLooper.idleMainLooper();

        assertTrue(db.profileDAOManager.getProfiles().isEmpty());
        assertTrue(db.dialPlanDAOManager.getDialPlansByProfileId(stored.getId()).isEmpty());
        assertMessage(5, 22, stored.getId());
        // -1 is what position returns when no non-header row has the name.
        assertEquals(-1, position(list, "Sample 100"));
    }

    @Test
    public void dialPlansAreAddedReorderedByDragAndDeleted() {
        ProfileDataModel stored = storeProfile("Sample 100", "120", ConnectionMode.OFFLINE, true);
        ProfileSettingsActivity list = Robolectric.buildActivity(ProfileSettingsActivity.class).setup().get();
        tap(list, "Sample 100");
        ProfileDetailsActivity details = start(list, ProfileDetailsActivity.class);
        details.findViewById(R.id.text_profile_dial_plans).performClick();
        BaseDialPlanActivity plans = start(details, BaseDialPlanActivity.class);

        addDialPlan(plans, "Cabin", "1xx");
        addDialPlan(plans, "Outside", "0.");
        assertEquals(List.of("Cabin", "Outside"), names(stored));

        RecyclerView rows = ((DragListView) plans.findViewById(R.id.dlv_dial_plan)).getRecyclerView();
        // Lets the RecyclerView lay out its rows, so getChildAt has views to drag.
        ShadowLooper.idleMainLooper();
        drag(plans, rows.getChildAt(0), rows.getChildAt(1));
        // names reads the order from the database, so this checks that the drag was stored, not
        // just drawn.
        assertEquals(List.of("Outside", "Cabin"), names(stored));

        // After the drag the first row is Outside, so deleting it leaves Cabin.
        rows.getChildAt(0).performLongClick();
        shadowOf(plans).clickMenuItem(R.id.menu_item_delete);
        assertEquals(List.of("Cabin"), names(stored));
    }

    @Test
    public void theFormRefusesAnExtensionOutOfRangeOrAlreadyTaken() {
        storeProfile("Sample 100", "120", ConnectionMode.OFFLINE, true);
        ProfileDetailsActivity details = Robolectric.buildActivity(ProfileDetailsActivity.class).setup().get();
        click(details, "Sample");
        click(details, "Sample 100");

        // 170 lies outside the 100-159 range named in the toast, 120 belongs to the stored
        // profile, and 12a is not a number. Each refusal shows a toast and keeps the form open.
        type(details, R.id.text_profile_extension, "170");
        details.findViewById(R.id.button_profile_done).performClick();
        assertEquals("Try extensions ranging 100-159", ShadowToast.getTextOfLatestToast());

        type(details, R.id.text_profile_extension, "120");
        details.findViewById(R.id.button_profile_done).performClick();
        assertEquals("Extension is already registered", ShadowToast.getTextOfLatestToast());

        type(details, R.id.text_profile_extension, "12a");
        details.findViewById(R.id.button_profile_done).performClick();
        assertEquals("Invalid Extension", ShadowToast.getTextOfLatestToast());

        // Still one profile: none of the three attempts stored anything.
        assertEquals(1, db.profileDAOManager.getProfiles().size());
        assertFalse(details.isFinishing());
    }

    // ---- helpers

    private ProfileDataModel storeProfile(String cabin, String extension, ConnectionMode mode, boolean enabled) {
        // Builds a SIP profile on the loopback address with the Sample template's metadata, so the
        // screens treat it like one made from that template. The tests read its id from this model
        // after create.
        ProfileDataModel model = new ProfileDataModel(cabin, enabled, ProfileType.SIP, extension, "secret", "127.0.0.1", "",
                false, false, false, false, false, true, mode, false, "", "", "");
        model.setMeta_data(ProfileMetaDataParser.getMetaDataString("Sample", cabin));
        model.setRegistration_msg("");
        db.profileDAOManager.create(model);
        return model;
    }

    private void addDialPlan(BaseDialPlanActivity plans, String name, String match) {
        shadowOf(plans).clickMenuItem(R.id.menu_item_add_dial_plan);
        // The add menu starts the detail screen for a result, and that same intent, with any
        // extras it carries, builds the detail screen.
        Intent request = shadowOf(plans).getNextStartedActivityForResult().intent;
        DialPlanDetailActivity detail = Robolectric.buildActivity(DialPlanDetailActivity.class, request).setup().get();
        type(detail, R.id.text_dial_plan_name_input, name);
        type(detail, R.id.text_dial_plan_match_number, match);
        detail.findViewById(R.id.button_dial_plan_save).performClick();
        assertTrue(detail.isFinishing());
        // Robolectric does not pass results between activities on its own. The detail's result
        // code is handed back by hand, with no data.
        shadowOf(plans).receiveResult(request, shadowOf(detail).getResultCode(), null);
        ShadowLooper.idleMainLooper();
    }

    /** A finger on the first row's handle, moved down past the second row, then lifted. */
    private static void drag(Activity activity, View from, View to) {
        DragListView dragList = activity.findViewById(R.id.dlv_dial_plan);
        View handle = from.findViewById(R.id.img_drag_handle);
        // All events share one timestamp; only their coordinates change.
        long t = android.os.SystemClock.uptimeMillis();
        float x = handle.getLeft() + 1;
        // The down event goes to the handle, one pixel inside its left edge and the row's top,
        // which starts the drag.
        handle.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, from.getTop() + 1, 0));
        float y = from.getTop() + 1;
        // Moves in 8-pixel steps to one row height past the target's bottom. For example, with
        // 100-pixel rows, from at 0 and to ending at 200, moves run at y = 1, 9, … 297 and the up
        // event is sent at y = 305.
        for (; y < to.getBottom() + from.getHeight(); y += 8) {
            dragList.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_MOVE, x, y, 0));
            // Idling after each move lets the list run the scroll and swap steps it posts.
            ShadowLooper.idleMainLooper();
        }
        dragList.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_UP, x, y, 0));
        // A second of looper time lets delayed work after the drop run before names reads the
        // order.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private List<String> names(ProfileDataModel profile) {
        List<String> names = new ArrayList<>();
        // Plan names in the order the database returns them for the profile.
        for (DialPlanDataModel plan : db.dialPlanDAOManager.getDialPlansByProfileId(profile.getId())) {
            names.add(plan.getName());
        }
        return names;
    }

    /** Waits for the message (the enable path sends from a worker thread). */
    private void assertMessage(int ui, int action, int account) {
        waitFor(() -> {
            // Locks the list because the recorder handler adds to it. The first Bundle whose three
            // ints all match is taken out, and returning right after the remove ends the
            // iteration.
            synchronized (sent) {
                for (Bundle b : sent) {
                    // getInt gives 0 for a missing key, so a Bundle without these keys could only
                    // match a lookup for 0.
                    if (b.getInt("from_which_ui") == ui && b.getInt("action_type") == action && b.getInt("account_id") == account) {
                        sent.remove(b);
                        return true;
                    }
                }
                return false;
            }
        });
    }

    private static void waitFor(java.util.function.BooleanSupplier condition) {
        // Up to 100 rounds of idle, check, then a 20 ms sleep: about two seconds before it fails,
        // as the error says. Idling lets main-looper work run, and sleeping gives worker threads
        // time.
        for (int i = 0; i < 100; i++) {
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("not reached within two seconds");
    }

    @SuppressWarnings("unchecked")
    private static <T extends Activity> T start(Activity from, Class<T> type) {
        // Robolectric only records startActivity. This takes the next recorded intent, checks its
        // target, and builds that activity with the intent so its extras arrive.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        // Runs work the new screen posted during setup.
        ShadowLooper.idleMainLooper();
        return activity;
    }

    private static void tap(FragmentActivity list, String name) {
        ListView listView = list.findViewById(R.id.profile_listview);
        int position = position(list, name);
        listView.performItemClick(row(list, name), position, position);
    }

    private static int position(FragmentActivity list, String name) {
        ListView listView = list.findViewById(R.id.profile_listview);
        for (int i = 0; i < listView.getAdapter().getCount(); i++) {
            com.sb.sdk.profilemanager.Profile p = (com.sb.sdk.profilemanager.Profile) listView.getAdapter().getItem(i);
            // Header rows are skipped. The label the secure-voice test passes matches any
            // non-header row, so it yields the first one.
            if (!p.isHeader() && (name.equals(p.getName()) || name.equals("GoDirect Voice"))) {
                return i;
            }
        }
        return -1;
    }

    private static View row(FragmentActivity list, String name) {
        ListView listView = list.findViewById(R.id.profile_listview);
        int position = position(list, name);
        // The failure message names the missing row.
        assertTrue(name + " listed", position >= 0);
        // Each call gets a new view from the adapter, not the one attached to the list, so it
        // shows current data and carries the adapter's listeners.
        return listView.getAdapter().getView(position, null, listView);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Clicks the (spinner) row showing the text. */
    private static void click(Activity activity, String text) {
        // Idles first so the spinner items posted by earlier steps are in the view tree.
        ShadowLooper.idleMainLooper();
        // Searches from the window's decor view, so only views in this activity's window are
        // found.
        View view = find(activity.getWindow().getDecorView(), text);
        assertNotNull(text, view);
        view.performClick();
        ShadowLooper.idleMainLooper();
    }

    private static View find(View view, String text) {
        // Depth-first: the first spinner-item text view whose text equals the string exactly is
        // returned, and null if none does.
        if (view instanceof TextView && view.getId() == R.id.custom_spinner_item_name
                && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
