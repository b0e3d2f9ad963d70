/*
 * Watches a content URI and, on each change, has a ContactIdLoader fetch contact ids; the loader
 * reports deleted and updated id lists back through a listener built in the constructor. Deleted
 * ids unlink SMS and buddy-tracker rows by setting their contact id to "0", and remove favorites.
 * Updated ids re-check those rows against the contact's current numbers, link rows that had no
 * link, and prune favorites whose default phone is gone. Each step is a separate AsyncTask whose
 * work runs in doInBackground off the main thread. Both paths then re-sync the recent-call DB and
 * call every callback in a static list shared by all instances.
 */
package com.sb.sdk.contactmanager;

import android.database.ContentObserver;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;

import com.sb.sdk.ServiceRegistry;
import com.sb.sdk.dbmanager.BuddyListTrackerDataModel;
import com.sb.sdk.dbmanager.ContactFavoriteDataModel;
import com.sb.sdk.dbmanager.SMSDataModel;
import com.sb.sdk.util.AppUtils;
import com.sb.sdk.util.PermissionChecker;
import com.sb.sdk.util.PreferenceStore;
import com.sb.sdk.util.SmsColumn;

import java.util.ArrayList;
import java.util.List;

public class ContactObserver extends ContentObserver {
    /**
     * Built once in the constructor and handed to the loader, which delivers the deleted and
     * updated id lists through it.
     */
    protected ContactIdLoader.ContactIdListener watcherCallback;
    ContactIdLoader watcher;

    private final String logTag = "ContactObserver";
    /**
     * Static, so callbacks registered through addListener are notified by every ContactObserver
     * instance; it stays null until the first addListener call, and access to it is not
     * synchronized.
     */
    private static List<ContactIdCallback> listeners;


    public ContactObserver(Handler mHandler) {
        super(mHandler);
        watcherCallback = new ContactIdLoader.ContactIdListener() {

            @Override
            public void onContactsDeleted(List<Integer> deletedList) {
                // Here "this" is the anonymous listener, not the observer, so the two callbacks
                // are serialized against each other on that one object.
                synchronized (this) {
                    if(deletedList!=null){

                        AppUtils.logInfo(logTag, "Contact Deleted");
                        AppUtils.logInfo(logTag, "Deleted id = " + deletedList.toString());
                        // The three tasks all receive the same list instance and each reads only
                        // from it.
                        new BuddyTrackerResetTask().execute(deletedList);
                        new ClearSmsContactTask().execute(deletedList);
                        new FavoriteDeleteTask().execute(deletedList);
                        // Besides calling the callbacks, this also starts a recent-DB re-sync.
                        notifyListeners(deletedList);

                    }

                }

            }

            @Override
            public void onContactsUpdated(List<Integer> updatedList) {
                synchronized (this) {
                    if(updatedList!=null){
                        AppUtils.logInfo(logTag, "Contact Updated: "+updatedList.toString());
                        AppUtils.logInfo(logTag, "Updated id = " + updatedList.toString());

                        // When the flag is false, this whole batch of updates is skipped: no tasks
                        // run and no listeners are told. The flag is then set back to true, so a
                        // cleared flag suppresses only one batch.
                        if(PreferenceStore.isSyncContact()) {
                            new BuddyTrackerUpdateTask().execute(updatedList);
                            new RelinkSmsTask().execute(updatedList);
                            new FavoriteCleanupTask().execute(updatedList);
                            notifyListeners(updatedList);
                        }
                        PreferenceStore.setSyncContact(true);
                    }
                }
            }
        };

        // The first fetch runs here only if contact permissions are granted; otherwise the first
        // fetch happens on the next onChange, which does not check permissions.
        watcher = new ContactIdLoader(watcherCallback);
        if(PermissionChecker.hasContactPermissions( ServiceRegistry.getContext() ))
            watcher.fetchContactIds();



    }

    /**
     * Does nothing when no listener has been registered yet or the list is empty; an unregistered
     * listener is ignored.
     */
    public static void removeListener(ContactIdCallback listener) {
        if(listeners != null && listeners.size()>0 ){

            if(listeners.contains(listener)){
                listeners.remove(listener);
            }

        }
    }

    /**
     * Adds no behavior and returns whatever ContentObserver returns.
     */
    @Override
    public boolean deliverSelfNotifications() {
        return super.deliverSelfNotifications();
    }

    /**
     * The changed URI is not inspected: every change triggers a full fetch, and the loader works
     * out which ids were deleted or updated.
     */
    @Override
    public void onChange(boolean selfChange, Uri uri) {
        super.onChange(selfChange, uri);
        watcher.fetchContactIds();
    }



    /**
     * Creates the shared list on first use and ignores a callback already present, going by
     * equals. The empty-list branch only skips the contains check.
     */
    public static void addListener(ContactIdCallback contactIdCallback) {

        if(listeners == null)
            listeners = new ArrayList<ContactIdCallback>();

        if(listeners.size()>0){

            if(!listeners.contains(contactIdCallback)){
                listeners.add(contactIdCallback);
            }

        }else{
            listeners.add(contactIdCallback);
        }

    }
    /**
     * The recent sync is started before the callbacks are called but runs in the background, so
     * the callbacks may run before it finishes.
     */
    private void notifyListeners(List<Integer> contactIds){

        new RecentSyncTask().execute(contactIds);
        if(listeners != null){
            for(ContactIdCallback listener: listeners){
                listener.onResult(contactIds);
            }
        }

    }

    // Re-resolves the contact reference of every number in the recent DB.
    private synchronized void syncRecentNumbers(){
        // Every number in the recent DB is rechecked, not only the numbers of the changed
        // contacts.
        List<String> recentnumbers =  ServiceRegistry.getInstance().getDatabaseInitiator().recentDAOManager.getNumberList();

        for(String number:recentnumbers){
            // Each number is reduced to dial characters before lookup, and that reduced form is
            // also the key passed to the update.
            number = AppUtils.keepDialChars( number );

            String contactID = ServiceRegistry.getContactManager().getContactIdString( number );
            AppUtils.logInfo(logTag,"Checking Number "+number+" in Recent DB. Contact Reference = "+contactID);
            // A number with no matching contact, where the lookup gives null or "", is stored with
            // contact reference "0", clearing any old link.
            if(TextUtils.isEmpty( contactID )){

                contactID = "0";

            }

            ServiceRegistry.getInstance().getDatabaseInitiator().recentDAOManager.synUpdateFromContact( number,contactID );
        }
    }

    /**
     * onPostExecute does nothing. The work happens in doInBackground, off the main thread, so the
     * recent DB is updated there.
     */
    private class RecentSyncTask extends AsyncTask<List<Integer>,Void,Void> {
        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
        }

        @Override
        protected Void doInBackground(List<Integer>... lists) {
            // The passed id lists are ignored; syncRecentNumbers always rescans the whole recent
            // DB.
            syncRecentNumbers();
            return null;
        }
    }

    /**
     * For each deleted contact id, finds the SMS rows whose recipient contact id equals it and
     * writes each one back with "0", one update per row.
     */
    private class ClearSmsContactTask extends AsyncTask<List<Integer>,Void,Void> {

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

        }

        @Override
        protected Void doInBackground(List<Integer>... lists) {
            // Only the first argument is read; every execute call in this class passes exactly one
            // list.
            List<Integer> ids = lists[0];




            for(Integer id: ids){
                List<SMSDataModel> smsModelList = ServiceRegistry.getDatabaseInitiator().smsdaoManager.getSMSListByDynamicParamValue(
                        SmsColumn.SMS_RECIPIENT_CONTACT_ID.getValue(),String.valueOf(id)
                );
                if(smsModelList != null && smsModelList.size()>0){

                    for(SMSDataModel smsDataModel: smsModelList){
                        smsDataModel.setSms_recipient_contact_id("0");
                        ServiceRegistry.getDatabaseInitiator().smsdaoManager.update(smsDataModel);
                    }
                }

            }

            return null;
        }
    }

    /**
     * For each updated id, either checks the messages already linked to it or, if none are linked,
     * links messages whose recipient matches one of the contact's numbers.
     */
    private class RelinkSmsTask extends AsyncTask<List<Integer>,Void,Void> {

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

        }

        @Override
        protected Void doInBackground(List<Integer>... lists) {
            List<Integer> ids = lists[0];

            boolean isEligible = false;

            for(Integer id: ids){
                List<SMSDataModel> smsModelList = ServiceRegistry.getDatabaseInitiator().smsdaoManager.getSMSListByDynamicParamValue(
                        SmsColumn.SMS_RECIPIENT_CONTACT_ID.getValue(),String.valueOf(id)
                );




                // The details may be null; every use below is guarded, so a null result leaves
                // linked messages untouched and links nothing new.
                SoftPhoneContactModel softPhoneContactModel= ServiceRegistry.getContactManager().getContactDetails(String.valueOf(id));
                List<NumberAndType> listNumberAndType = softPhoneContactModel != null ? softPhoneContactModel.getNumberAndType() : null;




                // A linked message stays linked only if its recipient equals one of the contact's
                // numbers after keepDialChars. Example: if contact 7 no longer has the message's
                // recipient number, that message's contact id becomes "0".
                if(smsModelList != null && smsModelList.size()>0 && softPhoneContactModel != null){

                    for(SMSDataModel smsDataModel: smsModelList){
                       // Reset for each message, so one match does not carry over to the next
                       // message.
                       isEligible =false;

                        if(listNumberAndType != null){
                            for(NumberAndType noType: listNumberAndType){
                                String number = AppUtils.keepDialChars(noType.getNumber());
                                if(number.equals( smsDataModel.getSms_recipient() )){
                                    isEligible = true;
                                    break;
                                }
                            }
                        }
                        if(!isEligible){
                            smsDataModel.setSms_recipient_contact_id("0");
                            ServiceRegistry.getDatabaseInitiator().smsdaoManager.update(smsDataModel);
                        }
                    }
                }

                // Linking only happens when no message was linked to this id. For each number,
                // every matching message is linked.
                if((smsModelList == null || smsModelList.size() == 0) && listNumberAndType != null){

                    for(NumberAndType numberAndType:listNumberAndType){

                        // The query already filters on the reduced number, but the equality check
                        // is repeated before each row is linked to this id.
                        List<SMSDataModel> smsDataModels = ServiceRegistry.getDatabaseInitiator().smsdaoManager.
                                getSMSListByDynamicParamValue(SmsColumn.SMS_RECIPIENT.getValue(), AppUtils.keepDialChars(numberAndType.getNumber()));
                        if(smsDataModels != null && smsDataModels.size()>0){
                            for(SMSDataModel smsDataModel:smsDataModels){
                                String recipient = smsDataModel.getSms_recipient();
                                String number = AppUtils.keepDialChars(numberAndType.getNumber());
                                if(number.equals( recipient )  ){
                                    smsDataModel.setSms_recipient_contact_id(String.valueOf(id));
                                    ServiceRegistry.getDatabaseInitiator().smsdaoManager.update(smsDataModel);
                                }
                            }
                        }
                    }

                }

            }

            return null;
        }
    }

    /**
     * Handles buddy-tracker rows the same way as SMS relinking, but matches a jid against each
     * contact number reduced with keepAlphanumeric.
     */
    private class BuddyTrackerUpdateTask extends AsyncTask<List<Integer>,Void,Void> {

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
        }

        @Override
        protected Void doInBackground(List<Integer>... lists) {
            List<Integer> ids = lists[0];

            boolean isEligible = false;

            for(Integer id: ids){
                List<BuddyListTrackerDataModel> buddyListTrackerDataModels = ServiceRegistry.getDatabaseInitiator().
                        buddyListTrackerDAOManager.
                        getBuddyTrackerListByParam("contact_id",String.valueOf(id));
                SoftPhoneContactModel softPhoneContactModel= ServiceRegistry.getContactManager().getContactDetails(String.valueOf(id));
                List<NumberAndType> listNumberAndType = softPhoneContactModel != null ? softPhoneContactModel.getNumberAndType() : null;

                if( buddyListTrackerDataModels != null &&
                        buddyListTrackerDataModels.size()>0 ){

                    for(BuddyListTrackerDataModel buddyListTrackerDataModel:buddyListTrackerDataModels){
                        isEligible = false;
                        // The label is on the if block, so the labeled break leaves the whole
                        // number search as soon as one match is found.
                        searchDisplayNumber:
                        if(softPhoneContactModel != null && listNumberAndType != null){
                            for(NumberAndType noType: listNumberAndType){
                                String number = AppUtils.keepAlphanumeric(noType.getNumber());
                                if(number.equals( buddyListTrackerDataModel.getJid() )){
                                    isEligible =true;
                                    break searchDisplayNumber;
                                }

                            }

                        }

                        // Covers both a vanished contact and a contact with no matching number: in
                        // either case the row's contact id becomes "0".
                        if(!isEligible){
                            buddyListTrackerDataModel.setContact_id("0");
                            ServiceRegistry.getDatabaseInitiator().buddyListTrackerDAOManager.update(buddyListTrackerDataModel);
                        }

                    }

                }

                // New links are made only when no tracker row was linked to this id at all.
                if((buddyListTrackerDataModels == null || buddyListTrackerDataModels.size() == 0) && listNumberAndType != null){

                    for(NumberAndType numberAndType:listNumberAndType){
                        List<BuddyListTrackerDataModel> list = ServiceRegistry.getDatabaseInitiator().buddyListTrackerDAOManager.
                                getBuddyTrackerListByParam("jid",AppUtils.keepAlphanumeric(numberAndType.getNumber()));

                        if(list != null && list.size()>0){
                            for(BuddyListTrackerDataModel buddyListTrackerDataModel:list){
                                String jid = buddyListTrackerDataModel.getJid();
                                String number = AppUtils.keepAlphanumeric(numberAndType.getNumber());
                                if(number.equals( jid )){
                                    // Builds a fresh model from the id and jid rather than editing
                                    // the fetched row, and saves it through createUpdateTracker.
                                    // The break stops after the first matching row for each
                                    // number.
                                    buddyListTrackerDataModel =new BuddyListTrackerDataModel(String.valueOf(id),buddyListTrackerDataModel.getJid());
                                    ServiceRegistry.getDatabaseInitiator().buddyListTrackerDAOManager.createUpdateTracker(buddyListTrackerDataModel);

                                    break;
                                }
                            }
                        }
                    }

                }
            }

            return null;
        }
    }

    /**
     * For each deleted id, deletes every favorite whose contact id equals the id, compared
     * case-insensitively as a string.
     */
    private class FavoriteDeleteTask extends AsyncTask<List<Integer>,Void,Void> {

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
        }

        @Override
        protected Void doInBackground(List<Integer>... lists) {
            AppUtils.logInfo(logTag,"doInBackground");

            List<Integer> ids = lists[0];
            for(Integer id: ids){
                // The full favorites list is loaded again for each id, so favorites deleted for an
                // earlier id are not seen again.
                List<ContactFavoriteDataModel> listFavorite= ServiceRegistry.getDatabaseInitiator().contactFavoriteDAOManager.getAllFavoriteContacts();

                if(listFavorite != null){
                    for(ContactFavoriteDataModel favoriteDataModel:listFavorite){
                        if(favoriteDataModel.getContact_id().equalsIgnoreCase( String.valueOf( id ) )){
                            ServiceRegistry.getDatabaseInitiator().contactFavoriteDAOManager.delete( favoriteDataModel );
                        }
                    }
                }
            }
            return null;
        }
    }

    /**
     * For each updated id, deletes that contact's favorites whose default phone is no longer among
     * its numbers. Numbers are compared raw and case-insensitively, without the normalization the
     * SMS and buddy tasks use.
     */
    private class FavoriteCleanupTask extends AsyncTask<List<Integer>,Void,Void> {

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
        }

        @Override
        protected Void doInBackground(List<Integer>... lists) {
            AppUtils.logInfo(logTag,"doInBackground");

            List<Integer> ids = lists[0];
            for(Integer id: ids){

                List<ContactFavoriteDataModel> listFavorite= ServiceRegistry.getDatabaseInitiator().contactFavoriteDAOManager.getAllFavoriteContacts();

                // A null favorites list skips only the current id; the loop goes on to the next
                // id.
                if(listFavorite == null) continue;
                for(ContactFavoriteDataModel favoriteDataModel:listFavorite){
                    boolean isEligible = false;
                    if(favoriteDataModel.getContact_id().equalsIgnoreCase( String.valueOf( id ) )){
                        SoftPhoneContactModel softPhoneContactModel= ServiceRegistry.getContactManager().getContactDetails(String.valueOf(id));
                        // If the contact's details or numbers are null, nothing can match, so
                        // every favorite for this id is deleted.
                        List<NumberAndType> listNumberAndType = softPhoneContactModel != null ? softPhoneContactModel.getNumberAndType() : null;
                        searchDisplayNumber:
                        if(listNumberAndType != null){
                            for(NumberAndType numberAndType: listNumberAndType){
                                String number = numberAndType.getNumber();
                                if(number.equalsIgnoreCase( favoriteDataModel.getDefault_phone() )){
                                    isEligible = true;
                                    break searchDisplayNumber;
                                }

                            }

                        }
                        if(!isEligible){
                            ServiceRegistry.getDatabaseInitiator().contactFavoriteDAOManager.delete( favoriteDataModel );
                        }
                    }

                }
            }
            return null;
        }
    }

    /**
     * For each deleted id, rewrites every tracker row linked to it as a new model with contact id
     * "0", keeping the jid.
     */
    private class BuddyTrackerResetTask extends AsyncTask<List<Integer>,Void,Void> {

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
        }

        @Override
        protected Void doInBackground(List<Integer>... lists) {
            List<Integer> ids = lists[0];
            for(Integer id: ids){
                List<BuddyListTrackerDataModel> buddyListTrackerDataModels = ServiceRegistry.getDatabaseInitiator().
                         buddyListTrackerDAOManager.
                        getBuddyTrackerListByParam("contact_id",String.valueOf(id));
                // A null result skips the id; an empty list simply writes nothing.
                if(buddyListTrackerDataModels!=null){
                    for(BuddyListTrackerDataModel buddyListTrackerDataModel:buddyListTrackerDataModels){
                        buddyListTrackerDataModel =new BuddyListTrackerDataModel("0",buddyListTrackerDataModel.getJid());
                        ServiceRegistry.getDatabaseInitiator().buddyListTrackerDAOManager.createUpdateTracker(buddyListTrackerDataModel);
                    }

                }
            }

            return null;
        }
    }
}
