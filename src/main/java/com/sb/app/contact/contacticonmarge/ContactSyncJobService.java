/*
 * Moves contact data in two directions through the app's contact-sync table, with the job tag
 * choosing the direction. One task copies the device's phone numbers into the table. The other
 * adds table rows to the contacts provider as raw contacts under the app's own account, each
 * carrying an extra data row that offers calling through the app, plus messaging when two build
 * flags allow it. The tasks work through the table's sync_state flag: the sync task reads the rows
 * it has not yet marked and sets sync_state true on each one once its inserts return. Each task
 * finishes the job from onPostExecute on the main thread, after notifying the contact sync manager
 * or storing a synced percentage in preferences.
 */
package com.sb.app.contact.contacticonmarge;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.ContactsContract;

import com.brotecs.phoring.R;
import com.firebase.jobdispatcher.JobParameters;
import com.firebase.jobdispatcher.JobService;
import com.sb.app.application.AppBootstrap;
import com.sb.app.application.AppPreferences;
import com.sb.sdk.BuildConfig;
import com.sb.sdk.ServiceRegistry;
import com.sb.sdk.dbmanager.ContactSyncDAOManager;
import com.sb.sdk.dbmanager.ContactSyncDataModel;
import com.sb.sdk.util.AppUtils;

import java.util.ArrayList;

import net.sqlcipher.database.SQLiteConstraintException;

/**
 * When params.getTag() equals "periodic_job", pushes unsynced rows of the app's sync table into the
 * contacts provider. Any other value refreshes that table from the device's phone numbers.
 */
public class ContactSyncJobService extends JobService {

   /**
    * onCreate fills both task fields, so neither is null when onStopJob cancels one; onStartJob
    * replaces the one it runs.
    */
   private ContactLoadTask loadTask;
   private ContactSyncTask contactSyncTask;

   /**
    * Both tasks run on the shared thread pool. A task object can be executed only once, so each run
    * takes a new one; true keeps the job running until the task calls jobFinished.
    */
   @Override
   public boolean onStartJob(JobParameters params) {
      AppUtils.logInfo("ContactSyncManager", "ContactSyncJobService started got job id " + params.getTag());
      switch (params.getTag()) {
         case "periodic_job":
            // 50 is the batch limit; the check in doInBackground lets one run handle up to 51
            // rows.
            contactSyncTask = new ContactSyncTask(50);
            // The task keeps the parameters so that its onPostExecute can call jobFinished for
            // exactly this job.
            contactSyncTask.job = params;
            contactSyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[]{});
            break;
         default:
            loadTask = new ContactLoadTask();
            loadTask.job = params;
            loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[]{});
            break;
      }
      return true;
   }

   @Override
   public boolean onStopJob(JobParameters params) {
      AppUtils.logInfo("ContactSyncManager", "ContactSyncJobService stopped for job id " + params.getTag());
      switch (params.getTag()) {
         case "periodic_job":
            // cancel(true) interrupts the worker thread. A cancelled AsyncTask runs onCancelled
            // instead of onPostExecute, so this task does not call jobFinished.
            contactSyncTask.cancel(true);
            break;
         default:
            loadTask.cancel(true);
            break;
      }
      // false tells the dispatcher not to retry the stopped job.
      return false;
   }

   @Override
   public void onCreate() {
      super.onCreate();
      AppUtils.logInfo("ContactSyncManager", "ContactSyncJobService - onCreate()");
      loadTask = new ContactLoadTask();
      contactSyncTask = new ContactSyncTask(50);
   }

   @Override
   public void onDestroy() {
      super.onDestroy();
      AppUtils.logInfo("ContactSyncManager", "ContactSyncJobService - onDestroy()");

   }


   /**
    * Background half of the table refresh. Each phone-number data row becomes one sync-table
    * entry, so a contact with two numbers gives two entries.
    */
   class ContactLoadTask extends AsyncTask<Void, Void, ArrayList<SyncContact>> {

      /**
       * Set by onStartJob before execution and read in onPostExecute for jobFinished.
       */
      private JobParameters job;

      @Override
      protected ArrayList<SyncContact> doInBackground(Void... params) {
         AppUtils.logInfo("ContactSyncManager", "Start Updating Contact Sync Database");
         ArrayList<SyncContact> contactsList = new ArrayList<>();
         try {

            // The Phone view joins each data row with its raw contact, which is why a RawContacts
            // column can filter it. IS NOT, unlike !=, also keeps rows whose account type is NULL.
            Cursor cursor = AppBootstrap.getAppContext().getContentResolver().query(
                  ContactsContract.CommonDataKinds.Phone.CONTENT_URI,  // Which columns to return
                  new String[]{
                        ContactsContract.CommonDataKinds.Phone._ID,
                        ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                        ContactsContract.CommonDataKinds.Phone.NUMBER},
                  // The device's own contacts, not the raw contacts this job adds
                  ContactsContract.RawContacts.ACCOUNT_TYPE + " IS NOT ?",
                  new String[]{"com.brotecs.skylar"},
                  // Put the results in ascending order by name
                  ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " ASC");


            if (cursor != null) {
               // An empty result makes moveToFirst false, so nothing is added and the write loop
               // below is skipped.
               if (cursor.moveToFirst()) {
                  do {
                     SyncContact syncContact = new SyncContact();
                     // This is the phone data row's _ID, not the aggregate contact's. A parse or
                     // read failure here drops the rest of the read into the catch below, and the
                     // contacts read so far are kept.
                     syncContact.id = Long.parseLong(cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone._ID)));
                     syncContact.phone = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                     syncContact.name = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                     contactsList.add(syncContact);
                  } while (cursor.moveToNext());
               }
               cursor.close();
            }

         } catch (Exception e) {
            e.printStackTrace();
         }


         if (contactsList.size() > 0) {
            for (SyncContact contact : contactsList) {
               ContactSyncDataModel contactSyncDataModel = new ContactSyncDataModel();
               // Stored as a decimal string; ContactSyncTask parses it back with Long.parseLong.
               contactSyncDataModel.setContact_id(String.valueOf(contact.id));
               contactSyncDataModel.setDisplay_name(contact.name);
               contactSyncDataModel.setNumber(contact.phone);

               // A SQLiteConstraintException is logged and only that row is skipped; other
               // failures print a stack trace, and the loop continues with the next contact either
               // way.
               try {
                  AppBootstrap.getSdkManager();
                  ServiceRegistry.getDatabaseInitiator().contactSyncDAOManager.create(contactSyncDataModel);
               } catch (SQLiteConstraintException ex) {
                  AppUtils.logInfo("ContactSyncManager", "Error Syncing Contact for " + contactSyncDataModel.toString());
               } catch (Exception e) {
                  e.printStackTrace();
               }

            }
         }
         return contactsList;
      }

      @Override
      protected void onPostExecute(ArrayList<SyncContact> result) {
         super.onPostExecute(result);
         AppUtils.logInfo("ContactSyncManager", "Done Updating Contact Sync Database");
         // This runs on the main thread after doInBackground returns, even when the read failed
         // and the list is empty; false asks for no retry.
         AppBootstrap.getContactSyncManager().onContactDatabaseUpdated();
         jobFinished(job, false);
      }


   }

   /**
    * Pushes sync-table rows into the contacts provider one at a time, stopping after a batch. Each
    * row gets a call raw contact and, when enabled, a separate message raw contact.
    */
   class ContactSyncTask extends AsyncTask<Void, Void, Void> {


      /**
       * Compared after the count is incremented, so the rows handled per run are batchLimit + 1.
       */
      private int batchLimit = 0;
      private JobParameters job;

      ContactSyncTask(int batchLimit) {
         this.batchLimit = batchLimit;
      }


      /**
       * Builds five inserts and applies them in one applyBatch call: a raw contact in the app's
       * account, that account's Settings row, then name, phone and the app's custom action row.
       */
      private void addCallContact(SyncContact contact) {
         final Context context = AppBootstrap.getAppContext();
         AppUtils.logInfo("ContactSyncManager", "ContactSyncJobService addContact()");
         ContentResolver resolver = AppBootstrap.getAppContext().getContentResolver();
         ArrayList<ContentProviderOperation> operationList = new ArrayList<ContentProviderOperation>();
         ContentProviderOperation.Builder builder = null;

         // first step - create contact entry for the sync account
         builder = ContentProviderOperation.newInsert(this.withSyncAdapterFlag(ContactsContract.RawContacts.CONTENT_URI, true));
         builder.withValue(ContactsContract.RawContacts.ACCOUNT_NAME, "Skylar");
         builder.withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, "com.brotecs.skylar");
         // Default aggregation lets the contacts provider join this raw contact with matching
         // existing contacts.
         builder.withValue(ContactsContract.RawContacts.AGGREGATION_MODE, ContactsContract.RawContacts.AGGREGATION_MODE_DEFAULT);
         operationList.add(builder.build());

         // second step - create contact entry for the sync account settings
         builder = ContentProviderOperation.newInsert(this.withSyncAdapterFlag(ContactsContract.Settings.CONTENT_URI, true));
         builder.withValue(ContactsContract.Settings.ACCOUNT_NAME, "Skylar");
         builder.withValue(ContactsContract.Settings.ACCOUNT_TYPE, "com.brotecs.skylar");
         operationList.add(builder.build());

         // third step - create contact entry for the contact's name
         builder = ContentProviderOperation.newInsert(this.withSyncAdapterFlag(ContactsContract.Data.CONTENT_URI, true));
         // Back-reference 0 fills RAW_CONTACT_ID with the id produced by the first operation in
         // this batch, so the raw-contact insert has to stay first.
         builder.withValueBackReference(ContactsContract.CommonDataKinds.StructuredName.RAW_CONTACT_ID, 0);
         builder.withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE);
         builder.withValue(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME, contact.name);
         // doInBackground sets only name, phone and id, so the whole display name goes into
         // GIVEN_NAME and FAMILY_NAME gets lastName's unchanged value.
         builder.withValue(ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME, contact.lastName);
         operationList.add(builder.build());

         // forth step - create contact entry for user phone number
         builder = ContentProviderOperation.newInsert(this.withSyncAdapterFlag(ContactsContract.Data.CONTENT_URI, true));
         builder.withValueBackReference(ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID, 0);
         builder.withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
         builder.withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, contact.phone);
         operationList.add(builder.build());

         // fifth step - create contact entry with button to call via the app
         builder = ContentProviderOperation.newInsert(this.withSyncAdapterFlag(ContactsContract.Data.CONTENT_URI, true));
         builder.withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0);
         // The custom MIME type marks the app's own data row. DATA1 holds the action, DATA2 the
         // app name and DATA3 the label, for example "Call via <app name> (<number>)".
         builder.withValue(ContactsContract.Data.MIMETYPE, ContactMimeTypes.mimeType);
         builder.withValue(ContactsContract.Data.DATA1, "call");
         builder.withValue(ContactsContract.Data.DATA2, context.getString(R.string.app_name));
         builder.withValue(ContactsContract.Data.DATA3, "Call via " + context.getString(R.string.app_name) + " (" + contact.phone + ")");
         operationList.add(builder.build());

         try {
            ContentProviderResult[] contentProviderResults = resolver.applyBatch(ContactsContract.AUTHORITY,
                  operationList);
         } catch (Exception e) {
            // doInBackground stops the batch before it marks the row synced, so the next run
            // tries the row again.
            throw new IllegalStateException(e);
         }
      }

      /**
       * Same five inserts as addCallContact, but as a separate raw contact whose action row is
       * "message".
       */
      private void addMessageContact(SyncContact contact) {
         final Context context = AppBootstrap.getAppContext();
         AppUtils.logInfo("ContactSyncManager", "ContactSyncJobService addContact()");
         ContentResolver resolver = AppBootstrap.getAppContext().getContentResolver();
         ArrayList<ContentProviderOperation> operationList = new ArrayList<ContentProviderOperation>();
         ContentProviderOperation.Builder builder = null;

         // first step - create contact entry for the sync account
         builder = ContentProviderOperation.newInsert(this.withSyncAdapterFlag(ContactsContract.RawContacts.CONTENT_URI, true));
         builder.withValue(ContactsContract.RawContacts.ACCOUNT_NAME, "Skylar");
         builder.withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, "com.brotecs.skylar");
         builder.withValue(ContactsContract.RawContacts.AGGREGATION_MODE, ContactsContract.RawContacts.AGGREGATION_MODE_DEFAULT);
         operationList.add(builder.build());

         // second step - create contact entry for the sync account settings
         builder = ContentProviderOperation.newInsert(this.withSyncAdapterFlag(ContactsContract.Settings.CONTENT_URI, true));
         builder.withValue(ContactsContract.Settings.ACCOUNT_NAME, "Skylar");
         builder.withValue(ContactsContract.Settings.ACCOUNT_TYPE, "com.brotecs.skylar");
         operationList.add(builder.build());

         // third step - create contact entry for the contact's name
         builder = ContentProviderOperation.newInsert(this.withSyncAdapterFlag(ContactsContract.Data.CONTENT_URI, true));
         builder.withValueBackReference(ContactsContract.CommonDataKinds.StructuredName.RAW_CONTACT_ID, 0);
         builder.withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE);
         builder.withValue(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME, contact.name);
         builder.withValue(ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME, contact.lastName);
         operationList.add(builder.build());

         // forth step - create contact entry for user phone number
         builder = ContentProviderOperation.newInsert(this.withSyncAdapterFlag(ContactsContract.Data.CONTENT_URI, true));
         builder.withValueBackReference(ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID, 0);
         builder.withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
         builder.withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, contact.phone);
         operationList.add(builder.build());

         // fifth step - create contact entry with button to send message via the app
         builder = ContentProviderOperation.newInsert(this.withSyncAdapterFlag(ContactsContract.Data.CONTENT_URI, true));
         builder.withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0);
         builder.withValue(ContactsContract.Data.MIMETYPE, ContactMimeTypes.mimeType);
         // The action value "message" is what sets this raw contact's custom row apart from the
         // call one.
         builder.withValue(ContactsContract.Data.DATA1, "message");
         builder.withValue(ContactsContract.Data.DATA2, context.getString(R.string.app_name));
         // Example label: "Message via <app name> (<number>)".
         builder.withValue(ContactsContract.Data.DATA3, "Message via " + context.getString(R.string.app_name) + " (" + contact.phone + ")");
         operationList.add(builder.build());

         try {
            ContentProviderResult[] contentProviderResults = resolver.applyBatch(ContactsContract.AUTHORITY,
                  operationList);
         } catch (Exception e) {
            // As in addCallContact, the row stays unsynced.
            throw new IllegalStateException(e);
         }
      }

      /**
       * The caller_is_syncadapter=true parameter tells the contacts provider that the change comes
       * from the account's sync adapter, so the new rows are not marked dirty for upload.
       */
      private Uri withSyncAdapterFlag(Uri uri, boolean syncAdapter) {
         if (syncAdapter) {
            return uri.buildUpon().appendQueryParameter("caller_is_syncadapter", "true").build();
         }
         return uri;
      }

      @Override
      protected Void doInBackground(Void... params) {
         AppUtils.logInfo("ContactSyncManager", "Start Syncing App Contact Data with Native");
         try {
            AppBootstrap.getSdkManager();
            ContactSyncDAOManager contactSyncDAOManager = ServiceRegistry.getDatabaseInitiator().contactSyncDAOManager;
            int updatingCount = 0;
            // This loop marks every row it finishes from the false list as synced, and
            // onPostExecute counts the true list as the synced share.
            for (ContactSyncDataModel contact : contactSyncDAOManager.getContactSyncList(false)) {
               AppUtils.logInfo("ContactSyncManager", "UnSynced Contact: " + contact.toString());
               SyncContact sync = new SyncContact();
               sync.name = contact.getDisplay_name();
               sync.phone = contact.getNumber();
               // A non-numeric contact id throws here, and the catch below ends the whole batch
               // with no later row handled.
               sync.id = Long.parseLong(contact.getContact_id());
               this.addCallContact(sync);
               // Both the SDK trace flag and the messaging flag must be on. If the message batch
               // then fails, the call raw contact already exists, but the row stays unsynced, so
               // the next run adds the call raw contact again.
               if (BuildConfig.TRACE_ENABLED && com.sbsoftphonesdk.BuildConfig.MESSAGING_ENABLED) {
                  this.addMessageContact(sync);
               }
               contact.setSync_state(true);
               AppBootstrap.getSdkManager();
               ServiceRegistry.getDatabaseInitiator().contactSyncDAOManager.update(contact);
               updatingCount++;
               // Example with batchLimit 50: the check first passes when updatingCount reaches 51,
               // so at most 51 rows are handled and the rest wait for a later run.
               if (updatingCount > batchLimit) {
                  break;
               }
            }
         } catch (Exception e) {
            // Rows marked before the exception keep sync_state true, because each update is
            // written before the next row starts.
            e.printStackTrace();
         }


         return null;
      }


      @Override
      protected void onPostExecute(Void result) {
         super.onPostExecute(result);
         AppUtils.logInfo("ContactSyncManager", "Done Syncing App Contact Data with Native");
         AppBootstrap.getSdkManager();
         // The no-argument list is used as the total and the true list as the synced part.
         int totalDatabaseContact = ServiceRegistry.getDatabaseInitiator().contactSyncDAOManager.getContactSyncList().size();
         AppBootstrap.getSdkManager();
         int currentSyncedContact = ServiceRegistry.getDatabaseInitiator().contactSyncDAOManager.getContactSyncList(true).size();
         // an empty sync database has no percentage to report
         if (totalDatabaseContact > 0) {
            // Integer division rounds down: 51 synced of 200 gives 5100 / 200 = 25.
            int percentage = (currentSyncedContact * 100) / totalDatabaseContact;
            AppPreferences.setContactMergePercentage(percentage);
         }
         // false asks the dispatcher for no retry of this run.
         jobFinished(job, false);
      }
   }

}
