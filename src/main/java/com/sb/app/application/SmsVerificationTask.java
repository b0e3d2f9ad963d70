/*
 * Runs the verification step of account creation. It builds the create account URL, queues a POST
 * whose headers and body come from SmsVerificationRequest, and reports the result through
 * onFirebaseTokenVerification. A non-empty reply is parsed for status and error text. Parse
 * failures and transport errors both reach the callback as false with "error_response", so each
 * non-empty reply or transport error yields one callback.
 */
package com.sb.app.application;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.sb.sdk.util.AppUtils;

import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

class SmsVerificationTask implements Runnable {
   final ApiClient.FirebaseTokenCallback callback;
   final boolean isTwilio;
    final String phoneNumber;
    final String pushToken;
    final String otpAuthToken;

    SmsVerificationTask(ApiClient.FirebaseTokenCallback firebaseTokenCallback,  boolean isTwilio,  String phoneNumber,  String pushToken,  String otpAuthToken) {
        this.callback = firebaseTokenCallback;
        this.isTwilio = isTwilio;
        this.phoneNumber = phoneNumber;
        this.pushToken = pushToken;
        this.otpAuthToken = otpAuthToken;
    }

    @Override
    public void run() {
        URL url = null;
        try {
            url = ApiClient.Endpoints.buildUrl(ApiClient.Endpoints.createAccountUrl);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        // Method 1 is Volley's POST; the request object reads its parameters back from this task's
        // fields.
        ApiClient.requestManager.addRequest(new SmsVerificationRequest(this, 1, url.toString(), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                AppUtils.logInfo("Morgan", "sendSmsVerificationToken onResponse: " + response.toString());
                // An empty body returns without calling the callback.
                if (response != null && !response.isEmpty()) {
                    try {
                        JSONObject secondaryObject = new JSONObject(response);
                        boolean status = secondaryObject.getBoolean("status");
                        // "error" is required even on success. A missing key throws and is reported
                        // to the callback as a failure.
                        String error = secondaryObject.getString("error");
                        callback.onFirebaseTokenVerification(status, error);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        callback.onFirebaseTokenVerification(false, "error_response");
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                AppUtils.logInfo("Morgan", "sendSmsVerificationToken onErrorResponse: " + volleyError.toString());
                // Transport errors use the same code as parse errors, so callers see one failure
                // code for both.
                callback.onFirebaseTokenVerification(false, "error_response");
            }
        }), ApiClient.Endpoints.createAccountUrl, 3, 5000);
    }
}
