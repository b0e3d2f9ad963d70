/*
 * Drives the app's start under Robolectric, building each activity from the intent the one before
 * it started, then checking where control goes next. Each test first opens a fresh database
 * through freshDatabase. The later-run tests go through mainScreen, which marks the EULA agreed
 * and registers VoipService's binder for the bind intent before MainActivity is built, so the main
 * screen finds a bound service. send posts messages on MainActivity's static handler and drains
 * the main looper, so their effects can be asserted at once.
 */
package com.sb.app.application;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.brotecs.phoring.R;
import com.sb.app.application.appwizard.AppWizardActivity;
import com.sb.app.settings.EULAPrivacyActivity;
import com.sb.sdk.dbmanager.DatabaseTestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start as Android runs it: BaseApplication from the manifest, then the launcher. A first run
 * goes through the welcome slides and the EULA to the sign-up wizard; a later run shows the main
 * screen, starts VoipService and takes its messages.
 */
@RunWith(RobolectricTestRunner.class)
public class StartFlowTest {

    /**
     * The application context that DatabaseTestSupport.start returns; mainScreen uses it to
     * address the bind intent.
     */
    private Context app;

    @Before
    public void freshDatabase() {
        // Robolectric keeps statics between test classes: open this application's database.
        app = DatabaseTestSupport.start();
        DatabaseTestSupport.open(app);
    }

    @Test
    public void firstRunGoesFromTheWelcomeSlidesThroughTheEulaToTheWizard() {
        // No EULA has been agreed on a fresh database, so setup takes the launcher through its
        // lifecycle and it finishes itself after starting the welcome screen, as the next lines
        // check.
        Activity launcher = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(launcher.isFinishing());
        Intent welcome = shadowOf(launcher).getNextStartedActivity();
        assertEquals(WelcomeActivity.class.getName(), welcome.getComponent().getClassName());

        Activity slides = Robolectric.buildActivity(WelcomeActivity.class, welcome).setup().get();
        // Runs work posted during the slides' setup before the skip button is clicked.
        ShadowLooper.idleMainLooper();
        slides.findViewById(R.id.slide_skip).performClick();
        Intent eula = shadowOf(slides).getNextStartedActivity();
        assertEquals(EULAPrivacyActivity.class.getName(), eula.getComponent().getClassName());

        Activity agreement = Robolectric.buildActivity(EULAPrivacyActivity.class, eula).setup().get();
        // The flag starts false on a fresh database and reads true only after the agree click, so
        // this pair of asserts ties the flag to that button.
        assertFalse(AppPreferences.isEulaPrivacyLearned());
        agreement.findViewById(R.id.button_agree_and_continue).performClick();
        assertTrue(AppPreferences.isEulaPrivacyLearned());
        Intent wizard = shadowOf(agreement).getNextStartedActivity();
        assertEquals(AppWizardActivity.class.getName(), wizard.getComponent().getClassName());
    }

    @Test
    public void laterRunShowsTheFourTabsAndStartsTheService() {
        MainActivity main = mainScreen();
        assertFalse(main.isFinishing());
        // The tab layout's first child holds one view per tab, so four children means four tabs.
        ViewGroup strip = (ViewGroup) ((ViewGroup) main.findViewById(R.id.tabs)).getChildAt(0);
        assertEquals(4, strip.getChildCount());
        // The shadow application records services started while MainActivity was set up; the next
        // one recorded must be VoipService.
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(VoipService.class.getName(), service.getComponent().getClassName());
    }

    @Test
    public void serviceMessagesBadgeTheRecentsTabAndOpenIt() {
        MainActivity main = mainScreen();
        // Walks from the tab layout to its strip and then to the history tab's own view; the badge
        // is that view's third child (index 2).
        ViewGroup recentsTab = (ViewGroup) ((ViewGroup) ((ViewGroup) main.findViewById(R.id.tabs)).getChildAt(0))
                .getChildAt(TabPositions.indexOfHistory());
        TextView badge = (TextView) recentsTab.getChildAt(2);
        assertEquals(View.GONE, badge.getVisibility());

        // With the stored counter at 3, an action_type 4 message makes the badge show that
        // counter: visible, with the text "3".
        AppPreferences.setRecentNotificationBadgeCounter(3);
        send(4);
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("3", badge.getText().toString());

        // An action_type 21 message switches the pager to the history tab.
        send(21);
        assertEquals(TabPositions.indexOfHistory(), ((ViewPager) main.findViewById(R.id.pager)).getCurrentItem());
    }

    @Test
    public void accountStatusBeforeSignUpShowsAZeroBalance() {
        // Built straight after a fresh database with no sign-up, so the balance renders as $0.00.
        Activity status = Robolectric.buildActivity(AccountStatusActivity.class).setup().get();
        assertEquals("$0.00", ((TextView) status.findViewById(R.id.account_balance)).getText().toString());
    }

    /** A later run: the EULA agreed, VoipService bound with its own binder as Android binds it. */
    private MainActivity mainScreen() {
        // Without this flag the launcher would take the first-run path and finish, as in the first
        // test.
        AppPreferences.setEulaPrivacyLearned(true);
        Intent bind = new Intent(app, VoipService.class);
        // Makes bindService on this intent hand back the binder of a created VoipService; create
        // must run first, because onBind is called on a live instance.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                bind, bind.getComponent(), Robolectric.buildService(VoipService.class, bind).create().get().onBind(bind));
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** A what=2 message to the main screen, as VoipService sends it. */
    private static void send(int actionType) {
        // Message.obtain sets MainActivity's handler as the target and 2 as what; the action
        // itself travels in the bundle under action_type.
        Message msg = Message.obtain(MainActivity.getHandler(), 2);
        Bundle data = new Bundle();
        data.putInt("action_type", actionType);
        msg.setData(data);
        msg.sendToTarget();
        // sendToTarget only queues the message; idling the main looper runs the handler before the
        // caller asserts.
        ShadowLooper.idleMainLooper();
    }
}
