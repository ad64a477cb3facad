/*
 * Runs with the access flags that onStartCommand decided on. The sensorRegistered flag means a
 * repeated start adds no second set of listeners. Tracking recovery runs next, and the watchdog
 * alarm is set last.
 */
package unnamed;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.SystemClock;

import com.lanroza.lanroza.FitnessTrackingService;
import com.lanroza.lanroza.TrackingWatchdogReceiver;

/**
 * Worker-side part of onStartCommand: registers the motion sensors once, starts the wake lock, the
 * location updates and the sample timer, and sets the watchdog alarm.
 */
public final class StartRequest implements Runnable {
    private static final int[] MOTION_SENSORS = {
        Sensor.TYPE_STEP_COUNTER, Sensor.TYPE_STEP_DETECTOR, Sensor.TYPE_ACCELEROMETER, Sensor.TYPE_GYROSCOPE
    };

    public final FitnessTrackingService service;
    public final boolean motion;
    /** Location access as onStartCommand saw it; recoverTracking checks it again. */
    public final boolean location;

    public StartRequest(FitnessTrackingService service, boolean motion, boolean location) {
        this.service = service;
        this.motion = motion;
        this.location = location;
    }

    @Override
    public void run() {
        // Skipped once any sensor has registered. If none registers, the next start tries again.
        if (motion && !service.sensorRegistered) {
            boolean detector = false;
            for (int type : MOTION_SENSORS) {
                Sensor sensor = service.sensorManager.getDefaultSensor(type);
                // Events arrive on the worker's handler, so onSensorChanged runs on the same
                // thread as the tasks posted to workerHandler.
                if (sensor != null && service.sensorManager.registerListener(
                        service, sensor, SensorManager.SENSOR_DELAY_NORMAL, service.workerHandler)) {
                    service.sensorRegistered = true;
                    // Only a registered step detector counts here; the other sensors never set the
                    // detector start time.
                    detector |= type == Sensor.TYPE_STEP_DETECTOR;
                }
            }
            // stepMinutesSince reports from when the detector first counted, so the first time stays.
            SharedPreferences preferences =
                service.getSharedPreferences("fitness_tracking", Context.MODE_PRIVATE);
            if (detector && !preferences.contains("step_detector_since_ms")) {
                preferences.edit().putLong("step_detector_since_ms", System.currentTimeMillis()).apply();
            }
        }
        service.recoverTracking("start");
        AlarmManager alarms = (AlarmManager) service.getSystemService(Context.ALARM_SERVICE);
        // Request code 0 with FLAG_UPDATE_CURRENT gives the same PendingIntent on every start, so
        // this alarm replaces the earlier one instead of adding another.
        PendingIntent watchdog = PendingIntent.getBroadcast(service, 0,
            new Intent(service, TrackingWatchdogReceiver.class),
            PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        // The first alarm comes fifteen minutes of elapsed time from now and then repeats every
        // fifteen minutes. Being inexact, Android may batch it with other alarms, and the wakeup
        // type wakes a sleeping device.
        alarms.setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
            SystemClock.elapsedRealtime() + AlarmManager.INTERVAL_FIFTEEN_MINUTES,
            AlarmManager.INTERVAL_FIFTEEN_MINUTES, watchdog);
    }
}
