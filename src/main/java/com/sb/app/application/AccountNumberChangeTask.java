/*
 * Runs one account number change. It builds the endpoint URL and queues a POST through the shared
 * request manager, with AccountNumberChangeRequest supplying the headers and body. The reply
 * becomes a single onNumberChange call. The success listener passes on the server's status and
 * error text after parsing, and the error listener passes false with a fixed code.
 */
package com.sb.app.application;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.sb.sdk.util.AppUtils;

import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

class AccountNumberChangeTask implements Runnable {
   final ApiClient.NumberChangeCallback callback;
    final boolean isTwilio;
    final String previousNumber;
    final String phoneNumber;
    final String otpAuthToken;

    AccountNumberChangeTask(ApiClient.NumberChangeCallback numberChangeCallback, boolean isTwilio,  String previousNumber, String phoneNumber, String otpAuthToken) {
        this.callback = numberChangeCallback;
        this.isTwilio = isTwilio;
        this.previousNumber = previousNumber;
        this.phoneNumber = phoneNumber;
        this.otpAuthToken = otpAuthToken;
    }

    @Override
    public void run() {
        URL url = null;
        try {
            url = ApiClient.Endpoints.buildUrl(ApiClient.Endpoints.changeAccountNumberUrl);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        // Method 1 is Volley's POST, so the map from the request's getParams is sent as the form
        // body.
        ApiClient.requestManager.addRequest(new AccountNumberChangeRequest(this, 1, url.toString(), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                AppUtils.logInfo("Morgan", "accountNumberChange onResponse: " + response.toString());
                // An empty body, or one without status or error, produces no callback; the parse
                // exception is only printed.
                if (response != null && !response.isEmpty()) {
                    try {
                        JSONObject secondaryObject = new JSONObject(response);
                        boolean status = secondaryObject.getBoolean("status");
                        String error = secondaryObject.getString("error");
                        callback.onNumberChange(status,error);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                AppUtils.logInfo("Morgan", "accountNumberChange onErrorResponse: " + volleyError.toString());
                // Transport failures of any kind reach the callback as false with the fixed
                // "error_response" code, the same text the SMS verification task uses.
                callback.onNumberChange(false, "error_response");
            }
        }), ApiClient.Endpoints.changeAccountNumberUrl, 2, 3000);
    }
}
