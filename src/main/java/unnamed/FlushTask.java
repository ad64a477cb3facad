package unnamed;

import com.lanroza.lanroza.FitnessTrackingService;

/**
 * Writes the pending step buckets. Kind 1, posted last by onDestroy, then shuts the worker side
 * down: sensors, location updates, wake lock, store and the worker thread itself.
 */
public final class FlushTask implements Runnable {
    public final FitnessTrackingService service;
    public final int kind;

    public FlushTask(FitnessTrackingService service, int kind) {
        this.service = service;
        this.kind = kind;
    }

    @Override
    public void run() {
        // Runs for every kind, so pending steps are written before any shutdown.
        service.flushStepBuckets(null);
        // The store closes only after the listeners are removed. quitSafely still runs messages
        // already due but drops delayed ones, such as the next sample.
        if (kind != 1) return;
        service.sensorManager.unregisterListener(service);
        service.sensorRegistered = false;
        service.locationManager.removeUpdates(service);
        service.locationRequested = false;
        if (service.wakeLock.isHeld()) service.wakeLock.release();
        service.store.close();
        service.workerThread.quitSafely();
    }
}
