package com.sb.app.application;

import android.os.Bundle;

/**
 * Receives interaction data from a fragment.
 */
public interface FragmentInteractionListener {

    /**
     * Data interaction for a fragment
     * @param mDataSource the interaction data
     */
    void onFragmentInteraction(Bundle mDataSource);
}
