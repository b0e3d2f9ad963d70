/*
 * Plays call sounds on Android: the incoming ringtone and vibration, two looping supervisory tones
 * and short DTMF key beeps. Each continuous sound runs on its own thread, and a non-null thread
 * field means that sound is running. The stop methods interrupt the thread, wait up to 250 ms for
 * it and clear the field. Start and stop methods synchronize on the controller, so calls from
 * several threads do not start the same sound twice. Key beeps use a ToneGenerator that a Handler
 * releases 100 ms later.
 */
package com.sb.sdk.ringer;

import android.content.Context;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.media.ToneGenerator;
import android.net.Uri;
import android.os.Handler;
import android.os.Vibrator;
import android.provider.Settings;

import com.sb.sdk.ServiceRegistry;
import com.sb.sdk.util.AppUtils;
import com.sb.sdk.util.PermissionChecker;

public class RingerController
	{
	Context context;
	Vibrator vibrator;
	/**
	 * Ring thread used by startRinging, updateRinging and isRingingActive; ringtoneThread below is
	 * a separate field.
	 */
	RingtoneThread ringThread;
	
	RingtoneThread ringtoneThread;
	VibrationThread vibrationFallbackThread;
	VibrationThread vibrationThread;
	ToneThread primaryToneThread, secondaryToneThread;
	Ringtone ringtone, alternateRingtone = null;
	ToneGenerator dtmfGenerator = null;
	ToneGenerator dialToneGenerator = null;
	Handler handler;
	
	/**
	 * This creates a new RingerController object
	 * 
	 * @param context  the context
	 */
	public RingerController(Context context)
		{
		this.context = context;
		vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		// A Handler built with no arguments binds to the Looper of the constructing thread, and
		// the key-beep release runnables run on that thread.
		handler = new Handler();
		}
	
	public boolean isPrimaryToneRunning()
		{
		return (primaryToneThread != null);
		}
	
	public boolean isSecondaryToneRunning()
		{
		return secondaryToneThread != null;
		}
	
	public boolean isRingingActive()
		{
		return ringThread != null || vibrationThread != null;
		}
	
	/**
	 * Uses the stored ringtone URI only when it is not the literal "default" and storage
	 * permission is granted; otherwise it falls back to the system default ringtone URI.
	 */
	private Ringtone selectRingtone()
		{
		Uri ringUri = Settings.System.DEFAULT_RINGTONE_URI;
		
	  	if (!"default".equals(ServiceRegistry.getInstance().getLocalStorage().getRingtoneUri()))
	  		{
	  		  if(PermissionChecker.hasStoragePermissions(ServiceRegistry.getContext()))
	  		  {
	  			ringUri = Uri.parse(ServiceRegistry.getInstance().getLocalStorage().getRingtoneUri());
	  			AppUtils.logInfo("Ringer", "selected ring uri is: " + ringUri.toString());
	  		  }	
	  		}
	  	
	  	AppUtils.logInfo("Ringer", "selected ring uri is: " + ringUri.toString());
	  	
		return RingtoneManager.getRingtone(context, ringUri);
		}
	
	/**
	 * Maps one key string to a ToneGenerator DTMF code. "*" and "#" use the S and P tones, and any
	 * other string, such as "A" or "12", gives -1.
	 */
	public int dtmfKeyToCode(String key)
		{
		switch (key)
			{
			case "0":
				return ToneGenerator.TONE_DTMF_0;
			case "1":
				return ToneGenerator.TONE_DTMF_1;
			case "2":
				return ToneGenerator.TONE_DTMF_2;
			case "3":
				return ToneGenerator.TONE_DTMF_3;
			case "4":
				return ToneGenerator.TONE_DTMF_4;
			case "5":
				return ToneGenerator.TONE_DTMF_5;
			case "6":
				return ToneGenerator.TONE_DTMF_6;
			case "7":
				return ToneGenerator.TONE_DTMF_7;
			case "8":
				return ToneGenerator.TONE_DTMF_8;
			case "9":
				return ToneGenerator.TONE_DTMF_9;
			case "*":
				return ToneGenerator.TONE_DTMF_S;
			case "#":
				return ToneGenerator.TONE_DTMF_P;
			default:
				return -1;
			}
		}
	
	/**
	 * This enables/disables ringing
	 * 
	 * @param ringerEnabled  flag indicating whether to enable ringtone
	 * @param vibrateEnabled  flag indicating whether to enable vibration
	 */
	public void startRinging(boolean ringerEnabled, boolean vibrateEnabled)
		{
		synchronized (this)
			{
			if (isRingingActive())
				return;
			AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
			
			ringtone = selectRingtone();
			
			int ringerMode = audioManager.getRingerMode();
			int vibRing = audioManager.getVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER);
			
			int sysVibRing = Settings.System.getInt(context.getContentResolver(), Settings.System.VIBRATE_WHEN_RINGING, 0);
			
			// Vibration starts when the ringer vibrate setting is ON and the system flag is 1,
			// when the setting is ONLY_SILENT with the phone not silent and the flag 1, or
			// whenever the ringer mode is VIBRATE. Example: mode NORMAL, setting OFF, flag 1 gives
			// no vibration.
			if (vibrateEnabled && vibrationThread == null)
				if ((vibRing == AudioManager.VIBRATE_SETTING_ON && sysVibRing == 1)
						|| (vibRing == AudioManager.VIBRATE_SETTING_ONLY_SILENT && ringerMode != AudioManager.RINGER_MODE_SILENT && sysVibRing == 1)
						|| ringerMode == AudioManager.RINGER_MODE_VIBRATE)
					{
					vibrationThread = new VibrationThread(1);
					vibrationThread.start();
					}
			
			// Vibration may already have started above. These checks only hold back the ringtone,
			// in vibrate mode, at zero ring volume, in silent mode, with no ringtone or with
			// playback disabled.
			if ((ringerMode == AudioManager.RINGER_MODE_VIBRATE || audioManager.getStreamVolume(AudioManager.STREAM_RING) == 0))
				return;
			
			if (ringerMode == AudioManager.RINGER_MODE_SILENT)
				return;
			
			if (ringtone == null)
				return;

			if (!ServiceRegistry.getInstance().getLocalStorage().isRingtonePlaybackEnabled())
				return;
			
			if (ringerEnabled)
				if (ringThread == null)
					{
					ringThread = new RingtoneThread(1);
					// The audio mode switches to MODE_RINGTONE only here; updateRinging starts its
					// ring thread without changing the mode.
					audioManager.setMode(AudioManager.MODE_RINGTONE);
					ringThread.start();
					}
			}
		}
	
	/**
	   * This stops ringing and vibration
	   */
	public void stopRingingAndVibration()
		{
		synchronized (this)
			{
			stopVibrationThread();
			stopRingThread();
			}
		}
	
	public void playDialTone(String key)
		{
		synchronized (this)
			{
			// A key pressed while a beep's generator still exists is ignored. The generator is
			// released and the field cleared 100 ms later on the handler's thread.
			if (dialToneGenerator != null)
				return;
			dialToneGenerator = new ToneGenerator(AudioManager.STREAM_NOTIFICATION, ToneGenerator.MAX_VOLUME);
			
			dialToneGenerator.startTone(dtmfKeyToCode(key));
			
			if (handler != null)
				handler.postDelayed(new Runnable()
				{
				public void run()
					{
					dialToneGenerator.stopTone();
					dialToneGenerator.release();
					dialToneGenerator = null;
					}
				}, 100);
			}
		}
	
	public void playDtmfTone(String key)
		{
		synchronized (this)
			{
			if (dtmfGenerator != null)
				return;
			dtmfGenerator = new ToneGenerator(AudioManager.STREAM_DTMF, ToneGenerator.MAX_VOLUME);
			
			dtmfGenerator.startTone(dtmfKeyToCode(key));
			
			if (handler != null)
				handler.postDelayed(new Runnable()
				{
				public void run()
					{
					dtmfGenerator.stopTone();
					dtmfGenerator.release();
					dtmfGenerator = null;
					}
				}, 100);
			}
		}
	
	public void startPrimaryTone()
		{
		synchronized (this)
			{
			if (primaryToneThread == null)
				{
				// Tone id 1 selects the call-waiting supervisory tone; startSecondaryTone uses id
				// 6, the supervisory ringing tone.
				primaryToneThread = new ToneThread(AudioManager.STREAM_VOICE_CALL, 1);
				primaryToneThread.start();
				}
			}
		}
	
	public void startSecondaryTone()
		{
		synchronized (this)
			{
			if (secondaryToneThread == null)
				{
				secondaryToneThread = new ToneThread(AudioManager.STREAM_VOICE_CALL, 6);
				secondaryToneThread.start();
				}
			}
		}
	
	public void stopPrimaryTone()
		{
		synchronized (this)
			{
			if (primaryToneThread != null)
				{
				// The interrupt ends the thread's sleep loop, so its finally block stops and
				// releases the generator. The field is cleared even if the thread has not finished
				// within 250 ms.
				primaryToneThread.interrupt();
				try
					{
					primaryToneThread.join(250L);
					}
				catch (InterruptedException localInterruptedException)
					{
					}
				primaryToneThread = null;
				}
			}
		}
	
	public void stopSecondaryTone()
		{
		synchronized (this)
			{
			if (secondaryToneThread != null)
				{
				secondaryToneThread.interrupt();
				try
					{
					secondaryToneThread.join(250L);
					}
				catch (InterruptedException localInterruptedException)
					{
					}
				secondaryToneThread = null;
				}
			}
		}
	
	/**
	  * This enables/disables bot ringing and vibration
	  * 
	  * @param ringerEnabled  flag indicating whether to enable ringtone
	  * @param vibrateEnabled  flag indicating whether to enable vibration
	  */
	public void updateRinging(boolean ringerEnabled, boolean vibrateEnabled)
		{
		synchronized (this)
			{
			AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
			if (ringtone == null)
				ringtone = selectRingtone();
			
			int ringerMode = audioManager.getRingerMode();
			int vibRing = audioManager.getVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER);
			
			int sysVibRing = Settings.System.getInt(context.getContentResolver(), Settings.System.VIBRATE_WHEN_RINGING, 0);

			// Vibration stops when it is disabled, or when the ringer setting is not ON, the mode
			// is not VIBRATE and the system flag is not 1. Any one of those three keeps it running
			// or starts it.
			if (!vibrateEnabled || (vibRing != AudioManager.VIBRATE_SETTING_ON && ringerMode != AudioManager.RINGER_MODE_VIBRATE && sysVibRing != 1))
				stopVibrationThread();
			else if (!isVibrating())
				{
				vibrationThread = new VibrationThread(1);
				vibrationThread.start();
				}

			// Vibrate mode stops only the ring thread, while silent mode also stops vibration,
			// even one started just above. When playback is disabled the method returns and leaves
			// an existing ring thread running; ringerEnabled false also leaves it running.
			if (ringerMode == AudioManager.RINGER_MODE_VIBRATE)
				{
				stopRingThread();
				}
			else if (ringerMode == AudioManager.RINGER_MODE_SILENT)
				{
				stopRingingAndVibration();
				}
			else if (ringtone == null)
				{
				stopRingThread();
				}
			else if (!ServiceRegistry.getInstance().getLocalStorage().isRingtonePlaybackEnabled())
					return;
			else if (ringerEnabled)
				{
				if (ringThread == null)
					{
					ringThread = new RingtoneThread(1);
					ringThread.start();
					}

				}
			}
		}

	private void stopRingThread()
		{
		synchronized (this)
			{
			if (ringThread != null)
				{
				ringThread.interrupt();
				try
					{
					ringThread.join(250L);
					}
				catch (InterruptedException localInterruptedException)
					{
					}
				ringThread = null;
				}
			}
		}

	private void stopRingtoneThread()
		{
		synchronized (this)
			{
			if (ringtoneThread != null)
				{
				ringtoneThread.interrupt();
				try
					{
					ringtoneThread.join(250L);
					}
				catch (InterruptedException localInterruptedException)
					{
					}
				ringtoneThread = null;
				}
			}
		}

	private void stopVibrationFallback()
		{
		synchronized (this)
			{
			if (vibrationFallbackThread != null)
				{
				vibrationFallbackThread.interrupt();
				try
					{
					vibrationFallbackThread.join(250L);
					}
				catch (InterruptedException localInterruptedException)
					{
					}
				vibrationFallbackThread = null;
				}
			}
		}

	private void stopVibrationThread()
		{
		synchronized (this)
			{
			if (vibrationThread != null)
				{
				vibrationThread.interrupt();
				try
					{
					vibrationThread.join(250L);
					}
				catch (InterruptedException localInterruptedException)
					{
					}
				vibrationThread = null;
				}
			}
		}

	private boolean isVibrating()
		{
		return vibrationThread != null;
		}

	private class RingtoneThread extends Thread
		{
		private int mode = 0;

		public RingtoneThread(int mode)
			{
			this.mode = mode;
			}

		/**
		 * Only mode 1 is created in this class. It plays the ringtone, polls every 100 ms until it
		 * ends, pauses 100 ms and plays it again until interrupted, then stops the ringtone in
		 * finally.
		 */
		public void run()
			{
			try
				{
				for (;;)
					{
					if (this.mode == 1)
						{
						ringtone.play();
						while (ringtone.isPlaying())
							Thread.sleep(100L);
						Thread.sleep(100L);
						}
					else if (this.mode == 2)
						{
						alternateRingtone.play();
						break;
						}
					}
				}
			catch (InterruptedException localInterruptedException)
				{
				// interrupted by a stop request; cleanup follows
				}
			finally
				{
				if (this.mode != 2)
					{
					if (ringtone != null)
						ringtone.stop();
					}
				else
					stopRingtoneThread();
				}
			}
		}

	private class VibrationThread extends Thread
	{
		private int mode = 0;

		public VibrationThread(int mode)
		{
			this.mode = mode;
		}

		public void run()
		{
			try
			{
				// mode 2 vibrates once, any other mode repeats until interrupted
				do
				{
					// Each cycle vibrates for 1000 ms and then sleeps 2000 ms, so the phone
					// vibrates one second in every two; after an interrupt the finally block
					// cancels the vibrator.
					vibrator.vibrate(1000L);
					Thread.sleep(2000L);
				}
				while (this.mode != 2);
			}
			catch (InterruptedException localInterruptedException)
			{
				// interrupted by a stop request; cleanup follows
			}
			finally
			{
				if (this.mode == 2)
					stopVibrationFallback();
				else
					vibrator.cancel();
			}
		}
	}

	private class ToneThread extends Thread
	{
		private int stream = 0;
		private int toneId;
		ToneGenerator toneGenerator;

		ToneThread(int stream, int toneId)
		{
			this.stream = stream;
			this.toneId = toneId;
		}

		public void run()
		{
			// toneId selects the generator tone, its volume and the sleep interval
			int toneType = 0;
			int volume = ToneGenerator.MAX_VOLUME;
			int durationMs = 4000;
			// Example: id 4 plays the acknowledge tone with a 1000 ms sleep, and id 5 plays the
			// prompt tone at volume 80 with a 2000 ms sleep. An unknown id throws before any
			// generator is created.
			switch (this.toneId)
			{
			case 1:
				toneType = ToneGenerator.TONE_SUP_CALL_WAITING;
				break;
			case 2:
				toneType = ToneGenerator.TONE_SUP_BUSY;
				break;
			case 3:
				toneType = ToneGenerator.TONE_SUP_CONGESTION;
				break;
			case 4:
				toneType = ToneGenerator.TONE_PROP_ACK;
				durationMs = 1000;
				break;
			case 5:
				toneType = ToneGenerator.TONE_PROP_PROMPT;
				volume = 80;
				durationMs = 2000;
				break;
			case 6:
				toneType = ToneGenerator.TONE_SUP_RINGTONE;
				break;
			default:
				throw new IllegalArgumentException("Bad toneId: " + this.toneId);
			}
			try
			{
				toneGenerator = new ToneGenerator(this.stream, volume);
				toneGenerator.startTone(toneType);
				// startTone was called once above; this loop only sleeps, holding the generator
				// until an interrupt ends the thread.
				for (;;)
				{
					Thread.sleep(durationMs);
				}
			}
			catch (RuntimeException localRuntimeException)
			{
				// If creating or starting the generator throws a runtime exception, the field is
				// cleared, so the finally block skips stopTone and release.
				toneGenerator = null;
			}
			catch (InterruptedException localInterruptedException)
			{
				// interrupted by a stop request; cleanup follows
			}
			finally
			{
				if (toneGenerator != null)
				{
					toneGenerator.stopTone();
					toneGenerator.release();
				}
			}
		}
	}
}
