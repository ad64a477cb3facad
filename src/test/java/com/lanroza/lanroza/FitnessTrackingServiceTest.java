/*
 * Robolectric tests of FitnessTrackingService covering the start and refusal paths, sample
 * classification, per-minute detector steps, location filtering and provider choice, and shutdown.
 * The four motion sensors are added before each test. create sets the enabled preference and
 * permissions before building the service, and start sends a UI start command and drains the
 * worker looper. send feeds synthetic SensorEvents straight into onSensorChanged, so events reach
 * the service without a registered listener.
 */
package com.lanroza.lanroza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowSystemClock;

@RunWith(RobolectricTestRunner.class)
public class FitnessTrackingServiceTest {
    /**
     * These are the same types as StartRequest.MOTION_SENSORS, so every sensor the service asks
     * for exists.
     */
    static final int[] MOTION = {
        Sensor.TYPE_STEP_COUNTER, Sensor.TYPE_STEP_DETECTOR, Sensor.TYPE_ACCELEROMETER, Sensor.TYPE_GYROSCOPE
    };
    final Application app = RuntimeEnvironment.getApplication();
    final SharedPreferences preferences = app.getSharedPreferences("fitness_tracking", Context.MODE_PRIVATE);
    final ShadowSensorManager sensors = shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE));
    final ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    final List<Sensor> motionSensors = new ArrayList<>();
    ServiceController<FitnessTrackingService> controller;

    @Before
    public void addSensors() {
        for (int type : MOTION) {
            Sensor sensor = ShadowSensor.newInstance(type);
            sensors.addSensor(sensor);
            motionSensors.add(sensor);
        }
    }

    /**
     * Preferences and permissions are set before the service is built. controller is kept so
     * startThenDestroy can destroy it.
     */
    FitnessTrackingService create(boolean enabled, String... permissions) {
        preferences.edit().putBoolean("enabled", enabled).commit();
        shadowOf(app).grantPermissions(permissions);
        controller = Robolectric.buildService(FitnessTrackingService.class).create();
        return controller.get();
    }

    /**
     * Drains the worker after onStartCommand so the worker-side start work has run before the
     * caller asserts.
     */
    static int start(FitnessTrackingService service) {
        int result = service.onStartCommand(new Intent("com.lanroza.lanroza.START_FROM_UI"), 0, 1);
        idle(service);
        return result;
    }

    static void idle(FitnessTrackingService service) {
        shadowOf(service.workerThread.getLooper()).idle();
    }

    static void send(FitnessTrackingService service, int type, long timestamp, float... values) {
        service.onSensorChanged(SensorEventBuilder.newBuilder().setSensor(ShadowSensor.newInstance(type))
            .setValues(values).setTimestamp(timestamp).build());
    }

    /**
     * Long.MIN_VALUE as the lower bound returns every row, up to 100.
     */
    static List<Map<String, Object>> samples(FitnessTrackingService service) {
        return service.store.getSensorSamples(Long.MIN_VALUE, 100);
    }

    @Test
    public void startGoesForegroundRegistersSensorsOnceAndSamplesEveryThirtySeconds() {
        FitnessTrackingService service = create(true, Manifest.permission.ACTIVITY_RECOGNITION);
        // START_STICKY asks Android to recreate the service after it is killed.
        assertEquals(Service.START_STICKY, start(service));
        // 42 is the id that ForegroundCompat passes to startForeground.
        assertEquals(42, shadowOf(service).getLastForegroundNotificationId());
        assertEquals(service.buildNotification(false).extras.getString(Notification.EXTRA_TEXT),
            shadowOf(service).getLastForegroundNotification().extras.getString(Notification.EXTRA_TEXT));
        // The second start exercises the sensorRegistered guard; all four sensors must still have
        // the service as listener.
        start(service);
        for (Sensor sensor : motionSensors) assertTrue(sensors.hasListener(service, sensor));
        // The step detector registered, so its first time was stored.
        assertTrue(preferences.getLong("step_detector_since_ms", -1) > 0);
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, alarm.getType());
        assertEquals(AlarmManager.INTERVAL_FIFTEEN_MINUTES, alarm.getIntervalMs());
        int taken = samples(service).size();
        // Idling the worker for 30 s runs the sample timer once more, adding exactly one row.
        shadowOf(service.workerThread.getLooper()).idleFor(Duration.ofSeconds(30));
        assertEquals(taken + 1, samples(service).size());
    }

    @Test
    public void startWithLocationAccessShowsTheLocationText() {
        FitnessTrackingService service = create(true, Manifest.permission.ACCESS_FINE_LOCATION);
        assertEquals(Service.START_STICKY, start(service));
        assertEquals(service.buildNotification(true).extras.getString(Notification.EXTRA_TEXT),
            shadowOf(service).getLastForegroundNotification().extras.getString(Notification.EXTRA_TEXT));
        // Without ACTIVITY_RECOGNITION no sensor registers, yet location access alone is enough
        // for the start to succeed.
        assertTrue(sensors.getListeners().isEmpty());
    }

    @Test
    public void startIsRefusedWhenDisabledWithoutAccessOrWhenForegroundFails() {
        FitnessTrackingService disabled = create(false, Manifest.permission.ACTIVITY_RECOGNITION);
        assertEquals(Service.START_NOT_STICKY, start(disabled));
        assertTrue(shadowOf(disabled).isStoppedBySelf());
        // Permissions granted earlier in this test carry over, so recognition has to be denied
        // explicitly.
        shadowOf(app).denyPermissions(Manifest.permission.ACTIVITY_RECOGNITION);
        FitnessTrackingService noAccess = create(true);
        assertEquals(Service.START_NOT_STICKY, start(noAccess));
        assertTrue(shadowOf(noAccess).isStoppedBySelf());
        FitnessTrackingService failing = create(true, Manifest.permission.ACTIVITY_RECOGNITION);
        // A startForeground failure also ends in a non-sticky self-stop.
        shadowOf(failing).setThrowInStartForeground(new IllegalStateException("not allowed"));
        assertEquals(Service.START_NOT_STICKY, start(failing));
        assertTrue(shadowOf(failing).isStoppedBySelf());
        // None of the three refused starts registered sensors or set the watchdog alarm.
        assertTrue(sensors.getListeners().isEmpty());
        assertNull(alarms.peekNextScheduledAlarm());
    }

    @Test
    public void eachSampleClassifiesItsWindowAndClearsIt() {
        FitnessTrackingService service = create(true);
        // 100 → 130 counts 30. The drop to 50 starts a new baseline, and 50 → 60 adds 10, so the
        // first window has 40 steps (walking).
        for (int raw : new int[]{100, 130, 50, 60}) send(service, Sensor.TYPE_STEP_COUNTER, 0, raw);
        service.recordSample();
        // 130 after the last reading of 60 gives 70 steps (running) and becomes last_raw_steps.
        send(service, Sensor.TYPE_STEP_COUNTER, 0, 130);
        service.recordSample();
        // The magnitudes 10.3 and 9.9 minus 9.80665 give 0.4934 and 0.0934. Their average is
        // 0.2934 and the peak is 0.4934; with the 0.3 rotation the window is moving.
        send(service, Sensor.TYPE_ACCELEROMETER, 0, 0, 0, 10.3f);
        send(service, Sensor.TYPE_ACCELEROMETER, 0, 0, 0, 9.9f);
        send(service, Sensor.TYPE_GYROSCOPE, 0, 0.3f, 0, 0);
        service.recordSample();
        // (0, 6, 8) has magnitude 10, only 0.19 above gravity, so the window is still. The next
        // window has no data, so it is unknown with null averages.
        send(service, Sensor.TYPE_ACCELEROMETER, 0, 0, 6, 8);
        service.recordSample();
        service.recordSample();
        List<Map<String, Object>> rows = samples(service);
        String[] activities = {"walking", "running", "moving", "still", "unknown"};
        long[] steps = {40, 70, 0, 0, 0};
        for (int i = 0; i < activities.length; i++) {
            assertEquals(activities[i], rows.get(i).get("activity"));
            assertEquals(steps[i], rows.get(i).get("steps"));
        }
        assertEquals(130, preferences.getInt("last_raw_steps", -1));
        assertEquals(0.2934, (Double) rows.get(2).get("accelerationAvg"), 1e-3);
        assertEquals(0.3, (Double) rows.get(2).get("rotationAvg"), 1e-6);
        assertNull(rows.get(4).get("accelerationAvg"));
        // Peaks are not in the sample maps, so they are read from the table directly.
        try (android.database.Cursor peaks = service.store.getReadableDatabase().rawQuery(
                "SELECT acceleration_peak, rotation_peak FROM sensor_samples ORDER BY id", null)) {
            peaks.moveToPosition(2);
            assertEquals(0.4934, peaks.getDouble(0), 1e-3);
            assertEquals(0.3, peaks.getDouble(1), 1e-6);
        }
    }

    @Test
    public void detectorStepsAreWrittenPerMinuteOnceTheMinuteChanges() {
        FitnessTrackingService service = create(true);
        long now = SystemClock.elapsedRealtimeNanos();
        // Two steps two minutes back stay in their bucket until a step lands in a later minute.
        send(service, Sensor.TYPE_STEP_DETECTOR, now - 120_000_000_000L, 1);
        send(service, Sensor.TYPE_STEP_DETECTOR, now - 120_000_000_000L, 1);
        assertTrue(service.store.getStepMinutes(0).isEmpty());
        // A step in a new minute writes the older bucket with 2 steps, while the new minute stays
        // pending.
        send(service, Sensor.TYPE_STEP_DETECTOR, now, 1);
        List<Map<String, Object>> minutes = service.store.getStepMinutes(0);
        assertEquals(1, minutes.size());
        assertEquals(2L, minutes.get(0).get("steps"));
        // recordSample also writes the pending current bucket, keyed to a whole minute, and
        // empties stepBuckets.
        service.recordSample();
        minutes = service.store.getStepMinutes(0);
        assertEquals(2, minutes.size());
        assertEquals(1L, minutes.get(1).get("steps"));
        assertEquals(0L, (Long) minutes.get(1).get("minuteMs") % 60_000L);
        assertTrue(service.stepBuckets.isEmpty());
    }

    static Location fix(Float accuracy) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(55.75);
        location.setLongitude(37.61);
        location.setTime(System.currentTimeMillis());
        // A null accuracy leaves the Location without any accuracy value.
        if (accuracy != null) location.setAccuracy(accuracy);
        return location;
    }

    @Test
    public void fixesAreFilteredByAccuracyAndThrottled() {
        FitnessTrackingService service = create(true, Manifest.permission.ACCESS_FINE_LOCATION);
        ShadowSystemClock.advanceBy(Duration.ofSeconds(11));
        service.onLocationChanged(fix(10f));
        ShadowSystemClock.advanceBy(Duration.ofSeconds(5));
        service.onLocationChanged(fix(5f));
        ShadowSystemClock.advanceBy(Duration.ofSeconds(11));
        service.onLocationChanged(fix(80f));
        service.onLocationChanged(fix(null));
        // Of four fixes, two are stored, and the accepted and rejected counters together account
        // for all four.
        assertEquals(2L, service.store.getTotals().get("locationFixes"));
        assertEquals(2, service.fixesAccepted);
        assertEquals(2, service.fixesRejected);
    }

    @Test
    public void gpsIsRequestedOnlyWithFinePermission() {
        FitnessTrackingService service = create(true, Manifest.permission.ACCESS_COARSE_LOCATION);
        var locations = shadowOf(service.locationManager);
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        locations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        // Coarse permission alone requests updates from the network provider only.
        service.updateLocationUpdates(true);
        assertTrue(locations.getLocationUpdateListeners(LocationManager.GPS_PROVIDER).isEmpty());
        assertEquals(1, locations.getLocationUpdateListeners(LocationManager.NETWORK_PROVIDER).size());
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        service.updateLocationUpdates(true);
        assertEquals(1, locations.getLocationUpdateListeners(LocationManager.GPS_PROVIDER).size());
        assertEquals(1, locations.getLocationUpdateListeners(LocationManager.NETWORK_PROVIDER).size());
        // false removes every location request.
        service.updateLocationUpdates(false);
        assertTrue(locations.getLocationUpdateListeners().isEmpty());
    }

    /**
     * Starts with both permissions, leaves one detector step unsaved and sets enabled as given
     * before destroying. The join waits up to 10 s for the worker to finish the shutdown work that
     * onDestroy posts.
     */
    FitnessTrackingService startThenDestroy(boolean enabledAtStop) throws InterruptedException {
        FitnessTrackingService service =
            create(true, Manifest.permission.ACTIVITY_RECOGNITION, Manifest.permission.ACCESS_FINE_LOCATION);
        start(service);
        send(service, Sensor.TYPE_STEP_DETECTOR, SystemClock.elapsedRealtimeNanos(), 1);
        preferences.edit().putBoolean("enabled", enabledAtStop).commit();
        controller.destroy();
        service.workerThread.join(10_000);
        return service;
    }

    @Test
    public void stopFlushesStepsReleasesEverythingAndKeepsTheAlarmWhileEnabled() throws InterruptedException {
        FitnessTrackingService service = startThenDestroy(true);
        assertFalse(service.workerThread.isAlive());
        assertFalse(FitnessTrackingService.isRunning);
        assertNull(FitnessTrackingService.instance);
        // The step pending at destroy was flushed before the store closed; it is read back through
        // a new database helper.
        assertEquals(1, new unnamed.TelemetryDatabase(app).getStepMinutes(0).size());
        assertTrue(sensors.getListeners().isEmpty());
        assertTrue(shadowOf(service.locationManager).getLocationUpdateListeners().isEmpty());
        assertFalse(service.wakeLock.isHeld());
        // Still enabled at stop, so the watchdog alarm stays set.
        assertNotNull(alarms.peekNextScheduledAlarm());
        startThenDestroy(false);
        // Disabled at stop, so no alarm is left scheduled.
        assertNull(alarms.peekNextScheduledAlarm());
    }
}
