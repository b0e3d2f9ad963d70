/*
 * Runs when SyncAccountAuthenticator's addAccount result is launched, without setting any layout.
 * It adds the app's fixed sync account with no password and turns on automatic contacts sync for
 * it. It then returns the account name, type and token both as the authenticator result and as
 * RESULT_OK, and finishes.
 */
package com.sb.app.contact.contacticonmarge;

import android.accounts.Account;
import android.accounts.AccountAuthenticatorActivity;
import android.accounts.AccountManager;
import android.content.ContentResolver;
import android.content.Intent;
import android.os.Bundle;
import android.provider.ContactsContract;

public class AuthenticatorActivity extends AccountAuthenticatorActivity {
   private AccountManager accountManager;

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);

      final Intent intent = new Intent();
      intent.putExtra(AccountManager.KEY_ACCOUNT_NAME, "Skylar");
      intent.putExtra(AccountManager.KEY_ACCOUNT_TYPE, "com.brotecs.skylar");
      intent.putExtra(AccountManager.KEY_AUTHTOKEN, "12345");

      final Account account = new Account("Skylar", "com.brotecs.skylar");
      accountManager = AccountManager.get(this);

      // addAccountExplicitly returns false and adds nothing when the account already exists, so
      // running this again still leaves one account.
      accountManager.addAccountExplicitly(account, null, null);
      ContentResolver.setSyncAutomatically(account, ContactsContract.AUTHORITY, true);

      // Must be set before finish, because AccountAuthenticatorActivity delivers this bundle to
      // the waiting response when the activity finishes.
      this.setAccountAuthenticatorResult(intent.getExtras());
      setResult(RESULT_OK, intent);
      finish();

   }
}
