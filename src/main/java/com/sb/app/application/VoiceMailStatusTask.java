/*
 * Sends one request to turn voicemail on or off. It builds the voicemail action URL, queues an
 * authenticated POST with the customer number, DID number and action, and reports the result
 * through onVoiceMailStatus. Replies are parsed for status and error text. Parse failures and
 * transport errors, the latter through VoiceMailStatusErrorListener, both report false with the
 * same fixed message. Each callback passes back the requested action so the caller can match it to
 * its toggle.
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

class VoiceMailStatusTask implements Runnable {
    final ApiClient.VoiceMailStatusCallback callback;
   final  boolean voicemailAction;
    final String customerNumber;
    final String didNumber;

    VoiceMailStatusTask(ApiClient.VoiceMailStatusCallback voiceMailStatusCallback,  boolean voicemailAction,  String customerNumber,  String didNumber) {
        this.callback = voiceMailStatusCallback;
        this.voicemailAction = voicemailAction;
        this.customerNumber = customerNumber;
        this.didNumber = didNumber;
    }

    @Override
    public void run() {
        URL url = null;
        try {
            url = ApiClient.Endpoints.buildUrl(ApiClient.Endpoints.voicemailActionUrl);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        // Method 1 is Volley's POST, so getParams below becomes the form body.
        ApiClient.requestManager.addRequest(new StringRequest(1, url.toString(), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                AppUtils.logInfo("Morgan", "getVoiceMailStatus onResponse: " + response);
                // An empty body returns without a callback.
                if (response != null && !response.isEmpty()) {
                    try {
                        JSONObject secondaryObject = new JSONObject(response);
                        boolean status = secondaryObject.getBoolean("status");
                        // "error" is required even on success. A missing key throws and is
                        // reported to the callback as a failure.
                        String error = secondaryObject.getString("error");
                        VoiceMailStatusTask.this.callback.onVoiceMailStatus(status, error, VoiceMailStatusTask.this.voicemailAction);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // Parse failures use the same message as the error listener, so callers
                        // see one text for both kinds of failure.
                        VoiceMailStatusTask.this.callback.onVoiceMailStatus(false, "Action can not be performed", VoiceMailStatusTask.this.voicemailAction);
                    }
                }
            }
        }, new VoiceMailStatusErrorListener(this)) {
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
                // The stored token is sent as the Authorization header, as in the feature request.
                hashMap.put("Authorization", AppPreferences.getToken());
                return hashMap;
            }

            @Override
            protected Map<String, String> getParams() {
                HashMap hashMap = new HashMap();
                hashMap.put("customer_number", VoiceMailStatusTask.this.customerNumber);
                hashMap.put("did_number", VoiceMailStatusTask.this.didNumber);
                // The action is sent as "true" or "false", while the feature request encodes its
                // action as "1" or "0".
                hashMap.put("vm_action", String.valueOf(VoiceMailStatusTask.this.voicemailAction));
                return hashMap;
            }
        }, ApiClient.Endpoints.featureActivateUrl, 2, 3000);
    }
}
