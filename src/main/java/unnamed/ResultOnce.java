package unnamed;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Wraps a channel reply so that it is sent once, whichever path completes first.
 */
public final class ResultOnce {
    public final MethodResult result;
    private final AtomicBoolean completed = new AtomicBoolean();

    public ResultOnce(MethodResult result) {
        this.result = result;
    }

    public void complete() {
        // compareAndSet lets only the first caller reply, across threads too. Later calls do
        // nothing.
        if (completed.compareAndSet(false, true)) result.success(null);
    }
}
