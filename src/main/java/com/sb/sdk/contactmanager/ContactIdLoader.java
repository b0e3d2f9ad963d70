/*
 * Reports to a ContactIdListener the ids of contacts changed or deleted since a sync time kept in
 * local storage. fetchContactIds queues an update task and a delete task on AsyncTask's serial
 * executor. Each task queries the contacts provider for rows after the stored time, may advance
 * that time, and reduces its cursor to distinct contact ids. Results reach the listener on the
 * main thread.
 */
package com.sb.sdk.contactmanager;

import android.annotation.TargetApi;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.ContactsContract;

import com.sb.sdk.ServiceRegistry;

import java.util.ArrayList;
import java.util.List;

public class ContactIdLoader {
    private ContactIdListener listener;
    /**
     * Read from storage by queryUpdatedIds and reused by queryDeletedIds, which the serial
     * executor runs right after it.
     */
    private long timestamp;

    public ContactIdLoader(ContactIdListener listener) {
        this.listener = listener;
    }

    private long readLastTimestamp() {
        return ServiceRegistry.getInstance().getLocalStorage().getContactSyncTimestamp();
    }

    private List<Integer> queryUpdatedIds() {
        Uri uri = ContactsContract.Data.CONTENT_URI;
        String[] projection = {ContactsContract.Data.CONTACT_ID, ContactsContract.Data.CONTACT_LAST_UPDATED_TIMESTAMP};
        timestamp = readLastTimestamp();
        String selection = ContactsContract.Data.CONTACT_LAST_UPDATED_TIMESTAMP + " > ?";
        String sortOrder = ContactsContract.Data.CONTACT_LAST_UPDATED_TIMESTAMP + " desc, " + ContactsContract.Data.CONTACT_ID + " desc";
        String[] selectionArgs = {timestamp + ""};
        Cursor cur = ServiceRegistry.getContext().getContentResolver().query(uri, projection, selection, selectionArgs, sortOrder);
        long tempInt = 0;
        if (cur.moveToFirst())
            tempInt = cur.getLong(cur.getColumnIndex(ContactsContract.Data.CONTACT_LAST_UPDATED_TIMESTAMP));

        // Rows come newest first, so tempInt is the latest update time. For example, rows at 500
        // and 420 save 500, and no rows leave the stored time unchanged.
        if (tempInt > 0) {
            saveTimestamp(tempInt);
        }
        try {
            // The finally block closes the cursor even if collecting ids fails.
            return collectIds(cur);
        } finally {
            cur.close();
        }
    }

    /**
     * ContactsContract.DeletedContacts exists from API level 18; the annotation tells lint that
     * this method targets that level.
     */
    @TargetApi(18)
    private List<Integer> queryDeletedIds() {
        Uri uri = ContactsContract.DeletedContacts.CONTENT_URI;
        String[] DELETED_CONTACT_PROJECTION = {ContactsContract.DeletedContacts.CONTACT_ID, ContactsContract.DeletedContacts.CONTACT_DELETED_TIMESTAMP};
        // The time the update query of this pass started from (it runs first), not the one it
        // saved, so deletions made before the latest update are still seen.
        String selection = ContactsContract.DeletedContacts.CONTACT_DELETED_TIMESTAMP + " > ?";
        String[] selectionArgs = {timestamp + ""};
        String sortOrder = ContactsContract.DeletedContacts.CONTACT_DELETED_TIMESTAMP + " desc";
        Cursor deletedCachedContactsCursor =
                ServiceRegistry.getContext().getContentResolver().query(uri, DELETED_CONTACT_PROJECTION, selection, selectionArgs, sortOrder);

        long tempInt = 0;
        // The first row holds the latest deletion time; with no rows, tempInt stays 0.
        if (deletedCachedContactsCursor.moveToFirst())
            tempInt = deletedCachedContactsCursor.getLong(deletedCachedContactsCursor.getColumnIndex(ContactsContract.DeletedContacts.CONTACT_DELETED_TIMESTAMP));
        // The stored time only moves forward.
        if (tempInt > readLastTimestamp()) {
            saveTimestamp(tempInt);
        }
        try {
            return collectIds(deletedCachedContactsCursor);
        } finally {
            deletedCachedContactsCursor.close();
        }
    }

    public synchronized void fetchContactIds() {
        ContactIdTask updatedContacts = new ContactIdTask();
        ContactIdTask deletedContacts = new ContactIdTask();
        Integer[] updated = {1};
        Integer[] deleted = {2};
        try {
            // SERIAL_EXECUTOR runs tasks one at a time in queue order, so the update task finishes
            // before the delete task starts.
            updatedContacts.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, updated);
            deletedContacts.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, deleted);
        } catch (IllegalStateException ex) {
            ex.printStackTrace();
        }

    }

    private void saveTimestamp(long tempInt) {
        ServiceRegistry.getInstance().getLocalStorage().setContactSyncTimestamp(tempInt);
    }

    public interface ContactIdListener {
        void onContactsUpdated(List<Integer> updatedContacts);

        void onContactsDeleted(List<Integer> deletedContacts);
    }

    /**
     * mode is set in doInBackground and read in onPostExecute, and it selects both the query and
     * the listener method. Any value other than 1 or 2 gives null.
     */
    private class ContactIdTask extends AsyncTask<Integer, Void, List<Integer>> {
        int mode;

        @Override
        protected List<Integer> doInBackground(Integer... params) {
            // 1 - Update, 2 - Delete.
            mode = params[0];

            switch (mode) {
                case 1:
                    return queryUpdatedIds();
                case 2:
                    return queryDeletedIds();
            }
            return null;
        }

        @Override
        protected void onPostExecute(List<Integer> ids) {
            super.onPostExecute(ids);

            switch (mode) {
                case 1:
                    // Updates are reported only when ids were found. Deletions below are reported
                    // every time, even with an empty list.
                    if (ids != null && ids.size() > 0) {
                        listener.onContactsUpdated(ids);
                    }
                    break;
                case 2:
                    listener.onContactsDeleted(ids);
                    break;
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }
    }

    /**
     * Reads column 0, which is CONTACT_ID in both projections, and keeps each id's first
     * occurrence in cursor order. For example, 7, 7, 3 gives [7, 3], and a null or empty cursor
     * gives an empty list.
     */
    private List<Integer> collectIds(Cursor cursor) {
        List<Integer> ids = new ArrayList<Integer>();
        if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
            do {
                boolean contains = false;
                int i = cursor.getInt(0);

                if (ids.size() > 0) {
                    for (Integer id : ids) {
                        // The Integer is unboxed, so ids compare by value.
                        if (id == i) {
                            contains = true;
                            break;
                        }
                    }
                }
                if (!contains) {
                    ids.add(i);
                }
            } while (cursor.moveToNext());
        }
        return ids;
    }
}
