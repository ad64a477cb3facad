/*
 * Runs a foreground service that gathers step counter, step detector, accelerometer and gyroscope
 * readings plus location fixes, and writes them to a SQLite store. onStartCommand checks the
 * enabled preference and the permissions, promotes the service to the foreground with a type that
 * matches the granted access, then posts a StartRequest to a worker HandlerThread. Sensor
 * callbacks add to shared per-window counters, and recordSample turns them into an activity label,
 * inserts a sensor_samples row and resets them. Step-detector events collect in per-minute buckets
 * that flushStepBuckets upserts. Location fixes pass an accuracy filter and a 10-second throttle
 * before they go into location_fixes.
 */
package com.lanroza.lanroza;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.database.sqlite.SQLiteDatabase;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.SystemClock;
import android.util.Log;

import java.util.Iterator;

import unnamed.ArrayUtils;
import unnamed.DebugLogger;
import unnamed.FlushTask;
import unnamed.ForegroundCompat;
import unnamed.NotificationHelper;
import unnamed.SampleTask;
import unnamed.StartRequest;
import unnamed.StartTask;
import unnamed.TelemetryDatabase;

public final class FitnessTrackingService extends Service
    implements SensorEventListener, LocationListener {

    /**
     * Only the branch for API levels below 29 passes this id directly; on newer levels
     * ForegroundCompat is called without it.
     */
    private static final int NOTIFICATION_ID = 42;
    private static final String PREFERENCES = "fitness_tracking";
    private static final String KEY_ENABLED = "enabled";
    /**
     * Holds the last cumulative step-counter reading across service restarts, so a new instance
     * keeps computing deltas from it; -1 means no reading has been stored yet.
     */
    private static final String KEY_LAST_RAW_STEPS = "last_raw_steps";
    private static final double STANDARD_GRAVITY = SensorManager.STANDARD_GRAVITY;

    /**
     * Set true at the end of onCreate and false first thing in onDestroy.
     */
    public static volatile boolean isRunning;
    /**
     * Published in onCreate, and cleared in onDestroy only if it still points at this instance, so
     * a newer instance is never wiped out by an older one.
     */
    public static volatile FitnessTrackingService instance;

    public TelemetryDatabase store;
    public SensorManager sensorManager;
    public LocationManager locationManager;
    public HandlerThread workerThread;
    public Handler workerHandler;
    public PowerManager.WakeLock wakeLock;
    public Sensor sensor;
    public boolean providerFlag;
    /**
     * Label from the most recent recordSample; it stays "unknown" until the first sample.
     */
    public String activity = "unknown";
    /**
     * Set by a START_FROM_UI intent and never reset within this class; while true,
     * hasLocationAccess does not demand background location.
     */
    public boolean startedFromUi;
    /**
     * Uses elapsedRealtime of the last accepted fix; starting at 0 means the first fix passes the
     * throttle unless the device has been up for less than 10 seconds.
     */
    public long lastFixMs;

    // Diagnostics for debugging continuity.
    public int eventCount;
    public boolean sensorRegistered;
    /**
     * True while this service holds a location request, so updateLocationUpdates removes the old
     * one before registering again.
     */
    public boolean locationRequested;
    /**
     * Wall-clock time of the previous recordSample; 0 means none yet, and gaps are then reported
     * as -1.
     */
    public long lastSampleMs;
    /**
     * First step-counter reading seen in the current window; recordSample sets it back to null.
     */
    public Integer firstRawSteps;
    public int fixesAccepted;
    public int fixesRejected;
    /**
     * Updated on every location callback, whether or not the fix is later rejected.
     */
    public long lastLocationTimeMs;

    // Accumulators for the current sampling window.
    public int stepsDelta;
    public int detectorCount;
    /**
     * Unlike the other accumulators this is not reset per window; it is stored as steps_total.
     */
    public Integer lastRawSteps;
    /**
     * Minute of the most recent detector event; -1 matches no real minute, so the first event
     * always triggers a flush.
     */
    public long lastBucketMs = -1;
    /**
     * Minute start (epoch ms) mapped to the detector step count. Entries stay here until
     * upsertStepMinutes succeeds.
     */
    public final java.util.HashMap<Long, Integer> stepBuckets = new java.util.HashMap<>();
    /**
     * Sum of the absolute differences between acceleration magnitude and standard gravity in the
     * window; the average is accelSum / accelCount.
     */
    public double accelSum;
    public double accelPeak;
    public int accelCount;
    /**
     * Sum of gyroscope rate magnitudes in the window, averaged the same way as acceleration.
     */
    public double rotationSum;
    public double rotationPeak;
    public int rotationCount;

    public final StartTask startTask =
        new StartTask(this);

    /**
     * recoverTracking cancels this task and posts it again with a 30-second delay.
     */
    public final SampleTask sampleTask =
        new SampleTask(1, this);

    @Override
    public void onCreate() {
        super.onCreate();
        store = new TelemetryDatabase(this, "fitness_telemetry.sqlite", null, 2);
        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        workerThread = new HandlerThread("fitness-telemetry");
        workerThread.start();
        workerHandler = new Handler(workerThread.getLooper());
        PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
        wakeLock = powerManager.newWakeLock(
            PowerManager.PARTIAL_WAKE_LOCK,
            "Fitness:ContinuousTracking"
        );
        // Without reference counting, one release() frees the lock however often it was acquired;
        // recoverTracking relies on this.
        wakeLock.setReferenceCounted(false);
        NotificationManager notifications =
            (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        NotificationHelper.ensureChannel();
        notifications.createNotificationChannel(NotificationHelper.channel());
        // Published only after every field above is set, so code that reads the static fields sees
        // a fully set-up service.
        instance = this;
        isRunning = true;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        SharedPreferences preferences = getSharedPreferences(PREFERENCES, MODE_PRIVATE);
        // The intent can be null when the system recreates a sticky service, so the action is then
        // null.
        String action = intent == null ? null : intent.getAction();
        // The values computed from here to the log call feed only the diagnostic line; the
        // decisions below check the preference and permissions again.
        boolean enabled = preferences.getBoolean(KEY_ENABLED, false);
        boolean activityGranted = Build.VERSION.SDK_INT < 29
            || checkSelfPermission(Manifest.permission.ACTIVITY_RECOGNITION) == PackageManager.PERMISSION_GRANTED;
        boolean fineGranted = checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        boolean backgroundGranted = Build.VERSION.SDK_INT < 29
            || checkSelfPermission(Manifest.permission.ACCESS_BACKGROUND_LOCATION) == PackageManager.PERMISSION_GRANTED;
        boolean locationEnabled = Build.VERSION.SDK_INT < 28 || locationManager.isLocationEnabled();
        PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
        boolean unrestricted = powerManager.isIgnoringBatteryOptimizations(getPackageName());
        logEvent("start action=" + action + " flags=" + flags + " enabled=" + enabled
            + " activityPerm=" + activityGranted + " fineLoc=" + fineGranted
            + " bgLoc=" + backgroundGranted + " locationOn=" + locationEnabled
            + " batteryUnrestricted=" + unrestricted);
        // Only a UI start sets the flag; any other action, such as the boot receiver's, leaves
        // background location required.
        if (intent != null && "com.lanroza.lanroza.START_FROM_UI".equals(intent.getAction())) {
            startedFromUi = true;
        }
        // Evaluated after startedFromUi is set, so a UI start with only foreground location
        // permission still counts as location access.
        boolean location = hasLocationAccess();
        boolean motion = Build.VERSION.SDK_INT < 29
            || checkSelfPermission(Manifest.permission.ACTIVITY_RECOGNITION) == PackageManager.PERMISSION_GRANTED;
        // Tracking continues when either source is usable; for example, motion denied but location
        // granted still runs with location only.
        if (!preferences.getBoolean(KEY_ENABLED, false) || (!motion && !location)) {
            logEvent("stopping: disabled or neither activity nor location permission");
            stopSelf();
            return START_NOT_STICKY;
        }
        boolean foregroundStarted = true;
        try {
            if (Build.VERSION.SDK_INT >= 34) {
                // Example: with both sources allowed the type is HEALTH|LOCATION; with motion only
                // it is HEALTH; with neither it cannot get here.
                int type = (motion ? ServiceInfo.FOREGROUND_SERVICE_TYPE_HEALTH : 0)
                    | (location ? ServiceInfo.FOREGROUND_SERVICE_TYPE_LOCATION : 0);
                ForegroundCompat.startForeground(this, buildNotification(location), type);
            } else if (Build.VERSION.SDK_INT >= 29) {
                // On API levels 29 to 33 only the location type is declared, and it is 0 when
                // location is off.
                ForegroundCompat.startForeground(this, buildNotification(location),
                    location ? ServiceInfo.FOREGROUND_SERVICE_TYPE_LOCATION : 0);
            } else {
                startForeground(NOTIFICATION_ID, buildNotification(location));
            }
        } catch (RuntimeException exception) {
            Log.e("FitnessTracking", "Cannot start foreground tracking", exception);
            logEvent("startForeground failed: " + exception);
            foregroundStarted = false;
            stopSelf();
        }
        if (!foregroundStarted) return START_NOT_STICKY;
        // Start-up work runs on the worker thread only after the service is in the foreground;
        // START_STICKY asks for recreation, later with a null intent.
        workerHandler.post(new StartRequest(this, motion, location));
        return START_STICKY;
    }

    /**
     * Needs fine or coarse permission, background permission on API 29 and above unless the start
     * came from the UI, and the system location switch on for API 28 and above.
     */
    public boolean hasLocationAccess() {
        if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
            && checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return false;
        }
        if (!startedFromUi && Build.VERSION.SDK_INT >= 29
            && checkSelfPermission(Manifest.permission.ACCESS_BACKGROUND_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            return false;
        }
        if (Build.VERSION.SDK_INT >= 28 && !locationManager.isLocationEnabled()) {
            return false;
        }
        return true;
    }

    /**
     * Always drops the current request first, so repeated calls never stack registrations; with
     * shouldTrack false the call only unregisters.
     */
    public void updateLocationUpdates(boolean shouldTrack) {
        if (locationRequested) {
            locationManager.removeUpdates(this);
            locationRequested = false;
        }
        boolean gps = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean network = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        logEvent("location enabled=" + shouldTrack + " gps=" + gps
            + " network=" + network + " fromUi=" + startedFromUi);
        try {
            if (shouldTrack) {
                // GPS needs fine permission; the network provider below is requested with either
                // fine or coarse permission, and it is also requested when GPS already was.
                if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                        == PackageManager.PERMISSION_GRANTED
                        && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                    // Both providers use a 20 m minimum distance, with 30 s for GPS and 60 s for
                    // network, and deliver on the worker looper.
                    locationManager.requestLocationUpdates(
                        LocationManager.GPS_PROVIDER,
                        30_000L, 20f, this, workerThread.getLooper());
                    locationRequested = true;
                }
                if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                    locationManager.requestLocationUpdates(
                        LocationManager.NETWORK_PROVIDER,
                        60_000L, 20f, this, workerThread.getLooper());
                    locationRequested = true;
                }
            }
        } catch (SecurityException exception) {
            Log.w("FitnessTracking", "Location permission was removed", exception);
            logEvent("location permission removed: " + exception);
        }
    }

    public void logEvent(String text) {
        DebugLogger.instance.log(this, "service", text);
    }

    /**
     * Closes the current window: it labels the activity, flushes every step bucket, logs
     * diagnostics, inserts one sensor_samples row and resets the accumulators.
     */
    public void recordSample() {
        // Averages are null when nothing was sampled, so no 0/0 NaN is produced or stored.
        Double av = accelCount == 0 ? null : accelSum / accelCount;
        Double rv = rotationCount == 0 ? null : rotationSum / rotationCount;
        String activity;
        // Example: 80 steps gives "running", 5 steps gives "walking", 0 steps with an average
        // acceleration of 0.5 gives "moving", and no readings at all give "unknown".
        if (stepsDelta >= 70) activity = "running";
        else if (stepsDelta > 0) activity = "walking";
        else if ((av != null && av > 0.35) || (rv != null && rv > 0.20)) activity = "moving";
        else activity = (accelCount > 0 || rotationCount > 0) ? "still" : "unknown";
        long nowMs = System.currentTimeMillis();
        // Example: previous sample at 100000 ms and now at 175000 ms gives 75 s, which is logged
        // as LATE because it exceeds 60.
        long gapSec = lastSampleMs == 0 ? -1 : (nowMs - lastSampleMs) / 1000;
        lastSampleMs = nowMs;
        this.activity = activity;
        // Passing null flushes the bucket for the current minute too, not only finished minutes.
        flushStepBuckets(null);
        logEvent("sample " + activity + " steps=" + stepsDelta
            + " detector=" + detectorCount
            + " events=" + eventCount + " raw=" + firstRawSteps + ".." + lastRawSteps
            + " acc=" + formatValue(av) + "/" + (accelCount == 0 ? "-" : formatValue(accelPeak))
            + " n=" + accelCount
            + " rot=" + formatValue(rv) + "/" + (rotationCount != 0 ? formatValue(rotationPeak) : "-")
            + " n=" + rotationCount
            + " gap=" + gapSec + "s fixes=+" + fixesAccepted + "/-" + fixesRejected
            + (gapSec > 60 ? " LATE" : ""));
        // Diagnostic counters are reset after the log line that reports them and before the
        // insert, which does not use them.
        eventCount = 0;
        detectorCount = 0;
        firstRawSteps = null;
        fixesAccepted = 0;
        fixesRejected = 0;
        try {
            long recordedAt = System.currentTimeMillis();
            SQLiteDatabase database = store.getWritableDatabase();
            database.execSQL("INSERT INTO sensor_samples\n                (recorded_at_ms, activity, steps_delta, steps_total,\n                 acceleration_avg, acceleration_peak, rotation_avg, rotation_peak)\n                VALUES (?, ?, ?, ?, ?, ?, ?, ?)",
                new Object[]{recordedAt, activity, stepsDelta, lastRawSteps, av,
                    accelCount == 0 ? null : Double.valueOf(accelPeak), rv,
                    rotationCount == 0 ? null : Double.valueOf(rotationPeak)});
        } catch (RuntimeException exception) {
            Log.e("FitnessTracking", "Cannot persist sensor sample", exception);
            logEvent("persist sample failed: " + exception);
        }
        // Reset after the insert because the insert reads these values; the reset happens whether
        // or not the insert succeeded.
        stepsDelta = 0;
        accelSum = accelPeak = 0;
        accelCount = 0;
        rotationSum = rotationPeak = 0;
        rotationCount = 0;
    }

    /**
     * Returns "-" for null, otherwise three decimals in the US locale so the separator is always
     * '.', for example 0.3456 becomes "0.346".
     */
    public static String formatValue(Double value) {
        if (value == null) return "-";
        return String.format(java.util.Locale.US, "%.3f", value);
    }

    /**
     * Builds the ongoing foreground notification; tapping it opens MainActivity, and the content
     * text depends on withLocation.
     */
    public Notification buildNotification(boolean withLocation) {
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
            new Intent(this, MainActivity.class),
            PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        return NotificationHelper.builder(this)
            .setSmallIcon(android.R.drawable.ic_menu_mylocation)
            .setContentTitle("Fitness \u0437\u0430\u043f\u0438\u0441\u044b\u0432\u0430\u0435\u0442 \u0430\u043a\u0442\u0438\u0432\u043d\u043e\u0441\u0442\u044c")
            .setContentText(withLocation
                ? "\u0428\u0430\u0433\u0438, \u0434\u0432\u0438\u0436\u0435\u043d\u0438\u0435 \u0438 GPS \u0441\u043e\u0445\u0440\u0430\u043d\u044f\u044e\u0442\u0441\u044f \u043d\u0430 \u0442\u0435\u043b\u0435\u0444\u043e\u043d\u0435"
                : "\u0428\u0430\u0433\u0438 \u0438 \u0434\u0432\u0438\u0436\u0435\u043d\u0438\u0435 \u0441\u043e\u0445\u0440\u0430\u043d\u044f\u044e\u0442\u0441\u044f; GPS \u0436\u0434\u0451\u0442 \u0440\u0430\u0437\u0440\u0435\u0448\u0435\u043d\u0438\u044f")
            .setContentIntent(contentIntent)
            .setOngoing(true)
            .build();
    }

    public final FlushTask flushTask =
        new FlushTask(this, 0);

    /**
     * Copies every bucket except the minute in except, upserts them together, and removes them
     * only after the upsert succeeds, so failed minutes are retried on the next flush.
     */
    public void flushStepBuckets(Long except) {
        java.util.LinkedHashMap<Long, Integer> flushed = new java.util.LinkedHashMap<>();
        for (java.util.Map.Entry<Long, Integer> entry : stepBuckets.entrySet()) {
            // Example: buckets {12:00→3, 12:01→1} with except = 12:01 upsert only 12:00 and keep
            // 12:01 growing in memory.
            if (except == null || entry.getKey().longValue() != except.longValue()) flushed.put(entry.getKey(), entry.getValue());
        }
        if (flushed.isEmpty()) return;
        try {
            store.upsertStepMinutes(flushed);
            // Removal happens after iterating stepBuckets, so the map is not changed during its
            // own iteration.
            for (Long minute : flushed.keySet()) stepBuckets.remove(minute);
        } catch (RuntimeException exception) {
            logEvent("persist detector steps failed: " + exception);
        }
    }

    /**
     * Restarts the sampling cycle: it resets the wake lock, re-evaluates location access, records
     * a sample now and schedules the next one in 30 s.
     */
    public void recoverTracking(String trigger) {
        logEvent("recover (" + trigger + ") sinceSample="
            + (lastSampleMs == 0 ? -1 : (System.currentTimeMillis() - lastSampleMs) / 1000) + "s");
        if (wakeLock.isHeld()) wakeLock.release();
        // acquire() without a timeout holds the lock until something releases it.
        wakeLock.acquire();
        updateLocationUpdates(hasLocationAccess());
        // Cancelled before sampling so a pending run cannot follow immediately after this sample
        // and record an almost empty window.
        workerHandler.removeCallbacks(sampleTask);
        recordSample();
        workerHandler.postDelayed(sampleTask, 30_000L);
    }

    @Override
    public void onLocationChanged(Location location) {
        lastLocationTimeMs = System.currentTimeMillis();
        // Age of the fix from the elapsed-realtime clock, for example 3_000_000_000 ns older than
        // now gives 3 s.
        long ageSec = (SystemClock.elapsedRealtimeNanos()
            - location.getElapsedRealtimeNanos()) / 1_000_000_000L;
        String summary = location.getProvider()
            + " acc=" + (location.hasAccuracy() ? (int) location.getAccuracy() : "-") + "m"
            + " age=" + ageSec + "s"
            + " speed=" + (location.hasSpeed() ? formatValue((double) location.getSpeed()) : "-")
            + " at=" + String.format(java.util.Locale.US, "%.5f", location.getLatitude())
            + "," + String.format(java.util.Locale.US, "%.5f", location.getLongitude());
        // Fixes worse than 50 m are rejected; fixes without an accuracy value pass this check.
        if (location.hasAccuracy() && location.getAccuracy() > 50) {
            fixesRejected++;
            logEvent("fix rejected accuracy " + summary);
            return;
        }
        // Non-finite coordinates are dropped silently and are not counted as rejected.
        if (!Double.isFinite(location.getLatitude()) || !Double.isFinite(location.getLongitude())) return;
        long now = SystemClock.elapsedRealtime();
        // The throttle uses monotonic time since the last accepted fix, for example accepted at
        // 100000 ms, rejected at 105000 ms, accepted again at 111000 ms.
        if (now - lastFixMs < 10_000) {
            fixesRejected++;
            logEvent("fix rejected throttle " + summary);
            return;
        }
        lastFixMs = now;
        fixesAccepted++;
        logEvent("fix " + summary);
        try {
            Float accuracy = location.hasAccuracy() ? Float.valueOf(location.getAccuracy()) : null;
            String provider = location.getProvider();
            // The row stores the fix's own time from getTime(), not the moment the callback ran.
            store.getWritableDatabase().execSQL("INSERT INTO location_fixes\n                (recorded_at_ms, latitude, longitude, accuracy_m, provider)\n                VALUES (?, ?, ?, ?, ?)",
                new Object[]{location.getTime(), location.getLatitude(), location.getLongitude(),
                    accuracy, provider == null ? "unknown" : provider});
        } catch (RuntimeException exception) {
            Log.e("FitnessTracking", "Cannot persist GPS fix", exception);
            logEvent("persist fix failed: " + exception);
        }
    }

    @Override
    public void onProviderEnabled(String provider) {
        logEvent("provider enabled " + provider);
    }

    @Override
    public void onProviderDisabled(String provider) {
        logEvent("provider disabled " + provider);
    }

    @Override
    public void onSensorChanged(SensorEvent sensorEvent) {
        // Arrow-form cases do not fall through, so each event updates only its own sensor's
        // accumulators.
        switch (sensorEvent.sensor.getType()) {
            case Sensor.TYPE_STEP_COUNTER -> {
                int rawSteps = (int) sensorEvent.values[0];
                SharedPreferences preferences = getSharedPreferences(PREFERENCES, MODE_PRIVATE);
                // The step counter is cumulative; the delta is measured against the persisted
                // previous value, for example 1000 then 1042 adds 42.
                int previous = preferences.getInt(KEY_LAST_RAW_STEPS, -1);
                if (previous >= 0 && rawSteps >= previous) {
                    stepsDelta += rawSteps - previous;
                }
                // A lower reading (for example after a reboot) adds nothing, but it still becomes
                // the new baseline below.
                if (previous >= 0 && rawSteps < previous) {
                    logEvent("step counter went back " + previous + " -> " + rawSteps);
                }
                if (firstRawSteps == null) {
                    firstRawSteps = rawSteps;
                }
                eventCount++;
                lastRawSteps = rawSteps;
                preferences.edit().putInt(KEY_LAST_RAW_STEPS, rawSteps).apply();
            }
            case Sensor.TYPE_STEP_DETECTOR -> {
                // Each detected step is counted in the minute bucket of its own event time.
                long eventTimeMs = System.currentTimeMillis()
                    - (SystemClock.elapsedRealtimeNanos()
                    - sensorEvent.timestamp) / 1_000_000L;
                // Floors to the minute, for example 125_500 becomes 120_000; floorMod keeps
                // negative values floored correctly as well.
                long minute = eventTimeMs - Math.floorMod(eventTimeMs, 60_000L);
                stepBuckets.merge(minute, 1, Integer::sum);
                detectorCount++;
                // On entering a new minute, all earlier buckets are flushed while the new one
                // stays in memory.
                if (minute != lastBucketMs) {
                    lastBucketMs = minute;
                    flushStepBuckets(minute);
                }
            }
            case Sensor.TYPE_ACCELEROMETER -> {
                double squareSum = 0.0;
                Iterator<Float> iterator = ArrayUtils.asList(sensorEvent.values).iterator();
                while (iterator.hasNext()) {
                    float value = iterator.next();
                    squareSum += value * value;
                }
                double force = Math.sqrt(squareSum);
                // A device at rest reads about g, giving a delta near 0; for example (3, 4, 0) has
                // magnitude 5, so the delta is about 4.81.
                double delta = Math.abs(force - STANDARD_GRAVITY);
                accelSum += delta;
                accelPeak = Math.max(accelPeak, delta);
                accelCount++;
            }
            case Sensor.TYPE_GYROSCOPE -> {
                double squareSum = 0.0;
                Iterator<Float> iterator = ArrayUtils.asList(sensorEvent.values).iterator();
                while (iterator.hasNext()) {
                    float value = iterator.next();
                    squareSum += value * value;
                }
                // The magnitude of the three-axis angular rate; an average above 0.20 in a window
                // labels it "moving".
                double rate = Math.sqrt(squareSum);
                rotationSum += rate;
                rotationPeak = Math.max(rotationPeak, rate);
                rotationCount++;
            }
        }
    }

    @Override public void onAccuracyChanged(Sensor accuracySensor, int accuracy) { }
    /**
     * Returning null makes the service startable only, not bindable.
     */
    @Override public IBinder onBind(Intent intent) { return null; }

    @Override
    public void onTrimMemory(int level) {
        logEvent("trim memory level=" + level);
        super.onTrimMemory(level);
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        logEvent("task removed (app swiped away)");
        super.onTaskRemoved(rootIntent);
    }

    @Override
    public void onDestroy() {
        logEvent("destroy");
        isRunning = false;
        if (instance == this) instance = null;
        workerHandler.removeCallbacks(sampleTask);
        SharedPreferences preferences =
            getSharedPreferences(PREFERENCES, MODE_PRIVATE);
        if (!preferences.getBoolean(KEY_ENABLED, false)) {
            // Tracking was switched off: cancel the watchdog alarm.
            AlarmManager alarms = (AlarmManager) getSystemService(ALARM_SERVICE);
            // The cancel only matches an alarm whose PendingIntent has the same request code and
            // an equal intent.
            PendingIntent watchdog = PendingIntent.getBroadcast(this, 0,
                new Intent(this, TrackingWatchdogReceiver.class),
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
            alarms.cancel(watchdog);
        }
        workerHandler.post(new FlushTask(this, 1));
        super.onDestroy();
    }
}
