/*
 * Builds the headers and form-encoded body for an account number change POST. Every value it sends
 * is read from the AccountNumberChangeTask that created it, so the values are fixed when that task
 * is built. The task queues this request and handles the reply.
 */
package com.sb.app.application;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.brotecs.phoring.R;

import java.util.HashMap;
import java.util.Map;

class AccountNumberChangeRequest extends StringRequest {
    final AccountNumberChangeTask task;

    AccountNumberChangeRequest(AccountNumberChangeTask accountNumberChangeTask, int method, String getOut, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(method, getOut, listener, errorListener);
        this.task = accountNumberChangeTask;
    }

    @Override
    public Map<String, String> getHeaders() {
        HashMap hashMap = new HashMap();
        String string = BaseApplication.getInstance().getResources().getString(R.string.user_agent);
        // Each sandbox header is added only while its own preference is on, so either, both or
        // neither may appear. Agent and Authorization are always sent.
        if (AppPreferences.isAppModeStatus()) {
            hashMap.put("Appmode", "sandbox");
        }
        if (AppPreferences.isDidPurchaseModeStatus()) {
            hashMap.put("Didmode", "sandbox");
        }
        hashMap.put("Agent", string);
        hashMap.put("Authorization", AppPreferences.getToken());
        return hashMap;
    }

    @Override
    protected Map<String, String> getParams() {
        HashMap hashMap = new HashMap();
        // The Twilio branch sends the old and new numbers plus a twilio value that is always
        // "true" here. The OTP branch sends only the token and the task's phoneNumber, placed
        // under the previous_number key.
        if (this.task.isTwilio) {
            hashMap.put("previous_number", this.task.previousNumber);
            hashMap.put("phoneNumber", this.task.phoneNumber);
            hashMap.put("twilio", Boolean.toString(this.task.isTwilio));
        } else {
            hashMap.put("otp_auth_token", this.task.otpAuthToken);
            hashMap.put("previous_number", this.task.phoneNumber);
        }
        return hashMap;
    }
}
