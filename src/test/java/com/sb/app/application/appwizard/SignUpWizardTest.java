/*
 * Runs the sign-up wizard against a ProviderApiServer on a free port. AppPreferences' web URL
 * points at that server, and ApiClient's endpoints are refreshed before the wizard activity is
 * built. page returns whichever fragment sits in the page container, pick clicks a list row by its
 * text, and waitFor polls while draining the main looper, because server replies arrive off the
 * main thread. enterNumberAndCall and signUpAndPickANumber chain the steps, so each test starts
 * from a later page. stopServer resets the server and the billing flag, both static.
 */
package com.sb.app.application.appwizard;

import android.content.Context;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.android.billingclient.api.BillingTestSupport;
import com.brotecs.phoring.R;
import com.sb.app.application.ApiClient;
import com.sb.app.application.AppPreferences;
import com.sb.app.application.AppSettings;
import com.sb.app.application.util.AlertDialogFragment;
import com.sb.sdk.billing.PurchaseHelper;
import com.sb.sdk.dbmanager.DatabaseTestSupport;
import com.sb.stubs.api.ProviderApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The sign-up wizard through its own fragments, ApiClient and the provider API stand-in with
 * pinning on: a number and country, the call code, then the DID steps.
 */
@RunWith(RobolectricTestRunner.class)
public class SignUpWizardTest {
    /**
     * The full number; its first three characters, +49, come from the country pick and the rest is
     * typed.
     */
    private static final String NUMBER = "+4915112345678";
    private ProviderApiServer server;
    private FragmentActivity wizard;

    @Before
    public void startWizard() throws Exception {
        Context app = DatabaseTestSupport.start();
        DatabaseTestSupport.open(app);
        // The device's id, which the verification requests carry.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "4f2c9a61d0b3e857");
        // Port 0 lets the system choose a free port; getWebUrl reports the one actually bound.
        server = ProviderApiServer.start(0);
        AppPreferences.setWebUrl(server.getWebUrl());
        // Called after setWebUrl so the endpoints are built from the server's URL just stored.
        ApiClient.Endpoints.refreshUrls();
        wizard = Robolectric.buildActivity(AppWizardActivity.class).setup().get();
        // Blocks until isOneTimeCountryListUpdateOne reads false, before any test touches the
        // first page.
        waitFor(() -> !AppPreferences.isOneTimeCountryListUpdateOne());
    }

    @After
    public void stopServer() {
        ProviderApiServer.stop();
        // The paid flag is static, so a paid run would otherwise carry over into the next test.
        BillingTestSupport.setPaid(false);
    }

    /**
     * Polls up to 500 times with 20 ms sleeps, about 10 seconds, draining the main looper each
     * round so that callbacks posted from other threads run; a final idle and assert fail the test
     * if the condition never held.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        ShadowLooper.idleMainLooper();
        assertTrue(condition.getAsBoolean());
    }

    private Fragment page() {
        // The wizard swaps fragments in page_container, so this returns the current step; callers
        // ask again after each click because the page changes.
        return wizard.getSupportFragmentManager().findFragmentById(R.id.page_container);
    }

    private void pick(String text) {
        // The list and the row text depend on the page: the country page uses
        // country_code_list_view and every other page did_list_view; number rows match on number,
        // and all others, types and cities included, on country_name.
        ListView list = page().getView().findViewById(page() instanceof CountryFragment ? R.id.country_code_list_view : R.id.did_list_view);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Rows are built from the adapter rather than read off the screen, so rows that are
            // not laid out still match; passing null makes a fresh row each time.
            View row = list.getAdapter().getView(i, null, list);
            if (((TextView) row.findViewById(page() instanceof PickAlternativeNumberFragment ? R.id.number : R.id.country_name))
                    .getText().toString().equals(text)) {
                // performItemClick fires the list's item listener with the row and its position,
                // passing the position as the id as well.
                list.performItemClick(row, i, i);
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        // No row matched, so the page never listed that text.
        throw new AssertionError(text + " is not listed");
    }

    /** From the sign-up page: Germany, the number, Call, confirm; then on the verification page. */
    private void enterNumberAndCall() throws InterruptedException {
        page().getView().findViewById(R.id.country_container).performClick();
        ShadowLooper.idleMainLooper();
        pick("Germany");
        assertEquals("+49", ((TextView) page().getView().findViewById(R.id.country_code)).getText().toString());
        ((EditText) page().getView().findViewById(R.id.phone_number)).setText(NUMBER.substring(3));
        page().getView().findViewById(R.id.button_call).performClick();
        ShadowLooper.idleMainLooper();
        // Call first raises a confirmation dialog tagged checkNumberDialog, and only its OK moves
        // to verification.
        AlertDialogFragment confirm = (AlertDialogFragment) wizard.getSupportFragmentManager().findFragmentByTag("checkNumberDialog");
        confirm.getView().findViewById(R.id.btn_ok).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(page() instanceof NumberVerificationFragment);
        // The server records the code it spoke to the number, so waiting for it confirms the call
        // request arrived.
        waitFor(() -> server.lastSpokenCode(NUMBER) != null);
    }

    private void typeCode(String code) {
        ((EditText) page().getView().findViewById(R.id.otp)).setText(code);
    }

    /** Signs up by call code and follows the DID steps to the subscription page. */
    private String signUpAndPickANumber() throws InterruptedException {
        enterNumberAndCall();
        // No submit click follows, so typing the spoken code alone has to lead on to the DID
        // country page.
        typeCode(server.lastSpokenCode(NUMBER));
        waitFor(() -> page() instanceof DidCountryFragment);
        assertTrue(server.hasAccount(NUMBER));
        assertTrue(AppPreferences.isNumberVerified());
        assertEquals(NUMBER, AppPreferences.getPhoneNumber());

        pick("Germany");
        assertTrue(page() instanceof SelectTypeFragment);
        pick("Local");
        assertTrue(page() instanceof DidCityFragment);
        pick("Berlin");
        assertTrue(page() instanceof PickAlternativeNumberFragment);
        waitFor(() -> !AppSettings.dids.isEmpty());
        // The first DID starts with 4930, which ties the listed numbers to the country and city
        // just picked.
        assertEquals("4930", AppSettings.dids.get(0).number.substring(0, 4));
        String number = AppSettings.dids.get(0).number;
        // The DID row is matched by its full number, taken from AppSettings.dids.
        pick(number);
        assertTrue(page() instanceof SubscriptionFragment);
        return number;
    }

    @Test
    public void signUpByCallCodeCreatesTheAccountAndTheDidStepsListTheServersNumbers() throws Exception {
        signUpAndPickANumber();
    }

    @Test
    public void theSubscriptionIsRefusedUnpaidAndAPaidOneBuysTheNumber() throws Exception {
        String number = signUpAndPickANumber();
        // Waits for the billing client's last response code to be 0, the billing library's OK,
        // before the subscribe button is used.
        waitFor(() -> PurchaseHelper.getLastResponseCode() == 0);
        page().getView().findViewById(R.id.subscribe_button).performClick();
        ShadowLooper.idleMainLooper();
        // Unpaid, the click leaves the wizard on the subscription page, and the server records no
        // number for the account.
        assertTrue(page() instanceof SubscriptionFragment);
        assertNull(server.numberOf(NUMBER));

        // Marks the next purchase as paid; the same click now buys the DID, and the server links
        // it to the account.
        BillingTestSupport.setPaid(true);
        page().getView().findViewById(R.id.subscribe_button).performClick();
        waitFor(() -> page() instanceof ProfileFragment);
        assertEquals(number, server.numberOf(NUMBER));
        ((EditText) page().getView().findViewById(R.id.first_name)).setText("Ada");
        ((EditText) page().getView().findViewById(R.id.last_name)).setText("Byron");
        ((EditText) page().getView().findViewById(R.id.profile_email)).setText("ada@example.org");
        page().getView().findViewById(R.id.save_button).performClick();
        waitFor(() -> page() instanceof StatusFragment);
        assertEquals("Ada", AppPreferences.getAccountFirstName());
    }

    @Test
    public void aWrongCallCodeShowsTheVerificationFailure() throws Exception {
        enterNumberAndCall();
        String code = server.lastSpokenCode(NUMBER);
        // Chooses a six-digit code that is sure to differ from the spoken one.
        typeCode(code.equals("000000") ? "111111" : "000000");
        // The failure dialog is looked up without a tag, so the fragments are scanned for the
        // first AlertDialogFragment.
        waitFor(() -> wizard.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof AlertDialogFragment));
        AlertDialogFragment failure = (AlertDialogFragment) wizard.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof AlertDialogFragment).findFirst().get();
        assertEquals(wizard.getString(R.string.number_verification_failed_title),
                ((TextView) failure.getView().findViewById(R.id.dialog_title)).getText().toString());
        // A failed verification leaves the server with no account for the number.
        assertFalse(server.hasAccount(NUMBER));
    }

    private void answerChangeModeDialog(String text) throws InterruptedException {
        // Both prompts use the same tag, so each call waits until a dialog with that tag is
        // present before typing.
        waitFor(() -> wizard.getSupportFragmentManager().findFragmentByTag("DialogChangeMode") != null);
        View dialog = wizard.getSupportFragmentManager().findFragmentByTag("DialogChangeMode").getView();
        ((EditText) dialog.findViewById(R.id.change_mode_et)).setText(text);
        dialog.findViewById(R.id.btn_confirm).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void theHiddenGateTakesTheServersPasswordThenANewWebUrl() throws Exception {
        // Ten clicks on the sign-up description open the change-mode dialog.
        for (int i = 0; i < 10; i++) {
            page().getView().findViewById(R.id.signup_description).performClick();
        }
        // The first prompt takes the server's admin password; the second, opened after it, takes
        // the new web URL, which is stored as typed.
        answerChangeModeDialog(server.getAdminPassword());
        answerChangeModeDialog("127.0.0.1:1");
        assertEquals("127.0.0.1:1", AppPreferences.getWebUrl());
    }
}
