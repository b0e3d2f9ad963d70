/*
 * Shows a subscription screen whose button opens the store's subscription management page, and
 * whose logo hides a gesture: five taps open a ChangeModeDialog that asks for a password. When the
 * dialog comes back confirmed with a non-empty password, the password goes to
 * ApiClient.verifyPassword. A successful reply starts SwitchModeActivity. A failed reply shows the
 * server's message, or a connection error toast when there is no message. initWidgets must run
 * after setContentView in onCreate, because it looks up views from that layout.
 */
package com.sb.app.application;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import app.base.BaseActivity;

import com.brotecs.phoring.R;
import com.sb.app.application.util.ChangeModeDialog;

import java.net.MalformedURLException;

public class SubscriptionActivity extends BaseActivity   implements ChangeModeDialog.ChangeModeListener
{
	private Button subscriptionButton;
	private ImageView subscriptionLogo;
	/**
	 * Counts logo taps since the dialog last opened; it lives in the activity instance, so
	 * recreating the activity, for example on rotation, starts the count again at zero.
	 */
	private int logoClickCount = 0;

	View.OnClickListener subscriptionButtonListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View view)
		{
			// If no installed app can handle the VIEW intent, startActivity throws
			// ActivityNotFoundException; catching it shows a toast instead of crashing the screen.
			try {
				startActivity(new Intent(Intent.ACTION_VIEW,
						Uri.parse("https://play.google.com/store/account/subscriptions?sku=com_brotecs_phoring_subscription_did&package=com.sb.app.application")));
			}
			catch (ActivityNotFoundException e) {
				Toast.makeText(context, "Cant open Subscription Page", Toast.LENGTH_SHORT).show();
				e.printStackTrace();
			}
		}
	};

	// Five taps on the logo open the password dialog for switching modes
	View.OnClickListener logoClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			++logoClickCount;

			// The count resets only on reaching five and has no time limit, so three taps now and
			// two more later in the same instance still open the dialog.
			if (logoClickCount == 5)
			{
				showChangeModeDialog("Change Mode", "Please enter password", 9);
				logoClickCount = 0;
			}
		}
	};

	private ApiClient.VerifyPasswordCallback serverResponseListener = new ApiClient.VerifyPasswordCallback()
	{
		@Override
		public void onVerifyPassword(boolean success, String message)
		{
			if (success)
			{
				Intent intent = new Intent(SubscriptionActivity.this, SwitchModeActivity.class);
				startActivity(intent);
			}
			else
			{
				// A null or empty message falls back to a generic connection error text, so a
				// failure always shows some toast.
				if (message != null && !message.isEmpty())
					Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
				else
					Toast.makeText(context, "Could not connect to the server", Toast.LENGTH_SHORT).show();

			}
		}
	};

	private void initWidgets()
	{
		subscriptionButton = findViewById(R.id.subscription_btn);
		subscriptionLogo = findViewById(R.id.subscription_logo);
		subscriptionButton.setOnClickListener(subscriptionButtonListener);
		subscriptionLogo.setOnClickListener(logoClickListener);

		Toolbar toolbar = findViewById(R.id.subscription_toolbar);
		setSupportActionBar(toolbar);

		// The null check keeps the back arrow setup from throwing if no action bar is attached
		// after setSupportActionBar.
		if (getSupportActionBar() != null)
		{
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setDisplayShowHomeEnabled(true);
		}
	}

	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_subscription);
		initWidgets();
	}

	@Override
	public void onFinishChangeModeDialog(Bundle dataBundle)
	{
		// Only a confirmed result with a non-empty password reaches the server; a cancelled dialog
		// or blank input does nothing.
		if (dataBundle.getBoolean("TAG_RESULT"))
		{
			String passwordInput = dataBundle.getString("TAG_PASSWORD");

			if (passwordInput != null && !passwordInput.isEmpty())
			{
				try {
					if (false) {
						throw (MalformedURLException) null;
					}
					// The reply arrives asynchronously in serverResponseListener, which decides
					// whether to open SwitchModeActivity.
					ApiClient.verifyPassword(passwordInput, serverResponseListener);
				} catch (MalformedURLException e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public boolean onSupportNavigateUp()
	{
		// The toolbar up arrow goes through onBackPressed, so it behaves exactly like the system
		// back button.
		onBackPressed();
		return true;
	}

	private void showChangeModeDialog(String title, String inputPasswordText, int dialogType)
	{
		ChangeModeDialog changeModeDialog = new ChangeModeDialog();
		// The dialog reports back through this activity's onFinishChangeModeDialog; title, prompt
		// and type travel in the arguments Bundle.
		changeModeDialog.setListener(this);
		Bundle args = new Bundle();
		args.putString("args_title", title);
		args.putString("args_message", inputPasswordText);
		args.putInt("args_type", dialogType);
		changeModeDialog.setArguments(args);
		changeModeDialog.show(getSupportFragmentManager(), "DialogChangeMode");
	}
}
