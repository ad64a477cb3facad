package com.lanroza.lanroza;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import unnamed.DebugLogger;
import unnamed.ServiceStarter;

/**
 * Fires on the repeating alarm that StartRequest sets. A live service recovers its tracking on its
 * worker; a service that Android killed is started again, but only while tracking is enabled.
 */
public final class TrackingWatchdogReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        DebugLogger.instance.log(context, "watchdog", "alarm");
        // Tracking switched off: the alarm is only logged, and neither recovery nor a restart
        // follows.
        if (!context.getSharedPreferences("fitness_tracking", Context.MODE_PRIVATE).getBoolean("enabled", false)) return;
        FitnessTrackingService service = FitnessTrackingService.instance;
        // A live instance is not started again. Its startTask runs recoverTracking on the worker
        // thread, where the sensor callbacks also run.
        if (service != null) {
            service.workerHandler.post(service.startTask);
            return;
        }
        // Android may refuse a foreground-service start from the background. The refusal is logged
        // and the repeating alarm tries again next time.
        try {
            ServiceStarter.startInBackground(context, new Intent(context, FitnessTrackingService.class));
        } catch (RuntimeException exception) {
            Log.w("FitnessTracking", "Android did not restart tracking", exception);
            DebugLogger.instance.log(context, "watchdog", "restart refused: " + exception);
        }
    }
}
