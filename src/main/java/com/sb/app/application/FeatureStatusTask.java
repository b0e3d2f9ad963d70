/*
 * Sends one request to turn a feature on or off. It builds the feature activation URL, queues an
 * authenticated POST with the customer number, DID number, feature name and action, and reports
 * the outcome through the feature status callback. The reply listener passes the server's status
 * and error text, and FeatureStatusErrorListener handles transport failures. Both echo back the
 * requested enabled state and feature name.
 */
package com.sb.app.application;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.brotecs.phoring.R;
import com.sb.sdk.util.AppUtils;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

class FeatureStatusTask implements Runnable {
    final boolean featureEnabled;
    final ApiClient.FeatureStatusCallback callback;
    final String featureName;
    final String customerNumber;
    final String didNumber;

    FeatureStatusTask(boolean featureEnabled,  ApiClient.FeatureStatusCallback featureStatusCallback,  String featureName,  String customerNumber,  String didNumber) {
        this.featureEnabled = featureEnabled;
        this.callback = featureStatusCallback;
        this.featureName = featureName;
        this.customerNumber = customerNumber;
        this.didNumber = didNumber;
    }

    @Override
    public void run() {
        URL url = null;
        try {
            url = ApiClient.Endpoints.buildUrl(ApiClient.Endpoints.featureActivateUrl);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        // The action is encoded as "1" to enable and "0" to disable. It is computed once before
        // the request so getParams can capture it as a final local.
        final String featureAction = this.featureEnabled ? "1" : "0";
        ApiClient.requestManager.addRequest(new StringRequest(1, url.toString(), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                AppUtils.logInfo("Morgan", "getFeatureStatus onResponse: " + response);
                // An empty body, or one without status or error, produces no callback here; the
                // exception is only printed.
                if (response != null && !response.isEmpty()) {
                    try {
                        JSONObject secondaryObject = new JSONObject(response);
                        boolean status = secondaryObject.getBoolean("status");
                        String error = secondaryObject.getString("error");
                        FeatureStatusTask.this.callback.onFeatureStatus(status, error, FeatureStatusTask.this.featureEnabled, FeatureStatusTask.this.featureName);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }, new FeatureStatusErrorListener(this)) {
            @Override
            public Map<String, String> getHeaders() {
                HashMap hashMap = new HashMap();
                String string = BaseApplication.getInstance().getResources().getString(R.string.user_agent);
                if (AppPreferences.isAppModeStatus()) {
                    hashMap.put("Appmode", "sandbox");
                }
                if (AppPreferences.isDidPurchaseModeStatus()) {
                    hashMap.put("Didmode", "sandbox");
                }
                hashMap.put("Agent", string);
                // The stored token is sent as the Authorization header.
                hashMap.put("Authorization", AppPreferences.getToken());
                return hashMap;
            }

            @Override
            protected Map<String, String> getParams() {
                HashMap hashMap = new HashMap();
                // The DID number goes under did_no here, while the voicemail request uses
                // did_number.
                hashMap.put("customer_number", FeatureStatusTask.this.customerNumber);
                hashMap.put("did_no", FeatureStatusTask.this.didNumber);
                hashMap.put("feature_name", FeatureStatusTask.this.featureName);
                hashMap.put("feature_action", featureAction);
                return hashMap;
            }
        }, ApiClient.Endpoints.featureActivateUrl, 2, 3000);
    }
}
