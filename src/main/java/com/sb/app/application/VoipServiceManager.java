/*
 * Holds the binding to VoipService and forwards messages to it. The ServiceConnection handed out
 * by getServiceConnection stores the service and its Messenger on connect; on disconnect it clears
 * only the Messenger, so getService can still return the last instance while sendMessage silently
 * drops messages. A RemoteException from sending is logged, not thrown. The connected flag changes
 * only through setConnected; neither connection callback touches it.
 */
package com.sb.app.application;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.sb.sdk.util.AppUtils;
import com.sb.sdk.util.TaggedLogger;

public class VoipServiceManager {
    private VoipService service;
    private Messenger messenger;
    private boolean connected;

    // This is for Bind method
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder binder) {
            AppUtils.logInfo("AppCycleCheck", "VoipServiceManager->onServiceConnected");
            // The cast only works when the binder is VoipService's own ServiceBinder, as in a
            // same-process bind; any other binder type throws ClassCastException here.
            VoipService.ServiceBinder myBinder = (VoipService.ServiceBinder) binder;
            service = myBinder.getService();
            messenger = service.getMessenger();
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            AppUtils.logInfo("AppCycleCheck", "VoipServiceManager->onServiceDisconnected");
            messenger = null;
        }
    };

    public ServiceConnection getServiceConnection() {
        return serviceConnection;
    }

    public boolean getConnected() {
        return connected;
    }

    /**
     * VoipService keeps no watch on the network of its own, so a screen that needs one registers
     * it itself.
     */
    public boolean isConnectivityMonitored() {
        return false;
    }

    public void setConnected(boolean connected) {
        this.connected = connected;
    }

    public VoipService getService() {
        return this.service;
    }



    public void sendMessage(Message m) {

        TaggedLogger log = new TaggedLogger("KMR", VoipServiceManager.class.getSimpleName(), true);
        try {

            if (messenger != null) {
                messenger.send(m);
            }

        } catch (RemoteException e) {

            log.logException("sendMessageToService", e);
        }
    }
}
