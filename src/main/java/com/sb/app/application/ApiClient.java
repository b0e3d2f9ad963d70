/*
 * Wraps the app's backend HTTP API with Volley: each public request method posts a Runnable to an
 * Android Handler, and that Runnable builds a request against a URL from Endpoints, adds headers
 * and queues it on the shared requestManager. Most requests send sandbox-mode flags, an Agent
 * string and the stored token as headers. Replies are JSON objects with a boolean "status",
 * usually an "error" text and a "data" payload, and each result goes back through that call's own
 * callback interface. Many handlers also write what they parse into AppPreferences, AppSettings
 * lists or the local database, so later calls depend on earlier ones: getToken stores the token
 * that other requests send as Authorization, getAllData stores the DID country code that
 * purchaseDid sends, and getHistoryData stores its paging values. Endpoints keeps the URL strings
 * and has to be refreshed with refreshUrls when the stored web URL changes.
 */
package com.sb.app.application;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.brotecs.phoring.R;
import com.sb.app.application.appwizard.Did;
import com.sb.app.application.util.FaqFileStore;
import com.sb.app.application.util.FaqGroup;
import com.sb.sdk.ProvisioningManager.CountryCode;
import com.sb.sdk.ServiceRegistry;
import com.sb.sdk.dbmanager.ProfileDataModel;
import com.sb.sdk.dbmanager.RecentDataModel;
import com.sb.sdk.dbmanager.SMSDataModel;
import com.sb.sdk.sipmanager.CallLogType;
import com.sb.sdk.util.AppUtils;
import com.sb.sdk.util.ByteArrayRequest;
import com.sb.sdk.util.CommunicationKind;
import com.sb.sdk.util.MessageReadState;
import com.sb.sdk.util.ProfileJsonBuilder;
import com.sb.sdk.util.ReadSendAction;
import com.sb.sdk.util.SeenState;
import com.sb.sdk.util.SmsSendState;
import com.sbsoftphonesdk.BuildConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Has only static members and nested types, so nothing here ever creates an instance; callers use
 * the static methods directly and get their results through the nested callback interfaces.
 */
public class ApiClient {

    /**
     * Created once, when ApiClient is first loaded, from the protocol and base URL that Endpoints
     * holds at that moment; refreshUrls later changes the Endpoints strings but not this instance.
     * The request-building methods below queue their requests here with addRequest, passing the
     * endpoint URL string and two numeric settings that differ between calls, e.g. 3 and 5000 for
     * signup or 1 and 20000 for invoices.
     */
    static HttpRequestManager requestManager = HttpRequestManager.create(BaseApplication.appContext, Endpoints.protocol + Endpoints.baseUrl);

    // maps a call type string to its numeric category; the last matching type wins
    private static int callTypeToCode(String call) {
        // Starts at 0, so a call type string that matches none of the seven CallLogType strings
        // comes back as 0 and is stored as category 0 in the history rows.
        int code = 0;
        // Each test is a separate if and compares case-insensitively, so the outgoing type in any
        // letter case yields 1. getHistoryData compares this result with
        // CallLogType.OutgoingCall.getValue(), so its outgoing branch is taken only when that
        // value equals the 1 assigned here.
        if (call.equalsIgnoreCase(CallLogType.OutgoingCall.getType())) {
            code = 1;
        }
        if (call.equalsIgnoreCase(CallLogType.IncomingCall.getType())) {
            code = 2;
        }
        if (call.equalsIgnoreCase(CallLogType.MissCall.getType())) {
            code = 3;
        }
        if (call.equalsIgnoreCase(CallLogType.MissedCallDueToCredit.getType())) {
            code = 4;
        }
        if (call.equalsIgnoreCase(CallLogType.MissedCallDueToUnreachablity.getType())) {
            code = 5;
        }
        if (call.equalsIgnoreCase(CallLogType.Forward.getType())) {
            code = 6;
        }
        if (call.equalsIgnoreCase(CallLogType.Conference.getType())) {
            code = 7;
        }
        return code;
    }

    // helper: parse call start timestamp string into unix seconds
    private static long parseCallTimestamp(String datetime) {
        // A new formatter is built on each call because SimpleDateFormat keeps mutable parse state
        // and is not thread-safe; the pattern expects 24-hour text with a space between date and
        // time.
        SimpleDateFormat originalFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // The server text is read as GMT, so the resulting seconds do not shift with the device's
        // time zone.
        originalFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
        // Stays 0 when parsing fails, so a malformed callstart value becomes start time 0 in the
        // history record rather than stopping the loop.
        long result = 0;
        try {
            Date date = originalFormat.parse(datetime);
            long ms = date.getTime();
            Timestamp time = new Timestamp(ms);
            // The milliseconds are divided by 1000 with integer division, which drops the
            // fraction: 1500 ms becomes 1 second and 999 ms becomes 0.
            result = time.getTime() / 1000;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Orders CountryRate entries by name, ignoring case, so "canada" sorts before "Denmark";
     * getAllRates sorts with it before the list reaches the callback and preferences.
     */
    static class RateComparator implements Comparator<CountryRate> {

        RateComparator() {
        }

        @Override
        public int compare(CountryRate firstItem, CountryRate secondItem) {
            return firstItem.getName().compareToIgnoreCase(secondItem.getName());
        }
    }

    /**
     * Holds the endpoint URLs as host plus path without a scheme; buildUrl adds the scheme when a
     * request is built. The fields are computed at class load from the stored web URL when
     * BuildConfig.USE_WEB_URL is set, otherwise from the fixed host string, and keep those values
     * until refreshUrls runs. Fields without private are reachable from other classes in this
     * package.
     */
    public static class Endpoints {
        /**
         * Kept apart from the paths so buildUrl can prepend it; requestManager's base URL is also
         * formed from this value plus baseUrl.
         */
        private static String protocol = "https://";
        /**
         * With USE_WEB_URL the stored web URL gets "/api/v2/" appended; every URL below is
         * concatenated from this value, so it has to be assigned before them.
         */
        private static String baseUrl = BuildConfig.USE_WEB_URL ? AppPreferences.getWebUrl() + "/api/v2/" : "dev.example/api/v2/";
        private static String signupUrl = baseUrl + "signup";
        static String didCountryListUrl = baseUrl + "did_country_list";
        private static String didListUrl = baseUrl + "did_list";
        static String createAccountUrl = baseUrl + "create_account";
        private static String purchaseTokenUrl = baseUrl + "purchase_token_verification";
        private static String subscriptionTokenUrl = baseUrl + "subscription_token_verification";
        private static String updatePushTokenUrl = baseUrl + "update_push_token";
        private static String addSipDeviceUrl = baseUrl + "add_sip_device";
        private static String updateProfileUrl = baseUrl + "update_profile";
        static String featureActivateUrl = baseUrl + "feature_activate";
        static String voicemailActionUrl = baseUrl + "voicemail_action";
        private static String purchaseDidUrl = baseUrl + "purchase_did";
        static String changeAccountNumberUrl = baseUrl + "change_account_number";
        private static String getAllDataUrl = baseUrl + "get_all_data";
        private static String addBalanceUrl = baseUrl + "add_balance_to_customer";
        private static String changeAlternateNumberUrl = baseUrl + "change_alternate_number";
        private static String sendSmsUrl = baseUrl + "send_sms";
        private static String getSmsUrl = baseUrl + "get_sms";
        private static String getCdrUrl = baseUrl + "get_cdr";
        private static String invoiceGenerateUrl = baseUrl + "invoice_generate";
        private static String getRateUrl = baseUrl + "get_rate";
        private static String getFaqUrl = baseUrl + "get_faq";
        private static String verifyPasswordUrl = baseUrl + "verify_password";
        private static String phoringTwilioStartUrl = baseUrl + "phoring_twilio_start";
        private static String phoringTwilioCheckUrl = baseUrl + "phoring_twilio_check";
        private static String getCodeUrl = baseUrl + "get_code";

        /**
         * Recomputes baseUrl and each derived URL from the current preferences; the static fields
         * otherwise keep what was computed at class load, so this has to run after the stored web
         * URL changes. baseUrl is reassigned first because the others are concatenated from it,
         * and the requests read the fields only when their Runnable runs, so URLs refreshed before
         * then are used.
         */
        public static void refreshUrls() {
            protocol = "https://";
            baseUrl = BuildConfig.USE_WEB_URL ? AppPreferences.getWebUrl() + "/api/v2/" : "dev.example/api/v2/";
            signupUrl = baseUrl + "signup";
            didCountryListUrl = baseUrl + "did_country_list";
            didListUrl = baseUrl + "did_list";
            createAccountUrl = baseUrl + "create_account";
            purchaseTokenUrl = baseUrl + "purchase_token_verification";
            subscriptionTokenUrl = baseUrl + "subscription_token_verification";
            updatePushTokenUrl = baseUrl + "update_push_token";
            addSipDeviceUrl = baseUrl + "add_sip_device";
            updateProfileUrl = baseUrl + "update_profile";
            featureActivateUrl = baseUrl + "feature_activate";
            purchaseDidUrl = baseUrl + "purchase_did";
            changeAccountNumberUrl = baseUrl + "change_account_number";
            getAllDataUrl = baseUrl + "get_all_data";
            addBalanceUrl = baseUrl + "add_balance_to_customer";
            changeAlternateNumberUrl = baseUrl + "change_alternate_number";
            sendSmsUrl = baseUrl + "send_sms";
            getSmsUrl = baseUrl + "get_sms";
            getCdrUrl = baseUrl + "get_cdr";
            invoiceGenerateUrl = baseUrl + "invoice_generate";
            getRateUrl = baseUrl + "get_rate";
            getFaqUrl = baseUrl + "get_faq";
            verifyPasswordUrl = baseUrl + "verify_password";
            voicemailActionUrl = baseUrl + "voicemail_action";
            phoringTwilioStartUrl = baseUrl + "phoring_twilio_start";
            phoringTwilioCheckUrl = baseUrl + "phoring_twilio_check";
            getCodeUrl = baseUrl + "get_code";
        }

        static URL buildUrl(String defaultBaseUrl) throws MalformedURLException {
            URL url;

            StringBuilder builder = new StringBuilder();
            builder.append(protocol);
            builder.append(defaultBaseUrl);

            url = new URL(builder.toString());
            return url;
        }
    }

    /**
     * On success errorMessage is empty and token holds the new auth token; on a missing connection
     * errorMessage is "Network_Error", and on other transport errors it is empty; token is empty
     * whenever isSuccess is false.
     */
    public interface TokenCallback {
        void onGetToken(boolean isSuccess, String errorMessage, String token);
    }

    /**
     * Posts the work to a Handler bound to the calling thread's Looper, so the caller must run on
     * a thread that has one, such as the main thread; the request is built and queued only when
     * that Runnable runs, not during this call.
     */
    public static void getToken(final String phoneNumber, final TokenCallback callback) throws MalformedURLException {

        Handler handler = new Handler();
        handler.post(new Runnable() {

            @Override
            public void run() {

                URL url;
                try {
                    // Reads the signup URL when the Runnable runs, so a refreshUrls call made
                    // between this method and the Runnable is picked up.
                    url = Endpoints.buildUrl(Endpoints.signupUrl);
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                    url = null;
                }

                AppUtils.logInfo("ApiLog", "getToken");

                // Volley sends the map returned by getParams as the form-encoded body of this
                // POST, and calls getHeaders when the request is sent, so both read preferences at
                // send time.
                StringRequest stringRequest = new StringRequest(Request.Method.POST,
                        url.toString(), new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        AppUtils.logInfo("ApiLog", "getToken onResponse");
                        // A null or empty body returns here without calling back, so the caller
                        // hears nothing in that case; a JSON parse error below also ends without a
                        // callback.
                        if (response == null || response.isEmpty()) return;
                        try {
                            JSONObject jsonResponse = new JSONObject(response);
                            // getBoolean throws JSONException when "status" is missing or not a
                            // boolean, which likewise ends with no callback.
                            boolean isSuccess = jsonResponse.getBoolean("status");
                            String token = "";
                            if (isSuccess) {
                                // The token is stored before the callback, so any request the
                                // callback starts already finds it in preferences when its headers
                                // are built.
                                token = jsonResponse.getJSONObject("data").getString("auth");
                                AppPreferences.setToken(token);
                                AppUtils.logInfo("ApiLog", "getToken onResponse: token stored");
                            }
                            callback.onGetToken(isSuccess, "", token);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        String errorMessage = "";
                        // Only NoConnectionError gets a message; timeouts and server error codes
                        // report failure with an empty message.
                        if (error instanceof NoConnectionError) {
                            errorMessage = "Network_Error";
                            AppUtils.logInfo("ApiLog", "getToken onErrorResponse: " + errorMessage);
                        }
                        callback.onGetToken(false, errorMessage, "");
                    }
                }) {
                    // The signup headers carry no Authorization because this call is what obtains
                    // the token; Appmode and Didmode are added only while their preference flags
                    // are set.
                    @Override
                    public Map<String, String> getHeaders() {
                        Map<String, String> headers = new HashMap<>();

                        // Agent is the user_agent string resource, read each time the headers are
                        // built.
                        String Agent = BaseApplication.getInstance().getResources().getString(R.string.user_agent);

                        if (AppPreferences.isAppModeStatus())
                            headers.put("Appmode", "sandbox");
                        if (AppPreferences.isDidPurchaseModeStatus())
                            headers.put("Didmode", "sandbox");
                        headers.put("Agent", Agent);

                        return headers;
                    }

                    @Override
                    protected Map<String, String> getParams() {

                        // push_token is the Firebase registration token as last stored in
                        // preferences, not an argument of this method.
                        Map<String, String> params = new HashMap<>();
                        params.put("phone_number", phoneNumber);
                        params.put("push_token", AppPreferences.getFirebaseRegistrationToken());

                        return params;
                    }

                };

                requestManager.addRequest(stringRequest, Endpoints.signupUrl, 3, 5000);
            }
        });
    }

    public interface CountryCodeCallback {
        void onCountryCodes(boolean isSuccess, String errorMessage, List<CountryCode> countryCodes);
    }

    /**
     * Unlike the other request methods, this posts to the main Looper explicitly, so it can be
     * called from any thread; CountryListTask receives both flags and the callback and does the
     * work when it runs.
     */
    public static void getCountryCodes(boolean countryChangedList, boolean didCountryList, CountryCodeCallback callback) throws MalformedURLException {
        new Handler(Looper.getMainLooper()).post(new CountryListTask(countryChangedList, callback, didCountryList));
    }

    /**
     * didList is the shared AppSettings.dids list itself, so a caller that keeps the reference
     * sees the next getDidList call clear and refill it.
     */
    public interface DidListCallback {
        void onGetDidList(boolean isSuccess, String errorMessage, List<Did> didList,
                          boolean needRegistration, String registrationRequirements);
    }

    /**
     * city picks the query: null asks for no city, "national" asks for national numbers, and any
     * other value is sent as a city id. As with getToken, the work is posted to the calling
     * thread's Looper.
     */
    public static void getDidList(final String countryCode, final String city, final DidListCallback callback) throws MalformedURLException {

        Handler handler = new Handler();
        handler.post(new Runnable() {

            @Override
            public void run() {

                URL url;
                try {
                    url = Endpoints.buildUrl(Endpoints.didListUrl);
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                    url = null;
                }

                StringRequest stringRequest = new StringRequest(Request.Method.POST,
                        url.toString(), new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The shared list is emptied before the body is checked, so even an empty
                        // response leaves AppSettings.dids empty, and then no callback follows.
                        AppSettings.dids.clear();
                        if (response == null || response.isEmpty()) return;
                        AppUtils.logInfo("ApiLog", "getDidList response: " + response.toString());
                        try {
                            JSONObject jsonResponse = new JSONObject(response);
                            boolean isSuccess = jsonResponse.getBoolean("status");
                            final String errorMessage;
                            // On success the list is rebuilt from "data" in server order; each
                            // entry needs number, did_id, sku_id and group_id, otherwise a
                            // JSONException ends parsing with no callback and the list holds only
                            // the entries read so far.
                            if (isSuccess) {
                                errorMessage = "";
                                JSONArray array = jsonResponse.getJSONArray("data");
                                for (int i = 0; i < array.length(); i++) {
                                    Did did = new Did();
                                    did.number = array.getJSONObject(i).getString("number");
                                    did.did_id = array.getJSONObject(i).getString("did_id");
                                    did.sku_id = array.getJSONObject(i).getString("sku_id");
                                    did.group_id = array.getJSONObject(i).getString("group_id");
                                    AppSettings.dids.add(did);
                                }
                                // The "registration" object is required on success;
                                // needs_registration and requirements go to the callback, and
                                // original_requirements is only stored in preferences.
                                JSONObject jObject = jsonResponse.getJSONObject("registration");
                                boolean needRegistration = jObject.getBoolean("needs_registration");
                                String registrationRequirements = jObject.getString("requirements");
                                String original_registrationRequirements = jObject.getString("original_requirements");
                                // The callback runs before the registration values are written to
                                // preferences, so code inside the callback that reads those
                                // preferences still sees the values from the previous request.
                                callback.onGetDidList(isSuccess, errorMessage, AppSettings.dids, needRegistration,
                                        registrationRequirements);
                                AppPreferences.setSelectedDidCountryRegistrationRequired(needRegistration);
                                AppPreferences.setSelectedDidCountryRegistrationRequirements(registrationRequirements);
                                AppPreferences.setSelectedDidCountryOriginalRegistrationRequirements(original_registrationRequirements);
                            } else {
                                // On a false status the server's "error" text is passed on with
                                // the now empty list and no registration requirement.
                                errorMessage = jsonResponse.getString("error");
                                callback.onGetDidList(isSuccess, errorMessage, AppSettings.dids, false, "");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Every transport error reaches the callback. The message is
                        // "Network_Error" only when there was no connection and empty otherwise.
                        AppUtils.logInfo("ApiLog", "getDidList onResponse: " + error.toString());
                        String errorMessage = "";
                        if (error instanceof NoConnectionError) {
                            errorMessage = "Network_Error";
                            AppUtils.logInfo("ApiLog", "getDidList onErrorResponse: " + errorMessage);
                        }
                        callback.onGetDidList(false, errorMessage, AppSettings.dids, false, "");
                    }
                }) {
                    @Override
                    public Map<String, String> getHeaders() {
                        Map<String, String> headers = new HashMap<>();

                        String Agent = BaseApplication.getInstance().getResources().getString(R.string.user_agent);

                        if (AppPreferences.isAppModeStatus())
                            headers.put("Appmode", "sandbox");
                        if (AppPreferences.isDidPurchaseModeStatus())
                            headers.put("Didmode", "sandbox");
                        headers.put("Agent", Agent);

                        // Authorization is the raw token stored by getToken, sent without any
                        // scheme prefix; if getToken has not succeeded yet, whatever token
                        // preferences hold is sent.
                        headers.put("Authorization", AppPreferences.getToken());
                        return headers;
                    }

                    @Override
                    protected Map<String, String> getParams() {

                        Map<String, String> params = new HashMap<>();

                        params.put("country_code", countryCode);

                        // subscription_plan comes from preferences, not from the arguments, so the
                        // selected subscription has to be stored before this request is sent.
                        params.put("subscription_plan", AppPreferences.getSelectedDidCountrySubscriptionId());

                        // Worked cases: null sends city_selection=false; "national" sends only
                        // national_selection=true; "12" sends city_selection=true and city_id=12.
                        // The first test is case-sensitive and the second is not, so "National"
                        // sends city_selection, city_id and national_selection together.
                        if (city == null) {
                            params.put("city_selection", "false");
                        } else {
                            if (!city.equals("national")) {
                                params.put("city_selection", "true");
                                params.put("city_id", city);
                            }
                            if (city.equalsIgnoreCase("national")) {
                                params.put("national_selection", "true");
                            }
                        }

                        return params;
                    }

                };

                requestManager.addRequest(stringRequest, Endpoints.didListUrl, 3, 5000);
            }
        });
    }

    public interface FirebaseTokenCallback {
        void onFirebaseTokenVerification(boolean isSuccess, String errorMessage);
    }

    /**
     * Hands every argument, including the boolean flag, to SmsVerificationTask, which runs later
     * on the calling thread's Looper; no request is built in this method itself.
     */
    public static void verifyFirebaseToken(final String otpAuthToken, final String pushToken, final String phoneNumber, boolean isTwilio, final FirebaseTokenCallback callback) throws MalformedURLException {

        Handler handler = new Handler();
        handler.post(new SmsVerificationTask(callback, isTwilio, phoneNumber, pushToken, otpAuthToken));
    }

    public interface PushTokenCallback {
        void onPushTokenUpdated(boolean isSuccess);
    }

    /**
     * synchronized covers only creating the Handler and posting the Runnable; the request runs
     * later, outside the lock. The callback fires only when the server reports status true, so a
     * false status, an empty body, a parse error or a transport error all leave it uncalled.
     */
    public static synchronized void updatePushToken(final String token, final String customerNumber, final PushTokenCallback callback) {

        Handler handler = new Handler();
        handler.post(new Runnable() {

            @Override
            public void run() {

                URL url;
                try {
                    url = Endpoints.buildUrl(Endpoints.updatePushTokenUrl);
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                    url = null;
                }

                StringRequest stringRequest = new StringRequest(Request.Method.POST,
                        url.toString(), new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (response == null || response.isEmpty()) return;
                        try {
                            JSONObject jsonResponse = new JSONObject(response);
                            boolean isSuccess = jsonResponse.getBoolean("status");
                            if (isSuccess) {
                                callback.onPushTokenUpdated(isSuccess);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // The transport error is only logged; nothing reaches the callback on this
                        // path.
                        AppUtils.logInfo("ApiLog", "updatePushToken onErrorResponse: " + error.toString());
                    }
                }) {
                    @Override
                    public Map<String, String> getHeaders() {
                        Map<String, String> headers = new HashMap<>();

                        String Agent = BaseApplication.getInstance().getResources().getString(R.string.user_agent);

                        if (AppPreferences.isAppModeStatus())
                            headers.put("Appmode", "sandbox");
                        if (AppPreferences.isDidPurchaseModeStatus())
                            headers.put("Didmode", "sandbox");
                        headers.put("Agent", Agent);

                        headers.put("Authorization", AppPreferences.getToken());
                        return headers;
                    }

                    @Override
                    protected Map<String, String> getParams() {

                        Map<String, String> params = new HashMap<>();
                        // Both values are sent as given; the push token is not read from
                        // preferences here, unlike in getToken.
                        params.put("customer_number", customerNumber);
                        params.put("push_token", token);

                        return params;
                    }

                };

                requestManager.addRequest(stringRequest, Endpoints.updatePushTokenUrl, 2, 5000);
            }
        });
    }

    public interface DidPurchaseCallback {
        /**
         * On success password and balance come from the response "data"; on a false status
         * password is empty and balance is "0.00"; on a transport error both are empty and
         * errorMessage is "error_response".
         */
        void onDidPurchase(boolean isSuccess, String errorMessage, String password, String balance);
    }

    /**
     * receipt is sent under the "token" key, while literal "receipt", "transaction_id" and
     * "password" keys go out empty. The three booleans choose voice, SMS and registration
     * features, and the work is posted to the calling thread's Looper.
     */
    public static void purchaseDid(final String number, final String customerNumber, final String didId,
                                   final String skuId, final String packageName, final String productId,
                                   final String receipt,
                                   final boolean voice, final boolean sms, final boolean registration,
                                   final String registration_requirements,
                                   final DidPurchaseCallback callback) throws MalformedURLException {

        Handler handler = new Handler();
        handler.post(new Runnable() {

            @Override
            public void run() {

                URL url;
                try {
                    url = Endpoints.buildUrl(Endpoints.purchaseDidUrl);
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                    url = null;
                }

                StringRequest stringRequest = new StringRequest(Request.Method.POST,
                        url.toString(), new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        AppUtils.logInfo("ApiLog", "purchaseDid onResponse");
                        if (response == null || response.isEmpty()) return;
                        try {
                            JSONObject jsonResponse = new JSONObject(response);
                            boolean isSuccess = jsonResponse.getBoolean("status");
                            // "error" is read whatever the status, so a reply without it throws
                            // JSONException and no callback is made, even when status is true.
                            final String errorMessage = jsonResponse.getString("error");
                            // The defaults are what the callback gets for a false status: balance
                            // "0.00", empty password, and domain and port left unstored.
                            String balance = "0.00";
                            String password = "";
                            String domain = "";
                            String port = "";
                            if (isSuccess) {
                                password = jsonResponse.getJSONObject("data").getString("password");
                                balance = jsonResponse.getJSONObject("data").getString("balance");
                                domain = jsonResponse.getJSONObject("data").getString("domain");
                                port = jsonResponse.getJSONObject("data").getString("port");

                                // Domain and port are stored before the callback, so code started
                                // by the callback can already read them from preferences.
                                AppPreferences.setDomain(domain);
                                AppPreferences.setPort(port);
                            }
                            callback.onDidPurchase(isSuccess, errorMessage, password, balance);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Every transport error reports failure before logging, with the fixed
                        // text "error_response" and empty password and balance.
                        callback.onDidPurchase(false, "error_response", "", "");
                        AppUtils.logInfo("ApiLog", "purchaseDid onErrorResponse: " + error.toString());
                    }
                }) {
                    @Override
                    public Map<String, String> getHeaders() {
                        Map<String, String> headers = new HashMap<>();

                        String Agent = BaseApplication.getInstance().getResources().getString(R.string.user_agent);

                        if (AppPreferences.isAppModeStatus())
                            headers.put("Appmode", "sandbox");
                        if (AppPreferences.isDidPurchaseModeStatus())
                            headers.put("Didmode", "sandbox");
                        headers.put("Agent", Agent);

                        headers.put("Authorization", AppPreferences.getToken());
                        return headers;
                    }

                    @Override
                    protected Map<String, String> getParams() {

                        Map<String, String> params = new HashMap<>();
                        params.put("customer_number", customerNumber);
                        params.put("did_no", number);
                        params.put("did_id", didId);
                        params.put("sku_id", skuId);
                        params.put("packageName", packageName);

                        params.put("productId", productId);
                        params.put("token", receipt);

                        params.put("receipt", "");
                        params.put("transaction_id", "");
                        params.put("password", "");
                        // country_code is the DID country code stored in preferences, which
                        // getAllData writes, rather than an argument of this method.
                        params.put("country_code", AppPreferences.getSelectedDidCountryCode());

                        // The three booleans travel as the strings "true" or "false".
                        params.put("voice", voice ? "true" : "false");
                        params.put("sms", sms ? "true" : "false");
                        params.put("registration", registration ? "true" : "false");
                        params.put("Registration_requirements", registration_requirements);

                        return params;
                    }

                };

                requestManager.addRequest(stringRequest, Endpoints.purchaseDidUrl, 2, 10000);
            }
        });
    }

    public interface ChangeAlternateNumberCallback {
        void onChangeAlternateNumber(boolean isSuccess, String errorMessage);
    }

    /**
     * Sends the same purchase fields as purchaseDid without DID id, SKU, country or feature flags:
     * the receipt goes under "token", while the receipt, transaction_id and password keys are
     * empty.
     */
    public static void changeAlternateNumber(final String customerNumber, final String number, final String packageName,
                                             final String productId, final String receipt,
                                             final ChangeAlternateNumberCallback callback) throws MalformedURLException {

        Handler handler = new Handler();
        handler.post(new Runnable() {

            @Override
            public void run() {

                URL url;
                try {
                    url = Endpoints.buildUrl(Endpoints.changeAlternateNumberUrl);
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                    url = null;
                }

                StringRequest stringRequest = new StringRequest(Request.Method.POST,
                        url.toString(), new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        AppUtils.logInfo("ApiLog", "changeAlternateNumber onResponse: " + response.toString());
                        if (response == null || response.isEmpty()) return;
                        try {
                            JSONObject jsonResponse = new JSONObject(response);
                            boolean isSuccess = jsonResponse.getBoolean("status");
                            // Both "status" and "error" must be present; the server's error text
                            // is passed to the callback for success and failure alike.
                            final String errorMessage = jsonResponse.getString("error");
                            callback.onChangeAlternateNumber(isSuccess, errorMessage);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        AppUtils.logInfo("ApiLog", "changeAlternateNumber onErrorResponse: " + error.toString());
                        String errorMessage = "";
                        // Same mapping as getToken: only a missing connection gets
                        // "Network_Error", every other transport error an empty message, and the
                        // callback runs in both cases.
                        if (error instanceof NoConnectionError) {
                            errorMessage = "Network_Error";
                            AppUtils.logInfo("ApiLog", "changeAlternateNumber onErrorResponse: " + errorMessage);
                        }
                        callback.onChangeAlternateNumber(false, errorMessage);
                    }
                }) {
                    @Override
                    public Map<String, String> getHeaders() {
                        Map<String, String> headers = new HashMap<>();

                        String Agent = BaseApplication.getInstance().getResources().getString(R.string.user_agent);

                        if (AppPreferences.isAppModeStatus())
                            headers.put("Appmode", "sandbox");
                        if (AppPreferences.isDidPurchaseModeStatus())
                            headers.put("Didmode", "sandbox");
                        headers.put("Agent", Agent);

                        headers.put("Authorization", AppPreferences.getToken());
                        return headers;
                    }

                    @Override
                    protected Map<String, String> getParams() {

                        Map<String, String> params = new HashMap<>();
                        params.put("customer_number", customerNumber);
                        params.put("did_no", number);

                        params.put("packageName", packageName);

                        params.put("productId", productId);
                        params.put("token", receipt);

                        params.put("receipt", "");
                        params.put("transaction_id", "");
                        params.put("password", "");

                        return params;
                    }

                };

                requestManager.addRequest(stringRequest, Endpoints.changeAlternateNumberUrl, 2, 10000);
            }
        });
    }

    public interface AddBalanceCallback {
        void onAddBalance(boolean isSuccess, String errorMessage, String balance);
    }

    /**
     * Adds balance from a purchase: receipt goes under "token" with empty receipt, transaction_id
     * and password keys. A transport error is only logged, so the callback is never invoked on
     * that path.
     */
    public static void addBalance(final String customerNumber, final String packageName,
                                  final String productId, final String receipt,
                                  final AddBalanceCallback callback) throws MalformedURLException {

        Handler handler = new Handler();
        handler.post(new Runnable() {

            @Override
            public void run() {

                URL url;
                try {
                    url = Endpoints.buildUrl(Endpoints.addBalanceUrl);
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                    url = null;
                }

                StringRequest stringRequest = new StringRequest(Request.Method.POST,
                        url.toString(), new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        AppUtils.logInfo("ApiLog", "addBalance onResponse: " + response.toString());
                        if (response == null || response.isEmpty()) return;
                        try {
                            JSONObject jsonResponse = new JSONObject(response);
                            boolean isSuccess = jsonResponse.getBoolean("status");
                            final String errorMessage = jsonResponse.getString("error");
                            // balance stays empty unless status is true, in which case it is the
                            // "balance" string from "data".
                            String balance = "";
                            if (isSuccess) {
                                balance = jsonResponse.getJSONObject("data").getString("balance");
                            }
                            callback.onAddBalance(isSuccess, errorMessage, balance);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        AppUtils.logInfo("ApiLog", "addBalance onErrorResponse: " + error.toString());
                    }
                }) {
                    @Override
                    public Map<String, String> getHeaders() {
                        Map<String, String> headers = new HashMap<>();

                        String Agent = BaseApplication.getInstance().getResources().getString(R.string.user_agent);

                        if (AppPreferences.isAppModeStatus())
                            headers.put("Appmode", "sandbox");
                        if (AppPreferences.isDidPurchaseModeStatus())
                            headers.put("Didmode", "sandbox");
                        headers.put("Agent", Agent);

                        headers.put("Authorization", AppPreferences.getToken());
                        return headers;
                    }

                    @Override
                    protected Map<String, String> getParams() {

                        Map<String, String> params = new HashMap<>();
                        params.put("customer_number", customerNumber);

                        params.put("packageName", packageName);

                        params.put("productId", productId);
                        params.put("token", receipt);

                        params.put("receipt", "");
                        params.put("transaction_id", "");
                        params.put("password", "");

                        return params;
                    }

                };

                requestManager.addRequest(stringRequest, Endpoints.addBalanceUrl, 2, 10000);
            }
        });
    }

    public interface AllDataCallback {
        /**
         * On a false status every string is empty and every flag false while errorMessage holds
         * the server text; on a transport error the same defaults come with "error_response". On
         * success dialCode starts with "+".
         */
        void onGetAllData(boolean isSuccess, String errorMessage, String firstName, String lastName, String email,
                          String accountCreationDate, String balance, String did, String dndStatus, String voipStatus,
                          String forwardCallStatus, String mobileUsername, String mobilePassword, String domain,
                          String port, boolean isSubscriptionActive, boolean countryChangeStatus,
                          boolean didCountryChangeStatus, String countryCode, String dialCode);
    }

    /**
     * Reads the account snapshot for customerNumber; besides calling back it writes the DID
     * country, feature statuses, email verification, voicemail setting and subscription expiry
     * into AppPreferences. Posted to the calling thread's Looper like the others.
     */
    public static void getAllData(final String customerNumber, final String transactionId, final AllDataCallback callback) throws MalformedURLException {

        Handler handler = new Handler();
        handler.post(new Runnable() {

            @Override
            public void run() {

                URL url;
                try {
                    url = Endpoints.buildUrl(Endpoints.getAllDataUrl);
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                    url = null;
                }

                StringRequest stringRequest = new StringRequest(Request.Method.POST,
                        url.toString(), new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        AppUtils.logInfo("ApiLog", "getAllData onResponse");
                        if (response == null || response.isEmpty()) return;
                        try {
                            // These defaults let one callback call serve both outcomes: they stay
                            // empty or false when status is false.
                            String firstName = "";
                            String lastName = "";
                            String email = "";
                            String accountCreationDate = "";
                            String balance = "";
                            String did = "";
                            String dndStatus = "";
                            String voipStatus = "";
                            String forwardCallStatus = "";
                            String mobileUsername = "";
                            String mobilePassword = "";
                            String domain = "";
                            String port = "";
                            String countryCode = "";
                            String dialCode = "";
                            boolean isSubscriptionActive = false;
                            boolean countryChangeStatus = false;
                            boolean didCountryChangeStatus = false;

                            JSONObject jsonResponse = new JSONObject(response);
                            boolean isSuccess = jsonResponse.getBoolean("status");
                            // "error" is required even on success; without it the parse fails and
                            // no callback is made.
                            final String errorMessage = jsonResponse.getString("error");
                            if (isSuccess) {
                                firstName = jsonResponse.getJSONObject("data").getString("first_name");
                                lastName = jsonResponse.getJSONObject("data").getString("last_name");
                                email = jsonResponse.getJSONObject("data").getString("email");
                                accountCreationDate = jsonResponse.getJSONObject("data").getString("account_create_date");
                                // email_verified is stored as the raw string, not passed through
                                // isTruthy like the feature flags.
                                final String isEmailVerified = jsonResponse.getJSONObject("data").getString("email_verified");
                                balance = jsonResponse.getJSONObject("data").getString("balance");
                                countryChangeStatus = jsonResponse.getJSONObject("data").getBoolean("country_update");
                                didCountryChangeStatus = jsonResponse.getJSONObject("data").getBoolean("did_country_update");

                                // "subscription" is a nested object; its expires_date_ms string is
                                // compared with the stored expiry further down.
                                isSubscriptionActive = jsonResponse.getJSONObject("data").getJSONObject("subscription").getBoolean("active");
                                String subscriptionExpiredDate = jsonResponse.getJSONObject("data").getJSONObject("subscription").getString("expires_date_ms");
                                // Only the first entry of "feature" is read; an empty array makes
                                // getJSONObject(0) throw JSONException, so the callback is skipped
                                // and nothing more is stored.
                                did = jsonResponse.getJSONObject("data").getJSONArray("feature")
                                        .getJSONObject(0).getString("did_number");
                                dndStatus = jsonResponse.getJSONObject("data").getJSONArray("feature")
                                        .getJSONObject(0).getString("dnd");
                                voipStatus = jsonResponse.getJSONObject("data").getJSONArray("feature")
                                        .getJSONObject(0).getString("wifi_calling");
                                forwardCallStatus = jsonResponse.getJSONObject("data").getJSONArray("feature")
                                        .getJSONObject(0).getString("call_forward");
                                // These four values arrive as strings and become booleans through
                                // AppUtils.isTruthy, which decides which spellings count as true.
                                boolean didCountryVoiceStatus = AppUtils.isTruthy(jsonResponse.getJSONObject("data").getJSONArray("feature")
                                        .getJSONObject(0).getString("voice"));
                                boolean didCountrySmsStatus = AppUtils.isTruthy(jsonResponse.getJSONObject("data").getJSONArray("feature")
                                        .getJSONObject(0).getString("sms"));
                                boolean didCountryRegistrationStatus = AppUtils.isTruthy(jsonResponse.getJSONObject("data").getJSONArray("feature")
                                        .getJSONObject(0).getString("registration_required"));
                                boolean didCountryRegisterStatus = AppUtils.isTruthy(jsonResponse.getJSONObject("data").getJSONArray("feature")
                                        .getJSONObject(0).getString("register_status"));
                                // Likewise only the first SIP device is used; its username,
                                // password, domain and port go to the callback, and vm_enabled
                                // must be a real JSON boolean or parsing fails.
                                mobileUsername = jsonResponse.getJSONObject("data").getJSONArray("sip_devices")
                                        .getJSONObject(0).getString("username");
                                mobilePassword = jsonResponse.getJSONObject("data").getJSONArray("sip_devices")
                                        .getJSONObject(0).getString("password");
                                domain = jsonResponse.getJSONObject("data").getJSONArray("sip_devices")
                                        .getJSONObject(0).getString("domain");
                                port = jsonResponse.getJSONObject("data").getJSONArray("sip_devices")
                                        .getJSONObject(0).getString("port");
                                boolean voiceMailEnabled = jsonResponse.getJSONObject("data").getJSONArray("sip_devices")
                                        .getJSONObject(0).getBoolean("vm_enabled");
                                String country = jsonResponse.getJSONObject("data").getJSONArray("sip_devices")
                                        .getJSONObject(0).getString("country");
                                // The dial code gains a "+" prefix: a country_code of "44" becomes
                                // "+44", which is both stored and returned.
                                dialCode = "+" + jsonResponse.getJSONObject("data").getJSONArray("sip_devices")
                                        .getJSONObject(0).getString("country_code");
                                countryCode = jsonResponse.getJSONObject("data").getJSONArray("sip_devices")
                                        .getJSONObject(0).getString("country_iso");
                                AppPreferences.setSelectedDidCountryCode(countryCode);
                                AppPreferences.setSelectedDidCountryDialCode(dialCode);

                                // The three status strings go to the callback unchanged but are
                                // stored here as booleans.
                                AppPreferences.setDndStatus(AppUtils.isTruthy(dndStatus));
                                AppPreferences.setVoipStatus(AppUtils.isTruthy(voipStatus));
                                AppPreferences.setForwardCallStatus(AppUtils.isTruthy(forwardCallStatus));

                                AppPreferences.setEmailVerified(isEmailVerified);
                                AppPreferences.setSelectedDidCountryVoiceStatus(didCountryVoiceStatus);
                                AppPreferences.setSelectedDidCountrySmsStatus(didCountrySmsStatus);
                                AppPreferences.setSelectedDidCountryRegistrationStatus(didCountryRegisterStatus);
                                AppPreferences.setVoiceMailEnable(voiceMailEnabled);

                                // When the expiry differs from the stored one it is saved and the
                                // notification flag set; an unchanged expiry leaves the flag as it
                                // was, so a notice is raised once per new expiry value.
                                if (!AppPreferences.getSubscriptionExpiredTime().equals(subscriptionExpiredDate)) {
                                    AppPreferences.setSubscriptionExpiredTime(subscriptionExpiredDate);
                                    AppPreferences.setSubscriptionExpiredNotification(true);
                                }
                            }
                            // The callback runs after all preference writes, so it and anything it
                            // starts see the updated values.
                            callback.onGetAllData(isSuccess, errorMessage, firstName, lastName, email, accountCreationDate,
                                    balance, did, dndStatus, voipStatus, forwardCallStatus, mobileUsername,
                                    mobilePassword, domain, port, isSubscriptionActive, countryChangeStatus,
                                    didCountryChangeStatus, countryCode, dialCode);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        AppUtils.logInfo("ApiLog", "getAllData onErrorResponse: " + error.toString());
                        // Transport errors report "error_response" with the same empty defaults as
                        // a false status.
                        callback.onGetAllData(false, "error_response", "", "", "", "",
                                "", "", "", "", "", "", "", "", "",
                                false, false, false, "", "");
                    }
                }) {
                    @Override
                    public Map<String, String> getHeaders() {
                        Map<String, String> headers = new HashMap<>();

                        String Agent = BaseApplication.getInstance().getResources().getString(R.string.user_agent);

                        if (AppPreferences.isAppModeStatus())
                            headers.put("Appmode", "sandbox");
                        if (AppPreferences.isDidPurchaseModeStatus())
                            headers.put("Didmode", "sandbox");
                        headers.put("Agent", Agent);

                        headers.put("Authorization", AppPreferences.getToken());
                        return headers;
                    }

                    @Override
                    protected Map<String, String> getParams() {

                        Map<String, String> params = new HashMap<>();
                        params.put("customer_number", customerNumber);
                        params.put("transaction_id", transactionId);
                        return params;
                    }

                };

                requestManager.addRequest(stringRequest, Endpoints.getAllDataUrl, 2, 5000);
            }
        });
    }

    public interface HistoryCallback {
        void onHistory(boolean isSuccess, String errorMessage, List<RecentDataModel> history);
    }

    /**
     * Fetches one page of call records from offset and start_date, converts each to a
     * RecentDataModel and stores the server's next offset and date_start in preferences for the
     * following request.
     */
    public static void getHistoryData(final String offset, final String start_date, final String customerNumber, final HistoryCallback callback) throws MalformedURLException {

        Handler handler = new Handler();
        handler.post(new Runnable() {

            @Override
            public void run() {

                URL url;
                try {
                    url = Endpoints.buildUrl(Endpoints.getCdrUrl);
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                    url = null;
                }

                StringRequest stringRequest = new StringRequest(Request.Method.POST,
                        url.toString(), new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        AppUtils.logInfo("ApiLog", "getHistoryData onResponse: " + response.toString());
                        AppUtils.logInfo("ApiLog", "getHistoryData getRecentListOffset: " + AppPreferences.getRecentListOffset());
                        AppUtils.logInfo("ApiLog", "getHistoryData getRecentListStartTime: " + AppPreferences.getRecentListDateStart());
                        // The list is created before the empty check, but an empty body still
                        // returns without calling back.
                        List<RecentDataModel> history = new ArrayList<>();
                        if (response == null || response.isEmpty()) return;
                        try {
                            JSONObject jsonResponse = new JSONObject(response);
                            boolean isSuccess = jsonResponse.getBoolean("status");
                            final String errorMessage = jsonResponse.getString("error");
                            if (isSuccess) {
                                JSONArray cdrs = jsonResponse.getJSONObject("data").getJSONArray("cdrs");
                                // The next-page values are stored before the rows are parsed, so
                                // they are saved even if a later row fails to parse and the
                                // callback is skipped.
                                String newOffset = jsonResponse.getJSONObject("data").getString("offset");
                                String newStartDate = jsonResponse.getJSONObject("data").getString("date_start");
                                AppPreferences.setRecentListOffsetAlt(newOffset);
                                AppPreferences.setRecentListDateStart(newStartDate);
                                for (int i = 0; i < cdrs.length(); i++) {
                                    RecentDataModel recentDataModel = new RecentDataModel();
                                    recentDataModel.setCommunication_type(CommunicationKind.CALL.getValue());
                                    // The row type is CALL for every record, and the category is
                                    // the number from callTypeToCode, 0 for an unknown type.
                                    recentDataModel.setCommunication_type_category(callTypeToCode(
                                            cdrs.getJSONObject(i).getString("calltype")));
                                    // For outgoing calls the other party is the destination; for
                                    // every other category, including 0, it is the source.
                                    if (callTypeToCode(cdrs.getJSONObject(i).getString("calltype")) == CallLogType.OutgoingCall.getValue()) {
                                        recentDataModel.setDestination_phone_number(
                                                cdrs.getJSONObject(i).getString("destination"));
                                    } else {
                                        recentDataModel.setDestination_phone_number(
                                                cdrs.getJSONObject(i).getString("source"));
                                    }

                                    // duration is sent as text and parsed with Long.parseLong, so
                                    // it has to be a whole number of seconds without a decimal
                                    // point.
                                    recentDataModel.setDuration(Long.parseLong(
                                            cdrs.getJSONObject(i).getString("duration")));
                                    // callstart is GMT text converted to unix seconds, or 0 when
                                    // it does not parse.
                                    recentDataModel.setStart_timer(parseCallTimestamp(
                                            cdrs.getJSONObject(i).getString("callstart")));
                                    // Grouping uses destination for every row, even incoming ones
                                    // where the displayed number is the source.
                                    recentDataModel.setGroup_by_data(cdrs.getJSONObject(i).getString("destination"));
                                    recentDataModel.setCall_cost(cdrs.getJSONObject(i).getString("cost"));
                                    // Only the plain missed-call type is marked unseen; the credit
                                    // and unreachable missed-call types keep the model's default
                                    // message status.
                                    if (cdrs.getJSONObject(i).getString("calltype").equalsIgnoreCase(CallLogType.MissCall.getType())) {
                                        recentDataModel.setMessage_status(SeenState.UNSEEN.getValue());
                                    }
                                    // prepareDatabase is called before each storage access, twice
                                    // per record here: once before reading the default account id
                                    // and again before loading that profile.
                                    DataResetHelper.prepareDatabase();
                                    int profileId = ServiceRegistry.getLocalStorage().getDefaultAccountId();
                                    DataResetHelper.prepareDatabase();
                                    ProfileDataModel profileDataModel = ServiceRegistry.getDatabaseInitiator()
                                            .profileDAOManager.getProfile(profileId);
                                    // Each record gets the profile of the default account as JSON
                                    // from ProfileJsonBuilder, or an empty string when no profile
                                    // exists for that id.
                                    String metaData = "";
                                    if (profileDataModel != null) {
                                        metaData = ProfileJsonBuilder.build(profileDataModel);
                                    }
                                    recentDataModel.setMeta_data(metaData);
                                    AppUtils.logInfo("ApiLog", "recentDataModel: " + recentDataModel.toString());
                                    history.add(recentDataModel);
                                }
                            }
                            // On a false status the list is empty and the server's error text is
                            // passed along.
                            callback.onHistory(isSuccess, errorMessage, history);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Transport errors are only logged; the callback is not called.
                        AppUtils.logInfo("ApiLog", "getHistoryData onErrorResponse: " + error.toString());
                    }
                }) {
                    @Override
                    public Map<String, String> getHeaders() {
                        Map<String, String> headers = new HashMap<>();

                        String Agent = BaseApplication.getInstance().getResources().getString(R.string.user_agent);

                        if (AppPreferences.isAppModeStatus())
                            headers.put("Appmode", "sandbox");
                        if (AppPreferences.isDidPurchaseModeStatus())
                            headers.put("Didmode", "sandbox");
                        headers.put("Agent", Agent);

                        headers.put("Authorization", AppPreferences.getToken());
                        return headers;
                    }

                    @Override
                    protected Map<String, String> getParams() {

                        Map<String, String> params = new HashMap<>();
                        params.put("offset", offset);
                        params.put("start_date", start_date);
                        params.put("customer_number", customerNumber);
                        return params;
                    }

                };

                requestManager.addRequest(stringRequest, Endpoints.getCdrUrl, 2, 5000);
            }
        });
    }

    public interface NumberChangeCallback {
        void onNumberChange(boolean isSuccess, String errorMessage);
    }

    /**
     * Hands all arguments, including the boolean flag, to AccountNumberChangeTask, posted on the
     * calling thread's Looper; no request is built here.
     */
    public static void changeAccountNumber(final String otpAuthToken, final String newNumber, final String previousNumber, final boolean isTwilio,
                                           final NumberChangeCallback callback) throws MalformedURLException {
        Handler handler = new Handler();
        handler.post(new AccountNumberChangeTask(callback, isTwilio, previousNumber, newNumber, otpAuthToken));
    }

    public interface ProfileCallback {
        void onProfileUpdated(boolean isSuccess, String errorMessage);
    }

    /**
     * Sends first name, last name and email for customerNumber; the callback gets the server
     * status and error text, or "error_response" on a transport error.
     */
    public static void updateProfile(final String firstName, final String lastName, final String email,
                                  final String customerNumber, final ProfileCallback callback) throws MalformedURLException {

        Handler handler = new Handler();
        handler.post(new Runnable() {

            @Override
            public void run() {

                URL url;
                try {
                    url = Endpoints.buildUrl(Endpoints.updateProfileUrl);
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                    url = null;
                }

                StringRequest stringRequest = new StringRequest(Request.Method.POST,
                        url.toString(), new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        AppUtils.logInfo("ApiLog", "updateProfile onResponse: " + response);
                        if (response == null || response.isEmpty()) return;
                        try {
                            JSONObject jsonResponse = new JSONObject(response);
                            boolean isSuccess = jsonResponse.getBoolean("status");
                            // "error" must be present in both outcomes, and its text reaches the
                            // callback unchanged whatever the status.
                            final String errorMessage = jsonResponse.getString("error");
                            if (isSuccess) {
                                callback.onProfileUpdated(isSuccess, errorMessage);
                            } else {
                                callback.onProfileUpdated(isSuccess, errorMessage);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        AppUtils.logInfo("ApiLog", "updateProfile onErrorResponse: " + error.toString());
                        error.printStackTrace();
                        // A transport error always reports the fixed text "error_response".
                        callback.onProfileUpdated(false, "error_response");
                    }
                }) {
                    @Override
                    public Map<String, String> getHeaders() {
                        Map<String, String> headers = new HashMap<>();

                        String Agent = BaseApplication.getInstance().getResources().getString(R.string.user_agent);

                        if (AppPreferences.isAppModeStatus())
                            headers.put("Appmode", "sandbox");
                        if (AppPreferences.isDidPurchaseModeStatus())
                            headers.put("Didmode", "sandbox");
                        headers.put("Agent", Agent);

                        headers.put("Authorization", AppPreferences.getToken());
                        return headers;
                    }

                    @Override
                    protected Map<String, String> getParams() {

                        Map<String, String> params = new HashMap<>();
                        params.put("first_name", firstName);
                        params.put("last_name", lastName);
                        params.put("email", email);
                        params.put("customer_number", customerNumber);
                        return params;
                    }

                };

                requestManager.addRequest(stringRequest, Endpoints.updateProfileUrl, 2, 3000);
            }
        });
    }

    public interface FeatureStatusCallback {
        void onFeatureStatus(boolean isSuccess, String errorMessage, boolean enabled, String featureName);
    }

    /**
     * Delegates to FeatureStatusTask with the flag, feature name and both numbers, posted on the
     * calling thread's Looper.
     */
    public static void setFeatureStatus(String customerNumber, String didNumber, String featureName, boolean enabled, FeatureStatusCallback callback) throws MalformedURLException {
        Handler handler = new Handler();
        handler.post(new FeatureStatusTask(enabled, callback, featureName, customerNumber, didNumber));
    }

    public interface VoiceMailStatusCallback {
        void onVoiceMailStatus(boolean isSuccess, String errorMessage, boolean enabled);
    }

    /**
     * Same hand-off as setFeatureStatus, using VoiceMailStatusTask with the flag and both numbers.
     */
    public static void setVoiceMailStatus(String customerNumber, String didNumber, boolean enabled, VoiceMailStatusCallback callback) throws MalformedURLException {
        Handler handler = new Handler();
        handler.post(new VoiceMailStatusTask(callback, enabled, customerNumber, didNumber));
    }

    public interface FaqCallback {
        void getFaqEvent(boolean isSuccess, List<FaqGroup> subCategories);
    }

    /**
     * The request sends headers only, no form parameters. The reply text is saved to the
     * "new_faq_file" file through FaqFileStore and then parsed back from that file, so the stored
     * copy and the parsed result come from the last reply.
     */
    public static void getFaq(Context context, FaqCallback callback) throws MalformedURLException {

        Handler handler = new Handler();
        handler.post(new Runnable() {

            @Override
            public void run() {

                URL url;
                try {
                    url = Endpoints.buildUrl(Endpoints.getFaqUrl);
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                    url = null;
                }

                StringRequest stringRequest = new StringRequest(Request.Method.POST,
                        url.toString(), new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        AppUtils.logInfo("ApiTrace", "getFaqRequest onResponse: " + response);
                        List<FaqGroup> subCategories = new ArrayList<>();
                        try {
                            // The old file is deleted first and the new body written; an exception
                            // in either step is printed and processing continues with whatever
                            // readFile then returns.
                            new FaqFileStore(context).deleteFile("new_faq_file");
                            new FaqFileStore(context).saveFile("new_faq_file", response);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        String readFile = new FaqFileStore(context).readFile("new_faq_file");
                        // A null or empty response skips parsing and the callback; otherwise the
                        // text read back from the file is what gets parsed.
                        if (response != null && !response.isEmpty()) {
                            try {
                                JSONObject jsonResponse = new JSONObject(readFile);
                                boolean isSuccess = jsonResponse.getBoolean("status");
                                String errorMessage = jsonResponse.getString("error");
                                if (isSuccess) {
                                    JSONArray jsonArray = jsonResponse.getJSONArray("data");
                                    // Each "data" entry is one topic with a "questions" array;
                                    // each question becomes a FaqSubModel with its tag as subtitle
                                    // and its answer, grouped in a FaqGroup under the topic title,
                                    // in server order.
                                    for (int kx = 0; kx < jsonArray.length(); kx++) {
                                        JSONObject data = jsonArray.getJSONObject(kx);
                                        String title = data.getString("topic");
                                        JSONArray descArray = data.getJSONArray("questions");
                                        List<FaqSubModel> subModels = new ArrayList<>();

                                        for (int K = 0; K < descArray.length(); K++) {
                                            JSONObject faqData = descArray.getJSONObject(K);
                                            String description = faqData.getString("tag");
                                            String answer = faqData.getString("answer");
                                            FaqSubModel subModel = new FaqSubModel();
                                            subModel.setSubTitle(description);
                                            subModel.setAnswer(answer);
                                            subModels.add(subModel);

                                        }
                                        subCategories.add(new FaqGroup(title, subModels));
                                    }
                                }
                                // A false status still calls back, with an empty list; a parse
                                // error ends with no callback.
                                callback.getFaqEvent(isSuccess, subCategories);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Transport errors only print a stack trace; the callback is not called.
                        error.printStackTrace();
                    }
                }) {
                    @Override
                    public Map<String, String> getHeaders() {
                        Map<String, String> headers = new HashMap<>();

                        String Agent = BaseApplication.getInstance().getResources().getString(R.string.user_agent);

                        if (AppPreferences.isAppModeStatus())
                            headers.put("Appmode", "sandbox");
                        if (AppPreferences.isDidPurchaseModeStatus())
                            headers.put("Didmode", "sandbox");
                        headers.put("Agent", Agent);

                        headers.put("Authorization", AppPreferences.getToken());
                        return headers;
                    }
                };

                requestManager.addRequest(stringRequest, Endpoints.getFaqUrl, 2, 3000);
            }
        });
    }

    public interface SendSmsCallback {
        /**
         * sendDataModel is the stored or updated message record, or an empty SMSDataModel after a
         * transport error.
         */
        void onSendSms(boolean isSuccess, SMSDataModel sendDataModel);
    }

    /**
     * smsDataModel chooses the path: id 0 means a new message, so a fresh record is created; a
     * positive id means a resend, so that record is updated in place. SID is sent as
     * customer_number and did as did_no.
     */
    public static void sendSms(String SID, String sendMessage, String phone, String did,
                               SMSDataModel smsDataModel, SendSmsCallback callback, boolean smsGroupSender) throws MalformedURLException {

        Handler handler = new Handler();
        handler.post(new Runnable() {

            @Override
            public void run() {

                URL url;
                try {
                    url = Endpoints.buildUrl(Endpoints.sendSmsUrl);
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                    url = null;
                }
                // Created before the request so both listeners share it; it is filled only for a
                // new message with status true, and the error listener passes it still empty.
                SMSDataModel dataModel = new SMSDataModel();
                StringRequest stringRequest = new StringRequest(Request.Method.POST,
                        url.toString(), new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        AppUtils.logInfo("ApiTrace", "onResponse: Send sms: " + response);
                        if (response == null || response.isEmpty()) return;
                        try {
                            JSONObject jsonResponse = new JSONObject(response);
                            boolean isSuccess = jsonResponse.getBoolean("status");
                            if (isSuccess) {
                                JSONObject jsonObject = jsonResponse.getJSONObject("data");
                                String serverMessageID = jsonObject.getString("sms_id");
                                // A missing sent_status counts as not delivered.
                                boolean delivered = jsonObject.has("sent_status") ? jsonObject.getBoolean("sent_status") : false;

                                // Worked case for id 0 and status true: sms_id "abc" with
                                // sent_status true stores DELIVERED, "abc" without it stores SENT,
                                // and an empty sms_id stores FAIL although the server reported
                                // success.
                                if (smsDataModel.getId() == 0) {
                                    //for new sms
                                    dataModel.setSms_uuid(serverMessageID);
                                    dataModel.setSms_body(smsDataModel.getSms_body());
                                    dataModel.setSms_recipient(smsDataModel.getSms_recipient());
                                    dataModel.setSms_recipient_contact_id(smsDataModel.getSms_recipient_contact_id());
                                    dataModel.setSms_receive_is_read(MessageReadState.SEND.getValue());

                                    if (!TextUtils.isEmpty(serverMessageID)) {
                                        if (delivered) {
                                            dataModel.setSms_send_state(SmsSendState.DELIVERED.getValue());
                                        } else {
                                            dataModel.setSms_send_state(SmsSendState.SENT.getValue());
                                        }
                                    } else {
                                        dataModel.setSms_send_state(SmsSendState.FAIL.getValue());
                                    }

                                    // The time is the device's unix time when the reply arrives,
                                    // not a value from the server.
                                    dataModel.setSms_time(AppUtils.currentUnixTime());
                                    dataModel.setSms_type(ReadSendAction.SEND.getValue());
                                    AppUtils.logInfo("ApiLog", "onResponse: For New SMS dataModel: " + dataModel);

                                    // prepareDatabase runs before each database write in this
                                    // handler.
                                    DataResetHelper.prepareDatabase();
                                    ServiceRegistry.getInstance().getDatabaseInitiator().smsdaoManager.create(dataModel);
                                    callback.onSendSms(isSuccess, dataModel);
                                }

                                // The tests are id == 0 and id > 0, so a negative id with status
                                // true matches neither and produces no callback.
                                if (smsDataModel.getId() > 0) {
                                    //for already sent Sms
                                    if (!TextUtils.isEmpty(serverMessageID)) {
                                        if (delivered) {
                                            smsDataModel.setSms_send_state(SmsSendState.DELIVERED.getValue());
                                        } else {
                                            smsDataModel.setSms_send_state(SmsSendState.SENT.getValue());
                                        }
                                    } else {
                                        smsDataModel.setSms_send_state(SmsSendState.FAIL.getValue());
                                    }

                                    // A resent record gets its time refreshed to the moment of the
                                    // reply.
                                    smsDataModel.setSms_time(AppUtils.currentUnixTime());
                                    DataResetHelper.prepareDatabase();
                                    ServiceRegistry.getInstance().getDatabaseInitiator().smsdaoManager.update(smsDataModel);
                                    callback.onSendSms(isSuccess, smsDataModel);
                                }
                            } else {
                                // On a false status the message is stored as FAIL: an existing
                                // record is updated, while a new one gets sms_uuid "0" and is
                                // created; this else branch also takes negative ids.
                                if (smsDataModel.getId() > 0) {
                                    //for already sent Sms
                                    AppUtils.logInfo("ApiLog", "Update SMS to DB " + smsDataModel);
                                    smsDataModel.setSms_send_state(SmsSendState.FAIL.getValue());
                                    smsDataModel.setSms_time(AppUtils.currentUnixTime());
                                    DataResetHelper.prepareDatabase();
                                    ServiceRegistry.getInstance().getDatabaseInitiator().smsdaoManager.update(smsDataModel);
                                    callback.onSendSms(isSuccess, smsDataModel);
                                } else {
                                    //for new sms
                                    smsDataModel.setSms_uuid("0");
                                    smsDataModel.setSms_send_state(SmsSendState.FAIL.getValue());
                                    smsDataModel.setSms_time(AppUtils.currentUnixTime());
                                    DataResetHelper.prepareDatabase();
                                    ServiceRegistry.getInstance().getDatabaseInitiator().smsdaoManager.create(smsDataModel);
                                    callback.onSendSms(isSuccess, smsDataModel);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        AppUtils.logInfo("ApiLog", "Send sms onErrorResponse: " + error.toString());
                        // The error path passes the unfilled dataModel and writes nothing to the
                        // database, so a resent record keeps its earlier send state.
                        callback.onSendSms(false, dataModel);
                        error.printStackTrace();
                    }
                }) {

                    @Override
                    public Map<String, String> getHeaders() {
                        Map<String, String> headers = new HashMap<>();

                        String Agent = BaseApplication.getInstance().getResources().getString(R.string.user_agent);

                        if (AppPreferences.isAppModeStatus())
                            headers.put("Appmode", "sandbox");
                        if (AppPreferences.isDidPurchaseModeStatus())
                            headers.put("Didmode", "sandbox");
                        headers.put("Agent", Agent);

                        headers.put("Authorization", AppPreferences.getToken());
                        return headers;
                    }

                    @Override
                    protected Map<String, String> getParams() {
                        Map<String, String> params = new HashMap<>();
                        params.put("customer_number", SID);
                        // The text is encoded as UTF-8 and then Base64 with DEFAULT flags, which
                        // inserts line breaks in longer output; getReadSms decodes incoming
                        // content the same way.
                        params.put("content", Base64.encodeToString(sendMessage.getBytes(StandardCharsets.UTF_8), Base64.DEFAULT));
                        params.put("destination", phone);
                        params.put("did_no", did);

                        return params;
                    }
                };

                requestManager.addRequest(stringRequest, Endpoints.sendSmsUrl, 2, 3000);
            }
        });
    }

    public interface ReadSmsCallback {
        /**
         * smsData is the shared AppSettings.smsMessages list, cleared and refilled on each
         * successful reply.
         */
        void onReadSms(boolean isSuccess, List<SMSDataModel> smsData);
    }

    /**
     * Asks for offset 0 every time; each returned message becomes an unread, received SMSDataModel
     * in AppSettings.smsMessages, and that list is handed to the callback.
     */
    public static void getReadSms(final String customerNumber, final String lastSmsId, ReadSmsCallback callback) throws MalformedURLException {
        Handler handler = new Handler();
        handler.post(new Runnable() {

            @Override
            public void run() {

                URL url;
                try {
                    url = Endpoints.buildUrl(Endpoints.getSmsUrl);
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                    url = null;
                }

                StringRequest stringRequest = new StringRequest(Request.Method.POST,
                        url.toString(), new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        AppUtils.logInfo("ApiLog", "onResponse: getReadSms: " + response);
                        // Cleared before the empty check, so an empty body leaves the list empty
                        // and calls nothing back.
                        AppSettings.smsMessages.clear();
                        if (response == null || response.isEmpty()) return;
                        try {
                            JSONObject jsonResponse = new JSONObject(response);
                            boolean isSuccess = jsonResponse.getBoolean("status");
                            // "error" is required, so a reply without it ends in a parse error and
                            // no callback.
                            final String errorMessage = jsonResponse.getString("error");
                            if (isSuccess) {
                                JSONObject dataObj = jsonResponse.getJSONObject("data");
                                JSONArray smsArray = jsonResponse.getJSONObject("data").getJSONArray("sms");
                                for (int i = 0; i < smsArray.length(); i++) {

                                    SMSDataModel smsDataModel = new SMSDataModel();
                                    // Every incoming message receives the same literal uuid, so
                                    // the uuid does not tell these messages apart.
                                    smsDataModel.setSms_uuid("0000000000");

                                    try {
                                        // Content is Base64-decoded and read as UTF-8;
                                        // Base64.decode throws IllegalArgumentException on text
                                        // that is not valid Base64, and then the raw content is
                                        // kept, so plain-text messages still show.
                                        byte[] decodedValue = Base64.decode(smsArray.getJSONObject(i).getString("content"), Base64.DEFAULT);
                                        smsDataModel.setSms_body(new String(decodedValue, StandardCharsets.UTF_8));
                                    } catch (IllegalArgumentException e) {
                                        smsDataModel.setSms_body(smsArray.getJSONObject(i).getString("content"));
                                    }

                                    smsDataModel.setSms_recipient(smsArray.getJSONObject(i).getString("source"));
                                    // The contact id is the source number as text, the same value
                                    // as the recipient.
                                    smsDataModel.setSms_recipient_contact_id("" + smsArray.getJSONObject(i).getString("source"));
                                    smsDataModel.setSms_receive_is_read(MessageReadState.UNREAD.getValue());
                                    smsDataModel.setSms_send_state(SmsSendState.RECEIVED.getValue());
                                    // Time is the device time when the reply is parsed, so
                                    // messages from one batch share nearly the same timestamp.
                                    smsDataModel.setSms_time(AppUtils.currentUnixTime());
                                    // Sets the recent-list offset to "0" once per message; a reply
                                    // with no messages leaves it untouched.
                                    AppPreferences.setRecentListOffset("0");
                                    smsDataModel.setSms_type(ReadSendAction.READ.getValue());
                                    AppSettings.smsMessages.add(smsDataModel);

                                }
                                callback.onReadSms(isSuccess, AppSettings.smsMessages);
                            } else {
                                final String errorMessage1 = jsonResponse.getString("error");
                                // A false status also reports the now empty shared list.
                                callback.onReadSms(isSuccess, AppSettings.smsMessages);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        AppUtils.logInfo("ApiLog", "Read sms onErrorResponse: " + error.toString());
                        // The list is cleared only in the response listener, so on a transport
                        // error the callback receives whatever the previous call left in it.
                        callback.onReadSms(false, AppSettings.smsMessages);
                        error.printStackTrace();
                    }
                }) {
                    @Override
                    public Map<String, String> getHeaders() {
                        Map<String, String> headers = new HashMap<>();

                        String Agent = BaseApplication.getInstance().getResources().getString(R.string.user_agent);

                        if (AppPreferences.isAppModeStatus())
                            headers.put("Appmode", "sandbox");
                        if (AppPreferences.isDidPurchaseModeStatus())
                            headers.put("Didmode", "sandbox");
                        headers.put("Agent", Agent);

                        headers.put("Authorization", AppPreferences.getToken());

                        return headers;
                    }

                    @Override
                    protected Map<String, String> getParams() {

                        Map<String, String> params = new HashMap<>();
                        params.put("customer_number", customerNumber);
                        params.put("offset", "0");
                        return params;
                    }

                };

                requestManager.addRequest(stringRequest, Endpoints.getSmsUrl, 2, 3000);
            }
        });
    }

    public interface InvoiceCallback {
        /**
         * file is the written PDF on success and null on any failure.
         */
        void onInvoiceReady(boolean isSuccess, final File file);
    }

    /**
     * Downloads the invoice bytes for customerNumber, optionally for one month, writes them to a
     * new PDF in the app's external cache directory and reports that file. An empty month leaves
     * out the month parameter.
     */
    public static void downloadInvoice(final String customerNumber, final String month, final Context context, InvoiceCallback callback) throws MalformedURLException {

        Handler handler = new Handler();
        handler.post(new Runnable() {

            @Override
            public void run() {

                URL url;
                try {
                    url = Endpoints.buildUrl(Endpoints.invoiceGenerateUrl);
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                    url = null;
                }

                ByteArrayRequest request = new ByteArrayRequest(Request.Method.POST,
                        url.toString(), new Response.Listener<byte[]>() {
                    @Override
                    public void onResponse(final byte[] responseBody) {
                        // A null body produces no callback. A failure while writing the file
                        // reports failure to the caller, as the error listener does.
                        if (responseBody != null) {
                            AppUtils.logInfo("ApiLog", "onResponse: received: " + responseBody.length + " bytes");
                            File file = null;
                            try {
                                File aDir = context.getExternalCacheDir();
                                // Seconds since the epoch separate downloads made in different
                                // seconds: 12345678 ms gives "12345".
                                String currentTimestamp = String.valueOf(System.currentTimeMillis() / 1000);
                                // The customer number passes through AppUtils.keepAlphanumeric
                                // before it becomes part of the file name.
                                file = new File(aDir, "invoice_" + AppUtils.keepAlphanumeric(customerNumber) + "_" + currentTimestamp + ".pdf");
                                // try-with-resources closes the stream even when write throws, and
                                // that exception then reaches the catch below, which reports
                                // failure.
                                try (OutputStream output = new FileOutputStream(file)) {
                                    output.write(responseBody);
                                }

                                AppUtils.logInfo("ApiLog", "file path" + file.getAbsolutePath());
                                callback.onInvoiceReady(true, file);

                            } catch (Exception ex) {
                                AppUtils.logInfo("ApiLog", "Billing file download error" + ex);
                                // On a write failure the body is decoded as text and logged when
                                // it contains "status", so a JSON error body sent instead of a PDF
                                // shows in the log.
                                String responseStr = new String(responseBody);
                                if (responseStr.contains("status")) {
                                    AppUtils.logInfo("ApiLog", "error response" + responseStr);
                                }
                                callback.onInvoiceReady(false, null);
                            }
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        callback.onInvoiceReady(false, null);
                        error.printStackTrace();
                    }
                }, null) {
                    @Override
                    public Map<String, String> getHeaders() {
                        Map<String, String> headers = new HashMap<>();

                        String Agent = BaseApplication.getInstance().getResources().getString(R.string.user_agent);

                        if (AppPreferences.isAppModeStatus())
                            headers.put("Appmode", "sandbox");
                        if (AppPreferences.isDidPurchaseModeStatus())
                            headers.put("Didmode", "sandbox");
                        headers.put("Agent", Agent);

                        headers.put("Authorization", AppPreferences.getToken());
                        return headers;
                    }

                    @Override
                    protected Map<String, String> getParams() {
                        Map<String, String> params = new HashMap<>();
                        params.put("customer_number", customerNumber);
                        // The month is sent under the literal key "Y-m"; with an empty month the
                        // server receives only customer_number.
                        if (!month.equals("")) {
                            params.put("Y-m", month);
                        }
                        return params;
                    }
                };
                requestManager.addRequest(request, Endpoints.invoiceGenerateUrl, 1, 20000);
            }
        });
    }

    public interface AllRateCallback {
        /**
         * countryRate is null after a parse or transport error, empty after a false status, and
         * sorted by name on success.
         */
        void onAllRateReceived(boolean isSuccess, String errorMessage, ArrayList<CountryRate> countryRate);
    }

    /**
     * Fetches all rates with no form parameters. Each element of "data" is an object keyed by a
     * country key, whose "call" and "sms" fields hold JSON text with a minimum_rate.
     */
    public static void getAllRates(AllRateCallback callback) throws MalformedURLException {
        Handler handler = new Handler();
        handler.post(new Runnable() {

            @Override
            public void run() {

                URL url;
                try {
                    url = Endpoints.buildUrl(Endpoints.getRateUrl);
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                    url = null;
                }

                StringRequest stringRequest = new StringRequest(Request.Method.POST,
                        url.toString(), new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        AppUtils.logInfo("ApiLog", "onResponse: getAllRates: " + response);
                        if (response == null || response.isEmpty()) return;
                        try {
                            JSONObject jsonResponse = new JSONObject(response);
                            boolean isSuccess = jsonResponse.getBoolean("status");
                            final String errorMessage = jsonResponse.getString("error");
                            ArrayList<CountryRate> countryRate = new ArrayList<>();
                            if (isSuccess) {
                                JSONArray jsonArray = (JSONArray) jsonResponse.get("data");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject json = (JSONObject) jsonArray.get(i);
                                    // The loop leaves key at the last key the iterator returns, so
                                    // each element is expected to hold one key; with several, only
                                    // the last is used.
                                    Iterator iterator = json.keys();
                                    String key = "";
                                    while (iterator.hasNext()) {
                                        key = (String) iterator.next();
                                    }
                                    String countryName = json.getJSONObject(key).getString("country_name");
                                    // "call" holds JSON as a string, so it is read with getString
                                    // and parsed a second time; "sms" below works the same way.
                                    String callCost = new JSONObject(json.getJSONObject(key).getString("call"))
                                            .getString("minimum_rate");
                                    double call = Double.parseDouble(callCost);
                                    // Locale.US forces a dot separator whatever the device locale,
                                    // and %.3f rounds to three places: "1.23456" becomes "1.235"
                                    // and "0.05" becomes "0.050".
                                    String callFinal = String.format(Locale.US, "%.3f", call);
                                    String smsCost = new JSONObject(json.getJSONObject(key).getString("sms"))
                                            .getString("minimum_rate");
                                    double sms = Double.parseDouble(smsCost);
                                    String smsFinal = String.format(Locale.US, "%.3f", sms);

                                    // The object key is kept as the fourth CountryRate field next
                                    // to the name and both formatted rates.
                                    countryRate.add(new CountryRate(countryName, callFinal, smsFinal, key));
                                }
                                // Sorted before both the callback and the save, so both see name
                                // order.
                                Collections.sort(countryRate, new RateComparator());
                                callback.onAllRateReceived(isSuccess, errorMessage, countryRate);
                                // The list is stored after the callback, so preferences still hold
                                // the previous list while the callback runs.
                                AppPreferences.setCountryRateList(countryRate);
                            } else {
                                callback.onAllRateReceived(isSuccess, errorMessage, countryRate);
                            }
                        } catch (JSONException e) {
                            // A JSON error reports "Exception" with a null list rather than an
                            // empty one.
                            callback.onAllRateReceived(false, "Exception", null);
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        AppUtils.logInfo("ApiLog", " getAllRates: " + error.toString());
                        // Transport errors pass null for both message and list.
                        callback.onAllRateReceived(false, null, null);
                        error.printStackTrace();
                    }
                }) {
                    @Override
                    public Map<String, String> getHeaders() {
                        Map<String, String> headers = new HashMap<>();

                        String Agent = BaseApplication.getInstance().getResources().getString(R.string.user_agent);

                        if (AppPreferences.isAppModeStatus())
                            headers.put("Appmode", "sandbox");
                        if (AppPreferences.isDidPurchaseModeStatus())
                            headers.put("Didmode", "sandbox");
                        headers.put("Agent", Agent);

                        headers.put("Authorization", AppPreferences.getToken());

                        return headers;
                    }

                };

                requestManager.addRequest(stringRequest, Endpoints.getRateUrl, 2, 3000);
            }
        });
    }

    public interface SimulatedRateCallback {
        void onSimulatedRate(boolean isSuccess, String errorMessage, ArrayList<CountryRate> countryRate);
    }

    /**
     * Asks the rate endpoint for one number; here "data" is a single object rather than an array,
     * so the result holds at most one CountryRate. errorMessage is null on every path except a
     * transport error, where it is that error's message.
     */
    public static void getSimulatedRate(String messageNumber, SimulatedRateCallback callback) throws MalformedURLException {

        Handler handler = new Handler();
        handler.post(new Runnable() {

            @Override
            public void run() {

                URL url;
                try {
                    url = Endpoints.buildUrl(Endpoints.getRateUrl);
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                    url = null;
                }

                StringRequest stringRequest = new StringRequest(Request.Method.POST,
                        url.toString(), new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        AppUtils.logInfo("ApiLog", "onResponse: getSimulatedRate: " + response);
                        if (response == null || response.isEmpty()) return;
                        try {
                            JSONObject jsonResponse = new JSONObject(response);
                            boolean isSuccess = jsonResponse.getBoolean("status");
                            final String errorMessage = jsonResponse.getString("error");
                            ArrayList<CountryRate> countryRate = new ArrayList<>();

                            if (isSuccess) {
                                JSONObject jsonObject = (JSONObject) jsonResponse.get("data");
                                Iterator iterator = jsonObject.keys();
                                String key = "";
                                // As in getAllRates, the last key of the data object is used.
                                while (iterator.hasNext()) {
                                    key = (String) iterator.next();
                                }
                                String countryName = jsonObject.getJSONObject(key).getString("country_name");
                                String callCost = new JSONObject(jsonObject.getJSONObject(key).getString("call"))
                                        .getString("minimum_rate");
                                double call = Double.parseDouble(callCost);
                                String callFinal = String.format(Locale.US, "%.3f", call);
                                String smsCost = new JSONObject(jsonObject.getJSONObject(key).getString("sms"))
                                        .getString("minimum_rate");
                                double sms = Double.parseDouble(smsCost);
                                String smsFinal = String.format(Locale.US, "%.3f", sms);
                                countryRate.add(new CountryRate(countryName, callFinal, smsFinal, key));
                                callback.onSimulatedRate(isSuccess, null, countryRate);
                            } else {
                                callback.onSimulatedRate(isSuccess, null, countryRate);
                            }
                        } catch (JSONException e) {
                            callback.onSimulatedRate(false, null, null);
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        AppUtils.logInfo("ApiLog", " getAllRates: " + error.toString());
                        callback.onSimulatedRate(false, error.getMessage(), null);
                        error.printStackTrace();
                    }
                }) {
                    @Override
                    public Map<String, String> getHeaders() {
                        Map<String, String> headers = new HashMap<>();

                        String Agent = BaseApplication.getInstance().getResources().getString(R.string.user_agent);

                        if (AppPreferences.isAppModeStatus())
                            headers.put("Appmode", "sandbox");
                        if (AppPreferences.isDidPurchaseModeStatus())
                            headers.put("Didmode", "sandbox");
                        headers.put("Agent", Agent);

                        headers.put("Authorization", AppPreferences.getToken());

                        return headers;
                    }

                    @Override
                    protected Map<String, String> getParams() {

                        // An empty number returns null, which Volley treats as no parameters, so
                        // the request goes out with no body.
                        if (messageNumber.isEmpty()) {
                            return null;
                        }

                        Map<String, String> params = new HashMap<>();
                        params.put("number", messageNumber);
                        return params;
                    }
                };

                requestManager.addRequest(stringRequest, Endpoints.getRateUrl, 2, 3000);
            }
        });
    }

    public interface VerifyPasswordCallback {
        void onVerifyPassword(boolean isSuccess, String errorMessage);
    }

    /**
     * Sends the password with the Agent and sandbox headers only; no Authorization header is
     * attached.
     */
    public static void verifyPassword(String password, VerifyPasswordCallback callback) throws MalformedURLException {

        Handler handler = new Handler();
        handler.post(new Runnable() {

            @Override
            public void run() {

                URL url;
                try {
                    url = Endpoints.buildUrl(Endpoints.verifyPasswordUrl);
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                    url = null;
                }

                StringRequest stringRequest = new StringRequest(Request.Method.POST,
                        url.toString(), new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        AppUtils.logInfo("ApiLog", "onResponse: getVerifyPassword: " + response);
                        if (response == null || response.isEmpty()) return;
                        try {
                            JSONObject jsonResponse = new JSONObject(response);
                            boolean isSuccess = jsonResponse.getBoolean("status");
                            final String errorMessage = jsonResponse.getString("error");
                            callback.onVerifyPassword(isSuccess, errorMessage);
                        } catch (JSONException e) {
                            // A parse error reports failure with a null message, the same as a
                            // transport error.
                            callback.onVerifyPassword(false, null);
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        AppUtils.logInfo("ApiLog", "onErrorResponse getVerifyPassword: " + error.toString());
                        callback.onVerifyPassword(false, null);
                        error.printStackTrace();
                    }
                }) {
                    @Override
                    public Map<String, String> getHeaders() {
                        Map<String, String> headers = new HashMap<>();

                        String Agent = BaseApplication.getInstance().getResources().getString(R.string.user_agent);

                        if (AppPreferences.isAppModeStatus())
                            headers.put("Appmode", "sandbox");
                        if (AppPreferences.isDidPurchaseModeStatus())
                            headers.put("Didmode", "sandbox");
                        headers.put("Agent", Agent);

                        return headers;
                    }

                    @Override
                    protected Map<String, String> getParams() {
                        Map<String, String> params = new HashMap<>();
                        params.put("password", password);
                        return params;
                    }
                };

                requestManager.addRequest(stringRequest, Endpoints.verifyPasswordUrl, 2, 3000);
            }
        });
    }

    public interface VerifyCallCallback {
        void onVerifyCall(boolean isSuccess, String errorMessage);
    }

    /**
     * Starts phone verification for number. The channel comes from the stored verification option,
     * not from verificationOption, which is sent as api_code.
     */
    public static void verifyCallStart(String number, String UID, String countryCode,
                                       String verificationOption, VerifyCallCallback callback) throws MalformedURLException {
        Handler handler = new Handler();
        handler.post(new Runnable() {

            @Override
            public void run() {

                URL url;
                try {
                    url = Endpoints.buildUrl(Endpoints.phoringTwilioStartUrl);
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                    url = null;
                }

                StringRequest stringRequest = new StringRequest(Request.Method.POST,
                        url.toString(), new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        AppUtils.logInfo("ApiLog", "onResponse: getVerifyCallStart: " + response);
                        // The stored counter goes up on every reply, including an empty one,
                        // before the body is checked.
                        AppPreferences.setTwilioAvailableCount(AppPreferences.getTwilioAvailableCount() + 1);
                        if (response == null || response.isEmpty()) return;
                        try {
                            JSONObject jsonResponse = new JSONObject(response);
                            boolean isSuccess = jsonResponse.getBoolean("status");
                            final String errorMessage = jsonResponse.getString("error");
                            callback.onVerifyCall(isSuccess, errorMessage);
                        } catch (JSONException e) {
                            // Parse and transport errors put the exception's text into
                            // errorMessage.
                            callback.onVerifyCall(false, e.toString());
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        AppUtils.logInfo("ApiLog", "onErrorResponse getVerifyCallStart: " + error.toString());
                        callback.onVerifyCall(false, error.toString());
                        error.printStackTrace();
                    }
                }) {
                    @Override
                    public Map<String, String> getHeaders() {
                        Map<String, String> headers = new HashMap<>();

                        // Agent here is the stored auth agent followed by the current unix
                        // seconds, Base64-encoded without line breaks, so its value changes every
                        // second.
                        long currentTimestamp = System.currentTimeMillis() / 1000;
                        String auth_agent = AppPreferences.getAuthAgent() + currentTimestamp;

                        if (AppPreferences.isAppModeStatus())
                            headers.put("Appmode", "sandbox");
                        if (AppPreferences.isDidPurchaseModeStatus())
                            headers.put("Didmode", "sandbox");
                        headers.put("Agent", Base64.encodeToString(auth_agent.getBytes(), Base64.NO_WRAP));

                        // HTTP Basic credentials: user and password from preferences joined by
                        // ":", Base64-encoded without line breaks after the "Basic " prefix, as
                        // the Basic scheme expects.
                        headers.put("Authorization", "Basic " + Base64.encodeToString((AppPreferences.getAuthUser() + ":" + AppPreferences.getAuthPass()).getBytes(), Base64.NO_WRAP));

                        // Uid is the caller's id, sent as a header rather than a form field.
                        headers.put("Uid", UID);

                        return headers;
                    }

                    @Override
                    protected Map<String, String> getParams() {
                        Map<String, String> params = new HashMap<>();

                        // Any stored option other than "call", in any letter case, falls back to
                        // "sms".
                        if (AppPreferences.getSelectedVerificationOption().equalsIgnoreCase("call")) {
                            params.put("via", "call");
                        } else {
                            params.put("via", "sms");
                        }
                        params.put("country_code", countryCode);
                        params.put("phone_number", number);
                        params.put("api_code", verificationOption);
                        Log.wtf("ApiLog", "api_code: " + verificationOption);
                        return params;
                    }
                };
                requestManager.addRequest(stringRequest, Endpoints.verifyPasswordUrl, 2, 3000);
            }
        });
    }

    public interface VerifyCallCheckCallback {
        void onVerifyCallCheck(boolean isSuccess, String errorMessage);
    }

    /**
     * Submits the code the user received, with the same headers and channel rule as
     * verifyCallStart; the counter raised there is not touched here.
     */
    public static void verifyCallCheck(String number, String UID, String countryCode,
                                       String verificationCode, VerifyCallCheckCallback callback) throws MalformedURLException {
        Handler handler = new Handler();
        handler.post(new Runnable() {

            @Override
            public void run() {

                URL url;
                try {
                    url = Endpoints.buildUrl(Endpoints.phoringTwilioCheckUrl);
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                    url = null;
                }

                StringRequest stringRequest = new StringRequest(Request.Method.POST,
                        url.toString(), new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        AppUtils.logInfo("ApiLog", "onResponse: getVerifyCallCheck: " + response);
                        if (response == null || response.isEmpty()) return;
                        try {
                            JSONObject jsonResponse = new JSONObject(response);
                            boolean isSuccess = jsonResponse.getBoolean("status");
                            final String errorMessage = jsonResponse.getString("error");
                            callback.onVerifyCallCheck(isSuccess, errorMessage);
                        } catch (JSONException e) {
                            // A parse error reports the exception text, and a transport error
                            // below reports the Volley error text.
                            callback.onVerifyCallCheck(false, e.toString());
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        AppUtils.logInfo("ApiLog", "onErrorResponse getVerifyCallCheck: " + error.toString());
                        callback.onVerifyCallCheck(false, error.toString());
                        error.printStackTrace();
                    }
                }) {
                    @Override
                    public Map<String, String> getHeaders() {
                        Map<String, String> headers = new HashMap<>();

                        long currentTimestamp = System.currentTimeMillis() / 1000;
                        String auth_agent = AppPreferences.getAuthAgent() + currentTimestamp;

                        if (AppPreferences.isAppModeStatus())
                            headers.put("Appmode", "sandbox");
                        if (AppPreferences.isDidPurchaseModeStatus())
                            headers.put("Didmode", "sandbox");
                        headers.put("Agent", Base64.encodeToString(auth_agent.getBytes(), Base64.NO_WRAP));

                        headers.put("Authorization", "Basic " + Base64.encodeToString((AppPreferences.getAuthUser() + ":" + AppPreferences.getAuthPass()).getBytes(), Base64.NO_WRAP));

                        headers.put("Uid", UID);

                        return headers;
                    }

                    @Override
                    protected Map<String, String> getParams() {
                        Map<String, String> params = new HashMap<>();

                        if (AppPreferences.getSelectedVerificationOption().equalsIgnoreCase("call")) {
                            params.put("via", "call");
                        } else {
                            params.put("via", "sms");
                        }
                        params.put("country_code", countryCode);
                        params.put("phone_number", number);
                        params.put("verification_code", verificationCode);
                        return params;
                    }
                };
                requestManager.addRequest(stringRequest, Endpoints.verifyPasswordUrl, 2, 3000);
            }
        });
    }

    public interface GetCodeCallback {
        void onGetCode(boolean isSuccess, String errorMessage, String verificationCode);
    }

    /**
     * Fetches a verification code for UID with a GET; the reply's "data" string is passed on as
     * verificationCode. The UID is logged when this method is called, before the Runnable runs.
     */
    public static void getCode(String UID, GetCodeCallback callback) throws MalformedURLException {

        AppUtils.logInfo("ApiLog", "onResponse: id: " + UID);

        Handler handler = new Handler();
        handler.post(new Runnable() {

            @Override
            public void run() {

                URL url;
                try {
                    url = Endpoints.buildUrl(Endpoints.getCodeUrl);
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                    url = null;
                }

                // For GET, Volley does not send getParams as a body, so the empty map below adds
                // nothing to the request.
                StringRequest stringRequest = new StringRequest(Request.Method.GET,
                        url.toString(), new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        AppUtils.logInfo("ApiLog", "onResponse: getCode received");
                        if (response == null || response.isEmpty()) return;
                        try {
                            JSONObject jsonResponse = new JSONObject(response);
                            boolean isSuccess = jsonResponse.getBoolean("status");
                            final String errorMessage = jsonResponse.getString("error");
                            // "data" is read even when status is false, so a failure reply without
                            // it becomes a parse error reported with the exception text.
                            String verificationCode = jsonResponse.getString("data");
                            callback.onGetCode(isSuccess, errorMessage, verificationCode);
                        } catch (JSONException e) {
                            callback.onGetCode(false, e.toString(), "");
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        AppUtils.logInfo("ApiLog", "onErrorResponse getCode: " + error.toString());
                        callback.onGetCode(false, error.toString(), "");
                        error.printStackTrace();
                    }
                }) {
                    // Only Agent and Uid are sent: no sandbox headers and no token.
                    @Override
                    public Map<String, String> getHeaders() {
                        Map<String, String> headers = new HashMap<>();
                        String Agent = BaseApplication.getInstance().getResources().getString(R.string.user_agent);
                        headers.put("Agent", Agent);
                        headers.put("Uid", UID);
                        return headers;
                    }

                    @Override
                    protected Map<String, String> getParams() {
                        return new HashMap<>();
                    }
                };
                requestManager.addRequest(stringRequest, Endpoints.getCodeUrl, 1, 3000);
            }
        });
    }
}
