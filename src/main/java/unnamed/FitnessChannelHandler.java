/*
 * Routes platform channel calls and async callbacks through one class, where the kind field and
 * the type of target decide which role an instance plays. With kind 6 the target is the main
 * activity, and onMethodCall serves the fitness-tracking channel. It toggles the tracking service
 * and reports status and permissions. It also reads sensor samples, location fixes, daily
 * summaries and step minutes from the telemetry database, resets data and exports a debug
 * snapshot. With any other kind, onMethodCall sets sampling periods on the sensors plugin's stream
 * handlers. The other three callbacks cast target to their own types. Fitness calls share the
 * "fitness_tracking" preferences and open a fresh telemetry database per call, closing it on both
 * success and failure.
 */
package unnamed;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.PowerManager;
import android.provider.Settings;
import android.util.Log;

import com.lanroza.lanroza.FitnessTrackingService;
import com.lanroza.lanroza.MainActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class FitnessChannelHandler implements FailureListener, CallHandler, CompleteListener, ReplyListener {

    /**
     * Selects the role in onMethodCall only: 6 means fitness channel, anything else means sensors;
     * the other callbacks ignore it.
     */
    public final int kind;
    /**
     * Cast to a different type by each role, so an instance built with the wrong target fails with
     * ClassCastException when called.
     */
    public final Object target;

    public FitnessChannelHandler(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onFailure(Exception exc) {
        // The exception is not inspected; every failure reaches the callback as error code 2.
        LocationCallback locationCallback = (LocationCallback) this.target;
        Log.e("Geolocator", "Error trying to get last the last known GPS location");
        locationCallback.onError(2);
    }

    @Override
    public void onMethodCall(ResultCallback call, MethodResult methodResult) {
        // Every inner case returns, so the fitness switch never falls into the sensor branch
        // below.
        switch (kind) {
            case 6:
                MainActivity mainActivity = (MainActivity) target;
                String method = call.method;
                switch (method) {
                    case "disable":
                        // Setting configured alongside enabled lets status tell an explicit choice
                        // apart from the never-set default of false; apply() writes
                        // asynchronously.
                        mainActivity.getSharedPreferences("fitness_tracking", Context.MODE_PRIVATE).edit().putBoolean("enabled", false).putBoolean("configured", true).apply();
                        mainActivity.stopService(new Intent(mainActivity, FitnessTrackingService.class));
                        methodResult.success(null);
                        return;
                    case "enable":
                        // The preference is saved before the permission check, so enabled stays
                        // true and success is returned even when no permission allows starting the
                        // service.
                        mainActivity.getSharedPreferences("fitness_tracking", Context.MODE_PRIVATE).edit().putBoolean("enabled", true).putBoolean("configured", true).apply();
                        // The service is only started once at least one of the tracking permissions is granted
                        if (Build.VERSION.SDK_INT < 29
                                || mainActivity.checkSelfPermission(Manifest.permission.ACTIVITY_RECOGNITION) == PackageManager.PERMISSION_GRANTED
                                || mainActivity.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                                || mainActivity.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                            Intent intent = new Intent(mainActivity, FitnessTrackingService.class);
                            // The action marks this start as coming from this channel call.
                            intent.setAction("com.lanroza.lanroza.START_FROM_UI");
                            try {
                                // From API 26 a background app may not use startService for this,
                                // so the foreground-service start is used there.
                                if (Build.VERSION.SDK_INT >= 26) {
                                    ServiceStarter.startForegroundService(mainActivity, intent);
                                } else {
                                    mainActivity.startService(intent);
                                }
                            } catch (RuntimeException e) {
                                // Preferences were already written, so a failed start still leaves
                                // enabled true; the caller gets start_failed with the exception
                                // message.
                                methodResult.error("start_failed", e.getMessage(), null);
                                return;
                            }
                        }
                        methodResult.success(null);
                        return;
                    case "status":
                        // Same open/try/close shape as the other database cases: on failure
                        // closeFinally receives the throwable before it is rethrown, on success it
                        // receives null.
                        TelemetryDatabase statusDatabase = new TelemetryDatabase(mainActivity);
                        Map<String, Object> totals;
                        try {
                            totals = statusDatabase.getTotals();
                        } catch (Throwable th) {
                            Closeables.closeFinally(statusDatabase, th);
                            throw th;
                        }
                        Closeables.closeFinally(statusDatabase, null);
                        // Copying into a LinkedHashMap keeps the database totals first and the
                        // flags below in insertion order; the totals map itself is not modified.
                        Map<String, Object> status = new LinkedHashMap<>(totals);
                        status.put("enabled", mainActivity.getSharedPreferences("fitness_tracking", Context.MODE_PRIVATE).getBoolean("enabled", false));
                        status.put("configured", mainActivity.getSharedPreferences("fitness_tracking", Context.MODE_PRIVATE).getBoolean("configured", false));
                        // Read from the service's static flag, so it reflects the service in this
                        // process only.
                        status.put("running", FitnessTrackingService.isRunning);
                        // Activity recognition became a runtime permission in API 29, so older
                        // devices count as granted.
                        status.put("activityPermission", Build.VERSION.SDK_INT < 29 || mainActivity.checkSelfPermission(Manifest.permission.ACTIVITY_RECOGNITION) == PackageManager.PERMISSION_GRANTED);
                        // Either fine or coarse location satisfies this flag.
                        status.put("locationPermission", mainActivity.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || mainActivity.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED);
                        // Background location is a separate permission only from API 29; below
                        // that it is reported as granted.
                        status.put("backgroundLocationPermission", Build.VERSION.SDK_INT < 29 || mainActivity.checkSelfPermission(Manifest.permission.ACCESS_BACKGROUND_LOCATION) == PackageManager.PERMISSION_GRANTED);
                        PowerManager powerManager = (PowerManager) mainActivity.getSystemService(Context.POWER_SERVICE);
                        status.put("batteryUnrestricted", powerManager.isIgnoringBatteryOptimizations(mainActivity.getPackageName()));
                        methodResult.success(status);
                        return;
                    case "samplesSince":
                        Long samplesSince = (Long) call.argument("sinceMs");
                        // Without a limit argument at most 5000 samples are requested.
                        Integer limitArgument = (Integer) call.argument("limit");
                        int limit;
                        if (limitArgument != null) {
                            limit = limitArgument.intValue();
                        } else {
                            limit = 5000;
                        }
                        // Only sinceMs is required; a missing value is rejected with bad_range
                        // instead of querying everything.
                        if (samplesSince != null) {
                            TelemetryDatabase samplesDatabase = new TelemetryDatabase(mainActivity);
                            ArrayList sensorSamples;
                            try {
                                sensorSamples = samplesDatabase.getSensorSamples(samplesSince, limit);
                            } catch (Throwable th) {
                                Closeables.closeFinally(samplesDatabase, th);
                                throw th;
                            }
                            Closeables.closeFinally(samplesDatabase, null);
                            methodResult.success(sensorSamples);
                            return;
                        } else {
                            methodResult.error("bad_range", "Missing sinceMs", null);
                            return;
                        }
                    case "fixesBetween":
                        Long fixesStart = (Long) call.argument("startMs");
                        Long fixesEnd = (Long) call.argument("endMs");
                        // Both bounds are required; either one missing gives the single "Missing
                        // fix range" error.
                        if (fixesStart != null) {
                            if (fixesEnd != null) {
                                TelemetryDatabase fixesDatabase = new TelemetryDatabase(mainActivity);
                                ArrayList locationFixes;
                                try {
                                    locationFixes = fixesDatabase.getLocationFixes(fixesStart, fixesEnd);
                                } catch (Throwable th) {
                                    Closeables.closeFinally(fixesDatabase, th);
                                    throw th;
                                }
                                Closeables.closeFinally(fixesDatabase, null);
                                methodResult.success(locationFixes);
                                return;
                            }
                        }
                        methodResult.error("bad_range", "Missing fix range", null);
                        return;
                    case "dailyReport":
                        Long reportStart = (Long) call.argument("startMs");
                        Long reportEnd = (Long) call.argument("endMs");
                        // Same rule as fixesBetween: start and end must both be present.
                        if (!(reportStart == null || reportEnd == null)) {
                            TelemetryDatabase reportDatabase = new TelemetryDatabase(mainActivity);
                            ArrayList dailySummaries;
                            try {
                                dailySummaries = reportDatabase.getDailySummaries(reportStart, reportEnd);
                            } catch (Throwable th) {
                                Closeables.closeFinally(reportDatabase, th);
                                throw th;
                            }
                            Closeables.closeFinally(reportDatabase, null);
                            methodResult.success(dailySummaries);
                            return;
                        }
                        methodResult.error("bad_range", "Missing report range", null);
                        return;
                    case "openLocationSettings":
                        // Opens this app's page in system settings, addressed by a package: URI
                        // built from the package name.
                        Intent settingsIntent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        settingsIntent.setData(Uri.parse("package:" + mainActivity.getPackageName()));
                        mainActivity.startActivity(settingsIntent);
                        methodResult.success(null);
                        return;
                    case "debugLog":
                        DebugLogger debugLogger = DebugLogger.instance;
                        String tag = (String) call.argument("tag");
                        // Missing arguments default to tag "app" and an empty message, so logging
                        // never receives null.
                        if (tag == null) {
                            tag = "app";
                        }
                        String message = (String) call.argument("message");
                        if (message == null) {
                            message = "";
                        }
                        debugLogger.log(mainActivity, tag, message);
                        methodResult.success(null);
                        return;
                    case "stepMinutesSince":
                        Long minutesSince = (Long) call.argument("sinceMs");
                        if (minutesSince != null) {
                            // -1 is the default for an unset key, and any negative value becomes
                            // null in the reply; for example stored 5000 gives 5000, absent gives
                            // null.
                            long detectorSince = mainActivity.getSharedPreferences("fitness_tracking", Context.MODE_PRIVATE).getLong("step_detector_since_ms", -1);
                            Long detectorSinceMs;
                            if (detectorSince < 0) {
                                detectorSinceMs = null;
                            } else {
                                detectorSinceMs = Long.valueOf(detectorSince);
                            }
                            Pair detectorPair = new Pair("detectorSinceMs", detectorSinceMs);
                            // This case and the reset and export cases open the database by
                            // explicit file name and version 2, not through the one-argument
                            // constructor.
                            TelemetryDatabase minutesDatabase = new TelemetryDatabase(mainActivity, "fitness_telemetry.sqlite", null, 2);
                            ArrayList stepMinutes;
                            try {
                                stepMinutes = minutesDatabase.getStepMinutes(minutesSince);
                            } catch (Throwable th) {
                                Closeables.closeFinally(minutesDatabase, th);
                                throw th;
                            }
                            Closeables.closeFinally(minutesDatabase, null);
                            // The reply is a map with detectorSinceMs and the list of step minutes
                            // under "minutes".
                            methodResult.success(JsonMaps.mapOf(detectorPair, new Pair("minutes", stepMinutes)));
                            return;
                        } else {
                            methodResult.error("bad_range", "Missing sinceMs", null);
                            return;
                        }
                    case "resetActivityData":
                        boolean running = FitnessTrackingService.isRunning;
                        // Both paths below complete through this wrapper: the posted service task
                        // or the direct clear.
                        ResultOnce resultOnce = new ResultOnce(methodResult);
                        mainActivity.getClass();
                        // While the service instance exists the reset runs as a task on its worker
                        // handler, and this method returns without replying; the task receives
                        // resultOnce.
                        FitnessTrackingService fitnessTrackingService = FitnessTrackingService.instance;
                        if (fitnessTrackingService != null) {
                            Handler handler = fitnessTrackingService.workerHandler;
                            if (handler == null) {
                                Preconditions.throwUninitialized("worker");
                                throw null;
                            }
                            handler.post(new ServiceTask(0, fitnessTrackingService, resultOnce));
                            return;
                        }
                        // With no service instance the tables are cleared here on the calling
                        // thread.
                        TelemetryDatabase resetDatabase = new TelemetryDatabase(mainActivity, "fitness_telemetry.sqlite", null, 2);
                        try {
                            resetDatabase.clearAllTables();
                        } catch (Throwable th) {
                            Closeables.closeFinally(resetDatabase, th);
                            throw th;
                        }
                        Closeables.closeFinally(resetDatabase, null);
                        // The stored last_raw_steps value is dropped along with the tables.
                        mainActivity.getSharedPreferences("fitness_tracking", Context.MODE_PRIVATE).edit().remove("last_raw_steps").apply();
                        resultOnce.complete();
                        return;
                    case "openBatterySettings":
                        // Opens the system list of battery optimization settings, not a page for
                        // this app.
                        mainActivity.startActivity(new Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS));
                        methodResult.success(null);
                        return;
                    case "exportDebug":
                        DebugLogger exportLogger = DebugLogger.instance;
                        File debugDir = DebugLogger.getDebugDir(mainActivity);
                        // With no debug directory nothing is exported and the caller receives null
                        // instead of a path.
                        if (debugDir == null) {
                            methodResult.success(null);
                            return;
                        }
                        try {
                            File file = new File(mainActivity.getCacheDir(), "telemetry-snapshot.sqlite");
                            // VACUUM INTO requires its target to be absent or empty, so any
                            // earlier snapshot is deleted first.
                            file.delete();
                            TelemetryDatabase exportDatabase = new TelemetryDatabase(mainActivity, "fitness_telemetry.sqlite", null, 2);
                            try {
                                // VACUUM INTO writes a compacted, consistent copy of the live
                                // database to the given path without closing it.
                                exportDatabase.getWritableDatabase().execSQL("VACUUM INTO ?", new String[]{file.getPath()});
                            } catch (Throwable th) {
                                Closeables.closeFinally(exportDatabase, th);
                                throw th;
                            }
                            Closeables.closeFinally(exportDatabase, null);
                            FileUtils.copy(file, new File(debugDir, "telemetry.sqlite"));
                            // The cache copy is removed once it has been copied into the debug
                            // directory.
                            file.delete();
                        } catch (RuntimeException e) {
                            // A failed snapshot is only logged; the reply below still returns the
                            // directory path.
                            DebugLogger.instance.log(mainActivity, "export", "telemetry snapshot failed: " + e);
                        }
                        methodResult.success(debugDir.getPath());
                        return;
                    default:
                        methodResult.notImplemented();
                        return;
                }
            default:
                SensorsPlugin sensorsPlugin = (SensorsPlugin) target;
                String sensorMethod = call.method;
                // Stays null for an unknown method name, which leads to notImplemented below.
                SensorStreamHandler sensorStreamHandler = null;
                switch (sensorMethod) {
                    case "setAccelerationSamplingPeriod":
                        SensorStreamHandler accelerometerHandler = sensorsPlugin.accelerometerStreamHandler;
                        if (accelerometerHandler != null) {
                            sensorStreamHandler = accelerometerHandler;
                            break;
                        } else {
                            // A known method whose handler was never set throws instead of
                            // replying.
                            Preconditions.throwUninitialized("accelerometerStreamHandler");
                            throw null;
                        }
                    case "setBarometerSamplingPeriod":
                        SensorStreamHandler barometerHandler = sensorsPlugin.barometerStreamHandler;
                        if (barometerHandler != null) {
                            sensorStreamHandler = barometerHandler;
                            break;
                        } else {
                            Preconditions.throwUninitialized("barometerStreamHandler");
                            throw null;
                        }
                    case "setGyroscopeSamplingPeriod":
                        SensorStreamHandler gyroscopeHandler = sensorsPlugin.gyroscopeStreamHandler;
                        if (gyroscopeHandler != null) {
                            sensorStreamHandler = gyroscopeHandler;
                            break;
                        } else {
                            Preconditions.throwUninitialized("gyroscopeStreamHandler");
                            throw null;
                        }
                    case "setMagnetometerSamplingPeriod":
                        SensorStreamHandler magnetometerHandler = sensorsPlugin.magnetometerStreamHandler;
                        if (magnetometerHandler != null) {
                            sensorStreamHandler = magnetometerHandler;
                            break;
                        } else {
                            Preconditions.throwUninitialized("magnetometerStreamHandler");
                            throw null;
                        }
                    case "setUserAccelerometerSamplingPeriod":
                        SensorStreamHandler userAccelHandler = sensorsPlugin.userAccelStreamHandler;
                        if (userAccelHandler != null) {
                            sensorStreamHandler = userAccelHandler;
                            break;
                        } else {
                            Preconditions.throwUninitialized("userAccelStreamHandler");
                            throw null;
                        }
                }
                if (sensorStreamHandler != null) {
                    Object arguments = call.arguments;
                    // getClass() makes null arguments fail here with NullPointerException; the
                    // argument must be an Integer period.
                    arguments.getClass();
                    // The stored period is passed to registerListener as the sampling period in
                    // microseconds.
                    sensorStreamHandler.samplingPeriod = (Integer) arguments;
                    SensorManager sensorManager = sensorStreamHandler.sensorManager;
                    // Re-register an active listener so the new sampling period takes effect
                    if (sensorStreamHandler.listener != null) {
                        sensorManager.unregisterListener(sensorStreamHandler.listener);
                        sensorManager.registerListener(sensorStreamHandler.listener, sensorStreamHandler.sensor, sensorStreamHandler.samplingPeriod);
                    }
                }
                // Only a recognised sensor method replies with success.
                if (sensorStreamHandler != null) {
                    methodResult.success(null);
                    return;
                } else {
                    methodResult.notImplemented();
                    return;
                }
        }
    }

    /**
     * An unsuccessful task gets the error reply alone; its result is not read.
     */
    @Override
    public void onLocationResult(TaskResult task) {
        boolean gpsUsable;
        boolean networkUsable;
        // Target is the pending reply whose result receives the answer.
        MethodResult methodResult = ((PendingReply) this.target).result;
        if (!task.isSuccessful()) {
            methodResult.error(ErrorCodes.code(3), ErrorCodes.description(3), null);
            return;
        }
        // A successful task with a null response also gets the code 3 error.
        SettingsResponse settingsResponse = (SettingsResponse) task.getResult();
        if (settingsResponse != null) {
            LocationStates locationAvailability = settingsResponse.result.locationStates;
            // Missing location states count as both providers unusable.
            if (locationAvailability == null || !locationAvailability.gpsUsable) {
                gpsUsable = false;
            } else {
                gpsUsable = true;
            }
            if (locationAvailability == null || !locationAvailability.networkUsable) {
                networkUsable = false;
            } else {
                networkUsable = true;
            }
            // True if either provider is usable, for example gps false and network true gives
            // true.
            methodResult.success(Boolean.valueOf(gpsUsable || networkUsable));
            return;
        }
        methodResult.error(ErrorCodes.code(3), ErrorCodes.description(3), null);
    }

    @Override
    public void onMessageReply(Object obj) {
        // A null reply, or one that fails to parse, is reported as not handled.
        boolean handled = false;
        if (obj != null) {
            try {
                handled = ((JSONObject) obj).getBoolean("handled");
            } catch (JSONException e) {
                // Parse errors are logged only; the response below is still notified.
                Log.e("KeyEventChannel", "Unable to unpack JSON message: " + e);
            }
        }
        ((KeyEventResponse) ((FitnessChannelHandler) this.target).target).onHandled(handled);
    }
}
