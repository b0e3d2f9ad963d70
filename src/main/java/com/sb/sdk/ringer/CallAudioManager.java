/*
 * Drives call audio by turning call-state changes into ringtone, vibration and tone actions on a
 * RingerController, and by setting the AudioManager mode and speakerphone. getInstance must run
 * first, because it stores the context and creates the ringer and audio manager that the other
 * methods use without null checks. onCallStateChanged maps call events to these actions, and reset
 * with setAudioMode brings audio back to an idle, normal state. The context, audio manager, ringer
 * and inCall flag are static, so every caller shares one set of audio state.
 */
package com.sb.sdk.ringer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;

import com.sb.sdk.ServiceRegistry;
import com.sb.sdk.sipmanager.CallState;
import com.sb.sdk.util.AppUtils;

import java.lang.reflect.Field;

public class CallAudioManager
	{
	private static CallAudioManager instance = new CallAudioManager();

	private final String tag = CallAudioManager.class.getSimpleName();
	private static Context context;
	private static AudioManager audioManager;
	/**
	 * Set true by the event 2 transitions that put a call in progress and cleared on event 0. It
	 * decides whether an incoming-call update stops tones or rings, and whether IN_COMING_CALL
	 * keeps communication mode.
	 */
	private static boolean inCall = false;
	private static RingerController ringer = null;

	static
	{
		// the receiver and its filter are created but never registered
		new BroadcastReceiver()
		{
			public void onReceive(Context context, Intent intent)
			{
				audioManager.getRingerMode();
			}
		};

		new IntentFilter(AudioManager.RINGER_MODE_CHANGED_ACTION);
	}

	private CallAudioManager()
	{
	}

	/**
	 * Returns the shared instance, creating the ringer and audio manager on first use.
	 * 
	 * @param context  the context
	 * @return the shared instance
	 */
	public static CallAudioManager getInstance(Context context)
	{
		// The context is replaced on every call, but the ringer and audio manager are built only
		// the first time, so they keep the first context passed in.
		CallAudioManager.context = context;
		if (instance == null)
			instance = new CallAudioManager();
		if (ringer == null) {
			ringer = new RingerController(CallAudioManager.context);
		}
		if (audioManager == null) {
			audioManager = (AudioManager) CallAudioManager.context.getSystemService(Context.AUDIO_SERVICE);
		}
		return instance;
	}

	
	private boolean isRingtoneEnabled() {

		return ServiceRegistry.getInstance().getLocalStorage().isRingtoneEnabled();
	}

	private boolean isVibrateEnabled()
	{
		return ServiceRegistry.getInstance().getLocalStorage().isVibrateEnabled();
	}

	/**
	 * true passes the stored ringtone and vibrate preferences to updateRinging, which adjusts
	 * ringing already under way; false starts new ringing only when neither a ring thread nor a
	 * vibration thread exists.
	 */
	public void setRinging(boolean enable)
	{
		if (enable)
			ringer.updateRinging(isRingtoneEnabled(), isVibrateEnabled());
		else if (!ringer.isRingingActive())
			ringer.startRinging(isRingtoneEnabled(), isVibrateEnabled());
	}

	public void playPrimaryTone()
		{
		if (!ringer.isPrimaryToneRunning())
			ringer.startPrimaryTone();
		}

	public	void playSecondaryTone() // start ring tone
		{
		if (!ringer.isSecondaryToneRunning())
			ringer.startSecondaryTone();
		}

	public void stopPrimaryTone()
		{
		if (ringer.isPrimaryToneRunning())
			ringer.stopPrimaryTone();
		}

	public void stopSecondaryTone()
		{
		if (ringer.isSecondaryToneRunning())
			ringer.stopSecondaryTone();
		}

	public void stopRinging()
		{
		if (ringer.isRingingActive())
			ringer.stopRingingAndVibration();
		}

	@Override
	public String toString()
	{
		StringBuilder strBuilder = new StringBuilder();
		final String newLine = System.getProperty("line.separator");
		strBuilder.append(CallAudioManager.class.getName() + " Object {" + newLine);
		// Lists every declared field, static ones included; a field that cannot be read is logged
		// and its value is left empty.
		for (final Field field : CallAudioManager.class.getDeclaredFields())
		{
			strBuilder.append("  ");
			try
			{
				strBuilder.append(field.getName());
				strBuilder.append(": ");
				strBuilder.append(field.get(this));
			}
			catch (final IllegalAccessException e)
			{
				AppUtils.logInfo(CallAudioManager.class.getSimpleName(), e.getMessage());
			}
			strBuilder.append(newLine);
		}
		strBuilder.append("}");
		return strBuilder.toString();
	}

	public void playDialTone(String key) {
		ringer.playDialTone(key);
	}


	/**
	 * Both tones and the ringing stop first, then the speaker turns off and the NOT_IN_USE case
	 * puts the audio mode back to MODE_NORMAL.
	 */
	public void reset()
		{
		stopSecondaryTone();
		stopPrimaryTone();
		stopRinging();
		setSpeakerphoneOn(false);
		setAudioMode(CallState.NOT_IN_USE);
		}

	public void playDtmfTone(String key)
		{
		ringer.playDtmfTone(key);
		}

	public void setSpeakerphoneOn(boolean on)
		{
		audioManager.setSpeakerphoneOn(on);
		}

	public boolean isSpeakerphoneOn()
		{
		return audioManager.isSpeakerphoneOn();
		}



	/**
	 * event 0 ends the call and resets everything, event 1 acts on oldState alone, and event 2
	 * acts on the oldState/newState pair. Example: event 2 from IN_COMING_CALL to REMOTE_RINGING
	 * marks a call in progress, starts the primary tone, then the secondary tone.
	 */
	public void onCallStateChanged(int event, CallState oldState, CallState newState, boolean ringingBool)
		{
		if (event == 0)
			{
			inCall = false;
			reset();
			}
		if (event == 1)
			{
			if (oldState == CallState.IN_COMING_CALL)
				{
				// With a call already in progress an incoming-call update only silences the tones;
				// otherwise it drives the ringer.
				if (inCall)
					{
					stopSecondaryTone();
					stopPrimaryTone();
					}
				else
				setRinging(ringingBool);
				}
			else if (oldState == CallState.REMOTE_RINGING)
				{
				if (inCall)
					{
					stopRinging();
					stopPrimaryTone();
					}
				playSecondaryTone();
				}
			else if (oldState == CallState.IN_CALL)
				{
				stopRinging();
				stopSecondaryTone();
				stopPrimaryTone();
				}
			}
		if (event == 2)
			{
			if ((oldState == CallState.IN_COMING_CALL) && (newState == CallState.IN_CALL))
				{
				inCall = true;
				stopSecondaryTone();
				playPrimaryTone();
				}
			else if ((oldState == CallState.IN_CALL) && (newState == CallState.IN_COMING_CALL))
				{
				inCall = true;
				stopSecondaryTone();
				playPrimaryTone();
				}
			else if ((oldState == CallState.IN_COMING_CALL) && ((newState == CallState.REMOTE_RINGING) || (newState == CallState.CALLING)))
				{
				inCall = true;
				playPrimaryTone();
				if (newState == CallState.REMOTE_RINGING)
					playSecondaryTone();
				}
			else if ((oldState == CallState.REMOTE_RINGING) && (newState == CallState.IN_CALL))
				{
				playSecondaryTone();
				}
			else if ((oldState == CallState.IN_CALL) && (newState == CallState.IN_CALL))
				{
				inCall = true;
				stopPrimaryTone();
				stopSecondaryTone();
				}
			else if ((oldState == CallState.IN_CALL) && (newState == CallState.REMOTE_RINGING))
				{
				inCall = true;
				stopSecondaryTone();
				stopPrimaryTone();
				}
			}
		// Writes the current speakerphone state back to the audio manager, so the setting is
		// applied again after every event.
		if (this.isSpeakerphoneOn())
			setSpeakerphoneOn(true);
		else
			setSpeakerphoneOn(false);
		}


	/**
	 * Each case calls setMode only when the current mode differs. IN_CALL and REMOTE_RINGING
	 * select MODE_IN_COMMUNICATION; NOT_IN_USE and any other state select MODE_NORMAL.
	 */
	public void setAudioMode(CallState mode)
		{
		audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		switch (mode)
	  		{
	  		case IN_CALL:
				if (audioManager.getMode() != AudioManager.MODE_IN_COMMUNICATION)
	  				{
	  				audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
	  				}
	  			break;
	  		case IN_COMING_CALL:
				// With no call in progress, or with the speaker on, an incoming call is handled as
				// NOT_IN_USE and gets MODE_NORMAL; otherwise it joins communication mode.
				if ((!inCall) || (audioManager.isSpeakerphoneOn()))
	  				{
					setAudioMode(CallState.NOT_IN_USE);
					break;
	  				}
				if (audioManager.getMode() != AudioManager.MODE_IN_COMMUNICATION)
	  				{
		  			audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
	  				}
	  			break;
	  		case REMOTE_RINGING:
				if (audioManager.getMode() != AudioManager.MODE_IN_COMMUNICATION)
	  				{
					audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
	  				}
	  			break;
	  		case NOT_IN_USE:
				if (audioManager.getMode() != AudioManager.MODE_NORMAL)
	  				{
					audioManager.setMode(AudioManager.MODE_NORMAL);
	  				}
	  			break;
	  		default:
				if (audioManager.getMode() != AudioManager.MODE_NORMAL)
	  				{
	  				audioManager.setMode(AudioManager.MODE_NORMAL);
	  				}
	  			break;
	  		}
		}
	}
