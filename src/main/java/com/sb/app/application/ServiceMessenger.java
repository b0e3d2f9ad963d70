/*
 * Client side of a Messenger-based bound service: the caller passes getServiceConnection to
 * bindService, and once connected, sendMessage forwards messages through a Messenger that wraps
 * the service binder.
 */
package com.sb.app.application;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.sb.sdk.util.TaggedLogger;

/**
 * Service messenger client.
 */
public class ServiceMessenger {
    Messenger messenger;
    boolean bound;

    /**
     * The two callbacks set messenger and bound together, and disconnection clears both.
     */
    ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            messenger = new Messenger(service);
            bound = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            messenger = null;
            bound = false;
        }
    };

    public ServiceConnection getServiceConnection() {
        return connection;
    }

    /**
     * Send message to service.
     *
     * @param message the message
     */
    public void sendMessage(Message message) {
        TaggedLogger mLogger = new TaggedLogger("AN", ServiceMessenger.class.getSimpleName(), false);
        try {
            // Before connection or after disconnection, messenger is null, so the message is
            // silently dropped.
            if (messenger != null) {
                messenger.send(message);
            }
        } catch (RemoteException e) {
            // The exception is logged and not rethrown, so the caller is not told that the send
            // failed.
            mLogger.logException("sendMessageToService", e);
        }
    }

}
