/*
 * Drives the account screens end to end under Robolectric against a local provider API server.
 * Before each test, signedUpAccount opens the database, starts the server, points the app at it,
 * performs sign-up and number purchase with raw HTTP form posts, seeds the settings and waits for
 * get_all_data. Tests then tap views, wait with waitFor while pumping the main looper, and check
 * results both in the UI or settings and in the server's copy of the account through
 * serverAccount. stopServer resets the static state a test changes, since it would otherwise carry
 * into the next test.
 */
package com.sb.app.application;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingTestSupport;
import com.brotecs.phoring.R;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sb.app.application.appwizard.AppWizardActivity;
import com.sb.app.application.util.AlertDialogFragment;
import com.sb.sdk.dbmanager.DatabaseTestSupport;
import com.sb.stubs.api.ProviderApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The account screens (profile, status, credit, billing, subscription and switch mode,
 * preferences) through their own code, ApiClient and the provider API stand-in, for an account
 * that signed up and bought the number 49305550100.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest {
    /**
     * The customer's own number; NUMBER.substring(3) drops the "+49" dial code, so the
     * phone_number form fields get "15112345678".
     */
    private static final String NUMBER = "+4915112345678";
    /**
     * The bought number without its plus sign; the settings store it as "+49305550100", and the
     * status screen is checked against its last nine digits.
     */
    private static final String DID = "49305550100";
    private ProviderApiServer server;
    private String token;

    @Before
    public void signedUpAccount() throws Exception {
        Context app = DatabaseTestSupport.start();
        // FileProvider keeps its roots for the process; each test's application has new directories.
        ReflectionHelpers.setStaticField(FileProvider.class, "sCache", new HashMap<>());
        DatabaseTestSupport.open(app);
        server = ProviderApiServer.start(0);
        // The app talks to the server through getWebUrl, while the test's own posts use
        // getPlainWebUrl; refreshUrls follows setWebUrl so ApiClient's endpoints are taken from
        // the new address.
        AppPreferences.setWebUrl(server.getWebUrl());
        ApiClient.Endpoints.refreshUrls();
        // The customer's side of the sign-up: the call code, the account and the number bought.
        String uid = "test-device";
        // get_code is the one endpoint post sends as GET; the data field of its answer is the code
        // that app_twilio_start takes as api_code.
        String apiCode = post("get_code", null, uid).get("data").getAsString();
        post("app_twilio_start", "Basic dGVzdA==", uid, "via", "call", "country_code", "+49",
                "phone_number", NUMBER.substring(3), "api_code", apiCode);
        // Verifies with the code the server records as spoken to NUMBER, so the check passes
        // without a real call.
        post("app_twilio_check", "Basic dGVzdA==", uid, "via", "call", "country_code", "+49",
                "phone_number", NUMBER.substring(3), "verification_code", server.lastSpokenCode(NUMBER));
        // create_account and purchase_did report success in a status boolean; asserting it stops
        // setup at the first refused step instead of letting later tests fail for an unclear
        // reason.
        assertTrue(post("create_account", null, null, "twilio", "true", "phoneNumber", NUMBER).get("status").getAsBoolean());
        // The auth token from signup authorizes the later posts, serverAccount included, and is
        // also handed to the app through its settings.
        token = post("signup", null, null, "phone_number", NUMBER).getAsJsonObject("data").get("auth").getAsString();
        assertTrue(post("purchase_did", token, null, "customer_number", NUMBER, "did_no", DID, "did_id", "1000",
                "token", "subscription-token", "productId", "com_brotecs_phoring_subscription_did_1", "sms", "true")
                .get("status").getAsBoolean());
        // What the wizard leaves in the app's settings for it, then its account data as the app fetches it.
        AppPreferences.setPhoneNumber(NUMBER);
        AppPreferences.setToken(token);
        AppPreferences.setPurchaseToken("subscription-token");
        AppPreferences.setSku("com_brotecs_phoring_subscription_did_1");
        AppPreferences.setPuechasePackageName(app.getPackageName());
        AppPreferences.setSelectedDid("+" + DID);
        AppPreferences.setVerifiedCountryDialCode("+49");
        AppPreferences.setDomain("127.0.0.1");
        AppPreferences.setPort("5060");
        // A one-element array lets the callback lambda set a flag the test reads, because a
        // captured local must be effectively final.
        boolean[] fetched = {false};
        ApiClient.getAllData(NUMBER, "subscription-token", (ok, error, first, last, email, created, balance, did,
                                                           dnd, voip, forward, user, password, domain, port, active,
                                                           countries, didCountries, iso, dialCode) -> {
            AppPreferences.setAccountCreateDate(created);
            AppPreferences.setAccountBalance(balance);
            // The flag takes ok itself, so a failed fetch leaves it false and waitFor fails the
            // setup.
            fetched[0] = ok;
        });
        waitFor(() -> fetched[0]);
    }

    @After
    public void stopServer() {
        ProviderApiServer.stop();
        // BillingClient.paid is static, so the unpaid default is restored for the next test.
        BillingTestSupport.setPaid(false);
        // Set by the change of number for the wizard it opens; statics outlive the test.
        AppSettings.isNetworkAvailable = false;
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Polls up to 500 times with 20 ms sleeps, about ten seconds, idling the main looper each
        // round so callbacks posted from network threads get to run; the final idle and assertion
        // fail the test if the condition never held.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        ShadowLooper.idleMainLooper();
        assertTrue(condition.getAsBoolean());
    }

    /** A form POST to the stand-in over its plain listener, as a client of the provider would send it. */
    private JsonObject post(String endpoint, String authorization, String uid, String... form) throws Exception {
        // Goes to the server's plain listener, not to the URL the app was given.
        HttpURLConnection connection = (HttpURLConnection) new URL("http://" + server.getPlainWebUrl() + "/api/v2/" + endpoint).openConnection();
        if (authorization != null) {
            connection.setRequestProperty("Authorization", authorization);
        }
        if (uid != null) {
            connection.setRequestProperty("Uid", uid);
        }
        // get_code is asked for with GET and no body; every other endpoint gets a URL-encoded form
        // body.
        if (endpoint.equals("get_code")) {
            connection.setRequestMethod("GET");
        } else {
            StringBuilder body = new StringBuilder();
            // Reads form as name and value pairs, dropping a trailing unpaired name; for "via",
            // "call", "country_code", "+49" the body is via=call&country_code=%2B49, as only the
            // values are encoded.
            for (int i = 0; i + 1 < form.length; i += 2) {
                body.append(body.length() == 0 ? "" : "&").append(form[i]).append('=')
                        .append(URLEncoder.encode(form[i + 1], StandardCharsets.UTF_8));
            }
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
        }
        // HttpURLConnection throws an IOException from getInputStream on an error status, so a
        // refused request fails the test instead of returning its JSON.
        try (InputStream in = connection.getInputStream()) {
            return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }

    /** The account as the provider keeps it. */
    private JsonObject serverAccount() throws Exception {
        // Asks the server with the signed-up token, so assertions see what the server stored, not
        // the app's cached settings.
        return post("get_all_data", token, null, "customer_number", NUMBER).getAsJsonObject("data");
    }

    private String serverFeature(String name) throws Exception {
        // The named flag from the first entry of the feature array, as text such as "1" or "0".
        return serverAccount().getAsJsonArray("feature").get(0).getAsJsonObject().get(name).getAsString();
    }

    private static <T extends Activity> T open(Class<T> screen) {
        // setup() takes the activity through create, start and resume; idling afterwards runs the
        // work those callbacks posted.
        T activity = Robolectric.buildActivity(screen).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    private static Intent started(Activity activity) {
        // getNextStartedActivity removes the intent it returns, so each call yields the next
        // started screen, or null when there is none.
        return shadowOf(activity).getNextStartedActivity();
    }

    /** The next screen the activity starts, once an answer from the server has made it start one. */
    private static Intent awaitStarted(Activity activity) throws InterruptedException {
        // Waits with peek, which leaves the intent queued, and only then takes it with started.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return started(activity);
    }

    private static AlertDialogFragment alert(FragmentActivity activity) {
        // The first AlertDialogFragment the activity holds, or null when none is shown.
        return (AlertDialogFragment) activity.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof AlertDialogFragment).findFirst().orElse(null);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void theDrawerOpensEachAccountScreen() {
        AppPreferences.setEulaPrivacyLearned(true);
        // The main screen binds VoipService, as Android would hand it its binder.
        Intent bind = new Intent(RuntimeEnvironment.getApplication(), VoipService.class);
        // Registers the service's binder for the bind intent, so the bindService call from
        // MainActivity connects under Robolectric.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                bind, bind.getComponent(), Robolectric.buildService(VoipService.class, bind).create().get().onBind(bind));
        MainActivity main = open(MainActivity.class);
        int[] items = {R.id.nav_profile, R.id.nav_account_status, R.id.nav_credit, R.id.nav_billing,
                R.id.nav_preference, R.id.nav_subscription};
        Class<?>[] screens = {ProfileActivity.class, AccountStatusActivity.class, CreditActivity.class,
                BillingActivity.class, PreferenceActivity.class, SubscriptionActivity.class};
        // Items and screens are paired by index; each click's intent is taken before the next
        // click, so every assertion sees only its own screen.
        for (int i = 0; i < items.length; i++) {
            main.findViewById(items[i]).performClick();
            assertEquals(screens[i].getName(), started(main).getComponent().getClassName());
        }
    }

    @Test
    public void theProfileSavesANewNameAndEmailOnTheServer() throws Exception {
        ProfileActivity profile = open(ProfileActivity.class);
        ((EditText) profile.findViewById(R.id.first_name)).setText("Ada");
        ((EditText) profile.findViewById(R.id.last_name)).setText("Byron");
        ((EditText) profile.findViewById(R.id.profile_email)).setText("ada@example.org");
        profile.findViewById(R.id.save_button).performClick();
        // The first name reaching the settings marks the save as answered; the server is read only
        // after that.
        waitFor(() -> "Ada".equals(AppPreferences.getAccountFirstName()));
        JsonObject account = serverAccount();
        assertEquals("Byron", account.get("last_name").getAsString());
        assertEquals("ada@example.org", account.get("email").getAsString());
        // A changed e-mail is unverified until its link is followed.
        assertEquals(View.VISIBLE, profile.findViewById(R.id.not_verified_container).getVisibility());
        assertEquals(profile.getString(R.string.account_information_saved), ShadowToast.getTextOfLatestToast());
        // Opened again, the screen shows the account's e-mail state as get_all_data reports it.
        ProfileActivity again = open(ProfileActivity.class);
        // The reopened screen loads from the server asynchronously, so the test waits for the
        // unverified notice instead of checking at once.
        waitFor(() -> again.findViewById(R.id.not_verified_container).getVisibility() == View.VISIBLE);
        assertEquals("ada@example.org", text(again, R.id.profile_email));
    }

    @Test
    public void theProfileRefusesABadEmailOrABlankNameWithoutAsking() throws Exception {
        ProfileActivity profile = open(ProfileActivity.class);
        ((EditText) profile.findViewById(R.id.first_name)).setText("Ada");
        ((EditText) profile.findViewById(R.id.last_name)).setText("Byron");
        ((EditText) profile.findViewById(R.id.profile_email)).setText("ada@");
        // The first click is stopped by the e-mail check, the second, with a blank last name, by
        // the full-name check.
        profile.findViewById(R.id.save_button).performClick();
        assertEquals(profile.getString(R.string.email_validation), ShadowToast.getTextOfLatestToast());
        ((EditText) profile.findViewById(R.id.last_name)).setText("  ");
        ((EditText) profile.findViewById(R.id.profile_email)).setText("ada@example.org");
        profile.findViewById(R.id.save_button).performClick();
        assertEquals(profile.getString(R.string.provide_full_name), ShadowToast.getTextOfLatestToast());
        // The server's first name is still empty, so neither refused form sent a request.
        assertEquals("", serverAccount().get("first_name").getAsString());
    }

    @Test
    public void theProfilePhotoIsPickedAndSavedAsAFileTheProviderShares() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ProfileActivity profile = open(ProfileActivity.class);
        profile.findViewById(R.id.profile_image).performClick();
        ShadowLooper.idleMainLooper();
        View picker = profile.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof com.sb.app.application.util.ImagePickerDialog).findFirst().get().getView();
        picker.findViewById(R.id.gallery).performClick();
        ShadowLooper.idleMainLooper();
        // Choosing the gallery fires ACTION_OPEN_DOCUMENT; no picked image comes back, so the save
        // is exercised directly on an 8 by 8 bitmap.
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, started(profile).getAction());

        String uri = profile.saveBitmapToCache(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
        // The returned URI must carry the app's provider authority and name a non-empty file.
        assertTrue(shared(profile, Uri.parse(uri)).length > 0);
    }

    @Test
    public void theStatusShowsBalanceNumberAndFeaturesAndOpensTheCreditScreen() {
        AppPreferences.setAccountBalance("3.50");
        AccountStatusActivity status = open(AccountStatusActivity.class);
        // The stored "3.50" is shown with a dollar sign as "$3.50".
        assertEquals("$3.50", text(status, R.id.account_balance));
        // Non-digits are stripped, so the number's formatting does not matter; "305550100" is DID
        // without its leading 49.
        assertTrue(text(status, R.id.account_number).replaceAll("[^0-9]", "").endsWith("305550100"));
        assertEquals(R.drawable.correct_sign, shadowOf(((ImageView) status.findViewById(R.id.pay_as_you_go_image)).getDrawable()).getCreatedFromResId());
        status.findViewById(R.id.add_balance).performClick();
        assertEquals(CreditActivity.class.getName(), started(status).getComponent().getClassName());
    }

    @Test
    public void aZeroBalanceMarksPayAsYouGoConferenceAndForwardUnavailable() {
        ActivityController<AccountStatusActivity> controller = Robolectric.buildActivity(AccountStatusActivity.class).setup();
        AccountStatusActivity status = controller.get();
        ShadowLooper.idleMainLooper();
        // setup shows the "0.00" balance that get_all_data stored for the fresh account.
        assertEquals("$0.00", text(status, R.id.account_balance));
        for (int id : new int[]{R.id.pay_as_you_go_image, R.id.conference_image, R.id.call_forward_image}) {
            assertEquals(R.drawable.cross_sign, shadowOf(((ImageView) status.findViewById(id)).getDrawable()).getCreatedFromResId());
        }

        // Credit added on the credit screen shows in the icons too when the user comes back.
        controller.pause();
        AppPreferences.setAccountBalance("3.50");
        controller.resume();
        assertEquals(R.drawable.correct_sign, shadowOf(((ImageView) status.findViewById(R.id.pay_as_you_go_image)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void creditIsRefusedUnpaidAndAPaidTierAddsItsAmountOnTheServer() throws Exception {
        CreditActivity credit = open(CreditActivity.class);
        // Picks the middle price tier; the first continue runs while billing still answers unpaid.
        credit.findViewById(R.id.mid_price).performClick();
        credit.findViewById(R.id.phoring_continue).performClick();
        ShadowLooper.idleMainLooper();
        // An unpaid purchase leaves the screen open and the server balance at "0.00".
        assertFalse(credit.isFinishing());
        assertEquals("0.00", serverAccount().get("balance").getAsString());

        BillingTestSupport.setPaid(true);
        credit.findViewById(R.id.phoring_continue).performClick();
        // Once paid, the screen finishes after the server has credited the tier, and both the
        // server and the settings then read "10.00".
        waitFor(credit::isFinishing);
        assertEquals("10.00", serverAccount().get("balance").getAsString());
        assertEquals("10.00", AppPreferences.getAccountBalance());
    }

    @Test
    public void aCreditTheServerRefusesKeepsTheStoredBalance() throws Exception {
        // An invalid token makes the server refuse the credit although billing reports paid.
        AppPreferences.setToken("expired");
        BillingTestSupport.setPaid(true);
        CreditActivity credit = open(CreditActivity.class);
        credit.findViewById(R.id.phoring_continue).performClick();
        View progress = credit.findViewById(R.id.progress_bar);
        boolean[] asked = {false};
        // The |= operator does not short-circuit, so asked records on every poll whether the
        // progress bar was ever visible; the wait ends only after the bar has been shown and
        // hidden again, so a request that never started cannot pass.
        waitFor(() -> (asked[0] |= progress.getVisibility() == View.VISIBLE) && progress.getVisibility() == View.GONE);
        assertFalse(credit.isFinishing());
        // The refused credit leaves the stored balance at "0.00", and the status screen still
        // formats it as "$0.00".
        assertEquals("0.00", AppPreferences.getAccountBalance());
        // The status screen still reads it as a number.
        assertEquals("$0.00", text(open(AccountStatusActivity.class), R.id.account_balance));
    }

    private static Intent tapInvoice(BillingActivity billing, int row) throws InterruptedException {
        RecyclerView list = billing.findViewById(R.id.recycler_view);
        // Idling lets the list lay out its rows; before that findViewHolderForAdapterPosition
        // returns null.
        ShadowLooper.idleMainLooper();
        list.findViewHolderForAdapterPosition(row).itemView.performClick();
        return awaitStarted(billing);
    }

    /** The bytes of a file the app shares through its FileProvider (from the external cache). */
    private static byte[] shared(Activity activity, Uri uri) throws Exception {
        // A shared file must come from the app's own packageName + ".provider" authority; it is
        // read from the external cache directory under the URI's last path segment.
        assertEquals(activity.getPackageName() + ".provider", uri.getAuthority());
        return java.nio.file.Files.readAllBytes(new java.io.File(activity.getExternalCacheDir(), uri.getLastPathSegment()).toPath());
    }

    private static String pdf(Activity activity, Intent viewer) throws Exception {
        assertEquals("application/pdf", viewer.getType());
        // ISO-8859-1 maps each byte to one char, so binary PDF bytes survive the conversion and
        // text such as "%PDF" can be matched.
        return new String(shared(activity, viewer.getData()), StandardCharsets.ISO_8859_1);
    }

    @Test
    public void billingListsThisMonthAndOpensItsInvoiceInAViewer() throws Exception {
        // One outgoing 60-second call this month gives the invoice a line to show.
        server.recordCall(NUMBER, "OUT", DID, "4930123456", 60, 0.02);
        BillingActivity billing = open(BillingActivity.class);
        // An account created this month gives one month row plus the final outgoing-calls row: 2
        // items.
        assertEquals(2, billing.adapter.getItemCount());
        String month = new SimpleDateFormat("MMM, yyyy", Locale.US).format(new Date());
        assertEquals(month, billing.items.get(0).getDate());
        String invoice = pdf(billing, tapInvoice(billing, 0));
        assertTrue(invoice.startsWith("%PDF"));
        assertTrue(invoice.contains("4930123456"));
    }

    @Test
    public void billingRowsRunMonthByMonthOverTheYearsEnd() throws Exception {
        // Created in November of last year: one row per month from then through this month.
        int year = Calendar.getInstance().get(Calendar.YEAR) - 1;
        AppPreferences.setAccountCreateDate(year + "-11-15 10:00:00");
        BillingActivity billing = open(BillingActivity.class);
        // Calendar.MONTH counts from 0: November and December of last year make 2, plus MONTH + 1
        // for January through now; in March that is 2 + 2 + 1 = 5 month rows.
        int months = 2 + Calendar.getInstance().get(Calendar.MONTH) + 1;
        // One row more than the months: the last, at index months, is the outgoing-calls row.
        assertEquals(months + 1, billing.items.size());
        assertEquals("Nov, " + year, billing.items.get(0).getDate());
        assertEquals("Dec, " + year, billing.items.get(1).getDate());
        assertEquals("Jan, " + (year + 1), billing.items.get(2).getDate());
        assertEquals("Phoring Out", billing.items.get(months).getType());
        // January's invoice is asked for as "year-1".
        assertTrue(pdf(billing, tapInvoice(billing, 2)).contains("Invoice " + (year + 1) + "-01"));
    }

    @Test
    public void subscriptionOpensTheStoreAndFiveLogoTapsWithTheServersPasswordOpenSwitchMode() throws Exception {
        SubscriptionActivity subscription = open(SubscriptionActivity.class);
        subscription.findViewById(R.id.subscription_btn).performClick();
        Intent store = started(subscription);
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The subscription button opens a view intent whose URI contains "subscriptions".
        assertTrue(store.getData().toString().contains("subscriptions"));
        // Five taps on the logo bring up the change-mode dialog, which is then found by its tag
        // "DialogChangeMode".
        for (int i = 0; i < 5; i++) {
            subscription.findViewById(R.id.subscription_logo).performClick();
        }
        ShadowLooper.idleMainLooper();
        View dialog = subscription.getSupportFragmentManager().findFragmentByTag("DialogChangeMode").getView();
        ((EditText) dialog.findViewById(R.id.change_mode_et)).setText(server.getAdminPassword());
        dialog.findViewById(R.id.btn_confirm).performClick();
        // Switch mode opens only once the server has accepted the password, hence the wait.
        Intent next = awaitStarted(subscription);
        assertEquals(SwitchModeActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void switchModeKeepsTheSandboxFlags() {
        SwitchModeActivity switchMode = open(SwitchModeActivity.class);
        switchMode.findViewById(R.id.app_mode_switch).performClick();
        // One tap on the switch sets the app mode status and shows the sandbox text; back then
        // finishes the screen.
        assertTrue(AppPreferences.isAppModeStatus());
        assertEquals(switchMode.getString(R.string.app_is_in_sandbox_mode), text(switchMode, R.id.app_mode_tv));
        switchMode.onBackPressed();
        assertTrue(switchMode.isFinishing());
    }

    private static void press(ToggleButton toggle) {
        // The click happens while the toggle reports isPressed() true, as during a real touch, so
        // handlers that check the pressed state treat it as the user's tap.
        toggle.setPressed(true);
        toggle.performClick();
        toggle.setPressed(false);
    }

    @Test
    public void preferencesSwitchDndOnTheServer() throws Exception {
        PreferenceActivity preferences = open(PreferenceActivity.class);
        ToggleButton dnd = preferences.findViewById(R.id.dnd_switch);
        assertFalse(dnd.isChecked());
        press(dnd);
        // The toggle is enabled again once the change has gone through; then the server's dnd flag
        // is "1", the settings agree and the VoIP switch stops taking clicks.
        waitFor(dnd::isEnabled);
        assertEquals("1", serverFeature("dnd"));
        assertTrue(AppPreferences.isDndStatus());
        assertFalse(preferences.findViewById(R.id.voip_switch).isClickable());
    }

    @Test
    public void voipAndForwardCannotBothBeOffAndARefusedChangeIsUndone() throws Exception {
        PreferenceActivity preferences = open(PreferenceActivity.class);
        ToggleButton voip = preferences.findViewById(R.id.voip_switch);
        assertTrue(voip.isChecked());
        // With call forwarding off, turning VoIP off too is refused: the toggle stays on, an alert
        // shows and the server keeps wifi_calling at "1".
        press(voip);
        ShadowLooper.idleMainLooper();
        assertTrue(voip.isChecked());
        assertNotNull(alert(preferences));
        assertEquals("1", serverFeature("wifi_calling"));

        ToggleButton forward = preferences.findViewById(R.id.forward_call_switch);
        // The selected number becomes one the account did not buy, so forwarding is refused and
        // the toggle falls back to off while the server keeps call_forward at "0".
        AppPreferences.setSelectedDid("+49305550199");
        press(forward);
        waitFor(forward::isEnabled);
        assertFalse(forward.isChecked());
        assertEquals("0", serverFeature("call_forward"));
    }

    @Test
    public void voicemailToEmailNeedsAVerifiedEmail() throws Exception {
        PreferenceActivity preferences = open(PreferenceActivity.class);
        ToggleButton voicemail = preferences.findViewById(R.id.voice_mail_switch);
        // Without a verified e-mail the toggle does not stay on, and the first SIP device's
        // vm_enabled stays false on the server.
        press(voicemail);
        assertFalse(voicemail.isChecked());
        assertFalse(serverAccount().getAsJsonArray("sip_devices").get(0).getAsJsonObject().get("vm_enabled").getAsBoolean());

        AppPreferences.setAccountEmail("ada@example.org");
        // "1" marks the stored e-mail as verified; the same tap then enables voicemail in the
        // settings and on the server.
        AppPreferences.setEmailVerified("1");
        press(voicemail);
        waitFor(AppPreferences::isVoiceMailEnabled);
        assertTrue(serverAccount().getAsJsonArray("sip_devices").get(0).getAsJsonObject().get("vm_enabled").getAsBoolean());
    }

    @Test
    public void changingTheAlternativeNumberReleasesItAndOpensTheWizard() throws Exception {
        PreferenceActivity preferences = open(PreferenceActivity.class);
        preferences.findViewById(R.id.change_alternative_number_layout).performClick();
        ShadowLooper.idleMainLooper();
        // Confirming the alert releases the number on the server and opens the wizard; afterwards
        // the server no longer maps NUMBER and the app counts as unsubscribed.
        alert(preferences).getView().findViewById(R.id.btn_ok).performClick();
        Intent next = awaitStarted(preferences);
        assertEquals(AppWizardActivity.class.getName(), next.getComponent().getClassName());
        assertNull(server.numberOf(NUMBER));
        assertFalse(AppPreferences.isSubscribed());
    }
}
