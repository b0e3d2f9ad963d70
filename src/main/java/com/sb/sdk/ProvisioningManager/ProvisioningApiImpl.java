/*
 * Each ProvisioningApi call puts its form fields in a map and passes them to post, together with a
 * kind that selects the listener callback and the code to report on failure. post builds the URL
 * from msg and sends a Volley StringRequest. report sends the parsed or fallback code to one of
 * three callbacks, so every request ends in exactly one callback.
 */
package com.sb.sdk.ProvisioningManager;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.sb.app.application.AppPreferences;
import com.sb.app.application.HttpRequestManager;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Posts each request, form-encoded, to the provisioning endpoint msg names beside the provider's
 * API (https://web_url/api/v2/msg) through a pinned HttpRequestManager. The server answers
 * {status, data{code}}; the code goes to the listener on the main thread. A failed request reports
 * the failure code of its kind (200, 2 or 0).
 */
public class ProvisioningApiImpl implements ProvisioningApi {
    private final HttpRequestManager requestManager;
    private final ProvisioningListener listener;

    public ProvisioningApiImpl(Context context, ProvisioningListener listener) {
        // The manager's base URL is fixed here, at construction, but post reads getWebUrl again
        // for every request, so the two can differ if the web URL changes later.
        this.requestManager = HttpRequestManager.create(context, "https://" + AppPreferences.getWebUrl());
        this.listener = listener;
    }

    @Override
    public void registerUser(String msg, String msisdn, String firstName, String lastName, String deviceId,
                             String countryIso, String dialCode, String timeStamp) {
        Map<String, String> params = new HashMap<>();
        params.put("msisdn", msisdn);
        params.put("first_name", firstName);
        params.put("last_name", lastName);
        params.put("device_id", deviceId);
        params.put("country_iso", countryIso);
        params.put("dial_code", dialCode);
        params.put("timestamp", timeStamp);
        // Kind 0 reports through onRegisterUserResult, and 200 is the code it reports when the
        // request fails.
        post(msg, params, 0, 200);
    }

    @Override
    public void getProvisionStatus(String msg, String msisdn) {
        Map<String, String> params = new HashMap<>();
        params.put("msisdn", msisdn);
        post(msg, params, 1, 2);
    }

    @Override
    public void lockUser(String msg, String deviceId, String msisdn, String timeStamp) {
        Map<String, String> params = new HashMap<>();
        params.put("msisdn", msisdn);
        params.put("device_id", deviceId);
        params.put("timestamp", timeStamp);
        post(msg, params, 2, 0);
    }

    /**
     * kind 0 reports through onRegisterUserResult, 1 through onProvisionStatus, 2 through
     * onLockUserResult.
     */
    private void post(String msg, Map<String, String> params, int kind, int failure) {
        String url = "https://" + AppPreferences.getWebUrl() + "/api/v2/" + msg;
        StringRequest request = new StringRequest(Request.Method.POST, url, response -> {
            // The code starts at the failure value, so a body that is not JSON, or that lacks
            // "data" or "code", reports failure. For example, a registerUser response of "{}"
            // throws a JSONException, and onRegisterUserResult receives 200.
            int code = failure;
            try {
                code = new JSONObject(response).getJSONObject("data").getInt("code");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            report(kind, code);
        }, error -> report(kind, failure)) {
            @Override
            protected Map<String, String> getParams() {
                // Volley form-encodes the map returned here as the POST body.
                return params;
            }
        };
        requestManager.addRequest(request, msg, 1, 10000);
    }

    private void report(int kind, int code) {
        // Any kind other than 0 or 1 falls through to onLockUserResult.
        if (kind == 0) {
            listener.onRegisterUserResult(code);
        } else if (kind == 1) {
            listener.onProvisionStatus(code);
        } else {
            listener.onLockUserResult(code);
        }
    }
}
