package com.sb.app.application;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.brotecs.phoring.R;
import com.sb.app.contact.ContactListFragment;
import com.sb.app.message.ui.ConversationListFragment;
import com.sb.app.profile.VoipAccount;
import com.sb.app.profile.ProfileSettingsActivity;
import com.sb.app.recent.RecentCallsFragment;
import com.sb.app.settings.PrivacyPolicy;
import com.sb.sdk.sipmanager.RegistrationStatus;
import com.sb.sdk.util.AppUtils;

import java.util.Collections;
import java.util.List;

import app.base.BaseActivity;
import core.env.app.config.AppBuildConfig;
import core.env.app.config.AppFlavor;

/**
 * The main screen: the launcher. A first run (EULA not yet agreed) goes to the welcome slides;
 * later runs show the four tabs (keypad, recents, contacts, messages) and the navigation drawer,
 * and keep VoipService started and bound. Services and screens message it through getHandler()
 * (what 2, with an action_type); its tab fragments hand it the numbers to dial.
 */
public class MainActivity extends BaseActivity implements FragmentInteractionListener {

    private static final String TAG = MainActivity.class.getSimpleName();

    private static MainActivity instance;
    private static Handler handler;

    /** The drawer, which the keypad's profile menu opens. */
    public static DrawerLayout drawerLayout;
    /** The messages tab's badge; BaseActivity clears it when that tab is shown. */
    public static SlidingTabLayoutView.BadgeCountListener pagerListener;

    /** Told when the main screen closes a screen state, e.g. the recents selection. */
    public interface CloseListener {
        void onClose();
    }

    /** Told when the main screen leaves the messages list, e.g. to end its selection. */
    public interface SyncListener {
        void onSyncComplete();
    }

    public static MainActivity getInstance() {
        return instance;
    }

    public static Handler getHandler() {
        return handler;
    }

    /** Called after the drawer is opened from the keypad; nothing more is to be done. */
    public static void noop() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // First run: the welcome slides lead to the EULA, whose Agree records the choice.
        if (!AppPreferences.isEulaPrivacyLearned()) {
            startActivity(new Intent(this, WelcomeActivity.class));
            finish();
            return;
        }
        instance = this;
        handler = new Handler(Looper.getMainLooper(), this::handleMessage);
        setContentView(R.layout.activity_main);
        drawerLayout = findViewById(R.id.drawer_layout);
        init_slider();
        setUpBadges();
        setUpDrawer();
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                AppPreferences.setLastSelectedTabPosition(position);
                // Leaving a list ends its selection.
                if (AppSettings.activityCallback != null) {
                    AppSettings.activityCallback.onClose();
                }
                if (AppSettings.activityListener != null) {
                    AppSettings.activityListener.onSyncComplete();
                }
            }
        });
        VOIPServiceAlive();
        // The contacts sync account, and the load job that adds its "call via" rows.
        if (com.sb.sdk.util.PermissionChecker.hasContactPermissions(this)) {
            if (android.accounts.AccountManager.get(this).getAccountsByType("com.brotecs.skylar").length == 0) {
                addNewAccount("com.brotecs.skylar", null, this, this);
            }
            AppBootstrap.getContactSyncManager().scheduleOneOffSync();
        }
        redirect(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        redirect(intent);
    }

    @Override
    protected void onDestroy() {
        if (instance == this) {
            instance = null;
            handler = null;
            drawerLayout = null;
            pagerListener = null;
            RecentCallsFragment.setTabListener(null);
            ConversationListFragment.setTabCallback(null);
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        if (drawerLayout != null && drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
            return;
        }
        super.onBackPressed();
    }

    /** Permission results reach the tab fragments that asked. */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /** A screen that sends the user home may name where to go on: "dir_profile" is the account list. */
    private void redirect(Intent intent) {
        if (intent != null && "dir_profile".equals(intent.getStringExtra("REDIRECT_LOCATION"))) {
            openAccounts(true);
        }
    }

    /** The account list; a redirected one shows its last row, where a new account lands. */
    private void openAccounts(boolean redirected) {
        Intent intent = new Intent(this, ProfileSettingsActivity.class);
        intent.putExtra("REDIRECTED", redirected);
        startActivity(intent);
    }

    private void setUpBadges() {
        final int messages = TabPositions.indexOfMessage();
        final int history = TabPositions.indexOfHistory();
        pagerListener = (show, count) -> {
            if (!show) {
                AppPreferences.setMsgNotificationBadgeCounter(0);
            }
            tabs.setBadge(messages, show, count);
        };
        RecentCallsFragment.setTabListener((show, count) -> {
            if (!show) {
                AppPreferences.setRecentNotificationBadgeCounter(0);
            }
            tabs.setBadge(history, show, count);
        });
        ConversationListFragment.setTabCallback(pagerListener);
        showBadge(history, AppPreferences.getRecentNotificationBadgeCounter());
        showBadge(messages, AppPreferences.getMsgNotificationBadgeCounter());
    }

    private void showBadge(int position, int count) {
        tabs.setBadge(position, count > 0, count);
    }

    private void setUpDrawer() {
        drawerItem(R.id.nav_accounts, v -> openAccounts(false));
        drawerItem(R.id.nav_welcome, v -> {
            Intent intent = new Intent(this, WelcomeActivity.class);
            intent.putExtra(AppSettings.fromMainActivityKey, 11);
            startActivity(intent);
        });
        // settings.About lists the GoDirect flavor's about items; the other flavors show AboutActivity.
        drawerItem(R.id.nav_about, v -> {
            if (AppBuildConfig.flavor == AppFlavor.GODIRECT) {
                startAboutActivity();
            } else {
                startActivity(new Intent(this, AboutActivity.class));
            }
        });
        drawerItem(R.id.nav_rates, v -> startActivity(new Intent(this, PhoringOutActivity.class)));
        drawerItem(R.id.nav_faq, v -> startActivity(new Intent(this, FaqActivity.class)));
        drawerItem(R.id.nav_privacy, v -> startActivity(new Intent(this, PrivacyPolicy.class)));
        drawerItem(R.id.nav_profile, v -> startActivity(new Intent(this, ProfileActivity.class)));
        drawerItem(R.id.nav_account_status, v -> startActivity(new Intent(this, AccountStatusActivity.class)));
        drawerItem(R.id.nav_credit, v -> startActivity(new Intent(this, CreditActivity.class)));
        drawerItem(R.id.nav_billing, v -> startActivity(new Intent(this, BillingActivity.class)));
        drawerItem(R.id.nav_preference, v -> startActivity(new Intent(this, PreferenceActivity.class)));
        drawerItem(R.id.nav_subscription, v -> startActivity(new Intent(this, SubscriptionActivity.class)));
    }

    private void drawerItem(int id, View.OnClickListener listener) {
        findViewById(id).setOnClickListener(v -> {
            drawerLayout.closeDrawer(GravityCompat.START);
            listener.onClick(v);
        });
    }

    /** Messages of what 2 from VoipService and the screens, told apart by action_type. */
    private boolean handleMessage(Message msg) {
        if (msg.what != 2) {
            return false;
        }
        int actionType = msg.getData().getInt("action_type");
        AppUtils.logInfo(TAG, "handleMessage action_type " + actionType);
        switch (actionType) {
            case 0:
            case 15:
                showRegistrationStatus();
                break;
            case 4:
                showBadge(TabPositions.indexOfHistory(), AppPreferences.getRecentNotificationBadgeCounter());
                break;
            case 17:
            case 18:
                showBadge(TabPositions.indexOfMessage(), AppPreferences.getMsgNotificationBadgeCounter());
                notifyMessageListUpdate();
                break;
            case 16:
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO}, 1);
                break;
            case 21:
                navigateToRecentMissedCallTab();
                break;
            default:
                break;
        }
        return true;
    }

    /** The toolbar's subtitle counts the accounts that are registered. */
    private void showRegistrationStatus() {
        List<VoipAccount> accounts = AppBootstrap.getCallManager().hasAccounts()
                ? AppBootstrap.getCallManager().getAccounts() : Collections.<VoipAccount>emptyList();
        int registered = 0;
        for (VoipAccount account : accounts) {
            if (account.getStatus() == RegistrationStatus.REGISTERED) {
                registered++;
            }
        }
        toolbar.setSubtitle(getString(R.string.reg_status_registered, registered, accounts.size()));
    }

    /** A number dialled on the keypad (action_type 1) or in the recents (2) goes to VoipService as a call. */
    @Override
    public void onFragmentInteraction(Bundle data) {
        int actionType = data.getInt("action_type");
        if (actionType == 1 || actionType == 2) {
            Message msg = Message.obtain(null, 1);
            msg.setData(callBundle(data.getString("dial_number")));
            AppSettings.getVoipServiceManager().sendMessage(msg);
        }
    }

    public void sendRecentRefreshMessage() {
        sendToFragment(RecentCallsFragment.getHandler(), 2);
    }

    public void sendMessageRefreshMessage() {
        sendToFragment(ConversationListFragment.getUiHandler(), 0);
    }

    public void sendContactRefreshMessage() {
        sendToFragment(ContactListFragment.getHandler(), 2);
    }

    /** A tab's fragment is told with what 3 that it is shown; dropped while it has no handler. */
    private void sendToFragment(Handler target, int actionType) {
        if (target != null) {
            Message msg = Message.obtain(target, 3);
            Bundle bundle = new Bundle();
            bundle.putInt("action_type", actionType);
            msg.setData(bundle);
            msg.sendToTarget();
        }
    }
}
