/*
 * Restarts FitnessTrackingService after device boot or an app update. It does so only when the
 * enabled preference that the service reads is set and either activity recognition or fine
 * location permission is granted.
 */
package com.lanroza.lanroza;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;

import unnamed.DebugLogger;
import unnamed.ServiceStarter;

public final class TrackingBootReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())
            || Intent.ACTION_MY_PACKAGE_REPLACED.equals(intent.getAction())) {
            DebugLogger.instance.log(context, "boot", "received " + intent.getAction());
            // The preference file and key must match the service's PREFERENCES and KEY_ENABLED, or
            // restarts stop without any error.
            SharedPreferences preferences = context.getSharedPreferences("fitness_tracking", Context.MODE_PRIVATE);
            if (!preferences.getBoolean("enabled", false)) return;
            boolean motionGranted = Build.VERSION.SDK_INT < Build.VERSION_CODES.Q
                || context.checkSelfPermission(android.Manifest.permission.ACTIVITY_RECOGNITION)
                    == android.content.pm.PackageManager.PERMISSION_GRANTED;
            // Unlike the service, only fine location counts here, so a user with only coarse
            // location and no activity permission gets no restart.
            boolean locationGranted = context.checkSelfPermission(
                    android.Manifest.permission.ACCESS_FINE_LOCATION)
                == android.content.pm.PackageManager.PERMISSION_GRANTED;
            if (!motionGranted && !locationGranted) return;
            try {
                Intent service = new Intent(context, FitnessTrackingService.class);
                // This action leaves startedFromUi false, so the restarted service needs
                // background location permission to track location.
                service.setAction("com.lanroza.lanroza.START_FROM_BOOT");
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    ServiceStarter.startInBackground(context, service);
                } else {
                    context.startService(service);
                }
            } catch (RuntimeException exception) {
                Log.w("FitnessTracking", "Android did not restart tracking", exception);
                DebugLogger.instance.log(context, "boot", "restart refused: " + exception);
            }
        }
    }
}
