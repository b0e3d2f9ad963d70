package com.sb.app.application.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Wi-Fi receiver.
 */
public class NetworkChangeReceiver extends BroadcastReceiver {

    private ConnectivityListener listener;

    /**
     * Set once and never cleared. Only the first broadcast this instance receives is skipped, so
     * skipping again after re-registering needs a new instance.
     */
    private boolean firstEventSeen;

    /**
     * Constructor.
     * @param listener connection listener
     */
    public NetworkChangeReceiver(ConnectivityListener listener) {
        super();
        this.listener = listener;
        this.firstEventSeen = false;
    }

    /**
     * Check current Wi-Fi connection.
     * @param ctx context
     * @return true if connected
     */
    public Boolean checkWifiConnected(Context ctx) {
        ConnectivityManager conMgr = (ConnectivityManager)ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = null;
        if (conMgr != null) {
            activeNetwork = conMgr.getActiveNetworkInfo();
        }
        boolean ret = false;
        if (activeNetwork != null && activeNetwork.getType()== ConnectivityManager.TYPE_WIFI) {
            ret = activeNetwork.isConnected();
        }
        return ret;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // With a null listener every event is ignored, and the first-event flag is not consumed
        // either.
        if (listener != null) {
            if (!this.firstEventSeen) {
                /*
                 * The first event sent is non-relevant on the registration. It just says
                 * the current status.
                 */
                this.firstEventSeen = true;
            } else {
                // The intent's extras are not read; the state is queried again from
                // ConnectivityManager.
                Boolean connected = checkWifiConnected(context);
                this.listener.onStateChange(connected);
            }
        }
    }

    /**
     * Interface for network callbacks.
     */
    public interface ConnectivityListener {

        /**
         * Callback for connectivity change event.
         * @param connected whether Wi-fi is connected
         */
        void onStateChange(boolean connected);
    }
}
