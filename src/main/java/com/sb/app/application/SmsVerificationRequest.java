/*
 * Builds the headers and form body for the account creation POST queued by SmsVerificationTask,
 * reading the phone number, push token and OTP token from that task.
 */
package com.sb.app.application;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.brotecs.phoring.R;

import java.util.HashMap;
import java.util.Map;

class SmsVerificationRequest extends StringRequest {
    final SmsVerificationTask task;

    SmsVerificationRequest(SmsVerificationTask smsVerificationTask, int method, String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
        this.task = smsVerificationTask;
    }

    @Override
    public Map<String, String> getHeaders() {
        HashMap hashMap = new HashMap();
        BaseApplication.getInstance().getResources().getString(R.string.user_agent);
        if (AppPreferences.isAppModeStatus()) {
            hashMap.put("Appmode", "sandbox");
        }
        if (AppPreferences.isDidPurchaseModeStatus()) {
            hashMap.put("Didmode", "sandbox");
        }
        // Agent is always this literal value, and no Authorization header is sent.
        hashMap.put("Agent", "ExampleApp-Android");
        return hashMap;
    }

    @Override
    protected Map<String, String> getParams() {
        HashMap hashMap = new HashMap();
        // Both branches send push_token. The Twilio branch adds the phone number and a twilio
        // value that is always "true"; the other branch sends only the OTP token alongside it.
        if (this.task.isTwilio) {
            hashMap.put("phoneNumber", this.task.phoneNumber);
            hashMap.put("twilio", Boolean.toString(this.task.isTwilio));
            hashMap.put("push_token", this.task.pushToken);
        } else {
            hashMap.put("otp_auth_token", this.task.otpAuthToken);
            hashMap.put("push_token", this.task.pushToken);
        }
        return hashMap;
    }
}
