/*
 * Shows two switches that read and write boolean flags in AppPreferences: one for the app mode and
 * one for the DID purchase mode. Each switch is labelled sandbox when checked and production when
 * unchecked. onCreate inflates the layout, attaches the listeners in initWidgets, and then loads
 * the stored flags in refreshSwitchStates. Every toggle writes its new value back at once and
 * updates its label. Leaving by back or by the toolbar up arrow requests country codes from
 * ApiClient before the activity finishes.
 */
package com.sb.app.application;

import android.os.Bundle;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import app.base.BaseActivity;

import com.brotecs.phoring.R;
import com.sb.sdk.ProvisioningManager.CountryCode;
import com.sb.sdk.util.AppUtils;

import java.net.MalformedURLException;
import java.util.List;

public class SwitchModeActivity extends BaseActivity {

	private TextView modeText;
	private CompoundButton modeSwitch;
	private TextView purchaseModeText;
	private CompoundButton purchaseModeSwitch;


	CompoundButton.OnCheckedChangeListener modeSwitchListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			onModeSwitchChanged();
		}
	};

	CompoundButton.OnCheckedChangeListener purchaseModeSwitchListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			onPurchaseModeSwitchChanged();
		}
	};

	/**
	 * The listeners are already attached, so setChecked fires them only when a stored value
	 * differs from the switch's current state, and they write that same value back. The labels are
	 * set here explicitly because no listener fires when the state already matches.
	 */
	private void refreshSwitchStates() {
		modeSwitch.setChecked(AppPreferences.isAppModeStatus());
		purchaseModeSwitch.setChecked(AppPreferences.isDidPurchaseModeStatus());

		if(modeSwitch.isChecked()) {
			modeText.setText(getResources().getString(R.string.app_is_in_sandbox_mode));
		}
		else {
			modeText.setText(getResources().getString(R.string.app_is_in_production_mode));
		}

		if(purchaseModeSwitch.isChecked()) {
			purchaseModeText.setText(getResources().getString(R.string.did_purchase_is_in_sandbox_mode));
		}
		else {
			purchaseModeText.setText(getResources().getString(R.string.did_purchase_is_in_production_mode));
		}
	}

	/**
	 * A checked switch means sandbox: the label and the stored app mode flag follow the switch, so
	 * turning it on stores true and turning it off stores false.
	 */
	private void onModeSwitchChanged() {
		if(modeSwitch.isChecked() ) {
			AppUtils.logInfo("Kim", "setAppModeSwitchMode: " + modeSwitch.isChecked());
			modeText.setText( getResources().getString(R.string.app_is_in_sandbox_mode));
			AppPreferences.setAppModeStatus(true);
		}
		else {
			AppUtils.logInfo("Kim", "setAppModeSwitchMode: " + modeSwitch.isChecked());
			modeText.setText(getResources().getString(R.string.app_is_in_production_mode));
			AppPreferences.setAppModeStatus(false);
		}
	}

	/**
	 * Works like onModeSwitchChanged, but for the DID purchase flag and its own label.
	 */
	private void onPurchaseModeSwitchChanged() {
		if(purchaseModeSwitch.isChecked() ) {
			AppUtils.logInfo("Kim", "setDidPurchaseModeSwitchMode: " + purchaseModeSwitch.isChecked());
			purchaseModeText.setText( getResources().getString(R.string.did_purchase_is_in_sandbox_mode));
			AppPreferences.setDidPurchaseModeStatus(true);
		}
		else {
			AppUtils.logInfo("Kim", "setDidPurchaseModeSwitchMode: " + purchaseModeSwitch.isChecked());
			purchaseModeText.setText(getResources().getString(R.string.did_purchase_is_in_production_mode));
			AppPreferences.setDidPurchaseModeStatus(false);
		}
	}

	private void initWidgets() {

		modeText = findViewById(R.id.app_mode_tv);
		modeSwitch = findViewById(R.id.app_mode_switch);
		purchaseModeText = findViewById(R.id.did_purchase_mode_tv);
		purchaseModeSwitch = findViewById(R.id.did_purchase_mode_switch);

		// The listeners must be attached before refreshSwitchStates runs, which is why onCreate
		// calls initWidgets first.
		modeSwitch.setOnCheckedChangeListener(modeSwitchListener);
		purchaseModeSwitch.setOnCheckedChangeListener(purchaseModeSwitchListener);

		Toolbar toolbar = findViewById(R.id.switch_mode_toolbar);
		setSupportActionBar(toolbar);

		if (getSupportActionBar() != null)
		{
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setDisplayShowHomeEnabled(true);
		}
	}

	@Override
	public void onBackPressed()
	{
		try {
			if (false) {
				throw (MalformedURLException) null;
			}
			// The request is sent before super.onBackPressed finishes the activity, so it goes out
			// on every exit through back or the up arrow; its reply goes to provisioningCallback,
			// whose body does nothing with it.
			ApiClient.getCountryCodes(false, false ,provisioningCallback);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}

		super.onBackPressed();
	}


	private ApiClient.CountryCodeCallback provisioningCallback = new ApiClient.CountryCodeCallback() {
		@Override
		public void onCountryCodes(boolean success, String message, List<CountryCode> countryCodes) {

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_switch_mode);
		initWidgets();
		refreshSwitchStates();
	}

	@Override
	public boolean onSupportNavigateUp()
	{
		// The up arrow is routed through onBackPressed so that it also triggers the country code
		// request.
		onBackPressed();
		return true;
	}

}
