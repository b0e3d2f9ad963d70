package com.sb.app.application;

import android.os.Bundle;

/**
 * Receives interaction data from an activity.
 */
public interface ActivityInteractionListener {

    /**
     * Data interaction for an activity
     * @param mDataSource the interaction data
     */
    void onActivityInteraction(Bundle mDataSource);
}
