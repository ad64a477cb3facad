package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * A {@link Handler} that passes its fixed flag to the controller's delegate for every message.
 */
public final class DelegatingHandler extends Handler {

    public final Controller controller;

    /**
     * Fixed at construction; every message forwards this same value regardless of its contents.
     */
    public final boolean enabled;

    public DelegatingHandler(Controller controller, Looper mainLooper, boolean enabled) {
        super(mainLooper);
        this.enabled = enabled;
        this.controller = controller;
    }

    @Override
    public final void handleMessage(Message message) {
        // Runs on the looper's thread, so the delegate is updated there.
        this.controller.delegate.setEnabled(enabled);
    }
}
