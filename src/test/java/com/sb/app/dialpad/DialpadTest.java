/*
 * Robolectric tests for the keypad tab and for dial-plan rewriting. Each test starts from a fresh
 * database, the device contacts and a two-country list prepared in setUp. The keypad tests click
 * real buttons on MainActivity through the press helper and then read the plate text and the
 * country fields in AppPreferences. The dial-plan test stores a profile, makes it the default
 * account through PreferenceStore and adds five plans indexed 0 to 4. It then passes numbers
 * straight to DialPlanUtils.getExtensionApplyingDialPlan.
 */
package com.sb.app.dialpad;

import android.app.Application;
import android.content.Intent;
import android.provider.ContactsContract;
import android.widget.EditText;
import android.widget.ListView;

import com.brotecs.phoring.R;
import com.sb.app.application.AppPreferences;
import com.sb.app.application.MainActivity;
import com.sb.app.application.TabPositions;
import com.sb.app.contact.ContactsTest;
import com.sb.sdk.ProvisioningManager.CountryCode;
import com.sb.sdk.dbmanager.DatabaseObjectInitiator;
import com.sb.sdk.dbmanager.DatabaseTestSupport;
import com.sb.sdk.dbmanager.DialPlanDataModel;
import com.sb.sdk.dbmanager.ProfileDataModel;
import com.sb.sdk.profilemanager.ConnectionMode;
import com.sb.sdk.profilemanager.ProfileType;
import com.sb.sdk.util.PreferenceStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The keypad tab: keys build a "+"-prefixed, formatted number whose country is found from its
 * prefix, and the call key hands it to VoipService; the dial plan of the logged-in profile
 * rewrites a number before the SIP call.
 */
@RunWith(RobolectricTestRunner.class)
public class DialpadTest {

    /** A 1x1 PNG, the form of the flags the provider's country list sends. */
    private static final String FLAG = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAIAAACQd1PeAAAADElEQVR4nGP4z8AAAAMBAQDJ/pLvAAAAAElFTkSuQmCC";

    /**
     * Opened anew before each test; the dial-plan test writes its profile and plans through its
     * DAO managers.
     */
    private DatabaseObjectInitiator db;

    @Before
    public void setUp() {
        // The started application is the context that the database and the device contacts below
        // are opened against.
        Application app = (Application) DatabaseTestSupport.start();
        db = DatabaseTestSupport.open(app);
        ContactsTest.deviceContacts(app);
        // The country list as the sign-up wizard stores it from the provider (dial codes without "+").
        AppPreferences.setAlternativeNumberCountryList(Arrays.asList(
                new CountryCode(true, "Germany", "49", "DE", FLAG), new CountryCode(true, "United Kingdom", "44", "GB", FLAG)));
    }

    @Test
    public void keysFormatTheNumberFindItsCountryAndCallIt() {
        // Opens the main screen on the keypad tab, using the index TabPositions gives rather than
        // a literal.
        MainActivity main = ContactsTest.mainScreen(TabPositions.indexOfDialPad());
        EditText plate = main.findViewById(R.id.number_plate_edit_text);
        // A long press on delete empties the plate, so the keys pressed next make up the whole
        // number.
        main.findViewById(R.id.button_del).performLongClick();
        // Pressing 4 twice gives "+44": the plate keeps its leading "+", and the prefix 44 matches
        // United Kingdom in the stored list, so the country becomes GB.
        press(main, R.id.view_dialer_buttons_4, R.id.view_dialer_buttons_4);
        assertEquals("+44", plate.getText().toString());
        assertEquals("GB", AppPreferences.getDialpadCountryCode());

        main.findViewById(R.id.button_del).performLongClick();
        // After clearing, 4 then 9 gives the prefix 49 and selects DE, so the country follows
        // whatever prefix is typed.
        press(main, R.id.view_dialer_buttons_4, R.id.view_dialer_buttons_9);
        assertEquals("DE", AppPreferences.getDialpadCountryCode());
        // The digits 30123456 follow +49; the plate groups them as "+49 30 123456".
        press(main, R.id.view_dialer_buttons_3, R.id.view_dialer_buttons_0, R.id.view_dialer_buttons_1,
                R.id.view_dialer_buttons_2, R.id.view_dialer_buttons_3, R.id.view_dialer_buttons_4,
                R.id.view_dialer_buttons_5, R.id.view_dialer_buttons_6);
        assertEquals("+49 30 123456", plate.getText().toString());
        // No contact has the number: the add-contact button opens the contacts app with it.
        main.findViewById(R.id.contact_add).performClick();
        // getNextStartedActivity removes the intent it returns, so the picker intent read later is
        // the next one started after this.
        Intent add = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSERT_OR_EDIT, add.getAction());
        assertEquals("+49 30 123456", add.getStringExtra(ContactsContract.Intents.Insert.PHONE));

        main.findViewById(R.id.dialer_call_button).performClick();
        ShadowLooper.idleMainLooper();
        // The stored last-dialled number has none of the spaces the plate shows.
        assertEquals("+4930123456", AppPreferences.getLastDialedNumber());

        // The flag opens the country list; a pick becomes the keypad's country.
        main.findViewById(R.id.selected_country_flag).performClick();
        Intent picker = shadowOf(main).getNextStartedActivity();
        // The picker is built from the exact intent the flag click sent, so any extras in it reach
        // the activity.
        DialpadCountryListActivity countries = Robolectric.buildActivity(DialpadCountryListActivity.class, picker).setup().get();
        ListView list = countries.findViewById(R.id.country_code_list_view);
        // One row for each country in the list stored by setUp.
        assertEquals(2, list.getAdapter().getCount());
        // Position 1 is the second stored country, United Kingdom; its "44" comes back with a "+"
        // as the keypad dial code.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        assertEquals("+44", AppPreferences.getDialpadCountryDialCode());
        assertEquals("GB", AppPreferences.getDialpadCountryCode());
    }

    @Test
    public void aNewUsersKeypadStartsWithTheDialCodeOfTheirNumbersCountry() {
        AppPreferences.setSelectedDidCountryCode("DE");
        // The dial code is stored without "+", as in the provider list, and the plate shows it
        // with one.
        AppPreferences.setSelectedDidCountryDialCode("49");
        // Both preferences are set before the screen is built, because the plate gets its first
        // value when the screen opens.
        MainActivity main = ContactsTest.mainScreen(TabPositions.indexOfDialPad());
        assertEquals("+49", ((EditText) main.findViewById(R.id.number_plate_edit_text)).getText().toString());
        assertEquals("DE", AppPreferences.getDialpadCountryCode());
    }

    /**
     * Clicks each key id in the given order, then idles once so everything the clicks queued runs
     * before the caller asserts.
     */
    private static void press(MainActivity main, int... keys) {
        for (int key : keys) {
            main.findViewById(key).performClick();
        }
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void theFirstMatchingPlanOfTheLoggedInProfileRewritesTheNumber() {
        ProfileDataModel profile = new ProfileDataModel("Office", true, ProfileType.SIP, "101", "secret", "pbx.local", "5060",
                false, false, false, false, false, false, ConnectionMode.ONLINE_DEFAULT, false, "", "", "");
        db.profileDAOManager.create(profile);
        // Makes this profile the logged-in one, whose plans the rewriting looks up.
        PreferenceStore.setDefaultAccountId(profile.getId());
        // For example "+4930123456" matches "+49.", loses "+49" and gains "0", giving "030123456".
        db.dialPlanDAOManager.create(new DialPlanDataModel(profile, "international", "+49.", "+49", "0", 0));
        db.dialPlanDAOManager.create(new DialPlanDataModel(profile, "extension", "[2-5]xxT", "", "", 1));
        // For example "0044123456" loses "00" and gains "+", giving "+44123456".
        db.dialPlanDAOManager.create(new DialPlanDataModel(profile, "trunk", "00.", "00", "+", 2));
        db.dialPlanDAOManager.create(new DialPlanDataModel(profile, "operator", "[6-7][0-1]xT", "6", "8", 3));
        // "601" matches both this plan and the one above. This plan would give "901", but the
        // result "801" shows that the plan with the lower index wins.
        db.dialPlanDAOManager.create(new DialPlanDataModel(profile, "service", "[6-7][0-1]x", "6", "9", 4));

        // "+" prefixes are removed whole, not only their "+".
        assertEquals("030123456", DialPlanUtils.getExtensionApplyingDialPlan("+4930123456"));
        assertEquals("+44123456", DialPlanUtils.getExtensionApplyingDialPlan("0044123456"));
        // An exact-length pattern matches only numbers of its length; others pass unchanged.
        assertEquals("234", DialPlanUtils.getExtensionApplyingDialPlan("234"));
        assertEquals("2345", DialPlanUtils.getExtensionApplyingDialPlan("2345"));
        assertEquals("801", DialPlanUtils.getExtensionApplyingDialPlan("601"));
        // A pattern without '.' or 'T' takes no digits beyond its own.
        assertEquals("6012", DialPlanUtils.getExtensionApplyingDialPlan("6012"));
        // No plan matches the +33 prefix, so the number comes back exactly as given.
        assertEquals("+331234", DialPlanUtils.getExtensionApplyingDialPlan("+331234"));
    }
}
