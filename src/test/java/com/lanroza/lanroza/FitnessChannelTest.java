/*
 * Robolectric tests of the fitness and sensors method channels that MainActivity registers. Before
 * each test, DebugLogger's folder, the service singleton and its running flag are cleared.
 * Accelerometer, pressure, gyroscope, magnetic-field and linear-acceleration sensors are added for
 * the five sampling-period methods, and a fresh activity is built. Data comes from a real
 * FitnessTrackingService driven by FitnessTrackingServiceTest's event helpers. Reply captures
 * every answer, so a missing or doubled reply fails a count check.
 */
package com.lanroza.lanroza;

import static com.lanroza.lanroza.FitnessTrackingServiceTest.fix;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.os.SystemClock;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSystemClock;

import unnamed.DebugLogger;
import unnamed.FitnessChannelHandler;
import unnamed.MethodResult;
import unnamed.ResultCallback;
import unnamed.SensorStreamHandler;
import unnamed.SensorsPlugin;
import unnamed.TelemetryDatabase;

@RunWith(RobolectricTestRunner.class)
public class FitnessChannelTest {
    /**
     * count rises on every reply of any kind; value and error keep only the most recent one.
     */
    static final class Reply implements MethodResult {
        int count;
        Object value;
        String error;

        @Override public void success(Object result) { count++; value = result; }
        @Override public void error(String code, String message, Object details) { count++; error = code; }
        @Override public void notImplemented() { count++; error = "notImplemented"; }
    }

    MainActivity activity;
    SharedPreferences preferences;
    static final long DAY = 86_400_000L;

    @Before
    public void launch() {
        // Static fields are cleared so that no service or log folder from an earlier test reaches
        // this one.
        DebugLogger.debugDir = null;
        FitnessTrackingService.instance = null;
        FitnessTrackingService.isRunning = false;
        SensorManager sensorManager = (SensorManager) org.robolectric.RuntimeEnvironment.getApplication()
            .getSystemService(Context.SENSOR_SERVICE);
        for (int type : new int[]{Sensor.TYPE_ACCELEROMETER, Sensor.TYPE_PRESSURE, Sensor.TYPE_GYROSCOPE,
                Sensor.TYPE_MAGNETIC_FIELD, Sensor.TYPE_LINEAR_ACCELERATION}) {
            shadowOf(sensorManager).addSensor(ShadowSensor.newInstance(type));
        }
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        preferences = activity.getSharedPreferences("fitness_tracking", Context.MODE_PRIVATE);
    }

    Reply send(String channel, String method, Object arguments) {
        Reply reply = new Reply();
        activity.channels.get(channel).onMethodCall(new ResultCallback(method, arguments), reply);
        return reply;
    }

    /**
     * Arguments alternate key and value. An odd count throws ArrayIndexOutOfBoundsException at i +
     * 1, and no pairs still sends an empty map.
     */
    Reply call(String method, Object... keysAndValues) {
        Map<String, Object> arguments = new java.util.HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) arguments.put((String) keysAndValues[i], keysAndValues[i + 1]);
        return send(MainActivity.FITNESS_CHANNEL, method, arguments);
    }

    /** A sample of 12 steps now, one detector minute, and fixes now and three days ago, as the service writes them. */
    FitnessTrackingService track(long now) {
        FitnessTrackingService service = Robolectric.buildService(FitnessTrackingService.class).create().get();
        // The first reading sets the baseline, so 100 then 112 gives the 12 steps the sample
        // records.
        FitnessTrackingServiceTest.send(service, Sensor.TYPE_STEP_COUNTER, 0, 100);
        FitnessTrackingServiceTest.send(service, Sensor.TYPE_STEP_COUNTER, 0, 112);
        // A detector step at the current elapsed time puts one step into the current minute's
        // bucket.
        FitnessTrackingServiceTest.send(service, Sensor.TYPE_STEP_DETECTOR, SystemClock.elapsedRealtimeNanos(), 1);
        service.recordSample();
        // The 11 s advances keep the two fixes apart, so both are written, as status later
        // expects.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(11));
        Location location = fix(5f);
        location.setTime(now);
        service.onLocationChanged(location);
        ShadowSystemClock.advanceBy(Duration.ofSeconds(11));
        // Reuses the same Location with its time moved three days back, so dailyReport puts it on
        // an earlier day.
        location.setTime(now - 3 * DAY);
        service.onLocationChanged(location);
        return service;
    }

    @Test
    public void enableStartsTrackingOnlyWithAPermissionAndDisableStopsIt() {
        assertEquals(1, call("enable").count);
        assertTrue(preferences.getBoolean("enabled", false) && preferences.getBoolean("configured", false));
        // No permission has been granted yet, so enable saves the preferences but asks for no
        // service start.
        assertNull(shadowOf(activity).getNextStartedService());
        // Coarse location alone is enough for enable to start the service.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        call("enable");
        assertEquals("com.lanroza.lanroza.START_FROM_UI", shadowOf(activity).getNextStartedService().getAction());
        assertNull(call("disable").error);
        // disable clears enabled but leaves configured set.
        assertTrue(!preferences.getBoolean("enabled", true) && preferences.getBoolean("configured", false));
        assertEquals(FitnessTrackingService.class.getName(),
            shadowOf(activity).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void statusAndReadsAnswerWithWhatTheServiceWrote() {
        long now = System.currentTimeMillis();
        FitnessTrackingService service = track(now);
        Map<String, Object> status = (Map<String, Object>) call("status").value;
        // One sample, 12 steps and two fixes. lastLocationAt is the newer fix's time, even though
        // the three-day-old fix was written after it.
        assertEquals(1L, status.get("sensorSamples"));
        assertEquals(12L, status.get("recordedSteps"));
        assertEquals(2L, status.get("locationFixes"));
        assertEquals(now, status.get("lastLocationAt"));
        assertEquals(true, status.get("running"));
        // No location permission is granted in this test.
        assertEquals(false, status.get("locationPermission"));
        service.recordSample();
        // The second recordSample makes two rows; a limit of 1 trims the answer to one.
        assertEquals(2, ((List<?>) call("samplesSince", "sinceMs", 0L).value).size());
        assertEquals(1, ((List<?>) call("samplesSince", "sinceMs", 0L, "limit", 1).value).size());
        // A zero-width range at now still returns the fix taken at now.
        assertEquals(1, ((List<?>) call("fixesBetween", "startMs", now, "endMs", now).value).size());
        List<Map<String, Object>> days =
            (List<Map<String, Object>>) call("dailyReport", "startMs", now - 5 * DAY, "endMs", now + DAY).value;
        assertEquals(List.of(0L, 1L), List.of(days.get(0).get("sensorSamples"), days.get(0).get("locationFixes")));
        assertEquals(List.of(2L, 12L, 1L), List.of(days.get(1).get("sensorSamples"), days.get(1).get("steps"),
            days.get(1).get("locationFixes")));
        Map<String, Object> minutes = (Map<String, Object>) call("stepMinutesSince", "sinceMs", 0L).value;
        // Null because step_detector_since_ms was never set; track builds the service but never
        // starts it.
        assertNull(minutes.get("detectorSinceMs"));
        // The single detector step from track is one minute row, written when the sample was
        // recorded.
        assertEquals(1, ((List<?>) minutes.get("minutes")).size());
        preferences.edit().putLong("step_detector_since_ms", 5L).commit();
        assertEquals(5L, ((Map<String, Object>) call("stepMinutesSince", "sinceMs", 0L).value).get("detectorSinceMs"));
        // Without the range keys each method reads, every one of them answers bad_range.
        for (String method : new String[]{"samplesSince", "fixesBetween", "dailyReport", "stepMinutesSince"}) {
            assertEquals("bad_range", call(method, "startMs", 0L).error);
        }
    }

    @Test
    public void resetClearsEverythingOnTheWorkerOrHereAndRepliesOnce() {
        FitnessTrackingService service = track(System.currentTimeMillis());
        // A detector step two minutes ahead and a counter reading of 130 leave an unsaved minute
        // bucket and 18 pending steps (130 − 112) before the reset.
        FitnessTrackingServiceTest.send(service, Sensor.TYPE_STEP_DETECTOR, SystemClock.elapsedRealtimeNanos() + 120_000_000_000L, 1);
        FitnessTrackingServiceTest.send(service, Sensor.TYPE_STEP_COUNTER, 0, 130);
        Reply reply = call("resetActivityData");
        // With a live service the reset runs on the worker, so no reply arrives until its looper
        // is idled, and then exactly one.
        assertEquals(0, reply.count);
        shadowOf(service.workerThread.getLooper()).idle();
        assertEquals(1, reply.count);
        // This sample counts no steps and no fixes, so the dropped 18 steps and the bucket never
        // reached the tables.
        service.recordSample();
        assertEquals(List.of(1L, 0L, 0L), List.of(service.store.getTotals().get("sensorSamples"),
            service.store.getTotals().get("recordedSteps"), service.store.getTotals().get("locationFixes")));
        assertTrue(service.store.getStepMinutes(0).isEmpty());
        // Without an instance the reset runs on the calling thread and replies at once. It also
        // removes last_raw_steps.
        FitnessTrackingService.instance = null;
        assertEquals(1, call("resetActivityData").count);
        assertEquals(0L, ((Map<?, ?>) call("status").value).get("sensorSamples"));
        assertEquals(-1, preferences.getInt("last_raw_steps", -1));
    }

    @Test
    public void debugLogAndExportWriteIntoTheDebugFolder() throws Exception {
        call("debugLog", "message", "hello");
        File debug = activity.getExternalFilesDir("debug");
        // Today's file name, built with DebugLogger's date format, is the name LogFileFilter
        // accepts.
        File log = new File(debug, "events-" + DebugLogger.dateFormat.format(new java.util.Date()) + ".log");
        assertTrue(Files.readString(log.toPath()).contains("[app] hello\n"));
        track(System.currentTimeMillis());
        // exportDebug replies with the folder's path.
        assertEquals(debug.getPath(), call("exportDebug").value);
        // The copy in the debug folder holds the two fixes track wrote, so the export includes
        // rows written before it.
        TelemetryDatabase copy = new TelemetryDatabase(activity, new File(debug, "telemetry.sqlite").getPath(), null, 2);
        assertEquals(2L, copy.getTotals().get("locationFixes"));
        copy.close();
    }

    @Test
    public void settingsScreensOpenAndUnknownMethodsAreNotImplemented() {
        call("openLocationSettings");
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", details.getAction());
        // The settings screen opens this app's own details page through a package: URI.
        assertEquals("package:com.lanroza.lanroza", details.getDataString());
        call("openBatterySettings");
        assertEquals("android.settings.IGNORE_BATTERY_OPTIMIZATION_SETTINGS",
            shadowOf(activity).getNextStartedActivity().getAction());
        assertEquals("notImplemented", call("unknown").error);
    }

    @Test
    public void samplingPeriodsReachTheirStreamsAndReRegisterAListener() {
        // The sensors channel's handler holds the plugin in target; the cast fails if the channel
        // is bound to anything else.
        SensorsPlugin plugin =
            (SensorsPlugin) ((FitnessChannelHandler) activity.channels.get(MainActivity.SENSORS_CHANNEL)).target;
        SensorEventListener listener = new SensorEventListener() {
            @Override public void onSensorChanged(SensorEvent event) { }
            @Override public void onAccuracyChanged(Sensor sensor, int accuracy) { }
        };
        // Only the gyroscope stream has a listener, so only it has to be registered again under
        // its new period.
        plugin.gyroscopeStreamHandler.listener = listener;
        String[] methods = {"Acceleration", "Barometer", "Gyroscope", "Magnetometer", "UserAccelerometer"};
        SensorStreamHandler[] handlers = {plugin.accelerometerStreamHandler, plugin.barometerStreamHandler,
            plugin.gyroscopeStreamHandler, plugin.magnetometerStreamHandler, plugin.userAccelStreamHandler};
        for (int i = 0; i < methods.length; i++) {
            // Each stream gets a distinct period, 1000 to 1004, so a mix-up between streams would
            // show.
            Reply reply = send(MainActivity.SENSORS_CHANNEL, "set" + methods[i] + "SamplingPeriod", 1000 + i);
            assertEquals(1, reply.count);
            assertNull(reply.error);
            assertEquals(1000 + i, handlers[i].samplingPeriod);
        }
        assertTrue(shadowOf(plugin.gyroscopeStreamHandler.sensorManager).hasListener(listener, handlers[2].sensor));
        assertEquals("notImplemented", send(MainActivity.SENSORS_CHANNEL, "setOtherSamplingPeriod", 5).error);
        // With the handler field null, the call throws IllegalStateException out of onMethodCall
        // instead of replying with an error.
        plugin.barometerStreamHandler = null;
        assertThrows(IllegalStateException.class,
            () -> send(MainActivity.SENSORS_CHANNEL, "setBarometerSamplingPeriod", 5));
    }
}
