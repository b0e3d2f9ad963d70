/*
 * Sync adapter whose sync pass only writes two info log lines, the second naming the account. It
 * reads nothing from extras or the provider and records nothing in the SyncResult.
 */
package com.sb.app.contact.contacticonmarge;

import android.accounts.Account;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.SyncResult;
import android.os.Bundle;

import com.sb.sdk.util.AppUtils;

public class ContactSyncAdapter extends AbstractThreadedSyncAdapter {

    public ContactSyncAdapter(Context context, boolean autoInitialize) {
        super(context, autoInitialize);
    }

    /**
     * The account must be non-null, because toString() is called on it.
     */
    @Override
    public void onPerformSync(Account account, Bundle extras, String authority,
                              ContentProviderClient provider, SyncResult syncResult) {
            AppUtils.logInfo("ContactSyncManager","onPerformSync");

            AppUtils.logInfo("ContactSyncManager","performSync: " + account.toString() );
    }

}
