/*
 * Drives the call-history tab against a local provider API server. setUp signs up OWN and records
 * four calls of different kinds on the server. Each test then fires the pull-to-refresh listener
 * and waits until the recent-call database, and then the list adapter, hold the expected rows. The
 * first test checks the All and Missed filters, calling back, the details screen and deletion. The
 * second adds a fifth call whose number has no country code and checks that calling it back shows
 * a warning instead of dialling. waitFor polls while the main looper runs, because the server
 * replies and the list loads complete asynchronously.
 */
package com.sb.app.recent;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.brotecs.phoring.R;
import com.sb.app.application.ApiClient;
import com.sb.app.application.AppPreferences;
import com.sb.app.application.MainActivity;
import com.sb.app.application.TabPositions;
import com.sb.app.contact.ContactsTest;
import com.sb.sdk.ServiceRegistry;
import com.sb.sdk.dbmanager.DatabaseTestSupport;
import com.sb.stubs.api.ProviderApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The recents tab lists the call records of the provider's server (get_cdr, fetched on pull to
 * refresh through VoipService), All or Missed only, calls a row's number back and opens a row's
 * details.
 */
/** The screen's text is measured as a device does (native graphics), so its rows take their real height. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RecentsTest {

    /**
     * The signed-up number, which is also the caller or callee of every recorded call, so all of
     * them belong to this account.
     */
    private static final String OWN = "+4915112345678";
    /**
     * Started on a free port (0) for each test and stopped in tearDown.
     */
    private ProviderApiServer server;

    @Before
    public void setUp() throws Exception {
        Application app = (Application) DatabaseTestSupport.start();
        DatabaseTestSupport.open(app);
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        server = ProviderApiServer.start(0);
        // The web URL must be set before refreshUrls, so the API endpoints are rebuilt against
        // this server's address.
        AppPreferences.setWebUrl(server.getWebUrl());
        ApiClient.Endpoints.refreshUrls();
        // The refresh's requests carry the token that signing up on this server returned.
        AppPreferences.setToken(server.signUp(OWN));
        AppPreferences.setPhoneNumber(OWN);
        // Spacing the calls one minute apart gives a fixed order: OUT is the oldest, then MISS,
        // then MISSU, and IN is the newest.
        long hourAgo = System.currentTimeMillis() - 3_600_000;
        server.recordCall(OWN, "OUT", OWN, "+4930111111", 65, 0.12, hourAgo);
        server.recordCall(OWN, "MISS", "+4930222222", OWN, 0, 0, hourAgo + 60_000);
        server.recordCall(OWN, "MISSU", "+4930333333", OWN, 0, 0, hourAgo + 120_000);
        server.recordCall(OWN, "IN", "+4930444444", OWN, 30, 0, hourAgo + 180_000);
    }

    @After
    public void tearDown() {
        ProviderApiServer.stop();
    }

    @Test
    public void pullToRefreshListsTheServersCallsAllOrMissedAndCallsBack() {
        MainActivity main = ContactsTest.mainScreen(TabPositions.indexOfHistory());
        ListView list = main.findViewById(R.id.list);
        SwipeRefreshLayout pull = main.findViewById(R.id.pullToRefresh);
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(pull, "mListener")).onRefresh();
        // The server's records must first reach the database (4 = the calls from setUp) before a
        // filter click can load them into the list.
        waitFor(() -> ServiceRegistry.getDatabaseInitiator().recentDAOManager.getRecentListWithoutGroup().size() == 4);
        main.findViewById(R.id.recent_all_btn).performClick();
        waitFor(() -> list.getAdapter().getCount() == 4);
        // The screen shows several rows at once.
        assertTrue(list.getChildCount() >= 3);

        main.findViewById(R.id.recent_missed_btn).performClick();
        // Only the MISS and MISSU calls pass the Missed filter, so the count is 2, and the choice
        // is stored as a preference.
        waitFor(() -> list.getAdapter().getCount() == 2);
        assertEquals("Missed Calls", AppPreferences.getRecentCallListType());
        // Missed: the plain missed call and the one missed as unreachable, newest first.
        assertEquals("+49 30 333333", number(list, 0));
        assertEquals("+49 30 222222", number(list, 1));

        // Back to All, so that row 0 is the newest call of all four for the steps below.
        main.findViewById(R.id.recent_all_btn).performClick();
        waitFor(() -> list.getAdapter().getCount() == 4);

        // The row's call icon calls the number back through VoipService.
        View row = list.getAdapter().getView(0, null, list);
        // The number is taken from the row's data model, not from the formatted text, so it can be
        // compared with the stored last-dialled number.
        String dialled = ((RecentItem) list.getAdapter().getItem(0)).getRecentDataModel().getDestination_phone_number();
        row.findViewById(R.id.call_icon).performClick();
        // The click posts work to the main looper, and it must run before the preference is read.
        ShadowLooper.idleMainLooper();
        assertEquals(dialled, AppPreferences.getLastDialedNumber());

        // A tap on the row opens the call's details, which list the calls with that number.
        list.performItemClick(row, 0, 0);
        // Robolectric only records the started intent, so the details activity is built and set up
        // from that intent by hand.
        Intent details = shadowOf(main).getNextStartedActivity();
        assertEquals(RecentDetailsActivity.class.getName(), details.getComponent().getClassName());
        RecentDetailsActivity screen = Robolectric.buildActivity(RecentDetailsActivity.class, details).setup().get();
        ShadowLooper.idleMainLooper();
        // Only one of the setUp calls has row 0's number, so the details list holds exactly one
        // entry.
        assertEquals(1, ((ListView) screen.findViewById(R.id.recent_details_list)).getAdapter().getCount());

        // A long press selects the row; Delete, confirmed, removes the calls with its number.
        list.getOnItemLongClickListener().onItemLongClick(list, row, 0, 0);
        MenuItem delete = ((Toolbar) main.findViewById(R.id.tool_bar)).getMenu().findItem(R.id.menu_item_delete);
        // The Delete item is dispatched as if the toolbar menu were tapped; the long press above
        // selects the row it acts on.
        main.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, delete);
        ShadowLooper.idleMainLooper();
        DialogFragment confirm = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("Delete Dialog");
        confirm.getDialog().findViewById(R.id.btn_ok).performClick();
        // Deleting the only call with that number leaves 4 - 1 = 3 rows, in both the adapter and
        // the database.
        waitFor(() -> list.getAdapter().getCount() == 3);
        assertEquals(3, ServiceRegistry.getDatabaseInitiator().recentDAOManager.getRecentListWithoutGroup().size());
    }

    @Test
    public void callingBackANationalNumberWithoutItsCountryCodeWarnsInsteadOfDialling() {
        // One minute old, so it is the newest of five and lands at row 0; the number 030555555 has
        // no country code.
        server.recordCall(OWN, "OUT", OWN, "030555555", 20, 0.05, System.currentTimeMillis() - 60_000);
        MainActivity main = ContactsTest.mainScreen(TabPositions.indexOfHistory());
        ListView list = main.findViewById(R.id.list);
        SwipeRefreshLayout pull = main.findViewById(R.id.pullToRefresh);
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(pull, "mListener")).onRefresh();
        waitFor(() -> ServiceRegistry.getDatabaseInitiator().recentDAOManager.getRecentListWithoutGroup().size() == 5);
        main.findViewById(R.id.recent_all_btn).performClick();
        waitFor(() -> list.getAdapter().getCount() == 5);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("030555555", ((RecentItem) list.getAdapter().getItem(0)).getRecentDataModel().getDestination_phone_number());
        row.findViewById(R.id.call_icon).performClick();
        ShadowLooper.idleMainLooper();
        assertNotNull(main.getSupportFragmentManager().findFragmentByTag("dialplan_dialog_call_warning"));
        // The warning replaces the dial, so this number never becomes the last-dialled one.
        assertNotEquals("030555555", AppPreferences.getLastDialedNumber());
    }

    private static String number(ListView list, int position) {
        // Builds a fresh row view for the position and reads its number text, so the row need not
        // be on screen.
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.contact_number)).getText().toString();
    }

    /** Lets the server, the loaders and the main looper work until the condition holds (20 s at most). */
    public static void waitFor(BooleanSupplier condition) {
        // Deadline of 20 s of real time; if the condition still fails then, the assertion stops
        // the test.
        long end = System.currentTimeMillis() + 20_000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Each round advances the main looper by 100 ms of simulated time, so handlers and
            // loaders run. The 50 ms sleep that follows lets the server's threads make progress.
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                // An interrupted wait is turned into a test failure rather than being swallowed.
                throw new AssertionError(e);
            }
        }
    }
}
