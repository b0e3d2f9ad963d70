/*
 * Broadcast receiver that, when a missed-call notification is swiped away or cleared, resets that
 * phone number's stored missed-call count to zero. The counts live in preferences as a JSON object
 * mapping phone number to count; it is parsed with Gson into a HashMap, updated, and written back
 * as JSON.
 */
package com.sb.sdk.notificationmanager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sb.sdk.ServiceRegistry;
import com.sb.sdk.util.PreferenceStore;

import java.lang.reflect.Type;
import java.util.HashMap;

public class NotificationDismissReceiver extends BroadcastReceiver {
    private static final String logTag = NotificationDismissReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Any other action is ignored; calling equals on the literal also copes with a missing
        // action.
        if (!"missed_call_notification_swipe_or_clearall_event".equals(action)) {
            return;
        }
        String phoneNumber = intent.getStringExtra("missed_call_notification_phone_number");
        resetMissedCallCount(phoneNumber);
    }

    protected void resetMissedCallCount(String phoneNumber){
        ServiceRegistry.getInstance();
        ServiceRegistry.getPreferenceStore();
        final String storedData = PreferenceStore.getMissedCallNotificationCount();
        final Gson gson = new Gson();
        Type type = new TypeToken<HashMap<String, Integer>>() {}.getType();
        HashMap<String, Integer> phoneNumberMap = gson.fromJson(storedData, type);
        // A number with no entry is left alone, so dismissing never adds a key, and the store is
        // written only when a count was reset.
        if(phoneNumberMap.containsKey(phoneNumber)){
            phoneNumberMap.put(phoneNumber, 0);
            ServiceRegistry.getInstance();
            ServiceRegistry.getPreferenceStore();
            PreferenceStore.setMissedCallNotificationCount(gson.toJson(phoneNumberMap));
        }
    }
}
