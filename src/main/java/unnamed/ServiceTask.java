package unnamed;

import android.content.Context;

import com.lanroza.lanroza.FitnessTrackingService;

/**
 * Kind 0: resetActivityData on the running service's worker. The tables are cleared and the
 * service's unsaved window and step buckets are dropped with them, so nothing counted before the
 * reset is written after it.
 */
public final class ServiceTask implements Runnable {
    public final int kind;
    public final FitnessTrackingService service;
    public final ResultOnce resultOnce;

    public ServiceTask(int kind, FitnessTrackingService service, ResultOnce resultOnce) {
        this.kind = kind;
        this.service = service;
        this.resultOnce = resultOnce;
    }

    @Override
    public void run() {
        // Runs on the worker, the thread the sensor callbacks use, so no event lands between
        // clearing the tables and resetting the counters below.
        service.store.clearAllTables();
        // Removing last_raw_steps means no later sample is counted against the counter value from
        // before the reset.
        service.getSharedPreferences("fitness_tracking", Context.MODE_PRIVATE).edit().remove("last_raw_steps").apply();
        service.stepBuckets.clear();
        service.stepsDelta = 0;
        service.detectorCount = 0;
        service.eventCount = 0;
        service.firstRawSteps = null;
        service.lastRawSteps = null;
        service.accelSum = service.accelPeak = 0;
        service.accelCount = 0;
        service.rotationSum = service.rotationPeak = 0;
        service.rotationCount = 0;
        // Replies only after everything is cleared. ResultOnce stops any other path from replying
        // a second time.
        resultOnce.complete();
    }
}
