/*
 * Reports a failed voicemail action request to the task's callback as a failure with a fixed
 * message and the requested action, so the caller can tell which action failed. The error is then
 * logged and printed.
 */
package com.sb.app.application;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.sb.sdk.util.AppUtils;

class VoiceMailStatusErrorListener implements Response.ErrorListener {
   final VoiceMailStatusTask task;

    VoiceMailStatusErrorListener(VoiceMailStatusTask voiceMailStatusTask) {
        this.task = voiceMailStatusTask;
    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {
        AppUtils.logInfo("Morgan", "getVoiceMailStatus onErrorResponse: " + volleyError.toString());
        this.task.callback.onVoiceMailStatus(false, "Action can not be performed", this.task.voicemailAction);
        volleyError.printStackTrace();
    }
}
