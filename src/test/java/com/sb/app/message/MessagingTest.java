/*
 * Robolectric tests of the Messages tab and the chat screen, run against a ProviderApiServer
 * started for each test. setUp signs up a subscriber on the server, stores its token and number in
 * AppPreferences and points ApiClient at the server; stop cancels queued Volley requests and stops
 * the server. Tests build either MainActivity with VoipService bound (mainScreen) or a
 * ChattingActivityMessage straight from an intent. Replies come back from other threads, so
 * assertions go through waitFor, which keeps idling the main looper until its condition holds. The
 * store helper writes received, read messages directly through SMSDAOManager so that thread lists
 * can be set up without the server.
 */
package com.sb.app.message;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.provider.ContactsContract;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.brotecs.phoring.R;
import com.pchmn.materialchips.ChipsInput;
import com.sb.app.application.ApiClient;
import com.sb.app.application.AppPreferences;
import com.sb.app.application.AppSettings;
import com.sb.app.application.MainActivity;
import com.sb.app.application.TabPositions;
import com.sb.app.application.VoipService;
import com.sb.app.message.ui.ChattingActivityMessage;
import com.sb.app.message.ui.ConversationListFragment;
import com.sb.sdk.dbmanager.DatabaseTestSupport;
import com.sb.sdk.dbmanager.SMSDAOManager;
import com.sb.sdk.dbmanager.SMSDataModel;
import com.sb.sdk.util.MessageReadState;
import com.sb.sdk.util.ReadSendAction;
import com.sb.sdk.util.SmsSendState;
import com.sb.stubs.api.ProviderApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * SMS through the app's own wiring: the chat sends through VoipService (action 46) to the provider
 * API stand-in's send_sms; VoipService polls get_sms, and what arrives shows in the Messages tab,
 * unread until its thread is opened.
 */
@RunWith(RobolectricTestRunner.class)
public class MessagingTest {
    /**
     * The user's own number, under which the server records every SMS sent; sentSms(PHONE) reads
     * these back.
     */
    private static final String PHONE = "+4915112345678";
    private ProviderApiServer server;
    private SMSDAOManager sms;
    /**
     * The number the server assigned to this subscriber, without a "+"; deliverSms addresses
     * incoming messages to it, and AppPreferences stores it with a "+".
     */
    private String did;
    /**
     * Kept so that a test can take the main screen through pause, stop and destroy itself.
     */
    private ActivityController<MainActivity> mainController;

    @Before
    public void signedUpUser() throws Exception {
        sms = DatabaseTestSupport.open(DatabaseTestSupport.start()).smsdaoManager;
        server = ProviderApiServer.start(0);
        AppPreferences.setWebUrl(server.getWebUrl());
        // Called after setWebUrl so that the endpoint URLs are built from the server just started.
        ApiClient.Endpoints.refreshUrls();
        // The server returns the token at index 0 and the assigned number at index 1.
        String[] subscriber = server.subscriber(PHONE, "DE");
        did = subscriber[1];
        AppPreferences.setEulaPrivacyLearned(true);
        AppPreferences.setPhoneNumber(PHONE);
        AppPreferences.setToken(subscriber[0]);
        AppPreferences.setSelectedDid("+" + did);
        // SMS is switched on for the number's country; the no-service test turns it off again
        // before building the screen.
        AppPreferences.setSelectedDidCountrySmsStatus(true);
        // Robolectric keeps statics between tests: this run's main screen binds its own service,
        // and no chat of an earlier test is taken as open.
        AppSettings.getVoipServiceManager().setConnected(false);
        AppSettings.selectedCountry = "";
    }

    @After
    public void stop() {
        // a reply still on its way would be delivered into the next test, before its application exists
        ((com.android.volley.RequestQueue) ReflectionHelpers.getField(ReflectionHelpers.getStaticField(ApiClient.class, "requestManager"),
                "requestQueue")).cancelAll(request -> true);
        ProviderApiServer.stop();
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // At most 500 rounds of 20 ms, about ten seconds, with an idle in each round so that
        // results posted from other threads run.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        // A last idle and check; a condition that never held fails the test here instead of
        // letting it go on with stale views.
        ShadowLooper.idleMainLooper();
        assertTrue(condition.getAsBoolean());
    }

    /** The main screen, with VoipService started and bound as Android runs them. */
    private MainActivity mainScreen() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VoipService.class);
        // The service is created and started the way the system would, with start id 1.
        ServiceController<VoipService> service = Robolectric.buildService(VoipService.class, intent).create().startCommand(0, 1);
        // Registers the service's own binder for this intent, so that the activity's bindService
        // connects to this instance.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                intent, intent.getComponent(), service.get().onBind(intent));
        // setup takes the activity through create, start and resume; the idle then runs whatever
        // those steps posted.
        mainController = Robolectric.buildActivity(MainActivity.class).setup();
        ShadowLooper.idleMainLooper();
        return mainController.get();
    }

    private static ConversationListFragment messagesTab(MainActivity main) {
        ((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(TabPositions.indexOfMessage(), false);
        ShadowLooper.idleMainLooper();
        // The tab's fragment is found by its type; if the page was never created, the test fails
        // with an AssertionError.
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof ConversationListFragment) {
                return (ConversationListFragment) fragment;
            }
        }
        throw new AssertionError("no Messages tab");
    }

    private static <T extends Activity> T open(Activity from, Class<T> type) {
        // Takes the intent the last action started, checks which class it targets and builds that
        // activity from it, so its extras reach it.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup().get();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void anSmsTheServerHoldsArrivesUnreadInTheMessagesTabAndIsReadOnceItsThreadIsOpened() throws Exception {
        // The message is waiting on the server before the main screen exists, so it can only
        // arrive through the polling started with the service.
        assertTrue(server.deliverSms(did, "+4917011122233", "Are you home?"));
        MainActivity main = mainScreen();
        waitFor(() -> sms.getTotalUnReadSMS() == 1);
        // The single unread message shows as a badge count of one.
        assertEquals(1, AppPreferences.getMsgNotificationBadgeCounter());

        View tab = messagesTab(main).getView();
        ListView threads = tab.findViewById(R.id.buddyChatHistoryListF);
        waitFor(() -> threads.getAdapter() != null && threads.getAdapter().getCount() == 1);
        View row = threads.getAdapter().getView(0, null, threads);
        assertEquals("+4917011122233", text(row, R.id.conversation_recipient));
        assertEquals("Are you home?", text(row, R.id.conversation_body));
        // The thread is still unread, so its recipient is bold, yet opening the tab has already
        // reset the badge to zero.
        assertEquals(Typeface.BOLD, ((TextView) row.findViewById(R.id.conversation_recipient)).getTypeface().getStyle());
        assertEquals(0, AppPreferences.getMsgNotificationBadgeCounter());

        threads.performItemClick(row, 0, 0);
        // The unread count is checked once the chat is started: by then the click has marked the
        // thread read.
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        assertEquals(0, sms.getTotalUnReadSMS());
        ChattingActivityMessage chat = open(main, ChattingActivityMessage.class);
        ListView messages = chat.findViewById(R.id.messages_view);
        // One message gives two rows, and the message is at position 1.
        waitFor(() -> messages.getAdapter().getCount() == 2);
        assertEquals("Are you home?", text(messages.getAdapter().getView(1, null, messages), R.id.chat_message_body));

        // One more while the thread is open: the next poll brings it into the thread, read.
        assertTrue(server.deliverSms(did, "+4917011122233", "Dinner?"));
        // Advances the main looper clock by 30 seconds so that the next scheduled poll comes due.
        ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);
        waitFor(() -> messages.getAdapter().getCount() == 3);
        waitFor(() -> sms.getTotalUnReadSMS() == 0 && AppPreferences.getMsgNotificationBadgeCounter() == 0);
    }

    @Test
    public void theTabShowsAnSmsThatArrivesAfterItsPageWasLeftAndOpenedAgain() throws Exception {
        MainActivity main = mainScreen();
        // The page is visited once and left for the keypad, so the later message arrives for a
        // page that was created and then left.
        messagesTab(main);
        ((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(TabPositions.indexOfDialPad(), false);
        ShadowLooper.idleMainLooper();
        ListView threads = messagesTab(main).getView().findViewById(R.id.buddyChatHistoryListF);
        // the page's own load, of no threads, is done first
        Thread.sleep(500);
        ShadowLooper.idleMainLooper();
        assertTrue(server.deliverSms(did, "+4917011122233", "Are you home?"));
        ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);
        waitFor(() -> threads.getAdapter().getCount() == 1);
    }

    @Test
    public void threadsReadAfterTheMainScreenClosedAreDropped() throws Exception {
        MainActivity main = mainScreen();
        messagesTab(main);
        List<Runnable> reads = new ArrayList<>();
        // AsyncTask runnables are captured in reads instead of run; the executor is restored right
        // after.
        ShadowPausedAsyncTask.overrideExecutor(reads::add);
        main.sendMessageRefreshMessage();
        ShadowLooper.idleMainLooper();
        ShadowPausedAsyncTask.overrideExecutor(null);
        // Refreshing queues exactly one thread read.
        assertEquals(1, reads.size());
        mainController.pause().stop().destroy();
        // The captured read runs only after the main screen is destroyed, and the idle delivers
        // its result. The test passes when nothing throws.
        reads.get(0).run();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void aThreadOpenedByNumberSendsThroughTheServerAndShowsTheStoredMessage() throws Exception {
        mainScreen();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChattingActivityMessage.class)
                .putExtra("compose_message", false).putExtra("sms_receipent", "+4917099887766").putExtra("sms_receipent_contact_ref", "0");
        ChattingActivityMessage chat = Robolectric.buildActivity(ChattingActivityMessage.class, intent).setup().get();
        ((EditText) chat.findViewById(R.id.chat_textinput)).setText("On my way");
        chat.findViewById(R.id.chatTextSendButton).performClick();

        waitFor(() -> server.sentSms(PHONE).size() == 1);
        // The server receives the recipient without its "+" at index 0 and the text at index 1.
        assertEquals("4917099887766", server.sentSms(PHONE).get(0)[0]);
        assertEquals("On my way", server.sentSms(PHONE).get(0)[1]);
        ListView messages = chat.findViewById(R.id.messages_view);
        waitFor(() -> messages.getAdapter().getCount() == 2);
        List<SMSDataModel> stored = sms.getSMSListByRecipientOrderByTimestamp("+4917099887766");
        assertEquals(1, stored.size());
        assertEquals(SmsSendState.SENT.getValue(), stored.get(0).getSms_send_state());
        // The stored copy is marked as sent and as an outgoing message.
        assertEquals(MessageReadState.SEND.getValue(), stored.get(0).getSms_receive_is_read());
        assertEquals("On my way", text(messages.getAdapter().getView(1, null, messages), R.id.chat_message_body));
        // The input is usable again once sending is done.
        assertTrue(chat.findViewById(R.id.chat_textinput).isClickable());
    }

    @Test
    public void composeSendsOneSmsToEachChipAndClosesWhenAllAreStored() throws Exception {
        // A second subscriber, so one of the two recipients is a number the server knows.
        String friend = server.subscriber("+4917055544433", "DE")[1];
        MainActivity main = mainScreen();
        messagesTab(main).getView().findViewById(R.id.compose_msg).performClick();
        ChattingActivityMessage chat = open(main, ChattingActivityMessage.class);
        ChipsInput chips = chat.findViewById(R.id.chips_input);
        // Child 1 of the ChipsInput is its text field; each trailing blank turns the typed number
        // into a chip, so two setText calls leave two chips.
        EditText recipients = (EditText) chips.getChildAt(1);
        recipients.setText("+4917099887766 ");
        recipients.setText("+" + friend + " ");
        assertEquals(2, chips.getSelectedChipList().size());
        ((EditText) chat.findViewById(R.id.chat_textinput)).setText("Dinner at eight");
        chat.findViewById(R.id.chatTextSendButton).performClick();

        waitFor(() -> server.sentSms(PHONE).size() == 2);
        // Messages go out in chip order, so the friend's message is the second one sent.
        assertEquals(friend, server.sentSms(PHONE).get(1)[0]);
        waitFor(chat::isFinishing);
        assertEquals(SmsSendState.DELIVERED.getValue(),
                sms.getSMSListByRecipientOrderByTimestamp("+" + friend).get(0).getSms_send_state());
    }

    /**
     * Stores a received, already read message with the given time; the times decide the order of
     * the threads.
     */
    private void store(String recipient, long time, String body) {
        SMSDataModel message = new SMSDataModel();
        message.setSms_recipient(recipient);
        message.setSms_recipient_contact_id("0");
        message.setSms_time(time);
        message.setSms_body(body);
        message.setSms_type(ReadSendAction.READ.getValue());
        message.setSms_send_state(SmsSendState.RECEIVED.getValue());
        message.setSms_receive_is_read(MessageReadState.READ.getValue());
        message.setSms_uuid("0");
        sms.create(message);
    }

    private static String row(ListView list, int position, int id) {
        return text(list.getAdapter().getView(position, null, list), id);
    }

    @Test
    public void theTabListsOneThreadPerNumberNewestFirstAndSearchFindsNumbersAndTexts() throws Exception {
        // The two numbers give two threads, with +4917011111111 first because its newest message
        // (3000) is the latest.
        store("+4917011111111", 1000, "Lunch?");
        store("+4917022222222", 2000, "Call me back");
        store("+4917011111111", 3000, "Pizza then");
        MainActivity main = mainScreen();
        View tab = messagesTab(main).getView();
        ListView threads = tab.findViewById(R.id.buddyChatHistoryListF);
        waitFor(() -> threads.getAdapter() != null && threads.getAdapter().getCount() == 2);
        assertEquals("+4917011111111", row(threads, 0, R.id.conversation_recipient));
        assertEquals("Pizza then", row(threads, 0, R.id.conversation_body));
        assertEquals("Call me back", row(threads, 1, R.id.conversation_body));

        Toolbar toolbar = main.findViewById(R.id.tool_bar);
        // The search box is the action view of the toolbar's search menu item.
        SearchView search = (SearchView) toolbar.getMenu().findItem(R.id.menu_contact_search).getActionView();
        // The tab shows its title with the search button beside it, not an open search.
        assertEquals("Messages", toolbar.getTitle().toString());
        assertFalse(toolbar.hasExpandedActionView());
        ListView found = tab.findViewById(R.id.buddyChatHistoryListSearch);
        // "back" matches only the text "Call me back", and the result list becomes visible.
        search.setQuery("back", false);
        waitFor(() -> found.getVisibility() == View.VISIBLE && found.getAdapter().getCount() == 1);
        assertEquals("+4917022222222", row(found, 0, R.id.conversation_recipient));
        // "1111" matches a number, not a text.
        search.setQuery("1111", false);
        waitFor(() -> found.getAdapter().getCount() == 1 && row(found, 0, R.id.conversation_recipient).equals("+4917011111111"));
        search.setQuery("nothing like it", false);
        // With no match the results list is hidden and the empty-state view is shown.
        waitFor(() -> tab.findViewById(R.id.no_messages).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, found.getVisibility());
    }

    @Test
    public void composeKeepsOnlyChipsWithACountryPrefixAndAtLeastFiveCharacters() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChattingActivityMessage.class)
                .putExtra("compose_message", true);
        ChattingActivityMessage chat = Robolectric.buildActivity(ChattingActivityMessage.class, intent).setup().get();
        ChipsInput chips = chat.findViewById(R.id.chips_input);
        EditText recipients = (EditText) chips.getChildAt(1);
        EditText message = chat.findViewById(R.id.chat_textinput);
        // A number is taken as a chip when a blank follows it or when the message field is entered.
        for (String[] typed : new String[][]{{"+491", "number_is_too_short"}, {"01701234567 ", "dialplan_dialog_message_warning"}}) {
            recipients.requestFocus();
            recipients.setText(typed[0]);
            message.requestFocus();
            ShadowLooper.idleMainLooper();
            DialogFragment dialog = (DialogFragment) chat.getSupportFragmentManager().findFragmentByTag(typed[1]);
            dialog.getView().findViewById(R.id.ok_btn).performClick();
            ShadowLooper.idleMainLooper();
            assertEquals(0, chips.getSelectedChipList().size());
        }
        // A valid number followed by a blank becomes the single chip, which makes the send button
        // usable.
        recipients.setText("+491701234567 ");
        message.setText("Hi");
        assertEquals(1, chips.getSelectedChipList().size());
        assertTrue(chat.findViewById(R.id.chatTextSendButton).isClickable());
    }

    @Test
    public void callingAThreadsNumberWithoutACountryPrefixWarnsInsteadOfDialling() {
        // Granting audio recording means the call path reaches the number check instead of
        // stopping at a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.RECORD_AUDIO);
        store("01701234567", 1000, "Hello");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChattingActivityMessage.class)
                .putExtra("compose_message", false)
                .putExtra("sms_model", sms.getSMSListByRecipientOrderByTimestamp("01701234567").get(0));
        ChattingActivityMessage chat = Robolectric.buildActivity(ChattingActivityMessage.class, intent).setup().get();
        shadowOf(chat).clickMenuItem(R.id.action_call);
        ShadowLooper.idleMainLooper();
        DialogFragment warning = (DialogFragment) chat.getSupportFragmentManager().findFragmentByTag("dialplan_dialog_call_warning");
        warning.getView().findViewById(R.id.ok_btn).performClick();
        ShadowLooper.idleMainLooper();
        // Confirming the warning leaves the chat open instead of dialling or closing it.
        assertFalse(chat.isFinishing());
    }

    /** The long-press menu of a chat row, as the list shows it, with its item of this id. */
    private static MenuItem rowMenu(ChattingActivityMessage chat, int position, int itemId) {
        // The menu the chat's context menu fills, read back afterwards.
        RoboMenu menu = new RoboMenu(chat);
        // The proxy answers the methods ContextMenu itself declares, such as the header setters,
        // by returning itself and doing nothing. Every inherited Menu method goes to the RoboMenu,
        // so the items the chat adds land there.
        ContextMenu contextMenu = (ContextMenu) Proxy.newProxyInstance(ContextMenu.class.getClassLoader(),
                new Class<?>[]{ContextMenu.class}, (proxy, method, args) ->
                        method.getDeclaringClass() == ContextMenu.class ? proxy : method.invoke(menu, args));
        ListView messages = chat.findViewById(R.id.messages_view);
        // The menu info carries the row's view, and its position doubles as the id.
        chat.onCreateContextMenu(contextMenu, messages, new AdapterView.AdapterContextMenuInfo(
                messages.getAdapter().getView(position, null, messages), position, position));
        return menu.findItem(itemId);
    }

    @Test
    public void aMessageTheServerRefusedIsMarkedFailedAndCanBeCopiedAndSentAgainFromItsMenu() throws Exception {
        mainScreen();
        // A number the server does not know, so the send is refused: it is stored as FAIL and the
        // server records nothing.
        AppPreferences.setSelectedDid("+4900000000");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChattingActivityMessage.class)
                .putExtra("compose_message", false).putExtra("sms_receipent", "+4917044455566")
                .putExtra("sms_receipent_contact_ref", "0");
        ChattingActivityMessage chat = Robolectric.buildActivity(ChattingActivityMessage.class, intent).setup().get();
        ((EditText) chat.findViewById(R.id.chat_textinput)).setText("Ping");
        chat.findViewById(R.id.chatTextSendButton).performClick();
        ListView messages = chat.findViewById(R.id.messages_view);
        waitFor(() -> messages.getAdapter().getCount() == 2);
        assertEquals(SmsSendState.FAIL.getValue(), sms.getSMSListByRecipientOrderByTimestamp("+4917044455566").get(0).getSms_send_state());
        assertTrue(server.sentSms(PHONE).isEmpty());

        chat.onContextItemSelected(rowMenu(chat, 1, R.id.copy_message));
        ClipboardManager clipboard = (ClipboardManager) chat.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("Ping", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // The real number is restored before the resend, so the second attempt succeeds.
        AppPreferences.setSelectedDid("+" + did);
        MenuItem again = rowMenu(chat, 1, R.id.send_again);
        assertTrue(again.isVisible());
        chat.onContextItemSelected(again);
        waitFor(() -> server.sentSms(PHONE).size() == 1);
        waitFor(() -> sms.getSMSListByRecipientOrderByTimestamp("+4917044455566").get(0).getSms_send_state()
                == SmsSendState.SENT.getValue());
        // The resend updates the same stored message instead of adding another.
        assertEquals(1, sms.getSMSListByRecipientOrderByTimestamp("+4917044455566").size());
        // Once the message is SENT, its menu no longer offers sending it again.
        waitFor(() -> !rowMenu(chat, 1, R.id.send_again).isVisible());
    }

    @Test
    public void selectedThreadsAreDeletedTogether() throws Exception {
        store("+4917011111111", 1000, "Lunch?");
        store("+4917022222222", 2000, "Call me back");
        store("+4917033333333", 3000, "See you");
        MainActivity main = mainScreen();
        View tab = messagesTab(main).getView();
        ListView threads = tab.findViewById(R.id.buddyChatHistoryListF);
        waitFor(() -> threads.getAdapter() != null && threads.getAdapter().getCount() == 3);
        // Newest first, row 0 is +4917033333333 and row 2 is +4917011111111. The long press starts
        // a selection with row 0, the click adds row 2, and deleting both leaves only
        // +4917022222222.
        threads.getOnItemLongClickListener().onItemLongClick(threads, threads.getAdapter().getView(0, null, threads), 0, 0);
        threads.performItemClick(threads.getAdapter().getView(2, null, threads), 2, 2);
        shadowOf(main).clickMenuItem(R.id.msg_menu_item_delete);
        ShadowLooper.idleMainLooper();
        ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag("Delete Dialog")).getView()
                .findViewById(R.id.btn_ok).performClick();
        waitFor(() -> threads.getAdapter().getCount() == 1);
        assertEquals("+4917022222222", row(threads, 0, R.id.conversation_recipient));
        assertEquals(1, sms.getSMSListByRecipientOrderByTimestamp("+4917022222222").size());
    }

    @Test
    public void withoutSmsServiceTheTabOffersNoComposeAndSaysSo() {
        // Set before the screen is built, because the tab reads the status as it opens.
        AppPreferences.setSelectedDidCountrySmsStatus(false);
        View tab = messagesTab(mainScreen()).getView();
        assertEquals(View.GONE, tab.findViewById(R.id.compose_msg).getVisibility());
        assertEquals("Messaging service is not available", text(tab, R.id.no_messages));
    }

    @Test
    public void aThreadsNumberGoesToTheContactsAppAndClearingTheThreadDeletesItAndCloses() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_CONTACTS,
                android.Manifest.permission.WRITE_CONTACTS);
        store("+4917077788899", 1000, "Who is this?");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChattingActivityMessage.class)
                .putExtra("compose_message", false)
                .putExtra("sms_model", sms.getSMSListByRecipientOrderByTimestamp("+4917077788899").get(0));
        ChattingActivityMessage chat = Robolectric.buildActivity(ChattingActivityMessage.class, intent).setup().get();
        shadowOf(chat).clickMenuItem(R.id.action_add_buddy);
        ShadowLooper.idleMainLooper();
        // Adding the contact asks for confirmation first; the contacts app intent only follows
        // once OK is pressed.
        lastDialog(chat).getView().findViewById(R.id.btn_ok).performClick();
        Intent insert = shadowOf(chat).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSERT_OR_EDIT, insert.getAction());
        assertEquals("+4917077788899", insert.getStringExtra(ContactsContract.Intents.Insert.PHONE));

        shadowOf(chat).clickMenuItem(R.id.action_delete_thread);
        ShadowLooper.idleMainLooper();
        lastDialog(chat).getView().findViewById(R.id.btn_ok).performClick();
        // Clearing the thread deletes its stored messages and closes the chat.
        waitFor(chat::isFinishing);
        assertTrue(sms.getSMSListByRecipientOrderByTimestamp("+4917077788899").isEmpty());
    }

    /**
     * The fragment added last is taken as the dialog just shown; the cast fails if it is not a
     * dialog.
     */
    private static DialogFragment lastDialog(ChattingActivityMessage chat) {
        List<Fragment> shown = chat.getSupportFragmentManager().getFragments();
        return (DialogFragment) shown.get(shown.size() - 1);
    }
}
