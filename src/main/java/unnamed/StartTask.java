package unnamed;

import com.lanroza.lanroza.FitnessTrackingService;

/**
 * Posted by the watchdog to a live service: restarts its tracking on the worker.
 */
public final class StartTask implements Runnable {
    public final FitnessTrackingService service;

    public StartTask(FitnessTrackingService service) {
        this.service = service;
    }

    @Override
    public void run() {
        // The "watchdog" label tells this recovery apart from the "start" one in StartRequest.
        service.recoverTracking("watchdog");
    }
}
