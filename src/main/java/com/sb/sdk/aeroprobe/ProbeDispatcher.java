/*
 * Declares two empty interfaces, ProbeCallback and ProbeListener, and a generic dispatch method
 * taking an int force, section name, buffer flag and callback.
 */
package com.sb.sdk.aeroprobe;

import com.sb.sdk.aeroprobe.base.BaseModel;

public class ProbeDispatcher {

    /**
     * Callback passed to dispatch.
     */
    public interface ProbeCallback {
    }


    /**
     * Listener for probe events.
     */

    public interface ProbeListener {
    }


    public <T extends BaseModel> boolean dispatch(int force, String section, boolean buffer, final ProbeCallback callback) {
        throw new NullPointerException();
    }

}
