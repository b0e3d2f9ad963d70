/*
 * Exercises the DAO managers reached through DatabaseObjectInitiator against a real database:
 * profiles with their dial plans, recent calls, SMS threads, synced and favourite contacts, the
 * buddy tracker and user settings. Each test opens a fresh database through
 * DatabaseTestSupport.open and drops it in tearDown. The call and sms helpers fill only the
 * columns that the queries under test filter or sort on.
 */
package com.sb.sdk.dbmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.os.Parcel;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.sb.sdk.profilemanager.ConnectionMode;
import com.sb.sdk.util.CallColumn;
import com.sb.sdk.util.CallMessageType;
import com.sb.sdk.util.CommunicationKind;
import com.sb.sdk.util.MessageReadState;
import com.sb.sdk.util.SeenState;
import com.sb.sdk.util.SmsColumn;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DaoManagersTest {
    private Context context;
    private DatabaseObjectInitiator db;

    @Before
    public void setUp() throws Exception {
        context = DatabaseTestSupport.start();
        db = DatabaseTestSupport.open(context);
    }

    @After
    public void tearDown() throws Exception {
        DatabaseTestSupport.reset();
    }

    @Test
    public void profilesKeepTheirDialPlansInPriorityOrderAndAnnounceChanges() {
        List<String> broadcasts = new ArrayList<>();
        // Local broadcasts are delivered on the main looper, so the list fills only after the
        // looper is idled further down.
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                broadcasts.add(intent.getAction());
            }
        }, new IntentFilter("broadcast_profile_changed"));

        ProfileDataModel offline = DatabaseHelperTest.profile("Cabin", ConnectionMode.OFFLINE);
        ProfileDataModel online = DatabaseHelperTest.profile("Online", ConnectionMode.ONLINE_DEFAULT);
        db.profileDAOManager.create(offline);
        db.profileDAOManager.create(online);
        // Dial plans are created out of order with priorities 2, 0 and 1; getDialPlans must return
        // them sorted on that last argument.
        db.dialPlanDAOManager.create(new DialPlanDataModel(offline, "third", "00", "", "+", 2));
        db.dialPlanDAOManager.create(new DialPlanDataModel(offline, "first", "1", "1", "", 0));
        db.dialPlanDAOManager.create(new DialPlanDataModel(offline, "second", "2", "", "9", 1));

        List<String> names = new ArrayList<>();
        for (DialPlanDataModel plan : db.profileDAOManager.getDialPlans(offline)) {
            names.add(plan.getName());
        }
        assertEquals(List.of("first", "second", "third"), names);
        // Profiles are split by ConnectionMode: the OFFLINE one lists as offline, the
        // ONLINE_DEFAULT one as online.
        assertEquals("Cabin", db.profileDAOManager.getOfflineProfiles().get(0).getProfile_name());
        assertEquals("Online", db.profileDAOManager.getOnlineProfiles().get(0).getProfile_name());
        assertTrue(db.profileDAOManager.isShowBadge());
        shadowOf(Looper.getMainLooper()).idle();
        // Each profile create sends one profile-changed broadcast, and the dial plan creates add
        // none, so exactly two arrive.
        assertEquals(List.of("broadcast_profile_changed", "broadcast_profile_changed"), broadcasts);

        // Once the online profile is saved as registered, isOnline reports true.
        online.setIs_registered(true);
        db.profileDAOManager.update(online);
        assertTrue(db.profileDAOManager.isOnline());
        // deleteByProfile removes every dial plan of that profile; the lookup by its id then finds
        // none.
        db.dialPlanDAOManager.deleteByProfile(offline);
        assertEquals(0, db.dialPlanDAOManager.getDialPlansByProfileId(offline.getId()).size());
    }

    @Test
    public void recentCallsGroupByNumberAndTrackUnseenMissedCalls() {
        // Number 555 gets two missed calls at times 1000 and 2000; 777 gets two outgoing rows at
        // the same time 3000.
        db.recentDAOManager.create(call("555", CallMessageType.MISS_CALL.getValue(), 1000));
        db.recentDAOManager.create(call("555", CallMessageType.MISS_CALL.getValue(), 2000));
        db.recentDAOManager.create(call("777", CallMessageType.OUT_GOING_CALL.getValue(), 3000));
        // a row with a start time already stored replaces the older one
        db.recentDAOManager.create(call("777", CallMessageType.OUT_GOING_CALL.getValue(), 3000));

        // Of the four creates only three rows remain, since the second 777 row replaced the first.
        assertEquals(3, db.recentDAOManager.getRecentListWithoutGroup().size());
        List<RecentDataModel> grouped = db.recentDAOManager.getRecentList();
        // Grouping by number folds the rows into one entry for 555 and one for 777.
        assertEquals(2, grouped.size());
        // Both 555 rows are missed calls marked unseen by the helper, so the count is 2.
        assertEquals(2, db.recentDAOManager.getMissCallCountForPlayStore("555", "acct"));
        db.recentDAOManager.updateMissCallStatus("555");
        // After updateMissCallStatus the 555 missed calls no longer count as unseen, so this count
        // drops to 0.
        assertEquals(0, db.recentDAOManager.getMissCallCountForAviation("555", "acct"));

        db.recentDAOManager.synUpdateFromContact("555", "42");
        // The contact reference passed as the string "42" reads back as the integer 42.
        assertEquals(42, db.recentDAOManager.getRecentBySingleStringParameter(CallColumn.PHONE_STRING.getValue(), "555").getContact_reference());
        // deleteByColumn returns the number of rows it removed: the two 555 rows for account
        // "acct".
        assertEquals(2, db.recentDAOManager.deleteByColumn(CallColumn.PHONE_STRING.getValue(), "555", "acct"));
        assertEquals(List.of("777"), db.recentDAOManager.getNumberList());
    }

    @Test
    public void smsThreadsListSearchAndCountUnread() {
        // Timestamps are 1, 3 and 2, and two of the three messages are unread.
        db.smsdaoManager.create(sms("+100", "hello there", 1, MessageReadState.UNREAD, "u1"));
        db.smsdaoManager.create(sms("+100", "second", 3, MessageReadState.SEND, "u2"));
        db.smsdaoManager.create(sms("+200", "other thread", 2, MessageReadState.UNREAD, "u3"));

        // A thread is ordered by time ascending, so the body at time 1 comes before the one at
        // time 3.
        List<SMSDataModel> thread = db.smsdaoManager.getSMSListByRecipientOrderByTimestamp("+100");
        assertEquals("hello there", thread.get(0).getSms_body());
        assertEquals("second", thread.get(1).getSms_body());
        // Grouping by recipient gives one entry per thread: +100 and +200.
        assertEquals(2, db.smsdaoManager.getSMSListGroupByRecipientOrderByTimestamp().size());
        assertEquals(2, db.smsdaoManager.getTotalUnReadSMS());
        assertEquals(1, db.smsdaoManager.getTotalUnReadSMSByRecipient("+200"));
        // The filter string matches text inside the body; "other" finds only the +200 message.
        assertEquals("+200", db.smsdaoManager.getSMSObjectByFilterString("other").get(0).getSms_recipient());
        assertEquals("second", db.smsdaoManager.getSMSByUUID("u2").getSms_body());
        assertEquals(1, db.smsdaoManager.getSMSListByDynamicParamValue(SmsColumn.SMS_RECIPIENT.getValue(), "+200").size());

        // a message handed to the service as a parcel (resend) still updates its row
        Parcel parcel = Parcel.obtain();
        // After writing, the data position must go back to 0 or the parcel would be read from its
        // end.
        db.smsdaoManager.getSMSByUUID("u1").writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        SMSDataModel read = SMSDataModel.CREATOR.createFromParcel(parcel);
        read.setSms_receive_is_read(MessageReadState.READ.getValue());
        // update reports one changed row, so the copy rebuilt from the parcel still carries the
        // row's id.
        assertEquals(1, db.smsdaoManager.update(read));
        // Only the +200 message is still unread.
        assertEquals(1, db.smsdaoManager.getTotalUnReadSMS());
        db.smsdaoManager.deleteRecipientThread("+100");
        assertEquals(0, db.smsdaoManager.getSMSListByRecipientOrderByTimestamp("+100").size());
    }

    @Test
    public void contactStoresFindRowsByContactAndJid() {
        db.contactSyncDAOManager.create(new ContactSyncDataModel("c1", "Ann", "555", true));
        db.contactSyncDAOManager.create(new ContactSyncDataModel("c2", "Bob", "777", false));
        // Listing with sync_state false returns only Bob at first.
        assertEquals("Bob", db.contactSyncDAOManager.getContactSyncList(false).get(0).getDisplay_name());
        ContactSyncDataModel ann = db.contactSyncDAOManager.getSyncedContactByColumn(ContactSyncDataModel.FIELD_NAME_CONTACT_ID, "c1");
        ann.setSync_state(false);
        db.contactSyncDAOManager.update(ann);
        // With Ann's sync_state now false, both contacts are listed.
        assertEquals(2, db.contactSyncDAOManager.getContactSyncList(false).size());
        // contact_id is unique
        assertEquals(0, db.contactSyncDAOManager.create(new ContactSyncDataModel("c1", "Dup", "1", true)));

        db.contactFavoriteDAOManager.create(new ContactFavoriteDataModel("c1", "555"));
        assertEquals("555", db.contactFavoriteDAOManager.getFavoriteContactbyID("c1").getDefault_phone());
        assertEquals(1, db.contactFavoriteDAOManager.getFilteredFavoriteContacts("555").size());
        // An unknown contact id yields null, not an exception.
        assertNull(db.contactFavoriteDAOManager.getFavoriteContactbyID("c9"));

        assertTrue(db.buddyListTrackerDAOManager.createUpdateTracker(new BuddyListTrackerDataModel("c1", "ann@chat")));
        // Both trackers share one JID, and the second replaces the first, so one row remains and
        // it belongs to "c2".
        assertTrue(db.buddyListTrackerDAOManager.createUpdateTracker(new BuddyListTrackerDataModel("c2", "ann@chat")));
        assertEquals(1, db.buddyListTrackerDAOManager.getTotalRows());
        assertEquals("c2", db.buddyListTrackerDAOManager.getBuddyTrackerListByParam(BuddyListTrackerDataModel.FIELD_NAME_JID, "ann@chat").get(0).getContact_id());

        UserSettingsDataModel setting = new UserSettingsDataModel();
        setting.setContact_reference(7);
        setting.setMeta_data("{}");
        db.userSettingsDAOManager.saveUserSettings(setting);
        // The setting is found again by its contact_reference value 7.
        assertEquals("{}", db.userSettingsDAOManager.getUserSettingsBySingleIntegerParameter("contact_reference", 7).getMeta_data());
        assertFalse(db.userSettingsDAOManager.getUserSettingsList().isEmpty());
    }

    /**
     * Missed calls are marked unseen here, which the missed-call counts depend on; "acct" is the
     * group value the counts and deletes in the tests select by.
     */
    private static RecentDataModel call(String number, int category, long start) {
        RecentDataModel call = new RecentDataModel();
        call.setCommunication_type(CommunicationKind.CALL.getValue());
        call.setCommunication_type_category(category);
        call.setDestination_phone_number(number);
        call.setStart_timer(start);
        call.setGroup_by_data("acct");
        if (category == CallMessageType.MISS_CALL.getValue()) {
            call.setMessage_status(SeenState.UNSEEN.getValue());
        }
        return call;
    }

    /**
     * The recipient number doubles as the recipient contact id.
     */
    private static SMSDataModel sms(String recipient, String body, long time, MessageReadState state, String uuid) {
        SMSDataModel sms = new SMSDataModel();
        sms.setSms_recipient(recipient);
        sms.setSms_recipient_contact_id(recipient);
        sms.setSms_body(body);
        sms.setSms_time(time);
        sms.setSms_receive_is_read(state.getValue());
        sms.setSms_uuid(uuid);
        return sms;
    }
}
