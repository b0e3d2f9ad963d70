/*
 * Tells a listener whether the device is on a connected Wi-Fi network each time a broadcast
 * arrives. The first broadcast after construction only sets initialized and is not reported.
 */
package com.sb.sdk.sipmanager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

class NetworkChangeReceiver extends BroadcastReceiver {

    private StateChangeListener listener;
    /**
     * Starts false and becomes true on the first broadcast, after which every broadcast is
     * reported.
     */
    private boolean initialized;

    public NetworkChangeReceiver(StateChangeListener stateChangeListener) {
        this.listener = stateChangeListener;
        initialized = false;

    }

    public Boolean isWifiConnected(Context context) {
        NetworkInfo activeNetworkInfo;
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        } else {
            activeNetworkInfo = null;
        }
        // A missing service or no active network counts as not connected.
        return (activeNetworkInfo == null || activeNetworkInfo.getType() != ConnectivityManager.TYPE_WIFI) ? false : activeNetworkInfo.isConnected();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // With a null listener nothing happens, and initialized never becomes true.
        if (this.listener != null) {
            if (this.initialized) {
                listener.onStateChange(isWifiConnected(context));
            } else {
                this.initialized = true;
            }
        }
    }


    public interface StateChangeListener {
        /**
         * Receives true only when the active network is Wi-Fi and is connected.
         */
        void onStateChange(boolean isEnable);
    }

}
