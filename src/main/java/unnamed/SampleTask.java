package unnamed;

import com.lanroza.lanroza.FitnessTrackingService;

/**
 * The periodic sample: closes the current window, then comes back 30 s later on the worker.
 */
public final class SampleTask implements Runnable {
    /** 1 is the service's sample timer, the only kind there is. */
    public final int kind;
    public final FitnessTrackingService service;

    public SampleTask(int kind, FitnessTrackingService service) {
        this.kind = kind;
        this.service = service;
    }

    @Override
    public void run() {
        service.recordSample();
        // Reposts itself, and the 30 s delay counts from the end of recordSample. Removing the
        // task from the handler stops the loop.
        service.workerHandler.postDelayed(this, 30_000L);
    }
}
