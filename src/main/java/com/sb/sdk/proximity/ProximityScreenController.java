/*
 * Turns the screen off while something is near the proximity sensor and back on when it moves
 * away, for the given activity. The constructor looks up the sensor and registers this object for
 * updates. Each reading is compared with the sensor's maximum range and routed to turnScreenOff or
 * turnScreenOn. Both share one lazily created proximity wake lock. unregister stops updates and
 * releases that lock.
 */
package com.sb.sdk.proximity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.PowerManager;
import android.view.WindowManager;

public class ProximityScreenController implements SensorEventListener{

    private Context context;
    private Dialog overlayDialog;
    private Activity activity;
    private PowerManager.WakeLock wakeLock;
    private SensorManager sensorManager;
    private Sensor proximitySensor;

    public ProximityScreenController(Activity activity, Context context) {
        this.context = context;
        this.activity = activity;
        initialize();
        sensorManager.registerListener(this, proximitySensor, SensorManager.SENSOR_DELAY_NORMAL);
    }

    private void initialize(){

        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        proximitySensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
        overlayDialog = new Dialog(context);
        overlayDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    public PowerManager getPowerManager()
    {
        return (PowerManager) context.getSystemService(Context.POWER_SERVICE);
    }

    public void turnScreenOff()
    {
        if (wakeLock == null)
        {
            // Created once and reused, so repeated near readings do not create further locks.
            wakeLock = getPowerManager().newWakeLock(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK, "ProximitySensor:proximityOff");
        }
        // The isHeld check keeps the lock from being acquired twice for consecutive near readings.
        if (!wakeLock.isHeld())
        {
            // Keeps the window from timing out while the proximity lock controls the display.
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            wakeLock.acquire();
        }
    }

    public void turnScreenOn()
    {
        if (wakeLock != null && wakeLock.isHeld())
        {
            if (wakeLock != null) {
                wakeLock.release();
            }
            // Briefly take a full wake lock so the screen turns back on
            PowerManager.WakeLock fullWakeLock = getPowerManager().newWakeLock(PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.FULL_WAKE_LOCK, "ProximitySensor:proximityFullOn");
            // ACQUIRE_CAUSES_WAKEUP makes the acquire itself switch the screen on, so the lock can
            // be released immediately after.
            fullWakeLock.acquire();
            if (fullWakeLock.isHeld()) {
                fullWakeLock.release();
            }
        }
    }

    public void unregister(){
        // Until this is called the sensor keeps delivering events and a held proximity lock stays
        // held.
        sensorManager.unregisterListener(this);
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Any value other than the maximum counts as near; with a maximum of 5.0, a reading of 0.0
        // turns the screen off and 5.0 turns it on.
        if ((double)event.values[0] != (double)event.sensor.getMaximumRange()) {
            turnScreenOff();
        } else {
            turnScreenOn();
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int i) {

    }
}
