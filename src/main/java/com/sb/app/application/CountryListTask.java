/*
 * Starts a country list fetch. It builds the DID country list URL and queues a POST whose form
 * body carries the task's two flags, and CountryListResponseListener handles the reply. The
 * listener reads the flags and callback back from this task, so the same values choose both what
 * is asked for and how the reply is parsed. Transport errors bypass the listener and report
 * straight to the callback with the current shared country list.
 */
package com.sb.app.application;

import com.android.volley.NoConnectionError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.brotecs.phoring.R;
import com.sb.sdk.util.AppUtils;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

class CountryListTask implements Runnable {
    final boolean countryChangedList;
    final ApiClient.CountryCodeCallback callback;
    final boolean didCountryList;

    CountryListTask(boolean countryChangedList, ApiClient.CountryCodeCallback callback, boolean didCountryList) {
        this.countryChangedList = countryChangedList;
        this.callback = callback;
        this.didCountryList = didCountryList;
    }

    @Override
    public void run() {
        URL url = null;
        try {
            url = ApiClient.Endpoints.buildUrl(ApiClient.Endpoints.didCountryListUrl);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        AppUtils.logInfo("Devin", "run: " + url.toString());
        // Method 1 is Volley's POST, so the map from getParams below is sent as the form body.
        ApiClient.requestManager.addRequest(new StringRequest(1, url.toString(), new CountryListResponseListener(this), new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                AppUtils.logInfo("Morgan", "getCountryList onErrorResponse: " + volleyError.toString());
                // A missing connection is reported as "Network_Error". Other Volley errors are
                // passed to the callback with the error's description.
                if (volleyError instanceof NoConnectionError) {
                    AppUtils.logInfo("Morgan", "getCountryList onErrorResponse: " + "Network_Error");
                    CountryListTask.this.callback.onCountryCodes(false, "Network_Error", AppSettings.countryCodes);
                } else {
                    CountryListTask.this.callback.onCountryCodes(false, volleyError.toString(), AppSettings.countryCodes);
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                // Only the sandbox markers and the Agent string are sent here; unlike the other
                // requests, no Authorization header is added.
                HashMap hashMap = new HashMap();
                String string = BaseApplication.getInstance().getResources().getString(R.string.user_agent);
                if (AppPreferences.isAppModeStatus()) {
                    hashMap.put("Appmode", "sandbox");
                }
                if (AppPreferences.isDidPurchaseModeStatus()) {
                    hashMap.put("Didmode", "sandbox");
                }
                hashMap.put("Agent", string);
                return hashMap;
            }

            @Override
            protected Map<String, String> getParams() {
                // A flag is sent only when true, as the string "true". With both flags false the
                // body is empty, and the listener takes its full detail update path.
                HashMap hashMap = new HashMap();
                if (CountryListTask.this.didCountryList) {
                    hashMap.put("did_country_list", "true");
                }
                if (CountryListTask.this.countryChangedList) {
                    hashMap.put("country_changed_list", "true");
                }
                return hashMap;
            }
        }, ApiClient.Endpoints.didCountryListUrl, 3, 5000);
    }
}
