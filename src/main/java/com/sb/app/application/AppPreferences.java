package com.sb.app.application;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sb.sdk.ProvisioningManager.CountryCode;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * AppPreferences is a class for managing SharedPreferences.
 * <p/>
 * Sensitive values are encrypted before they are stored and decrypted when they are read.
 */
public class AppPreferences {

    /**
     * Every static accessor reads these two fields, and only the constructor assigns them. An
     * AppPreferences must therefore be constructed before any getter or setter runs; until then
     * each call throws NullPointerException.
     */
    private static SharedPreferences prefs;
    /**
     * One editor is shared by all setters. Each setter ends with apply(), which updates the
     * in-memory map at once and writes to disk later, so a getter called right after a setter
     * already sees the new value.
     */
    private static SharedPreferences.Editor editor;

    /**
     * Instantiates a new Preference store.
     *
     * @param context the application context.
     */
    public AppPreferences(final Context context) {
        // Each new instance rebinds both static fields, so the file name and mode chosen here
        // decide which stored data every accessor in the class reads and writes.
        prefs = context.getSharedPreferences("com.sb.app", Context.MODE_MULTI_PROCESS);
        editor = prefs.edit();
        editor.apply();
    }

    /**
     * The type Pref keys.
     */
    public static final class PrefKeys {
        /**
         * The from wizard key.
         */
        public static String fromWizardKey = "is_from_wizard";
        /**
         * The country read from file key.
         */
        public static String countryReadFromFileKey = "country_read_from_file";
    }

    /**
     * Sets pref user pressed sas dialog.
     *
     * @param prefUserPressedSasDialog the pref user pressed sas dialog
     */
    public static void setUserPressedSasDialog(boolean prefUserPressedSasDialog) {
        // Keys are string literals repeated in each getter and setter. A pair only shares a value
        // if both spell the key identically, including case and spaces.
        editor.putBoolean("user_pressed_sas_dialog", prefUserPressedSasDialog);
        editor.apply();
    }

    /**
     * Is user pressed sas dialog boolean.
     *
     * @return the boolean
     */
    public static boolean isUserPressedSasDialog() {
        return prefs.getBoolean("user_pressed_sas_dialog", false);
    }

    /**
     * Gets verified country dial code.
     *
     * @return the verified country dial code
     */
    public static String getVerifiedCountryDialCode() {
        // An unset key falls back to "", and that default is passed to decrypt like a stored
        // value. What callers get for a missing entry therefore depends on how decrypt treats the
        // default.
        String verifiedCountryDialCode = prefs.getString("verified_country_dial_code", "");

        verifiedCountryDialCode = AppBootstrap.getSdkManager().getEncryptDecryptUtil().decrypt(verifiedCountryDialCode);

        return verifiedCountryDialCode;
    }

    /**
     * Sets verified country dial code.
     *
     * @param verifiedCountryDialCode the verified country dial code
     */
    public static void setVerifiedCountryDialCode(String verifiedCountryDialCode) {

        // Stored only in encrypted form. getVerifiedCountryDialCode decrypts with the same util
        // from AppBootstrap, so a plain value written under this key would be handed to decrypt as
        // is.
        verifiedCountryDialCode = AppBootstrap.getSdkManager().getEncryptDecryptUtil().encrypt(verifiedCountryDialCode);

        editor.putString("verified_country_dial_code", verifiedCountryDialCode);
        editor.apply();
    }

    /**
     * Sets verify server cert.
     *
     * @param v_server_cert_status the v server cert status
     */
    public static void setVerifyServerCert(boolean v_server_cert_status) {
        // Stored as a plain boolean. isVerifyServerCert reads it back and returns false when
        // nothing is stored.
        editor.putBoolean("verify_server_cert", v_server_cert_status);
        editor.apply();
    }

    /**
     * Is voice mail enabled boolean.
     *
     * @return the boolean
     */
    public static boolean isVoiceMailEnabled() {
        return prefs.getBoolean("voice_mail_enable", false);
    }

    /**
     * Sets voice mail enable.
     *
     * @param voice_mail_status the voice mail status
     */
    public static void setVoiceMailEnable(boolean voice_mail_status) {
        editor.putBoolean("voice_mail_enable", voice_mail_status);
        editor.apply();
    }

    /**
     * Is voip status boolean.
     *
     * @return the boolean
     */
    public static boolean isVoipStatus() {
        // Defaults to true, so VoIP counts as on until setVoipStatus(false) has been stored.
        return prefs.getBoolean("voip_status", true);
    }

    /**
     * Is from wizard boolean.
     *
     * @return the boolean
     */
    public static boolean isFromWizard() {
        // The key comes from PrefKeys, so this getter and setFromWizard read the field's value at
        // call time and stay on the same string.
        return prefs.getBoolean(PrefKeys.fromWizardKey, false);
    }

    /**
     * Gets web url.
     *
     * @return the web url
     */
    public static String getWebUrl() {
        // Kept in plain text, unlike the encrypted account fields. The default is returned only
        // while nothing has been written under "web_url".
        return prefs.getString("web_url", "sbc.voip.example");
    }

    /**
     * Sets web url.
     *
     * @param webUrl the web url
     */
    public static void setWebUrl(String webUrl) {
        editor.putString("web_url", webUrl);
        editor.apply();
    }

    /**
     * Gets last dialed number.
     *
     * @return the last dialed number
     */
    public static String getLastDialedNumber() {
        // The default here is null, not "", so decrypt receives null when no number has been
        // stored yet.
        String lastDialedNumber = prefs.getString("last_dialed_number", null);

        lastDialedNumber = AppBootstrap.getSdkManager().getEncryptDecryptUtil().decrypt(lastDialedNumber);

        return lastDialedNumber;
    }

    /**
     * Is aero sphere ap service boolean.
     *
     * @return the boolean
     */
    public static boolean isAeroSphereApService() {
        return prefs.getBoolean("aero_sphere_ap_service", false);
    }

    /**
     * Gets last dialed number aviation.
     *
     * @return the last dialed number aviation
     */
    public static String getLastDialedNumberAviation() {
        // Read without decrypt and defaults to null, so this value is kept in plain text under its
        // own key, apart from "last_dialed_number".
        return prefs.getString("last_dialed_number_aviation", null);
    }

    /**
     * Is back pressed boolean.
     *
     * @return the boolean
     */
    public static boolean isBackPressed() {
        return prefs.getBoolean("is_back_pressed", false);
    }

    /**
     * Gets last selected tab position.
     *
     * @return the last selected tab position
     */
    public static int getLastSelectedTabPosition() {
        // Returns 0 when unset, so the first tab position is used until setLastSelectedTabPosition
        // stores another.
        return prefs.getInt("last_selected_tab_position", 0);
    }

    /**
     * Is codec 711 a boolean.
     *
     * @return the boolean
     */
    public static boolean isCodec711a() {
        // Like the other codec flags in this class, this defaults to true, so the codec counts as
        // enabled until false is stored.
        return prefs.getBoolean("codec_711a", true);
    }

    /**
     * Is missed call notification boolean.
     *
     * @return the boolean
     */
    public static boolean isMissedCallNotification() {
        return prefs.getBoolean("missed_call_notification", true);
    }

    /**
     * Is codec 711 u boolean.
     *
     * @return the boolean
     */
    public static boolean isCodec711u() {
        return prefs.getBoolean("codec_711u", true);
    }

    /**
     * Gets msg notification badge counter.
     *
     * @return the msg notification badge counter
     */
    public static int getMsgNotificationBadgeCounter() {
        // Returns 0 when unset. setMsgNotificationBadgeCounter stores any int unchecked, so
        // negative values come back as stored.
        return prefs.getInt("msg_notification_badge_counter", 0);
    }

    /**
     * Is codec g 722 boolean.
     *
     * @return the boolean
     */
    public static boolean isCodecG722() {
        return prefs.getBoolean("codec_g722", true);
    }

    /**
     * Is navigation drawer open boolean.
     *
     * @return the boolean
     */
    public static boolean isNavigationDrawerOpen() {
        return prefs.getBoolean("navigation_drawer_open", false);
    }

    /**
     * Is codec 729 boolean.
     *
     * @return the boolean
     */
    public static boolean isCodec729() {
        return prefs.getBoolean("codec_729", true);
    }

    /**
     * Gets phone number.
     *
     * @return the phone number
     */
    public static String getPhoneNumber() {

        String phoneNumber = prefs.getString("phone_number", "");

        phoneNumber = AppBootstrap.getSdkManager().getEncryptDecryptUtil().decrypt(phoneNumber);

        return phoneNumber;
    }

    /**
     * Is codec gsm boolean.
     *
     * @return the boolean
     */
    public static boolean isCodecGsm() {
        return prefs.getBoolean("codec_gsm", true);
    }

    /**
     * Is number verified boolean.
     *
     * @return the boolean
     */
    public static boolean isNumberVerified() {
        return prefs.getBoolean("number_verified", false);
    }

    /**
     * Is codec opus boolean.
     *
     * @return the boolean
     */
    public static boolean isCodecOpus() {
        return prefs.getBoolean("codec_opus", true);
    }

    /**
     * Sets recent list offset.
     *
     * @param newOffset the new offset
     */
    public static void setRecentListOffset(String newOffset) {
        // Uses the same key as setRecentListOffsetAlt, so both setters overwrite one value. The
        // offset is kept as an unencrypted string.
        editor.putString("recent_list_offset", newOffset);
        editor.apply();
    }

    /**
     * Is dual call boolean.
     *
     * @return the boolean
     */
    public static boolean isDualCall() {
        return prefs.getBoolean("dual_call", true);
    }

    /**
     * Sets subscription expired time.
     *
     * @param subscriptionExpiredTimeStr the subscription expired time str
     */
    public static void setSubscriptionExpiredTime(String subscriptionExpiredTimeStr) {

        // Stored encrypted. getSubscriptionExpiredTime decrypts it and returns the string without
        // parsing, so any time format is passed through unchanged.
        subscriptionExpiredTimeStr = AppBootstrap.getSdkManager().getEncryptDecryptUtil().encrypt(subscriptionExpiredTimeStr);

        editor.putString("subscription_expired_time", subscriptionExpiredTimeStr);
        editor.apply();
    }

    /**
     * Is run in background boolean.
     *
     * @return the boolean
     */
    public static boolean isRunInBackground() {
        return prefs.getBoolean("run_in_background", false);
    }

    /**
     * Gets puechase package name.
     *
     * @return the puechase package name
     */
    public static String getPuechasePackageName() {
        // The key spelling "puechase_package_name" must stay exactly as it is, because
        // setPuechasePackageName writes the same literal.
        String puechasePackageName = prefs.getString("puechase_package_name", "");

        puechasePackageName = AppBootstrap.getSdkManager().getEncryptDecryptUtil().decrypt(puechasePackageName);

        return puechasePackageName;
    }

    /**
     * Is start profile boolean.
     *
     * @return the boolean
     */
    public static boolean isStartProfile() {
        return prefs.getBoolean("start_profile", false);
    }

    /**
     * Is puechase payment done boolean.
     *
     * @return the boolean
     */
    public static boolean isPuechasePaymentDone() {
        return prefs.getBoolean("puechase_payment_done", false);
    }

    /**
     * Is subscribed boolean.
     *
     * @return the boolean
     */
    public static boolean isSubscribed() {
        return prefs.getBoolean("subscribed", false);
    }

    /**
     * Sets token.
     *
     * @param token the token
     */
    public static void setToken(String token) {

        // Stored encrypted. getToken reads the same key with "" as its fallback before decrypting.
        token = AppBootstrap.getSdkManager().getEncryptDecryptUtil().encrypt(token);

        editor.putString("token", token);
        editor.apply();

    }

    /**
     * Is transfer call boolean.
     *
     * @return the boolean
     */
    public static boolean isTransferCall() {
        return prefs.getBoolean("transfer_call", true);
    }

    /**
     * Sets user agent.
     *
     * @param userAgent the user agent
     */
    public static void setUserAgent(String userAgent) {

        userAgent = AppBootstrap.getSdkManager().getEncryptDecryptUtil().encrypt(userAgent);

        editor.putString("user_agent", userAgent);
        editor.apply();
    }

    /**
     * Is verify server cert boolean.
     *
     * @return the boolean
     */
    public static boolean isVerifyServerCert() {
        return prefs.getBoolean("verify_server_cert", false);
    }

    /**
     * Sets user password.
     *
     * @param userPassword the user password
     */
    public static void setUserPassword(String userPassword) {

        // Stored encrypted. getUserPassword reads it back with a null default, unlike most
        // encrypted getters here, which default to "".
        userPassword = AppBootstrap.getSdkManager().getEncryptDecryptUtil().encrypt(userPassword);

        editor.putString("user_password", userPassword);
        editor.apply();
    }

    /**
     * Is country read from file boolean.
     *
     * @return the boolean
     */
    public static boolean isCountryReadFromFile() {
        // Defaults to true, so the country list counts as read from file until
        // setCountryReadFromFile(false) is stored.
        return prefs.getBoolean(PrefKeys.countryReadFromFileKey, true);
    }

    /**
     * Gets recent call list type.
     *
     * @return the recent call list type
     */
    public static String getRecentCallListType() {
        // Defaults to the literal "All Calls". setRecentCallListType stores any string
        // unencrypted, so the getter returns whatever text was last stored.
        return prefs.getString("recent_call_list_type", "All Calls");
    }

    /**
     * Sets recent call list type.
     *
     * @param recentCallListType the recent call list type
     */
    public static void setRecentCallListType(String recentCallListType) {
        editor.putString("recent_call_list_type", recentCallListType);
        editor.apply();
    }

    /**
     * Gets recent list offset.
     *
     * @return the recent list offset
     */
    public static String getRecentListOffset() {
        // Shares its key and its "0" default with getRecentListOffsetAlt, so both getters always
        // return the same value.
        return prefs.getString("recent_list_offset", "0");
    }

    /**
     * Gets recent list date start.
     *
     * @return the recent list date start
     */
    public static String getRecentListDateStart() {
        // Kept as an unencrypted string and returns "0" when unset.
        return prefs.getString("recent_list_date_start", "0");
    }

    /**
     * Sets recent list date start.
     *
     * @param dateStart the date start
     */
    public static void setRecentListDateStart(String dateStart) {
        editor.putString("recent_list_date_start", dateStart);
        editor.apply();
    }

    /**
     * Gets recent notification badge counter.
     *
     * @return the recent notification badge counter
     */
    public static int getRecentNotificationBadgeCounter() {
        return prefs.getInt("recent_notification_badge_counter", 0);
    }

    /**
     * Is request all permission boolean.
     *
     * @return the boolean
     */
    public static boolean isRequestAllPermission() {
        return prefs.getBoolean("request_all_permission", false);
    }

    /**
     * Gets selected did country original registration requirements.
     *
     * @return the selected did country original registration requirements
     */
    public static String getSelectedDidCountryOriginalRegistrationRequirements() {

        // This key is separate from "selected_did_country_registration_requirements", so setting
        // the current requirements leaves the original ones untouched.
        String selectedDidCountryOriginalRegistrationRequirements = prefs.getString("selected_did_country_original_registration_requirements", "");

        selectedDidCountryOriginalRegistrationRequirements = AppBootstrap.getSdkManager().getEncryptDecryptUtil().decrypt(selectedDidCountryOriginalRegistrationRequirements);

        return selectedDidCountryOriginalRegistrationRequirements;
    }

    /**
     * Sets selected did country original registration requirements.
     *
     * @param requirements the original registration requirements
     */
    public static void setSelectedDidCountryOriginalRegistrationRequirements(String requirements) {

        requirements = AppBootstrap.getSdkManager().getEncryptDecryptUtil().encrypt(requirements);

        editor.putString("selected_did_country_original_registration_requirements", requirements);
        editor.apply();
    }

    /**
     * Sets selected did country registration requirements.
     *
     * @param requirements the registration requirements
     */
    public static void setSelectedDidCountryRegistrationRequirements(String requirements) {

        requirements = AppBootstrap.getSdkManager().getEncryptDecryptUtil().encrypt(requirements);

        editor.putString("selected_did_country_registration_requirements", requirements);
        editor.apply();
    }

    /**
     * Sets call id for sas dialog on resume.
     *
     * @param callId the call id
     */
    public static void setCallIdSasDialogForOnResume(int callId) {
        // Any int is stored, including -1. getCallIdSasDialogForOnResume also returns -1 when
        // nothing is stored, so a stored -1 cannot be told apart from an unset value.
        editor.putInt("call_id_sas_dialog_for_on_resume", callId);
        editor.apply();
    }

    /**
     * Is selected did country registration required boolean.
     *
     * @return the boolean
     */
    public static boolean isSelectedDidCountryRegistrationRequired() {
        return prefs.getBoolean("selected_did_country_registration_required", false);
    }

    /**
     * Sets last selected tab position.
     *
     * @param position the position
     */
    public static void setLastSelectedTabPosition(int position) {
        editor.putInt("last_selected_tab_position", position);
        editor.apply();
    }

    /**
     * Is selected did country registration status boolean.
     *
     * @return the boolean
     */
    public static boolean isSelectedDidCountryRegistrationStatus() {
        return prefs.getBoolean("selected_did_country_registration_status", false);
    }

    /**
     * Sets call rejected for in call securing state.
     *
     * @param status the status
     */
    public static void setCallRejectedForInCallSecuringState(boolean status) {
        editor.putBoolean("call_rejected_for_in_call_securing_state", status);
        editor.apply();
    }

    /**
     * Is selected did country sms status boolean.
     *
     * @return the boolean
     */
    public static boolean isSelectedDidCountrySmsStatus() {
        return prefs.getBoolean("selected_did_country_sms_status", false);
    }

    /**
     * Sets msg notification badge counter.
     *
     * @param counterValue the counter value
     */
    public static void setMsgNotificationBadgeCounter(int counterValue) {
        editor.putInt("msg_notification_badge_counter", counterValue);
        editor.apply();
    }

    /**
     * Is selected did country voice status boolean.
     *
     * @return the boolean
     */
    public static boolean isSelectedDidCountryVoiceStatus() {
        return prefs.getBoolean("selected_did_country_voice_status", false);
    }

    /**
     * Sets recent notification badge counter.
     *
     * @param counterValue the counter value
     */
    public static void setRecentNotificationBadgeCounter(int counterValue) {
        editor.putInt("recent_notification_badge_counter", counterValue);
        editor.apply();
    }

    /**
     * Gets selected did country code.
     *
     * @return the selected did country code
     */
    public static String getSelectedDidCountryCode() {

        // An unset key yields "", which is passed to decrypt. getDialpadCountryCode also calls
        // this method to build its fallback when no dialpad code is stored.
        String selectedDidCountryCode = prefs.getString("selected_did_country_code", "");

        selectedDidCountryCode = AppBootstrap.getSdkManager().getEncryptDecryptUtil().decrypt(selectedDidCountryCode);

        return selectedDidCountryCode;
    }

    /**
     * Sets selected did country code.
     *
     * @param selectedDidCountryCode the selected did country code
     */
    public static void setSelectedDidCountryCode(String selectedDidCountryCode) {

        selectedDidCountryCode = AppBootstrap.getSdkManager().getEncryptDecryptUtil().encrypt(selectedDidCountryCode);

        editor.putString("selected_did_country_code", selectedDidCountryCode);
        editor.apply();
    }

    /**
     * Sets last name.
     *
     * @param lastName the last name
     */
    public static void setAccountLastName(String lastName) {

        lastName = AppBootstrap.getSdkManager().getEncryptDecryptUtil().encrypt(lastName);

        editor.putString("account_last_name", lastName);
        editor.apply();
    }

    /**
     * Gets last name.
     *
     * @return the last name
     */
    public static String getAccountLastName() {

        String lastName = prefs.getString("account_last_name", "");

        lastName = AppBootstrap.getSdkManager().getEncryptDecryptUtil().decrypt(lastName);

        return lastName;
    }

    /**
     * Gets selected did country dial code.
     *
     * @return the selected did country dial code
     */
    public static String getSelectedDidCountryDialCode() {

        // The key contains a capital D ("Dial"). SharedPreferences keys are case-sensitive, so
        // setSelectedDidCountryDialCode must keep exactly this spelling.
        String selectedDidCountryDailCode = prefs.getString("selected_did_country_Dial_code", "");

        selectedDidCountryDailCode = AppBootstrap.getSdkManager().getEncryptDecryptUtil().decrypt(selectedDidCountryDailCode);

        return selectedDidCountryDailCode;
    }

    /**
     * Sets selected did country dial code.
     *
     * @param selectedDidCountryDialCode the selected did country dial code
     */
    public static void setSelectedDidCountryDialCode(String selectedDidCountryDialCode) {

        selectedDidCountryDialCode = AppBootstrap.getSdkManager().getEncryptDecryptUtil().encrypt(selectedDidCountryDialCode);

        editor.putString("selected_did_country_Dial_code", selectedDidCountryDialCode);
        editor.apply();
    }

    /**
     * Sets fresh install.
     *
     * @param isFreshInstall the is fresh install
     */
    public static void setFreshInstall(boolean isFreshInstall) {
        editor.putBoolean("fresh_install", isFreshInstall);
        editor.apply();
    }

    /**
     * Gets selected did.
     *
     * @return the selected did
     */
    public static String getSelectedDid() {

        String selectedDid = prefs.getString("selected_did", "");

        selectedDid = AppBootstrap.getSdkManager().getEncryptDecryptUtil().decrypt(selectedDid);

        return selectedDid;
    }

    /**
     * Sets selected did.
     *
     * @param selectedDid the selected did
     */
    public static void setSelectedDid(String selectedDid) {

        selectedDid = AppBootstrap.getSdkManager().getEncryptDecryptUtil().encrypt(selectedDid);

        editor.putString("selected_did", selectedDid);
        editor.apply();
    }

    /**
     * Sets back pressed.
     *
     * @param backPressed the back pressed status
     */
    public static void setBackPressed(boolean backPressed) {
        editor.putBoolean("is_back_pressed", backPressed);
        editor.apply();
    }

    /**
     * Gets selected alternative number id.
     *
     * @return the selected alternative number id
     */
    public static String getSelectedAlternativeNumberId() {

        String number = prefs.getString("selected_alternative_number_id", "");

        number = AppBootstrap.getSdkManager().getEncryptDecryptUtil().decrypt(number);

        return number;
    }

    /**
     * Sets selected alternative number id.
     *
     * @param number the selected alternative number id
     */
    public static void setSelectedAlternativeNumberId(String number) {

        number = AppBootstrap.getSdkManager().getEncryptDecryptUtil().encrypt(number);

        editor.putString("selected_alternative_number_id", number);
        editor.apply();
    }

    /**
     * Is app mode status boolean.
     *
     * @return the boolean
     */
    public static boolean isAppModeStatus() {
        return prefs.getBoolean("app_mode_status", false);
    }

    /**
     * Sets app mode status.
     *
     * @param status the status
     */
    public static void setAppModeStatus(boolean status) {
        editor.putBoolean("app_mode_status", status);
        editor.apply();
    }

    /**
     * Sets auth user.
     *
     * @param authUser the auth user
     */
    public static void setAuthUser(String authUser) {

        authUser = AppBootstrap.getSdkManager().getEncryptDecryptUtil().encrypt(authUser);

        editor.putString("auth_user", authUser);
        editor.apply();
    }

    /**
     * Sets from Wizard.
     *
     * @param status the boolean
     */
    public static void setFromWizard(boolean status) {
        editor.putBoolean(PrefKeys.fromWizardKey, status);
        editor.apply();
    }

    /**
     * Gets selected alternative number sku id.
     *
     * @return the selected alternative number sku id
     */
    public static String getSelectedAlternativeNumberSkuId() {

        String number = prefs.getString("selected_alternative_number_sku_id", "");

        number = AppBootstrap.getSdkManager().getEncryptDecryptUtil().decrypt(number);

        return number;
    }

    /**
     * Sets selected alternative number sku id.
     *
     * @param skuId the selected alternative number sku id
     */
    public static void setSelectedAlternativeNumberSkuId(String skuId) {

        skuId = AppBootstrap.getSdkManager().getEncryptDecryptUtil().encrypt(skuId);

        editor.putString("selected_alternative_number_sku_id", skuId);
        editor.apply();
    }

    /**
     * Gets auth pass.
     *
     * @return the auth pass
     */
    public static String getAuthPass() {

        String authPass = prefs.getString("auth_pass", "");

        authPass = AppBootstrap.getSdkManager().getEncryptDecryptUtil().decrypt(authPass);

        return authPass;
    }

    /**
     * Sets auth pass.
     *
     * @param authPass the auth pass
     */
    public static void setAuthPass(String authPass) {

        authPass = AppBootstrap.getSdkManager().getEncryptDecryptUtil().encrypt(authPass);

        editor.putString("auth_pass", authPass);
        editor.apply();
    }

    /**
     * Sets country name.
     *
     * @param countryName the country name
     */
    public static void setCountry(String countryName) {
        // setCountry and setCountryName both write the encrypted name under "country". Whichever
        // runs last wins, and getCountry and getCountryName return that same value.
        countryName = AppBootstrap.getSdkManager().getEncryptDecryptUtil().encrypt(countryName);

        editor.putString("country", countryName);
        editor.apply();
    }

    /**
     * Gets country.
     *
     * @return the country
     */
    public static String getCountry() {

        String country = prefs.getString("country", "");

        country = AppBootstrap.getSdkManager().getEncryptDecryptUtil().decrypt(country);

        return country;
    }

    /**
     * Sets subscribed.
     *
     * @param subscribed the subscribed
     */
    public static void setSubscribed(boolean subscribed) {
        editor.putBoolean("subscribed", subscribed);
        editor.apply();
    }

    /**
     * Gets selected verification option.
     *
     * @return the selected verification option
     */
    public static String getSelectedVerificationOption() {

        // When the key is unset, the plain "sms" default is returned; only a stored value is
        // decrypted.
        String verificationOption = prefs.getString("selected_verification_option", null);

        verificationOption = verificationOption == null ? "sms" : AppBootstrap.getSdkManager().getEncryptDecryptUtil().decrypt(verificationOption);

        return verificationOption;
    }

    /**
     * Sets selected verification option.
     *
     * @param verificationOption the verification option
     */
    public static void setSelectedVerificationOption(String verificationOption) {

        verificationOption = AppBootstrap.getSdkManager().getEncryptDecryptUtil().encrypt(verificationOption);

        editor.putString("selected_verification_option", verificationOption);
        editor.apply();
    }

    /**
     * Gets auth user.
     *
     * @return the auth user
     */
    public static String getAuthUser() {

        String authUser = prefs.getString("auth_user", "");

        authUser = AppBootstrap.getSdkManager().getEncryptDecryptUtil().decrypt(authUser);

        return authUser;
    }

    /**
     * Sets dial code.
     *
     * @param countryDialCode the country dial code
     */
    public static void setCountryDialCode(String countryDialCode) {
        countryDialCode = AppBootstrap.getSdkManager().getEncryptDecryptUtil().encrypt(countryDialCode);

        editor.putString("country_dial_code", countryDialCode);
        editor.apply();
    }

    /**
     * Sets lock user status.
     *
     * @param lockUserStatus the lock user status
     */
    public static void setLockUserStatus(boolean lockUserStatus) {
        editor.putBoolean("lock_user_status", lockUserStatus);
        editor.apply();
    }

    /**
     * Gets session time stamp.
     *
     * @return the session time stamp
     */
    public static String getSessionTimeStamp() {
        // Unlike most string values here, this is neither encrypted nor decrypted. It returns null
        // until setSessionTimeStamp has run.
        return prefs.getString("session_time_stamp", null);
    }

    /**
     * Sets session time stamp.
     *
     * @param timeStamp the session time stamp
     */
    public static void setSessionTimeStamp(String timeStamp) {
        editor.putString("session_time_stamp", timeStamp);
        editor.apply();
    }

    /**
     * Is auto provision success boolean.
     *
     * @return the boolean
     */
    public static boolean isAutoProvisionSuccess() {
        return prefs.getBoolean("auto_provision_success", false);
    }

    /**
     * Sets auto provision success.
     *
     * @param status the status
     */
    public static void setAutoProvisionSuccess(boolean status) {
        editor.putBoolean("auto_provision_success", status);
        editor.apply();
    }

    /**
     * Sets flag.
     *
     * @param countryFlag the country flag
     */
    public static void setCountryFlag(String countryFlag) {

        countryFlag = AppBootstrap.getSdkManager().getEncryptDecryptUtil().encrypt(countryFlag);

        editor.putString("country_flag", countryFlag);
        editor.apply();
    }

    /**
     * Sets navigation drawer open.
     *
     * @param status the status
     */
    public static void setNavigationDrawerOpen(boolean status) {
        editor.putBoolean("navigation_drawer_open", status);
        editor.apply();
    }

    /**
     * Is sas dialog for on resume boolean.
     *
     * @return the boolean
     */
    public static boolean isSasDialogForOnResume() {
        return prefs.getBoolean("sas_dialog_for_on_resume", false);
    }

    /**
     * Gets call id sas dialog for on resume.
     *
     * @return the call id sas dialog for on resume
     */
    public static int getCallIdSasDialogForOnResume() {
        // -1 is returned when no call id has been stored.
        return prefs.getInt("call_id_sas_dialog_for_on_resume", -1);
    }

    /**
     * Sets credit purchase token.
     *
     * @param purchaseToken the purchase token
     */
    public static void setCreditPurchaseToken(String purchaseToken) {

        // The credit purchase token has its own key, separate from "purchase_token", which
        // setPurchaseToken writes. The two setters never overwrite each other.
        purchaseToken = AppBootstrap.getSdkManager().getEncryptDecryptUtil().encrypt(purchaseToken);

        editor.putString("credit_purchase_token", purchaseToken);
        editor.apply();
    }

    /**
     * Sets number verified.
     *
     * @param status the status
     */
    public static void setNumberVerified(boolean status) {
        editor.putBoolean("number_verified", status);
        editor.apply();
    }

    /**
     * Is sas dialog for proximity boolean.
     *
     * @return the boolean
     */
    public static boolean isSasDialogForProximity() {
        return prefs.getBoolean("sas_dialog_for_proximity", false);
    }

    /**
     * Is call rejected for in call securing state boolean.
     *
     * @return the boolean
     */
    public static boolean isCallRejectedForInCallSecuringState() {
        return prefs.getBoolean("call_rejected_for_in_call_securing_state", false);
    }

    /**
     * Sets credit sku id.
     *
     * @param skuId the sku id
     */
    public static void setCreditSku(String skuId) {

        // "credit_sku" is separate from the "sku" key that setSku writes, so the two SKUs are
        // stored independently.
        skuId = AppBootstrap.getSdkManager().getEncryptDecryptUtil().encrypt(skuId);

        editor.putString("credit_sku", skuId);
        editor.apply();
    }

    /**
     * Gets credit sku id.
     *
     * @return the credit sku id
     */
    public static String getCreditSku() {

        String skuId = prefs.getString("credit_sku", "");

        skuId = AppBootstrap.getSdkManager().getEncryptDecryptUtil().decrypt(skuId);

        return skuId;
    }

    /**
     * Sets offline account available.
     *
     * @param status the offline account available status
     */
    public static void setOfflineAccountAvailable(boolean status) {
        editor.putBoolean("is_offline_account_available", status);
        editor.apply();
    }

    /**
     * Gets sku.
     *
     * @return the sku
     */
    public static String getSku() {

        String sku = prefs.getString("sku", "");

        sku = AppBootstrap.getSdkManager().getEncryptDecryptUtil().decrypt(sku);

        return sku;
    }

    /**
     * Sets sku.
     *
     * @param sku the sku
     */
    public static void setSku(String sku) {

        sku = AppBootstrap.getSdkManager().getEncryptDecryptUtil().encrypt(sku);

        editor.putString("sku", sku);
        editor.apply();
    }

    /**
     * Is call screen contact image boolean.
     *
     * @return the boolean
     */
    public static boolean isCallScreenContactImage() {
        // Defaults to true, so the contact image is shown until false is stored.
        return prefs.getBoolean("call_screen_contact_image", true);
    }

    /**
     * Sets dialpad country code.
     *
     * @param dialpadCountryCode the dialpad country code
     */
    public static void setDialpadCountryCode(String dialpadCountryCode) {
        dialpadCountryCode = AppBootstrap.getSdkManager().getEncryptDecryptUtil().encrypt(dialpadCountryCode);

        editor.putString("dialpad_country_code", dialpadCountryCode);
        editor.apply();
    }

    /**
     * Sets puechase payment done.
     *
     * @param status the status
     */
    public static void setPuechasePaymentDone(boolean status) {
        editor.putBoolean("puechase_payment_done", status);
        editor.apply();
    }

    /**
     * Gets recent list offset.
     *
     * @return the recent list offset
     */
    public static String getRecentListOffsetAlt() {
        // Same key and same default as getRecentListOffset, so either getter and setter pair reads
        // and writes one shared value.
        return prefs.getString("recent_list_offset", "0");
    }

    /**
     * Sets recent list offset.
     *
     * @param newOffset the new offset
     */
    public static void setRecentListOffsetAlt(String newOffset) {
        editor.putString("recent_list_offset", newOffset);
        editor.apply();
    }

    /**
     * Is contact sync boolean.
     *
     * @return the boolean
     */
    public static boolean isContactSync() {
        return prefs.getBoolean("contact_sync", false);
    }

    /**
     * Sets dialpad country dial code.
     *
     * @param dialpadCountryDialCode the dialpad country dial code
     */
    public static void setDialpadCountryDialCode(String dialpadCountryDialCode) {
        dialpadCountryDialCode = AppBootstrap.getSdkManager().getEncryptDecryptUtil().encrypt(dialpadCountryDialCode);

        editor.putString("dialpad_country_dial_code", dialpadCountryDialCode);
        editor.apply();
    }

    /**
     * Sets country read from file.
     *
     * @param status Sets whether country list is read from file.
     */
    public static void setCountryReadFromFile(boolean status) {
        editor.putBoolean(PrefKeys.countryReadFromFileKey, status);
        editor.apply();
    }


    /**
     * Is subscription expired notification boolean.
     *
     * @return the boolean
     */
    public static boolean isSubscriptionExpiredNotification() {
        // Defaults to true until setSubscriptionExpiredNotification stores false.
        return prefs.getBoolean("subscription_expired_notification", true);
    }

    /**
     * Gets country name.
     *
     * @return the country name
     */
    public static String getCountryName() {

        // Reads the same "country" key as getCountry. Both setters that write it encrypt the value
        // first.
        String countryName = prefs.getString("country", "");

        countryName = AppBootstrap.getSdkManager().getEncryptDecryptUtil().decrypt(countryName);

        return countryName;
    }

    /**
     * Sets country name.
     *
     * @param countryName the country name
     */
    public static void setCountryName(String countryName) {

        countryName = AppBootstrap.getSdkManager().getEncryptDecryptUtil().encrypt(countryName);

        editor.putString("country", countryName);
        editor.apply();
    }

    /**
     * Sets domain.
     *
     * @param domainName the domain name
     */
    public static void setDomain(String domainName) {
        domainName = AppBootstrap.getSdkManager().getEncryptDecryptUtil().encrypt(domainName);

        editor.putString("domain", domainName);
        editor.apply();
    }

    /**
     * Sets request all permission.
     *
     * @param requestAllPermission Sets for all permission granted
     */
    public static void setRequestAllPermission(boolean requestAllPermission) {

        editor.putBoolean("request_all_permission", requestAllPermission);
        editor.apply();
    }

    /**
     * Gets subscription expired time.
     *
     * @return the subscription expired time
     */
    public static String getSubscriptionExpiredTime() {

        String subscriptionExpiredTimeStr = prefs.getString("subscription_expired_time", "");

        subscriptionExpiredTimeStr = AppBootstrap.getSdkManager().getEncryptDecryptUtil().decrypt(subscriptionExpiredTimeStr);

        return subscriptionExpiredTimeStr;
    }

    /**
     * Gets country dial code.
     *
     * @return the country dial code
     */
    public static String getCountryDialCode() {

        String countryDialCode = prefs.getString("country_dial_code", "");

        countryDialCode = AppBootstrap.getSdkManager().getEncryptDecryptUtil().decrypt(countryDialCode);

        return countryDialCode;
    }

    /**
     * Sets email verified.
     *
     * @param status the email verified status
     */
    public static void setEmailVerified(String status) {

        // The email-verified status is kept as an encrypted string rather than a boolean.
        // getEmailVerified returns the decrypted text.
        status = AppBootstrap.getSdkManager().getEncryptDecryptUtil().encrypt(status);

        editor.putString("email_verified", status);
        editor.apply();
    }

    /**
     * Sets selected did country registration required.
     *
     * @param status the status
     */
    public static void setSelectedDidCountryRegistrationRequired(boolean status) {
        editor.putBoolean("selected_did_country_registration_required", status);
        editor.apply();
    }

    /**
     * Gets flag.
     *
     * @return the country flag
     */
    public static String getCountryFlag() {

        String countryFlag = prefs.getString("country_flag", "");

        countryFlag = AppBootstrap.getSdkManager().getEncryptDecryptUtil().decrypt(countryFlag);

        return countryFlag;
    }

    /**
     * Sets last dialed number.
     *
     * @param lastDialedNumber the last dialed number
     */
    public static void setLastDialedNumber(String lastDialedNumber) {

        lastDialedNumber = AppBootstrap.getSdkManager().getEncryptDecryptUtil().encrypt(lastDialedNumber);

        editor.putString("last_dialed_number", lastDialedNumber);
        editor.apply();
    }


    /**
     * Sets selected did country registration status.
     *
     * @param status the status
     */
    public static void setSelectedDidCountryRegistrationStatus(boolean status) {
        editor.putBoolean("selected_did_country_registration_status", status);
        editor.apply();
    }

    /**
     * Gets selected did country subscription price.
     *
     * @return the subscription price
     */
    public static String getSelectedDidCountrySubscriptionPrice() {

        String country_rate = prefs.getString("selected_did_country_subscription_price", "");

        country_rate = AppBootstrap.getSdkManager().getEncryptDecryptUtil().decrypt(country_rate);

        return country_rate;
    }

    /**
     * Sets selected did country subscription price.
     *
     * @param subscriptionPrice the subscription price
     */
    public static void setSelectedDidCountrySubscriptionPrice(String subscriptionPrice) {

        subscriptionPrice = AppBootstrap.getSdkManager().getEncryptDecryptUtil().encrypt(subscriptionPrice);

        editor.putString("selected_did_country_subscription_price", subscriptionPrice);
        editor.apply();
    }

    /**
     * Gets selected did country subscription id.
     *
     * @return the subscription id
     */
    public static String getSelectedDidCountrySubscriptionId() {

        String subscriptionId = prefs.getString("selected_did_country_subscription_id", "");

        subscriptionId = AppBootstrap.getSdkManager().getEncryptDecryptUtil().decrypt(subscriptionId);

        return subscriptionId;
    }

    /**
     * Sets selected did country subscription id.
     *
     * @param subscriptionId the subscription id
     */
    public static void setSelectedDidCountrySubscriptionId(String subscriptionId) {

        subscriptionId = AppBootstrap.getSdkManager().getEncryptDecryptUtil().encrypt(subscriptionId);

        editor.putString("selected_did_country_subscription_id", subscriptionId);
        editor.apply();
    }

    /**
     * Gets country rate list.
     *
     * @return the country rate list
     */
    public static List<CountryRate> getCountryRateList() {

        Gson gson = new Gson();

        // The anonymous TypeToken subclass keeps the generic element type that erasure would drop.
        // Without it, Gson builds maps instead of CountryRate objects.
        Type type = new TypeToken<List<CountryRate>>() {
        }.getType();
        // An unset key gives null, and that null is passed to decrypt.
        String countryRateList = prefs.getString("country_rate_list", null);

        countryRateList = AppBootstrap.getSdkManager().getEncryptDecryptUtil().decrypt(countryRateList);

        // Gson returns null for null or empty input and for the JSON literal "null". Malformed
        // JSON throws JsonSyntaxException instead of reaching the check below.
        List<CountryRate> checkNull = gson.fromJson(countryRateList, type);
        // Callers always get a list back, which is empty when nothing usable is stored.
        if (checkNull == null) {
            checkNull = new ArrayList<CountryRate>();
        }
        return checkNull;
    }

    /**
     * Sets country rate list.
     *
     * @param countryRates the country rates
     */
    public static void setCountryRateList(List<CountryRate> countryRates) {

        Gson gson = new Gson();

        // A null list serialises to the text "null", which getCountryRateList reads back as an
        // empty list.
        String json = gson.toJson(countryRates);

        // The whole JSON text is encrypted as one string, so the list cannot be read or edited per
        // element in the stored file.
        json = AppBootstrap.getSdkManager().getEncryptDecryptUtil().encrypt(json);

        editor.putString("country_rate_list", json);
        editor.apply();
    }

    /**
     * Sets phone number.
     *
     * @param phoneNumber the phone number
     */
    public static void setPhoneNumber(String phoneNumber) {

        phoneNumber = AppBootstrap.getSdkManager().getEncryptDecryptUtil().encrypt(phoneNumber);

        editor.putString("phone_number", phoneNumber);
        editor.apply();
    }

    /**
     * Sets selected did country sms status.
     *
     * @param status the status
     */
    public static void setSelectedDidCountrySmsStatus(boolean status) {
        editor.putBoolean("selected_did_country_sms_status", status);
        editor.apply();
    }

    /**
     * Gets token.
     *
     * @return the token
     */
    public static String getToken() {

        String token = prefs.getString("token", "");

        token = AppBootstrap.getSdkManager().getEncryptDecryptUtil().decrypt(token);

        return token;
    }

    /**
     * Gets credit purchase token.
     *
     * @return the credit purchase token
     */
    public static String getCreditPurchaseToken() {

        String purchaseToken = prefs.getString("credit_purchase_token", "");

        purchaseToken = AppBootstrap.getSdkManager().getEncryptDecryptUtil().decrypt(purchaseToken);

        return purchaseToken;
    }

    /**
     * Sets port.
     *
     * @param port the port
     */
    public static void setPort(String port) {
        port = AppBootstrap.getSdkManager().getEncryptDecryptUtil().encrypt(port);

        editor.putString("port", port);
        editor.apply();
    }

    /**
     * Gets port.
     *
     * @return the port
     */
    public static String getPort() {

        String port = prefs.getString("port", "");

        port = AppBootstrap.getSdkManager().getEncryptDecryptUtil().decrypt(port);

        return port;
    }

    /**
     * Gets twilio available count.
     *
     * @return the twilio available count
     */
    public static int getTwilioAvailableCount() {
        return prefs.getInt("twilio_available_count", 0);
    }

    /**
     * Sets twilio available count.
     *
     * @param twilioAvailableCount the twilio available count
     */
    public static void setTwilioAvailableCount(Integer twilioAvailableCount) {
        // The Integer is auto-unboxed for putInt, so a null argument throws NullPointerException
        // before anything is put.
        editor.putInt("twilio_available_count", twilioAvailableCount);
        editor.apply();
    }

    /**
     * Sets selected did country voice status.
     *
     * @param status the status
     */
    public static void setSelectedDidCountryVoiceStatus(boolean status) {
        editor.putBoolean("selected_did_country_voice_status", status);
        editor.apply();
    }

    /**
     * Sets sas dialog for on resume.
     *
     * @param status the status
     */
    public static void setSasDialogForOnResume(boolean status) {
        editor.putBoolean("sas_dialog_for_on_resume", status);
        editor.apply();
    }

    /**
     * Gets twilio available time.
     *
     * @return the twilio available time
     */
    public static Long getTwilioAvailableTime() {
        // getLong returns a primitive that is then boxed, so the result is never null. It is 0
        // when unset.
        return prefs.getLong("twilio_available_time", 0L);
    }

    /**
     * Sets twilio available time.
     *
     * @param twilioAvailableTime the twilio available time
     */
    public static void setTwilioAvailableTime(Long twilioAvailableTime) {
        // Auto-unboxing means a null Long throws NullPointerException before anything is stored.
        editor.putLong("twilio_available_time", twilioAvailableTime);
        editor.apply();
    }

    /**
     * Sets puechase package name.
     *
     * @param packageName the package name
     */
    public static void setPuechasePackageName(String packageName) {

        packageName = AppBootstrap.getSdkManager().getEncryptDecryptUtil().encrypt(packageName);

        // This is the same misspelled key that getPuechasePackageName reads. Renaming either one
        // would leave previously stored data unreachable.
        editor.putString("puechase_package_name", packageName);
        editor.apply();
    }

    /**
     * Sets sas dialog for proximity.
     *
     * @param status the status
     */
    public static void setSasDialogForProximity(boolean status) {
        editor.putBoolean("sas_dialog_for_proximity", status);
        editor.apply();
    }

    /**
     * Is eula privacy learned boolean.
     *
     * @return the boolean
     */
    public static boolean isEulaPrivacyLearned() {
        return prefs.getBoolean("eula_privacy_learned", false);
    }

    /**
     * Sets eula privacy learned.
     *
     * @param status the status
     */
    public static void setEulaPrivacyLearned(boolean status) {
        editor.putBoolean("eula_privacy_learned", status);
        editor.apply();
    }

    /**
     * Sets purchase token.
     *
     * @param purchaseToken the purchase token
     */
    public static void setPurchaseToken(String purchaseToken) {

        purchaseToken = AppBootstrap.getSdkManager().getEncryptDecryptUtil().encrypt(purchaseToken);

        editor.putString("purchase_token", purchaseToken);
        editor.apply();
    }

    /**
     * Gets purchase token.
     *
     * @return the purchase token
     */
    public static String getPurchaseToken() {

        String purchaseToken = prefs.getString("purchase_token", "");

        purchaseToken = AppBootstrap.getSdkManager().getEncryptDecryptUtil().decrypt(purchaseToken);

        return purchaseToken;
    }


    /**
     * Gets dialpad country code.
     *
     * @return the dialpad country code
     */
    public static String getDialpadCountryCode() {
        // When the key is unset, the already decrypted selected DID country code is returned as
        // is; only a stored value is decrypted.
        String dialpadCountryCode = prefs.getString("dialpad_country_code", null);

        dialpadCountryCode = dialpadCountryCode == null ? getSelectedDidCountryCode() : AppBootstrap.getSdkManager().getEncryptDecryptUtil().decrypt(dialpadCountryCode);

        return dialpadCountryCode;
    }

    /**
     * Sets firebase push agent.
     *
     * @param pushAgent the push agent
     */
    public static void setFirebasePushAgent(String pushAgent) {

        pushAgent = AppBootstrap.getSdkManager().getEncryptDecryptUtil().encrypt(pushAgent);

        editor.putString("firebase_push_agent", pushAgent);
        editor.apply();

    }

    /**
     * Gets firebase push agent.
     *
     * @return the push agent
     */
    public static String getFirebasePushAgent() {

        String pushAgent = prefs.getString("firebase_push_agent", "");

        pushAgent = AppBootstrap.getSdkManager().getEncryptDecryptUtil().decrypt(pushAgent);

        return pushAgent;
    }

    /**
     * Sets start profile.
     *
     * @param bEdit the start profile status
     */
    public static void setStartProfile(boolean bEdit) {
        editor.putBoolean("start_profile", bEdit);
        editor.apply();
    }

    /**
     * Gets user password.
     *
     * @return the user password
     */
    public static String getUserPassword() {

        // A null default, so decrypt receives null when no password has been stored.
        String userPassword = prefs.getString("user_password", null);

        userPassword = AppBootstrap.getSdkManager().getEncryptDecryptUtil().decrypt(userPassword);

        return userPassword;
    }

    /**
     * Gets dialpad country dial code.
     *
     * @return the dialpad country dial code
     */
    public static String getDialpadCountryDialCode() {
        // When the key is unset, the fallback is "+" followed by the decrypted selected DID dial
        // code; for example, "44" gives "+44". Only a stored value goes through decrypt.
        String dialpadCountryDialCode = prefs.getString("dialpad_country_dial_code", null);

        dialpadCountryDialCode = dialpadCountryDialCode == null ? "+" + getSelectedDidCountryDialCode() : AppBootstrap.getSdkManager().getEncryptDecryptUtil().decrypt(dialpadCountryDialCode);

        return dialpadCountryDialCode;
    }

    /**
     * Is did purchase mode status boolean.
     *
     * @return the boolean
     */
    public static boolean isDidPurchaseModeStatus() {
        return prefs.getBoolean("did_purchase_mode_status", false);
    }

    /**
     * Sets firebase registration token.
     *
     * @param token the token
     */
    public static void setFirebaseRegistrationToken(String token) {

        token = AppBootstrap.getSdkManager().getEncryptDecryptUtil().encrypt(token);

        editor.putString("firebase_registration_token", token);
        editor.apply();

    }

    /**
     * Gets firebase registration token.
     *
     * @return the token
     */
    public static String getFirebaseRegistrationToken() {

        String token = prefs.getString("firebase_registration_token", "");

        token = AppBootstrap.getSdkManager().getEncryptDecryptUtil().decrypt(token);

        return token;
    }

    /**
     * Sets subscription expired notification.
     *
     * @param subscriptionExpiredNotification the subscription expired notification status
     */
    public static void setSubscriptionExpiredNotification(boolean subscriptionExpiredNotification) {
        editor.putBoolean("subscription_expired_notification", subscriptionExpiredNotification);
        editor.apply();
    }

    /**
     * Gets domain.
     *
     * @return the domain
     */
    public static String getDomain() {

        String domainName = prefs.getString("domain", "");

        domainName = AppBootstrap.getSdkManager().getEncryptDecryptUtil().decrypt(domainName);

        return domainName;
    }

    /**
     * Gets email verified.
     *
     * @return the email verified
     */
    public static String getEmailVerified() {

        String email_verified = prefs.getString("email_verified", "");

        email_verified = AppBootstrap.getSdkManager().getEncryptDecryptUtil().decrypt(email_verified);

        return email_verified;
    }

    /**
     * Sets voip status.
     *
     * @param status the status
     */
    public static void setVoipStatus(boolean status) {
        editor.putBoolean("voip_status", status);
        editor.apply();
    }

    /**
     * Sets account create date.
     *
     * @param createDate the account create date
     */
    public static void setAccountCreateDate(String createDate) {

        createDate = AppBootstrap.getSdkManager().getEncryptDecryptUtil().encrypt(createDate);

        editor.putString("account_create_date", createDate);
        editor.apply();
    }

    /**
     * Sets account email.
     *
     * @param email the account email
     */
    public static void setAccountEmail(String email) {

        email = AppBootstrap.getSdkManager().getEncryptDecryptUtil().encrypt(email);

        editor.putString("account_email", email);
        editor.apply();
    }


    /**
     * Gets account create date.
     *
     * @return the account create date
     */
    public static String getAccountCreateDate() {

        String account_create_date = prefs.getString("account_create_date", "");

        account_create_date = AppBootstrap.getSdkManager().getEncryptDecryptUtil().decrypt(account_create_date);

        return account_create_date;
    }

    /**
     * Gets account email.
     *
     * @return the account email
     */
    public static String getAccountEmail() {

        String account_email = prefs.getString("account_email", "");

        account_email = AppBootstrap.getSdkManager().getEncryptDecryptUtil().decrypt(account_email);

        return account_email;
    }

    /**
     * Sets did purchase mode status.
     *
     * @param didPurchaseModeStatus did purchase mode status
     */
    public static void setDidPurchaseModeStatus(boolean didPurchaseModeStatus) {
        editor.putBoolean("did_purchase_mode_status", didPurchaseModeStatus);
        editor.apply();
    }

    /**
     * Sets dnd status.
     *
     * @param status the status
     */
    public static void setDndStatus(boolean status) {
        editor.putBoolean("dnd_status", status);
        editor.apply();
    }

    /**
     * Sets forward call status.
     *
     * @param status the status
     */
    public static void setForwardCallStatus(boolean status) {
        editor.putBoolean("forward_call_status", status);
        editor.apply();
    }

    /**
     * Gets account balance.
     *
     * @return the account balance
     */
    public static String getAccountBalance() {

        // With no stored balance "0.00", the two-decimal form that setAccountBalance stores, is
        // given as is; only a stored value is decrypted.
        String account_balance = prefs.getString("account_balance", null);
        account_balance = account_balance == null ? "0.00" : AppBootstrap.getSdkManager().getEncryptDecryptUtil().decrypt(account_balance);

        return account_balance;
    }

    /**
     * Sets account balance, stored with two decimal places.
     *
     * @param accountBalance the account balance
     */
    public static void setAccountBalance(String accountBalance) {

        // Locale.US forces a '.' separator whatever the device locale, so the stored text parses
        // back with Double.parseDouble. For example, "7" becomes "7.00" and "3.14159" becomes
        // "3.14". A null or non-numeric argument throws before anything is stored.
        accountBalance = String.format(Locale.US, "%.2f", Double.parseDouble(accountBalance));
        accountBalance = AppBootstrap.getSdkManager().getEncryptDecryptUtil().encrypt(accountBalance);

        editor.putString("account_balance", accountBalance);
        editor.apply();
    }

    /**
     * Is dnd status boolean.
     *
     * @return the boolean
     */
    public static boolean isDndStatus() {
        return prefs.getBoolean("dnd_status", false);
    }

    /**
     * Is forward call status boolean.
     *
     * @return the boolean
     */
    public static boolean isForwardCallStatus() {
        // Defaults to true until setForwardCallStatus(false) is stored.
        return prefs.getBoolean("forward_call_status", true);
    }

    /**
     * Gets first name.
     *
     * @return the first name
     */
    public static String getAccountFirstName() {

        String account_first_name = prefs.getString("account_first_name", "");

        account_first_name = AppBootstrap.getSdkManager().getEncryptDecryptUtil().decrypt(account_first_name);

        return account_first_name;
    }

    /**
     * Sets first name.
     *
     * @param firstName the first name
     */
    public static void setAccountFirstName(String firstName) {

        firstName = AppBootstrap.getSdkManager().getEncryptDecryptUtil().encrypt(firstName);

        editor.putString("account_first_name", firstName);
        editor.apply();
    }

    /**
     * Gets account image.
     *
     * @return the account image
     */
    public static String getAccountImage() {

        // A null default, so decrypt receives null when no image has been stored.
        String account_image = prefs.getString("account_image", null);

        account_image = AppBootstrap.getSdkManager().getEncryptDecryptUtil().decrypt(account_image);

        return account_image;
    }

    /**
     * Sets account image.
     *
     * @param accountImage the account image
     */
    public static void setAccountImage(String accountImage) {

        accountImage = AppBootstrap.getSdkManager().getEncryptDecryptUtil().encrypt(accountImage);

        editor.putString("account_image", accountImage);
        editor.apply();
    }
    /**
     * Sets auth agent.
     *
     * @param authAgent the auth agent
     */
    public static void setAuthAgent(String authAgent) {

        authAgent = AppBootstrap.getSdkManager().getEncryptDecryptUtil().encrypt(authAgent);

        editor.putString("auth_agent", authAgent);
        editor.apply();
    }

    /**
     * Gets auth agent.
     *
     * @return the auth agent
     */
    public static String getAuthAgent() {

        String auth_agent = prefs.getString("auth_agent", "");

        auth_agent = AppBootstrap.getSdkManager().getEncryptDecryptUtil().decrypt(auth_agent);

        return auth_agent;
    }

    /**
     * Sets alternative number country list.
     *
     * @param alternative_number_countries the alternative number countries
     */
    public static void setAlternativeNumberCountryList(List<CountryCode> alternative_number_countries) {

        Gson gson = new Gson();

        String json = gson.toJson(alternative_number_countries);

        json = AppBootstrap.getSdkManager().getEncryptDecryptUtil().encrypt(json);

        // The key contains a space ("alternative_number country_list").
        // getAlternativeNumberCountryList must use the identical string to find the value.
        editor.putString("alternative_number country_list", json);
        editor.apply();


    }

    /**
     * Gets alternative number country list.
     *
     * @return the alternative number country list
     */
    public static List<CountryCode> getAlternativeNumberCountryList() {

        Gson gson = new Gson();

        // The TypeToken keeps List<CountryCode> at runtime so that Gson builds CountryCode
        // elements.
        Type type = new TypeToken<List<CountryCode>>() {
        }.getType();
        String alternativeNumberCountryList = prefs.getString("alternative_number country_list", null);

        alternativeNumberCountryList = AppBootstrap.getSdkManager().getEncryptDecryptUtil().decrypt(alternativeNumberCountryList);


        // A null, empty or "null" input gives null here, which is replaced by an empty list.
        // Malformed JSON throws JsonSyntaxException.
        List<CountryCode> checkNull = gson.fromJson(alternativeNumberCountryList, type);
        if (checkNull == null) {
            checkNull = new ArrayList<CountryCode>();
        }
        return checkNull;
    }

    /**
     * Sets one time country list update one.
     *
     * @param oneTimeCountryListUpdateOne the one time country list update one
     */
    public static void setOneTimeCountryListUpdateOne(Boolean oneTimeCountryListUpdateOne) {
        // The Boolean is auto-unboxed for putBoolean, so a null argument throws
        // NullPointerException.
        editor.putBoolean("one_time_country_list_update_one", oneTimeCountryListUpdateOne);
        editor.apply();
    }

    /**
     * Is one time country list update one boolean.
     *
     * @return the boolean
     */
    public static Boolean isOneTimeCountryListUpdateOne() {
        // Returns true until false has been stored. The primitive result is autoboxed, so it is
        // never null.
        return prefs.getBoolean("one_time_country_list_update_one", true);
    }

    /**
     * Sets contact marge percentage.
     *
     * @param percentage the percentage
     */
    public static void setContactMergePercentage(int percentage) {
        // Stored unencrypted, and any int is accepted without range checks.
        editor.putInt("contact_marge_percentage", percentage);
        editor.apply();
    }

    /**
     * Gets the SMS sync token: the last SMS id read from the server, "0" before the first read.
     *
     * @return the sms sync token
     */
    public static String getSmsSyncToken() {
        return prefs.getString("sms_sync_token", "0");
    }

    /**
     * Sets logged in.
     *
     * @param loggedIn the logged in state
     */
    public static void setLoggedIn(boolean loggedIn) {
        editor.putBoolean("logged_in", loggedIn);
        editor.apply();
    }

    /**
     * Is sip logging enabled boolean.
     *
     * @return the boolean
     */
    public static boolean isSipLoggingEnabled() {
        return prefs.getBoolean("sip_logging_enabled", false);
    }

    /**
     * Sets sip logging enabled.
     *
     * @param enabled the enabled
     */
    public static void setSipLoggingEnabled(boolean enabled) {
        editor.putBoolean("sip_logging_enabled", enabled);
        editor.apply();
    }

    /**
     * Sets app version string.
     *
     * @param appVersion the app version
     */
    public static void setAppVersionString(String appVersion) {
        editor.putString("app_version_string", appVersion);
        editor.apply();
    }

    /**
     * Sets profile opened.
     *
     * @param opened the opened
     */
    public static void setProfileOpened(boolean opened) {
        editor.putBoolean("profile_opened", opened);
        editor.apply();
    }

    /**
     * Sets profile view created.
     *
     * @param created the created
     */
    public static void setProfileViewCreated(boolean created) {
        editor.putBoolean("profile_view_created", created);
        editor.apply();
    }

}
