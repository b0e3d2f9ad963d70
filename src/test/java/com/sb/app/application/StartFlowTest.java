package com.sb.app.application;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;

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
 * screen and starts VoipService.
 */
@RunWith(RobolectricTestRunner.class)
public class StartFlowTest {

    private Context app;

    @Before
    public void freshDatabase() {
        // Robolectric keeps statics between test classes: open this application's database.
        app = DatabaseTestSupport.start();
        DatabaseTestSupport.open(app);
    }

    @Test
    public void firstRunGoesFromTheWelcomeSlidesThroughTheEulaToTheWizard() {
        Activity launcher = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(launcher.isFinishing());
        Intent welcome = shadowOf(launcher).getNextStartedActivity();
        assertEquals(WelcomeActivity.class.getName(), welcome.getComponent().getClassName());

        Activity slides = Robolectric.buildActivity(WelcomeActivity.class, welcome).setup().get();
        ShadowLooper.idleMainLooper();
        slides.findViewById(R.id.slide_skip).performClick();
        Intent eula = shadowOf(slides).getNextStartedActivity();
        assertEquals(EULAPrivacyActivity.class.getName(), eula.getComponent().getClassName());

        Activity agreement = Robolectric.buildActivity(EULAPrivacyActivity.class, eula).setup().get();
        assertFalse(AppPreferences.isEulaPrivacyLearned());
        agreement.findViewById(R.id.button_agree_and_continue).performClick();
        assertTrue(AppPreferences.isEulaPrivacyLearned());
        Intent wizard = shadowOf(agreement).getNextStartedActivity();
        assertEquals(AppWizardActivity.class.getName(), wizard.getComponent().getClassName());
    }

    @Test
    public void laterRunShowsTheFourTabsAndStartsTheService() {
        AppPreferences.setEulaPrivacyLearned(true);
        // Android hands a binding the service's own binder; Robolectric is told to do the same.
        Intent bind = new Intent(app, VoipService.class);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                bind, bind.getComponent(), Robolectric.buildService(VoipService.class, bind).create().get().onBind(bind));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertFalse(main.isFinishing());
        ViewGroup strip = (ViewGroup) ((ViewGroup) main.findViewById(R.id.tabs)).getChildAt(0);
        assertEquals(4, strip.getChildCount());
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(VoipService.class.getName(), service.getComponent().getClassName());
    }
}
