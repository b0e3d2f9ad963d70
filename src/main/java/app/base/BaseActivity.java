/*
 * Base activity that controls the VoIP service, sets up the toolbar and the tabbed ViewPager, and
 * moves profile records between the database and Profile objects. Service control goes through the
 * shared service manager from AppSettings: VOIPServiceAlive starts and then binds, and
 * VOIPServiceDestroy unbinds and then stops. Screens and fragments are told about changes by
 * Message objects whose bundle carries an "action_type". The service manager receives them
 * directly, and the fragments receive them through their static handlers. onCreate sets context,
 * and init_slider then sets toolbar, pager and tabs. The toolbar and navigation helpers need
 * init_slider to have run first.
 */
package app.base;

import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.text.Html;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.brotecs.phoring.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sb.app.application.AppBootstrap;
import com.sb.app.application.AppPreferences;
import com.sb.app.application.AppSettings;
import com.sb.app.application.MainActivity;
import com.sb.app.application.SlidingTabLayoutView;
import com.sb.app.application.TabPagerAdapter;
import com.sb.app.application.TabPositions;
import com.sb.app.application.VoipService;
import com.sb.app.application.util.MainTab;
import com.sb.app.contact.ContactListFragment;
import com.sb.app.contact.contacticonmarge.ContactMimeTypes;
import com.sb.app.message.ui.ConversationListFragment;
import com.sb.app.settings.About;
import com.sb.sdk.dbmanager.DialPlanDataModel;
import com.sb.sdk.dbmanager.ProfileDataModel;
import com.sb.sdk.profilemanager.DialPlan;
import com.sb.sdk.profilemanager.Profile;
import com.sb.sdk.profilemanager.ProfileType;
import com.sb.sdk.util.AppUtils;
import com.sb.sdk.util.PreferenceStore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Subclasses get lifecycle logging, service start/stop/bind helpers, tab setup and profile
 * conversion. No abstract method is declared, so a subclass only overrides what it needs.
 */
public abstract class BaseActivity   extends AppCompatActivity
{
	private static final String TAG_SERVICE = "App_Service";
	private static final String TAG = BaseActivity.class.getSimpleName();

	/**
	 * Per-instance guard: startAppService skips startService while it is true, and stopAppService
	 * clears it. Another activity instance keeps its own copy.
	 */
	private boolean serviceStarted = false;
	public boolean doStartBackToCallWidget = true;
	/**
	 * These flags are only read back through the getters below. Subclasses set them.
	 * isMessageOnline and isDefaultOnlineProSelected start as true.
	 */
	protected boolean mOfflineProfileMode = false;
	protected boolean isOnlineTypeAccount = false;
	protected boolean isMessageOnline = true;
	protected boolean isDefaultOnlineProSelected = true;

	/**
	 * Set through setUpdateProfileStatus and called on every tab selection. While it is null, no
	 * callback is made.
	 */
	private ProfileStatusListener updateProfileStatus;

	/**
	 * Assigned from getBaseContext in onCreate and null before that. init_slider reads it for the
	 * subtitle, so init_slider must run after onCreate.
	 */
	protected Context context;

	/**
	 * Assigned only in init_slider. setToolbarTitleStyle and setToolbarSubTitleStyle dereference
	 * it, so calling them earlier throws NullPointerException.
	 */
	protected Toolbar toolbar;

	/**
	 * Static, so the value is shared by every instance of every subclass.
	 */
	protected static boolean mInProgressState = false;

	protected InProgressStateTask mInProgressStateAsyncTask;


	/**
	 * doInBackground throws AbstractMethodError, so a subclass must override it before the task is
	 * executed.
	 */
	protected static class InProgressStateTask extends AsyncTask<String, Integer, String>
	{
		@Override
		protected String doInBackground(String... params)
		{
			throw new AbstractMethodError();
		}

	}

	/**
	 * Registered on the pager at the end of init_slider. It therefore fires only for page changes
	 * made after setup.
	 */
	ViewPager.OnPageChangeListener myOnPageChangeListener = new ViewPager.OnPageChangeListener()
	{
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
		{
			hideKeyboard(); 	// in case the keyboard is displayed while swiping
		}


		@Override
		public void onPageSelected(int position)
		{
			hideKeyboard();
			// Opening the message tab resets the legacy id to 0 and clears the badge with a count
			// of 0. MainActivity.pagerListener is static and must already be set.
			if(position == TabPositions.indexOfMessage())
			{
				PreferenceStore.setLegacyId(0);
				MainActivity.pagerListener.updateBadgeCount(false, 0);
			}
			// Called for any selected page, before the refresh message for that page is sent.
			if(updateProfileStatus != null)
			{
				updateProfileStatus.onProfileStatusUpdate();
			}

			// sends a message to selected fragment that fragment is visible
			if(position == TabPositions.indexOfHistory())
				MainActivity.getInstance().sendRecentRefreshMessage();
			if(position == TabPositions.indexOfMessage())
				MainActivity.getInstance().sendMessageRefreshMessage();
			if(position == TabPositions.indexOfContacts())
				MainActivity.getInstance().sendContactRefreshMessage();

			// Both arguments are empty strings. The title shown is chosen inside that method from
			// the pager's current page.
			setToolbarSubTitleStyle("","");
		}


		@Override
		public void onPageScrollStateChanged(int state)
		{

		}
	};

	/**
	 * Upper-cases only the first character. For example "abc" becomes "Abc", and "Abc" is returned
	 * as it is. Null and "" both give "". A first character with no upper-case form comes back
	 * unchanged.
	 */
	private String capitalize(String text)
	{
		if (text != null && text.length() != 0)
		{
			char first = text.charAt(0);
			if (Character.isUpperCase(first))
			{
				return text;
			}
			return Character.toUpperCase(first) + text.substring(1);
		}
		return "";
	}

	/**
	 * Sends a message with what 1 and three int keys to the service manager. How the values are
	 * handled is up to the receiver of that message.
	 */
	protected void sendStopBackToCallWidgetMessageToService()
	{
		Bundle bundle = new Bundle();
		bundle.putInt("from_which_ui", 8);
		bundle.putInt("call_screen_type", 4);
		bundle.putInt("action_type", 16);
		Message msg = new Message();
		msg.what = 1;
		msg.setData(bundle);
		AppSettings.getVoipServiceManager().sendMessage(msg);
	}

	/**
	 * Request code passed to startActivityForResult for the overlay settings screen. The matching
	 * result comes back to onActivityResult with this code.
	 */
	protected static final int OVERLAY_PERMISSION_CODE = 5463;

	/**
	 * An empty title is replaced by the not-ready string, and the subtitle is cleared in that
	 * case. A null title throws at isEmpty. Title and subtitle get the same bold appearance.
	 */
	protected void setToolbarTitleStyle(String title)
	{
		if (title.isEmpty())
		{
			title = getString(R.string.reg_status_not_ready);
			toolbar.setSubtitle("");
		}

		toolbar.setTitle(title);
		toolbar.setTitleTextAppearance(this, R.style.ToolBarBoldTextAppearance);
		toolbar.setSubtitleTextAppearance(this, R.style.ToolBarBoldTextAppearance);
	}


	/**
	 * Posts to the UI thread, so it can be called from background threads. The title comes from
	 * the pager's current page: 0 keypad, 1 history, 2 contacts, 3 message. Any other index leaves
	 * the toolbar unchanged.
	 */
	protected void setToolbarSubTitleStyle(final String title, final String subtitle)
	{
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				// pager is set in init_slider, so this must not run before setup.
				switch (pager.getCurrentItem())
				{
					case 0:
							setToolbarTitleStyle(getResources().getString(R.string.title_keypad_tab));
							toolbar.setSubtitle("");
						break;

					case 1:
							setToolbarTitleStyle(getResources().getString(R.string.title_history_tab));
							toolbar.setSubtitle("");
						break;

					case 2:
							setToolbarTitleStyle(getResources().getString(R.string.title_contacts_tab));
							toolbar.setSubtitle("");
						break;

					case 3:
							setToolbarTitleStyle(getResources().getString(R.string.title_message_tab));
						toolbar.setSubtitle("");
						break;

				}
			}
		});

	}

	protected boolean mInProgressActive = false;


	/**
	 * Opens the native email client with populated inputs.
	 *
	 * @param addresses the list of receivers of the email
	 * @param subject the subject line of the email
	 * @param bodyLineOne the first line of the body of the email
	 * @param bodyLineTwo the second line of the body of the email
	 * @param getBodyLineThree the third line of the body of the email
	 */

	protected void composeEmail(String[] addresses, String subject, String bodyLineOne, String bodyLineTwo, String getBodyLineThree)
	{

		// Each body line that is non-null gets a trailing newline, and each null line becomes
		// empty. For example "a", null, "c" gives the body "a\nc\n".
		String bodyLineThree="";



		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("plain/text");
		intent.putExtra(Intent.EXTRA_EMAIL, addresses);
		intent.putExtra(Intent.EXTRA_SUBJECT, subject);

		if(bodyLineOne!=null)
			bodyLineOne=bodyLineOne+"\n";
		else
			bodyLineOne="";

		if(bodyLineTwo!=null)
			bodyLineTwo=bodyLineTwo+"\n";
		else
			bodyLineTwo="";


		bodyLineThree=getBodyLineThree;

		if(bodyLineThree!=null)
			bodyLineThree=bodyLineThree+"\n";
		else
			bodyLineThree="";

		intent.putExtra(Intent.EXTRA_TEXT, "" + bodyLineOne +  bodyLineTwo +  bodyLineThree);

		// createChooser shows the app picker even when a default app is set for this action.
		startActivity(Intent.createChooser(intent, "Send Mail..."));

	}

	/**
	 * The last path segment of lookupUri is taken as the contact id, so ".../contacts/123" gives
	 * "123". mimeType must be non-null, because equals is called on it at the end.
	 */
	protected void getContactFormUri(Uri lookupUri, String mimeType)
	{
		String contactId  = lookupUri.getLastPathSegment();
		AppUtils.logInfo(TAG, "getContactFormUri() contactId: "+ contactId);

		if(contactId != null)
		{
			ContentResolver resolver = AppBootstrap.getAppContext().getContentResolver();
			List<String> list = new ArrayList<>();

			// All data rows of this account type are read and matched to the id here, one row
			// at a time. The collected data1 values are only logged.
			Cursor c = resolver.query(ContactsContract.Data.CONTENT_URI,
					new String[]{"contact_id", "data1"},
					"account_type= ?",
					new String[]{"com.brotecs.skylar"}, null);

			if(c != null)
			{
				while (c.moveToNext())
				{
					// Values are compared as strings. Rows whose contact_id is null never match,
					// because contactId is the receiver of equals.
					if(contactId.equals(c.getString(c.getColumnIndex("contact_id"))))
					{
						AppUtils.logInfo(TAG, "getContactFormUri() contactId found" );
						list.add(c.getString(c.getColumnIndex("data1")));
					}
				}
				c.close();
			}
			AppUtils.logInfo(TAG, "getContactFormUri() "+ list.toString());
		}

		if(mimeType.equals(ContactMimeTypes.mimeType))
		{
			AppUtils.logInfo(TAG, "getBuddy() account mimtype matched");
		}
	}

	/**
	 * Opens the system screen for this package's draw-over-other-apps setting. The user's choice
	 * is reported back under OVERLAY_PERMISSION_CODE.
	 */
	private void startIntentForSystemOverlayPermission()
	{
		Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
				Uri.parse("package:" + getPackageName()));
		startActivityForResult(intent, OVERLAY_PERMISSION_CODE);
	}

	/**
	 * Public entry point, so code outside the class can start the permission request.
	 */
	public void requestSystemOverlayPermission()
	{
		startIntentForSystemOverlayPermission();
	}

	public boolean checkSystemOverlayPermission()
	{
		boolean hasPermission = false;
		// Before M the permission is reported as granted without checking.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
			hasPermission = Settings.canDrawOverlays(this);	// needed to draw over other apps
		else
			hasPermission = true;

		return hasPermission;
	}

	/**
	 *  Whenever unread message count is retrieved again,
	 *  the stored missed call hash map is updated to sync the data
	 * @param callerNotification notification
	 *
	 */
	protected void updateNotificationDrawerMissedCallNotificationCount(final Intent callerNotification)
	{
		// The preference stores JSON mapping phone number to count, and it must hold a JSON
		// object. If the number is present, only its count is set to 0 and the map is written
		// back. For example {"123":3} becomes {"123":0}. If the number is absent, nothing is
		// written.
		String phoneNumber = callerNotification.getStringExtra("missed_call_notification_phone_number");
		String jsonMissedCallHashMap = AppBootstrap.getSdkManager().getPreferences().getMissedCallNotificationCount();
		Gson gson = new Gson();
		// The anonymous TypeToken subclass keeps the generic type HashMap<String, Integer>, so
		// Gson reads the values as Integers.
		TypeToken<HashMap<String, Integer>> token = new TypeToken<HashMap<String, Integer>>() { };
		HashMap<String, Integer> missedCallNotificationPhoneNumberList = gson.fromJson(jsonMissedCallHashMap, token.getType());

		if(missedCallNotificationPhoneNumberList.containsKey(phoneNumber))
		{
			missedCallNotificationPhoneNumberList.put(phoneNumber, 0);
			jsonMissedCallHashMap = gson.toJson(missedCallNotificationPhoneNumberList );
			AppBootstrap.getSdkManager().getPreferences().setMissedCallNotificationCount(jsonMissedCallHashMap);
		}
	}

	/**
	 * Sends what 1 with action_type 30 to the service manager. Unlike the stop message above, it
	 * carries no call_screen_type.
	 */
	protected void startCallScreen()
	{
		Bundle bundle = new Bundle();
		bundle.putInt("from_which_ui", 0);
		bundle.putInt("action_type", 30);
		Message msg = new Message();
		msg.what = 1;
		msg.setData(bundle);
		AppSettings.getVoipServiceManager().sendMessage(msg);
	}

	/**
	 * Starting comes before binding, so the service keeps running after it is unbound and is not
	 * tied only to this binding.
	 */
	protected void VOIPServiceAlive()
	{
		AppUtils.logInfo(TAG_SERVICE, "VOIPServiceAlive");
		startAppService();
		bindService();
	}

	/**
	 * Only the first call per instance calls startService, until stopAppService resets the flag.
	 */
	protected void startAppService()
	{
		if(!serviceStarted)
		{
			serviceStarted = true;
			startService(new Intent(AppBootstrap.getAppContext(), VoipService.class));
			AppUtils.logInfo(TAG_SERVICE, "Service has started");
		}
		else
		{
			AppUtils.logInfo(TAG_SERVICE, "Service is already running");

		}
	}

	/**
	 * Tears the service down, then after 2000 ms starts it only if the service manager no longer
	 * holds a service, and binds again. The Handler uses the calling thread's Looper, so this must
	 * be called from a thread that has one, such as the main thread.
	 */
	protected void restartService()
	{
		VOIPServiceDestroy();
		new Handler().postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				// If a service is still held after the delay, only the bind is repeated.
				if (AppSettings.getVoipServiceManager().getService() == null)
				{
					startAppService();
				}
				bindService();
			}
		}, 2000);
	}

	protected void bindService()
	{
		if(!AppSettings.getVoipServiceManager().getConnected())
		{
			AppUtils.logInfo(TAG_SERVICE, "Service has bound" );
			// The bound flag is set before binding and lives in the shared service manager, so a
			// second call from any activity does nothing until unbindService clears it.
			AppSettings.getVoipServiceManager().setConnected(true);
			bindService(new Intent(this, VoipService.class), AppSettings.getVoipServiceManager().getServiceConnection(), Activity.BIND_AUTO_CREATE);
		}
		else
		{
			AppUtils.logInfo(TAG_SERVICE,"Service is already bound");
		}
	}

	protected void unbindService()
	{
		if(AppSettings.getVoipServiceManager().getConnected())
		{
			AppUtils.logInfo(TAG_SERVICE, "Service has unbound");
			AppSettings.getVoipServiceManager().setConnected(false);
			// Android requires the same ServiceConnection object that was passed to bindService,
			// so both calls take it from the service manager.
			unbindService(AppSettings.getVoipServiceManager().getServiceConnection());
		}
		else
		{
			AppUtils.logInfo(TAG_SERVICE,"Service is not unbound");
		}
	}

	/**
	 * Unbinding comes first. Android does not destroy a started service while clients are still
	 * bound, so stopService takes full effect only after the unbind.
	 */
	protected void VOIPServiceDestroy()
	{
		AppUtils.logInfo(TAG_SERVICE, "VOIPServiceDestroy");
		unbindService();
		stopAppService();
	}

	/**
	 * The flag is cleared whether or not this instance started the service, so the next
	 * startAppService call will start it again.
	 */
	protected void stopAppService()
	{
		serviceStarted = false;
		stopService(new Intent(AppBootstrap.getAppContext(), VoipService.class));
		AppUtils.logInfo(TAG_SERVICE, "Service has stopped");
	}


	/**
	 * add new account to system
	 *
	 * @param accountType  type of the account to add
	 * @param authTokenType type of the auth token to request
	 */


	protected void addNewAccount(String accountType, String authTokenType, Activity activity, Context context)
	{
		// Passing the activity lets the account authenticator's own screen be launched from it.
		// With a null handler, the callback runs on the main thread.
		AccountManager.get(context).addAccount(accountType, authTokenType, null, null, activity, accountManagerCallback, null);
	}

	/**
	 * Runs after addAccount finishes. getResult does not block here, but it throws if the request
	 * was cancelled or failed. The exception is caught and printed, so a failed add is only
	 * logged.
	 */
	private AccountManagerCallback<Bundle> accountManagerCallback = new AccountManagerCallback<Bundle>()
	{
		@Override
		public void run(AccountManagerFuture<Bundle> future)
		{

			Bundle bnd = null;
			try
			{
				bnd = future.getResult();
				AppUtils.logInfo("ContactSyncManager", "Account Manager Callback: " + bnd.toString());


			} catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	};

	/**
	 * Order matters here. The toolbar must be found before its title is styled. Tab names and
	 * icons are read into arrays that run in parallel before each TypedArray is recycled. The
	 * adapter is attached before the tabs are linked to the pager. The listener is added last, so
	 * selecting item 0 during setup does not fire it.
	 */
	protected void init_slider()
	{
		toolbar = findViewById(R.id.tool_bar);
		setToolbarTitleStyle(getResources().getString(R.string.title_keypad_tab));
		toolbar.setSubtitle(Html.fromHtml(context.getResources().getString(R.string.reg_status_default)));
		toolbar.setSubtitleTextAppearance(context, R.style.SubTitleTextStyle);
		setSupportActionBar(toolbar);

		/** swiping and the tab titles for the page **/
		TypedArray ta = getResources().obtainTypedArray(R.array.tabs_name);
		String[] tabNames = new String[ta.length()];
		for (int i = 0; i < ta.length(); i++)
			tabNames[i] = ta.getString(i);
		ta.recycle();


		TypedArray typedArray = getResources().obtainTypedArray(R.array.tabs_icon);
		int[] tabIconID = new int[typedArray.length()];
		for(int i=0; i<typedArray.length();i++)
			tabIconID[i] = typedArray.getResourceId(i, -1);
		typedArray.recycle();


		MainTab[] tabTypes = TabPositions.getTabTypes();

		// Assign adapter to ViewPager
		adapter = new TabPagerAdapter(getSupportFragmentManager(), tabNames, tabIconID, tabTypes);

		// Assigning ViewPager View and setting the adapter
		pager = findViewById(R.id.pager);
		pager.setAdapter(adapter);
		pager.setCurrentItem(0, true);

		// Assiging the Sliding Tab Layout View
		tabs = findViewById(R.id.tabs);
		tabs.setDistributeEvenly(true); // To make the Tabs Fixed set this true, This makes the tabs Space Evenly in Available width

		tabs.setViewPager(pager);
		pager.addOnPageChangeListener(myOnPageChangeListener);
	}

	/**
	 * adapter, pager and tabs are all assigned in init_slider and stay null until it runs.
	 */
	protected TabPagerAdapter adapter;
	protected ViewPager pager;
	protected SlidingTabLayoutView tabs;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		AppUtils.prepareActivity(this);
		AppUtils.logInfo("AppCycleCheck","BaseActivity->onCreate");
		// Taken after prepareActivity and the super call. The toolbar and the subtitle styling in
		// init_slider both use this context.
		context = getBaseContext();
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		AppUtils.logInfo("AppCycleCheck","BaseActivity->onResume");
	}


	@Override
	protected void onStart()
	{
		AppUtils.logInfo("AppCycleCheck","BaseActivity->onStart");
		super.onStart();
	}
	
	@Override
	protected void onDestroy()
	{
		AppUtils.logInfo("AppCycleCheck", "BaseActivity->onDestroy");
		super.onDestroy();
	}

	/**
	 * The intent is built from the base context and flagged to start the About screen in a new
	 * task.
	 */
	protected void startAboutActivity()
	{
		Intent intent = new Intent(getBaseContext(), About.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}


	/**
	 * Does nothing when no view has focus. Otherwise it hides the keyboard attached to the focused
	 * view's window.
	 */
	protected void hideKeyboard()
	{
		InputMethodManager inputManager = (InputMethodManager) getApplicationContext().getSystemService(getApplicationContext().INPUT_METHOD_SERVICE);
		View currentFocus = getCurrentFocus();
		AppUtils.logInfo("CurrentFocus", "Current Focus: " + currentFocus);
		if (currentFocus == null)
			return;

		inputManager.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
	}

	/**
	 * Posts what 3 with action_type 2 to the contact list's handler. If that fragment has no
	 * handler at the moment, the message is dropped. The value argument is not put in the bundle.
	 */
	protected void notifyContactPermissionUpdate(String value)
	{
		Message msg = new Message();
		msg.what = 3;
		Bundle bundle = new Bundle();
		bundle.putInt("action_type", 2);
		msg.setData(bundle);
		if (ContactListFragment.getHandler() != null)
		{
			msg.setTarget(ContactListFragment.getHandler());
			msg.sendToTarget();
		}
	}

	/**
	 * Same message as notifyContactPermissionUpdate but with action_type 1. It is likewise dropped
	 * when the contact list has no handler.
	 */
	protected void notifyProfileChange()
	{
		Message msg = new Message();
		msg.what = 3;
		Bundle bundle = new Bundle();
		bundle.putInt("action_type", 1);
		msg.setData(bundle);
		if (ContactListFragment.getHandler() != null)
		{
			msg.setTarget(ContactListFragment.getHandler());
			msg.sendToTarget();
		}
	}

	/**
	 * The three getters expose flags that subclasses set. Nothing in this class changes them after
	 * they are initialized.
	 */
	public boolean getIsOnlineProfile()
	{
		return isOnlineTypeAccount;
	}

	public boolean getIsMessageOnline()
	{
		return isMessageOnline;
	}

	public boolean getIsDefaultOnlineProSelected()
	{
		return isDefaultOnlineProSelected;
	}

	/**
	 * Converts each stored profile and its dial plans into a Profile. The flag is passed to the
	 * DAO, and every returned profile is marked enabled or not by that same flag. A profile is
	 * marked as the default only when the flag is true and its id equals the stored default
	 * account id. Any exception is printed, and the profiles converted so far are returned.
	 */
	protected ArrayList<Profile> getProfileList(boolean to_include_enabled_disabled)
	{
		ArrayList<Profile> list = new ArrayList<Profile>();

		try
		{
			List<ProfileDataModel> profileDataModel = AppBootstrap.getSdkManager().getDbManager().profileDAOManager.getProfiles(to_include_enabled_disabled);
			if(profileDataModel != null)
			{
				for(ProfileDataModel profileData : profileDataModel)
				{
					Profile pro = new Profile(profileData.getId(),profileData.getProfile_name(),profileData.getExtension(),
							profileData.getPassword(),profileData.getServer_address(),profileData.getServer_port(),profileData.isSecured(),
							profileData.isUseZrtp(),profileData.isSecuredAccount(),profileData.isUseStun(),
							profileData.isIn_band(),profileData.isOut_band(),profileData.getSip_profile_type(), profileData.getProfile_type(),
							profileData.isSecure_message(), profileData.getDisplay_name(), profileData.getRing_group(), "", "", "");
					ArrayList<DialPlan> dialplanList = new ArrayList<>();
					List<DialPlanDataModel> dialplanDataModel = AppBootstrap.getSdkManager().getDbManager().profileDAOManager.getDialPlans(profileData);
					for(DialPlanDataModel dialPlanData : dialplanDataModel)
					{
						DialPlan dailPlan = new DialPlan(dialPlanData.getId(),dialPlanData.getName(),
								dialPlanData.getMatch_number(),dialPlanData.getRemove_prefix(),
								dialPlanData.getAdd_prefix(),dialPlanData.getPriority(), dialPlanData.getProfile().getId());
						dialplanList.add(dailPlan);
					}
					// An empty dial-plan list is stored as null rather than as an empty list.
					if(dialplanList.size() > 0)
					{
						pro.setDialPlans(dialplanList);
					}else
						pro.setDialPlans(null);

					if(to_include_enabled_disabled){
						if(AppBootstrap.getSdkManager().getPreferences().getDefaultAccountId() == profileData.getId())
							pro.setDefault(true);
					}
					pro.setEnabled(to_include_enabled_disabled);
					pro.setRegistered(profileData.is_registered());
					pro.setRegistrationMessage(profileData.getRegistration_msg());
					pro.setMetaData(profileData.getMeta_data());
					pro.setMessageStatus(profileData.isMessaging_status());
					pro.setMessageStatusMessage(profileData.getMessaging_status_message());
					list.add(pro);
				}
			}
		}catch (Exception e)
		{
			e.printStackTrace();
		}
		AppUtils.logInfo( getClass().getSimpleName(),"getProfileList()->"+ list.toString());
		return list;
	}

	/**
	 * pager must be set by init_slider first. The page-change listener then runs its usual tab
	 * handling.
	 */
	protected void navigateToDialPadTab()
	{
		int index = TabPositions.indexOfDialPad();
		pager.setCurrentItem(index);
	}

	protected void navigateToRecentMissedCallTab()
	{
		// Missed-only filtering is turned off and the list type is set to all calls before
		// switching, so the history tab opens showing all calls.
		AppBootstrap.getSdkManager().getPreferences().setMissedCallsOnly(false);
		AppPreferences.setRecentCallListType("All Calls");
		int index = TabPositions.indexOfHistory();
		pager.setCurrentItem(index);
	}

	/**
	 * True when the DAO returns at least one online profile. It is false for both null and an
	 * empty list.
	 */
	protected boolean isOnlineProfile()
	{
		List<ProfileDataModel> profiles =  AppBootstrap.getSdkManager().getDbManager().profileDAOManager.getOnlineProfiles();
		if(profiles != null && profiles.size() > 0)
			return true;
		else
			return false;
	}

	protected void notifyMessageListUpdate()
	{
		Message msg = new Message();
		msg.what = 3;
		Bundle bundle = new Bundle();
		bundle.putInt("action_type", 0);
		msg.setData(bundle);
		// If ConversationListFragment has no handler yet, the update is dropped.
		if (ConversationListFragment.getUiHandler() != null)
		{
			msg.setTarget(ConversationListFragment.getUiHandler());
			msg.sendToTarget();
		}
	}

	/**
	 * Same delivery as notifyMessageListUpdate, but with action_type 100. It is dropped when the
	 * conversation list has no handler.
	 */
	protected void notifyOfflineToMHL()
	{
		Message msg = new Message();
		msg.what = 3;
		Bundle bundle = new Bundle();
		bundle.putInt("action_type", 100);
		msg.setData(bundle);
		if (ConversationListFragment.getUiHandler() != null)
		{
			msg.setTarget(ConversationListFragment.getUiHandler());
			msg.sendToTarget();
		}
	}

	/**
	 * Only builds the dial bundle. The caller sends it: from_which_ui 0, action_type 2, and the
	 * number under dial_number.
	 */
	protected Bundle callBundle(String phoneNumber)
	{
		Bundle bundle = new Bundle();
		bundle.putInt("from_which_ui", 0);
		bundle.putInt("action_type", 2);
		bundle.putString("dial_number", phoneNumber);
		return bundle;
	}

	/**
	 * Saves the profile and returns the saved record. For SIP or IAX profiles, if
	 * getProfiles(true) then returns exactly one record, the saved record's id becomes the default
	 * account. For example, the first SIP profile added becomes the default, while a second one
	 * leaves the default unchanged.
	 */
	protected ProfileDataModel addProfileAppDb(Profile pro)
	{

		ProfileDataModel data = new ProfileDataModel(pro.getName(),true,pro.getProfileType(),pro.getPhoneNumber(),pro.getPassword(),pro.getDomain(),pro.getPort(),pro.isSecuredCall(),pro.isUseZRTP(),pro.isSecuredAccount(),pro.isUseStun(),pro.isInBand(),pro.isOutBand(),pro.getSipProfileType(),pro.isSecureMessage(),"","","");
		data.setMeta_data(pro.getMetaData());
		data.setMessaging_status(pro.isMessageStatus());
		data.setMessaging_status_message(pro.getMessageStatusMessage());
		data.setUUID(pro.getUuid());
		data.setDisplay_name(pro.getDisplayName());
		data.setRing_group(pro.getRingGroup());

		AppBootstrap.getSdkManager().getDbManager().profileDAOManager.create(data);
		if(data.getProfile_type() == ProfileType.SIP || data.getProfile_type() == ProfileType.IAX)
		{
			List<ProfileDataModel> disableProf = AppBootstrap.getSdkManager().getDbManager().profileDAOManager.getProfiles(true);
			if( disableProf != null && disableProf.size() == 1)
				AppBootstrap.getSdkManager().getPreferences().setDefaultAccountId(data.getId());
			AppUtils.logInfo(getClass().getSimpleName(),"DefaultId["+data.getId()+"->"+AppBootstrap.getSdkManager().getPreferences().getDefaultAccountId()+"]");
		}
		return data;
	}

	/************** interface **************/

	public interface ProfileStatusListener
	{
		void onProfileStatusUpdate();


	}

	/**
	 * Replaces any earlier listener, since only one is kept. Passing null stops the callbacks.
	 */
	protected void setUpdateProfileStatus(ProfileStatusListener profilestatus)
	{
		this.updateProfileStatus = profilestatus;
	}
}
