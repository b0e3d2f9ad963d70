/*
 * Account authenticator for the app's contact-sync account, which has no credentials to check.
 * addAccount only returns an intent for AuthenticatorActivity, which does the actual adding.
 * getAuthToken answers with the account name and the fixed account type but no token. hasFeatures
 * answers false, editProperties throws, and confirmCredentials, updateCredentials and
 * getAuthTokenLabel return null.
 */
package com.sb.app.contact.contacticonmarge;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class SyncAccountAuthenticator extends AbstractAccountAuthenticator {
   private final Context context;

   public SyncAccountAuthenticator(Context context) {
      super(context);
      this.context = context;
   }

   @Override
   public Bundle addAccount(AccountAuthenticatorResponse response, String accountType, String authTokenType, String[] requiredFeatures, Bundle options) {
      Intent i = new Intent(context, AuthenticatorActivity.class);
      // AuthenticatorActivity, as an AccountAuthenticatorActivity, uses this response to deliver
      // its result to the caller that started addAccount.
      i.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response);
      Bundle bundle = new Bundle();
      // Returning KEY_INTENT makes AccountManager launch the activity rather than treat the add as
      // finished.
      bundle.putParcelable(AccountManager.KEY_INTENT, i);
      return bundle;
   }

   @Override
   public Bundle editProperties(AccountAuthenticatorResponse accountAuthenticatorResponse, String s) {
      throw new UnsupportedOperationException();
   }

   @Override
   public Bundle confirmCredentials(AccountAuthenticatorResponse accountAuthenticatorResponse, Account account, Bundle bundle) {
      return null;
   }

   @Override
   public Bundle getAuthToken(AccountAuthenticatorResponse accountAuthenticatorResponse, Account account, String s, Bundle bundle) {
      final Bundle result = new Bundle();
      result.putString(AccountManager.KEY_ACCOUNT_NAME, account.name);
      result.putString(AccountManager.KEY_ACCOUNT_TYPE, "com.brotecs.skylar");
      return result;
   }

   @Override
   public String getAuthTokenLabel(String s) {
      return null;
   }

   @Override
   public Bundle updateCredentials(AccountAuthenticatorResponse accountAuthenticatorResponse, Account account, String s, Bundle bundle) {
      return null;
   }

   @Override
   public Bundle hasFeatures(AccountAuthenticatorResponse accountAuthenticatorResponse, Account account, String[] strings) {
      final Bundle result = new Bundle();
      // Every feature query is answered with false, whatever features are asked for.
      result.putBoolean(AccountManager.KEY_BOOLEAN_RESULT, false);
      return result;
   }
}
