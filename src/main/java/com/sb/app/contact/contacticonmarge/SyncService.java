/*
 * Bound service that exposes a ContactSyncAdapter's binder to the sync framework. The adapter is
 * static and created at most once under a lock, so every instance of this service in the process
 * shares it.
 */
package com.sb.app.contact.contacticonmarge;

import android.content.Intent;
import android.os.IBinder;

import android.app.Service;

public class SyncService extends Service {
   private static final Object lock = new Object();

   private static ContactSyncAdapter syncAdapter = null;

   @Override
   public IBinder onBind(Intent intent) {
      return syncAdapter.getSyncAdapterBinder();
   }

   @Override
   public void onCreate() {
      synchronized (lock) {
         if (syncAdapter == null) {
            syncAdapter = new ContactSyncAdapter(getApplicationContext(), true);
         }
      }
   }

   @Override
   public void onDestroy() {
   }
}
