/*
 * Shared app state kept in public static fields: lists of country codes, provisioned numbers,
 * DIDs, SMS messages and recent numbers, plus current selections, flags and counters that other
 * classes read and write directly. The fields have no locking, so each process holds one copy that
 * every caller sees. It also holds one VoipServiceManager and one ServiceMessenger, created when
 * the class loads, and builds the map from service hosts to a bundled certificate resource.
 */
package com.sb.app.application;

import com.brotecs.phoring.R;
import com.sb.app.application.appwizard.Did;
import com.sb.sdk.ProvisioningManager.CountryCode;
import com.sb.sdk.dbmanager.SMSDataModel;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class AppSettings {

    public static List<CountryCode> countryCodes = new ArrayList<>();
    public static List<com.sb.sdk.ProvisioningManager.SpecialType> provisionedNumbers = new ArrayList<>();

    public static List<Did> dids = new ArrayList<>();
    public static List<SMSDataModel> smsMessages = new ArrayList<>();

    public static List<String> recentNumbers = new ArrayList<>();

    public static CountryCode defaultCountryCode = new CountryCode();
    public static CountryCode.Province countryCodeInfo = new CountryCode.Province();
    /**
     * Has no initializer, so it stays null until some caller assigns it.
     */
    public static CountryCode.City countryCodeSelection;

    static {
        new CountryCode.City();
    }

    public static com.sb.sdk.ProvisioningManager.SpecialType provisioningInfo = new com.sb.sdk.ProvisioningManager.SpecialType();
    /**
     * Created at class load, so getVoipServiceManager and getBackToCallBridge never return null.
     */
    private static VoipServiceManager voipServiceManager = new VoipServiceManager();
    private static ServiceMessenger backToCallMessenger = new ServiceMessenger();

    /**
     * Only isRefreshing gets an explicit value; isSyncing is false through the default for a
     * static boolean.
     */
    public static boolean isSyncing, isRefreshing = false;
    public static boolean isCallActive = false;

    public static String currentNumber = "";
    public static boolean isRegistering = false;
    public static String selectedCountry = new String();
    public static String baseUrlFormat = "http://%s:5001/";
    public static boolean isDebugMode = false;
    public static String permissionRequestKey = "request_permission";
    public static boolean isInitialized = false;

    /**
     * A boxed Boolean, so if it is ever set to null, unboxing it in a condition throws a
     * NullPointerException.
     */
    public static Boolean isPremium = false;
    public static boolean isFirstLaunch =false;
    public static boolean isNetworkAvailable =false;
    public static boolean isOnline = false;
    public static boolean isPaused = false;
    public static String fromMainActivityKey="is_from_main_activity";

    public static int retryCount=0;
    public static int pendingCount=0;
    public static boolean isEnabled = true;
    public static boolean isLocked = false;

    public static int unreadCount = 0;
    public static int totalCount = 0;

    /**
     * Every host maps to the same raw certificate id. LinkedHashMap keeps insertion order, so the
     * fixed hosts come first and the web URL from AppPreferences comes last, unless it equals a
     * fixed host, in which case put replaces the value and the host keeps its earlier position.
     */
    static LinkedHashMap<String, Integer> getHostToRawMap() {
        LinkedHashMap<String, Integer> result = new LinkedHashMap<>();
        int cert = R.raw.star_phoring_com_chained;
        result.put("vtsfo.service.example", cert);
        result.put("sfo.service.example", cert);
        result.put("uk.service.example", cert);
        result.put("sbc.service.example", cert);
        result.put("devsg.service.example", cert);
        result.put(AppPreferences.getWebUrl(), cert);
        return result;
    }

    public static VoipServiceManager getVoipServiceManager() {
        return voipServiceManager;
    }

    /** The messenger bound to BackToCallService, as VoipService names it. */
    public static ServiceMessenger getBackToCallBridge() {
        return backToCallMessenger;
    }

    /**
     * Both stay null until an activity assigns them, so callers must check for null before
     * invoking them.
     */
    public static MainActivity.CloseListener activityCallback = null;
    public static MainActivity.SyncListener activityListener = null;

}
