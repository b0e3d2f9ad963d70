/*
 * Reports a failed feature toggle request to the task's callback as a failure with a fixed
 * message. It passes back the requested enabled state and feature name so the caller knows which
 * toggle failed, then logs and prints the error.
 */
package com.sb.app.application;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.sb.sdk.util.AppUtils;

class FeatureStatusErrorListener implements Response.ErrorListener {
    final FeatureStatusTask task;

    FeatureStatusErrorListener(FeatureStatusTask featureStatusTask) {
        this.task = featureStatusTask;
    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {
        AppUtils.logInfo("Morgan", "getFeatureStatus onErrorResponse: " + volleyError.toString());
        this.task.callback.onFeatureStatus(false, "Action can not be performed", this.task.featureEnabled, this.task.featureName);
        volleyError.printStackTrace();
    }
}
