/*
 * Opens the rates, FAQ, about and legal screens under Robolectric against a local provider API
 * server. signUp starts the test database and the server, points the app's web URL at the server,
 * and makes the wizard's sign-up calls over plain HTTP. It stores the returned auth token, so the
 * screens' own requests are authorised. Tests then open each screen, wait for the server's reply
 * to fill it, and read rows, texts and started intents.
 */
package com.sb.app.application;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.brotecs.phoring.R;
import com.sb.app.application.appwizard.AppWizardActivity;
import com.sb.app.application.util.ChangeModeDialog;
import com.sb.app.settings.About;
import com.sb.app.settings.LicenseAgreementActivity;
import com.sb.app.settings.PrivacyPolicy;
import com.sb.app.settings.PrivacyStatementActivity;
import com.sb.sdk.dbmanager.DatabaseTestSupport;
import com.sb.stubs.api.ProviderApiServer;

import org.json.JSONObject;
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

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The rates, FAQ, about and legal screens, each opened as the drawer opens it, against the
 * provider API stand-in with an account signed up there.
 */
@RunWith(RobolectricTestRunner.class)
public class InfoScreensTest {
    /**
     * substring(3) drops the "+49" prefix, leaving "15112345678" for the phone_number field.
     */
    private static final String NUMBER = "+4915112345678";
    private ProviderApiServer server;
    private Context app;

    @Before
    public void signUp() throws Exception {
        app = DatabaseTestSupport.start();
        DatabaseTestSupport.open(app);
        // Port 0, so the server picks a free port that getWebUrl reports.
        server = ProviderApiServer.start(0);
        // The URL is set before refreshUrls, so the client's endpoints point at this server.
        AppPreferences.setWebUrl(server.getWebUrl());
        ApiClient.Endpoints.refreshUrls();
        // The call-code sign-up the wizard makes, straight to the server: its token authorises the screens.
        String apiCode = call("get_code", null).getString("data");
        // %2B49 is the URL-encoded form of +49.
        call("x_twilio_start", "via=call&country_code=%2B49&phone_number=" + NUMBER.substring(3) + "&api_code=" + apiCode);
        call("x_twilio_check", "via=call&country_code=%2B49&phone_number=" + NUMBER.substring(3)
                + "&verification_code=" + server.lastSpokenCode(NUMBER));
        call("create_account", "twilio=true&phoneNumber=%2B4915112345678");
        // The auth value under data becomes the token the screens send.
        AppPreferences.setToken(call("signup", "phone_number=%2B4915112345678").getJSONObject("data").getString("auth"));
    }

    @After
    public void stopServer() {
        ProviderApiServer.stop();
    }

    private JSONObject call(String endpoint, String form) throws Exception {
        // Endpoint path under /api/v2/ on the plain web URL.
        HttpURLConnection connection = (HttpURLConnection) new URL("http://" + server.getPlainWebUrl() + "/api/v2/" + endpoint).openConnection();
        connection.setRequestProperty("Uid", "test-device");
        connection.setRequestProperty("Authorization", "Basic dGVzdDp0ZXN0");
        // Without a form the request stays a GET; with doOutput set and a body written,
        // HttpURLConnection sends a POST.
        if (form != null) {
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(form.getBytes(StandardCharsets.UTF_8));
            }
        }
        // The whole body is read as UTF-8 JSON. A non-success HTTP status makes getInputStream
        // throw.
        try (InputStream in = connection.getInputStream()) {
            JSONObject reply = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            // The message carries the reply, so a refused step shows the server's answer.
            assertTrue(reply.toString(), reply.getBoolean("status"));
            return reply;
        }
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Up to 500 rounds of idling and a 20 ms sleep, about 10 s of real time, for replies
        // arriving on other threads.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        // One more idle, so UI updates posted with the reply land before the final check.
        ShadowLooper.idleMainLooper();
        assertTrue(condition.getAsBoolean());
    }

    /** The texts of the list's rows as the screen lays them out, each row's texts joined by spaces. */
    private static List<String> rows(RecyclerView list) {
        ShadowLooper.idleMainLooper();
        List<String> rows = new ArrayList<>();
        // Only rows attached to the list are read, so rows scrolled out of view are absent.
        for (int i = 0; i < list.getChildCount(); i++) {
            // For example, TextViews "Germany" and "$ 0.020/min" give "Germany $ 0.020/min " and,
            // trimmed, "Germany $ 0.020/min".
            rows.add(texts(list.getChildAt(i)).trim());
        }
        return rows;
    }

    private static String texts(View view) {
        // EditTexts and buttons are TextViews too, so their text is included.
        if (view instanceof TextView) {
            return ((TextView) view).getText() + " ";
        }
        StringBuilder builder = new StringBuilder();
        // Children are visited depth first in order; a view that is neither TextView nor ViewGroup
        // adds nothing.
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                builder.append(texts(((android.view.ViewGroup) view).getChildAt(i)));
            }
        }
        return builder.toString();
    }

    private static <T extends Activity> T open(Class<T> screen, Intent intent) {
        // setup runs create, start and resume before the activity is returned.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static void type(View field, String text) {
        ((EditText) field).setText(text);
        // Idles so the filtering the text change triggers has run before the result is read.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void theDrawerOpensTheRatesFaqAboutAndPrivacyScreens() {
        // Marks the licence and privacy notes as read before MainActivity starts.
        AppPreferences.setEulaPrivacyLearned(true);
        Intent bind = new Intent(app, VoipService.class);
        // Registers VoipService's binder, so MainActivity's binding to it connects.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                bind, bind.getComponent(), Robolectric.buildService(VoipService.class, bind).create().get().onBind(bind));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        int[] items = {R.id.nav_rates, R.id.nav_faq, R.id.nav_about, R.id.nav_privacy};
        // Parallel to items: each menu entry and the screen it must start share an index.
        Class<?>[] screens = {PhoringOutActivity.class, FaqActivity.class, AboutActivity.class, PrivacyPolicy.class};
        for (int i = 0; i < items.length; i++) {
            main.findViewById(items[i]).performClick();
            // Each start is read right after its click; getNextStartedActivity removes it.
            assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void theRatesScreenListsTheServersRatesPerMinuteAndPerSms() throws Exception {
        PhoringOutActivity rates = open(PhoringOutActivity.class, new Intent(app, PhoringOutActivity.class));
        RecyclerView list = rates.findViewById(R.id.rate_recycler_view);
        // Four countries in the server's reply.
        waitFor(() -> list.getAdapter().getItemCount() == 4);
        assertEquals("Germany $ 0.020/min", rows(list).get(1));
        rates.findViewById(R.id.sms_rate).performClick();
        // The SMS toggle shows the per-message rate without the /min suffix.
        assertEquals("Germany $ 0.070", rows(list).get(1));
        assertEquals(rates.getString(R.string.sms_rate_simulator),
                ((TextView) rates.findViewById(R.id.rate_type)).getText().toString());
        // The fetched list is kept for the next opening.
        assertEquals(4, AppPreferences.getCountryRateList().size());
    }

    @Test
    public void theCountryFilterKeepsNamesStartingWithTheTextAndTheEmptyViewShowsForNone() throws Exception {
        PhoringOutActivity rates = open(PhoringOutActivity.class, new Intent(app, PhoringOutActivity.class));
        RecyclerView list = rates.findViewById(R.id.rate_recycler_view);
        waitFor(() -> list.getAdapter().getItemCount() == 4);
        // "UNI" keeps both names starting with "United", regardless of case.
        type(rates.findViewById(R.id.country_search), "UNI");
        assertEquals(List.of("United Kingdom $ 0.015/min", "United States $ 0.010/min"), rows(list));
        // The space breaks the prefix, so nothing matches and the empty view shows.
        type(rates.findViewById(R.id.country_search), "ger many");
        assertEquals(0, list.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, rates.findViewById(R.id.no_matches_found).getVisibility());
        // Clearing the field restores all four rows.
        type(rates.findViewById(R.id.country_search), "");
        assertEquals(4, list.getAdapter().getItemCount());
    }

    @Test
    public void theSimulatorShowsTheRateOfANumbersCountryAndAnUnknownNumberNone() throws Exception {
        PhoringOutActivity rates = open(PhoringOutActivity.class, new Intent(app, PhoringOutActivity.class));
        RecyclerView list = rates.findViewById(R.id.rate_recycler_view);
        waitFor(() -> list.getAdapter().getItemCount() == 4);
        rates.findViewById(R.id.call_rate_simulator).performClick();
        assertEquals(View.VISIBLE, rates.findViewById(R.id.simulator_rate_search_container).getVisibility());

        // A +44 number resolves to the United Kingdom's row.
        type(rates.findViewById(R.id.simulator_number_rate_search), "+44 20 7946 0000");
        rates.findViewById(R.id.simulate).performClick();
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        assertEquals(List.of("United Kingdom $ 0.015/min"), rows(list));

        // A number of no known country leaves the list empty.
        type(rates.findViewById(R.id.simulator_number_rate_search), "999 123");
        rates.findViewById(R.id.simulate).performClick();
        waitFor(() -> list.getAdapter().getItemCount() == 0);
        // Emptying the number brings back the kept list.
        type(rates.findViewById(R.id.simulator_number_rate_search), "");
        assertEquals(4, list.getAdapter().getItemCount());
    }

    private static Fragment faqPage(Activity faq) {
        // The fragment currently in the container, which changes as topics and answers open.
        return ((FaqActivity) faq).getSupportFragmentManager().findFragmentById(R.id.faq_container);
    }

    @Test
    public void theFaqShowsTheServersTopicsOpensOneAndItsAnswer() throws Exception {
        FaqActivity faq = open(FaqActivity.class, new Intent(app, FaqActivity.class));
        waitFor(() -> ((RecyclerView) faqPage(faq).getView().findViewById(R.id.faq_recycler)).getAdapter().getItemCount() == 2);
        RecyclerView topics = faqPage(faq).getView().findViewById(R.id.faq_recycler);
        assertEquals(List.of("Getting started", "Billing"), rows(topics));
        // Tapping Billing expands its two questions beneath it, making four rows.
        topics.getChildAt(1).performClick();
        assertEquals(List.of("Getting started", "Billing", "How do I add credit?", "Where are my invoices?"), rows(topics));
        // Row 3 is Billing's second question, which opens the answer page.
        topics.getChildAt(3).performClick();
        ShadowLooper.idleMainLooper();

        View answer = faqPage(faq).getView();
        assertEquals("Where are my invoices?", ((TextView) answer.findViewById(R.id.question_title)).getText().toString());
        assertTrue(shadowOf((WebView) answer.findViewById(R.id.faq_details)).getLastLoadDataWithBaseURL().data.contains("one invoice per month"));
        // The first back returns to the topic list and keeps the activity; the second finishes it.
        faq.onBackPressed();
        ShadowLooper.idleMainLooper();
        assertTrue(faqPage(faq) instanceof FaqContentMainFragment);
        assertTrue(!faq.isFinishing());
        faq.onBackPressed();
        assertTrue(faq.isFinishing());
    }

    @Test
    public void aFaqReplyThatArrivesWhileTheScreenIsAwayShowsWhenItComesBack() throws Exception {
        ActivityController<FaqActivity> controller = Robolectric.buildActivity(FaqActivity.class, new Intent(app, FaqActivity.class)).setup();
        // Stopped with its state saved before the reply can arrive.
        controller.pause().stop().saveInstanceState(new Bundle());
        // About a second of idling and sleeping, so the reply comes in while the screen is
        // stopped.
        for (int i = 0; i < 50; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        // The reply held while away must show after restart and resume.
        controller.restart().resume();
        ShadowLooper.idleMainLooper();
        waitFor(() -> ((RecyclerView) faqPage(controller.get()).getView().findViewById(R.id.faq_recycler)).getAdapter().getItemCount() == 2);
    }

    @Test
    public void theFaqSearchMatchesQuestionsOfAllTopicsIgnoringCase() throws Exception {
        FaqActivity faq = open(FaqActivity.class, new Intent(app, FaqActivity.class));
        waitFor(() -> ((RecyclerView) faqPage(faq).getView().findViewById(R.id.faq_recycler)).getAdapter().getItemCount() == 2);
        View page = faqPage(faq).getView();
        // Leading and trailing spaces and upper case still match questions in every topic.
        type(page.findViewById(R.id.faq_content_main_search), "  HOW DO ");
        ListView found = page.findViewById(R.id.faq_recycler_search_items);
        assertEquals(View.VISIBLE, found.getVisibility());
        // The result list takes the topic list's place.
        assertEquals(View.GONE, page.findViewById(R.id.faq_recycler).getVisibility());
        assertEquals(2, found.getAdapter().getCount());
        found.performItemClick(null, 1, 1);
        ShadowLooper.idleMainLooper();
        assertEquals("How do I add credit?",
                ((TextView) faqPage(faq).getView().findViewById(R.id.question_title)).getText().toString());
    }

    @Test
    public void aboutShowsTheVersionAndFiveLogoTapsWithThePasswordSwitchTheServer() throws Exception {
        AboutActivity about = open(AboutActivity.class, new Intent(app, AboutActivity.class));
        assertEquals("v1.3.6", ((TextView) about.findViewById(R.id.about_phoring_version)).getText().toString());
        about.findViewById(R.id.terms_of_use).performClick();
        assertEquals(LicenseAgreementActivity.class.getName(), shadowOf(about).getNextStartedActivity().getComponent().getClassName());

        // Four taps are not enough; no dialog opens yet.
        for (int i = 0; i < 4; i++) {
            about.findViewById(R.id.app_logo).performClick();
        }
        ShadowLooper.idleMainLooper();
        assertEquals(null, about.getSupportFragmentManager().findFragmentByTag("DialogChangeMode"));
        // The fifth tap opens the password dialog.
        about.findViewById(R.id.app_logo).performClick();
        answerChangeMode(about, "wrong");
        waitFor(() -> "Wrong password".equals(ShadowToast.getTextOfLatestToast()));
        // After a wrong password, five more taps are needed to reopen it.
        for (int i = 0; i < 5; i++) {
            about.findViewById(R.id.app_logo).performClick();
        }
        // The admin password leads to a second dialog that asks for the server address.
        answerChangeMode(about, server.getAdminPassword());
        answerChangeMode(about, "127.0.0.1:1");
        assertEquals("127.0.0.1:1", AppPreferences.getWebUrl());
        // Switching the server sends the user back through the wizard.
        assertEquals(AppWizardActivity.class.getName(), shadowOf(about).getNextStartedActivity().getComponent().getClassName());
    }

    /** Types into the open change-mode dialog and confirms; a new dialog may follow. */
    private void answerChangeMode(AboutActivity about, String text) throws InterruptedException {
        ShadowLooper.idleMainLooper();
        // The dialog counts as open only when its fragment exists and has a view to type into.
        waitFor(() -> about.getSupportFragmentManager().findFragmentByTag("DialogChangeMode") != null
                && about.getSupportFragmentManager().findFragmentByTag("DialogChangeMode").getView() != null);
        ChangeModeDialog dialog = (ChangeModeDialog) about.getSupportFragmentManager().findFragmentByTag("DialogChangeMode");
        ((EditText) dialog.getView().findViewById(R.id.change_mode_et)).setText(text);
        dialog.getView().findViewById(R.id.btn_confirm).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void theSettingsAboutListOpensTheTermsAndThePrivacyStatement() {
        About about = open(About.class, new Intent(app, About.class));
        ListView list = about.findViewById(R.id.list);
        // Row 1 of the list shows the version.
        assertEquals("Version 1.3.6", texts(list.getAdapter().getView(1, null, list)).trim());
        // Rows 3 and 4 start the terms and the privacy statement.
        list.performItemClick(null, 3, 3);
        Intent terms = shadowOf(about).getNextStartedActivity();
        assertEquals(LicenseAgreementActivity.class.getName(), terms.getComponent().getClassName());
        list.performItemClick(null, 4, 4);
        Intent privacy = shadowOf(about).getNextStartedActivity();
        assertEquals(PrivacyStatementActivity.class.getName(), privacy.getComponent().getClassName());

        // Each screen is opened with the exact intent the list started.
        LicenseAgreementActivity license = open(LicenseAgreementActivity.class, terms);
        assertEquals(license.getString(R.string.title_activity_terms_of_use), license.getSupportActionBar().getTitle().toString());
        PrivacyStatementActivity statement = open(PrivacyStatementActivity.class, privacy);
        assertEquals(statement.getString(R.string.title_activity_privacy_statement), statement.getSupportActionBar().getTitle().toString());
    }

    @Test
    public void thePrivacyPolicyShowsTheWebPageUnderItsTitle() {
        PrivacyPolicy policy = open(PrivacyPolicy.class, new Intent(app, PrivacyPolicy.class));
        assertEquals("Privacy Policy", policy.getSupportActionBar().getTitle().toString());
        // The web view loads the policy page's URL.
        assertEquals("https://company.example/privacy/", shadowOf((WebView) policy.findViewById(R.id.webview)).getLastLoadedUrl());
    }
}
