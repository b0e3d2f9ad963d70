/*
 * Bound service that hands the system the binder of a SyncAccountAuthenticator. The authenticator
 * is created in onCreate, which the service lifecycle runs before onBind, and that single instance
 * answers every bind.
 */
package com.sb.app.contact.contacticonmarge;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.sb.sdk.util.AppUtils;

public class AuthenticationService extends Service {
   private SyncAccountAuthenticator authenticator;

   @Override
   public IBinder onBind(Intent intent) {
      AppUtils.logInfo("ContactSyncManager", "getBinder()...  returning the AccountAuthenticator binder for intent " + intent);
      return authenticator.getIBinder();
   }

   @Override
   public void onCreate() {
      AppUtils.logInfo("ContactSyncManager", "SampleSyncAdapter Authentication Service started.");
      authenticator = new SyncAccountAuthenticator(this);
   }

   @Override
   public void onDestroy() {
      AppUtils.logInfo("ContactSyncManager", "SampleSyncAdapter Authentication Service stopped.");
   }
}
