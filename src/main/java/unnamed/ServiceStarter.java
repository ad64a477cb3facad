package unnamed;

import android.content.Context;
import android.content.Intent;

/**
 * Service starts that Android accepts from the background too (SDK 26 and up).
 */
public final class ServiceStarter {
    private ServiceStarter() {
    }

    public static void startForegroundService(Context context, Intent intent) {
        // A service started this way must call startForeground soon, or Android stops it with an
        // error.
        context.startForegroundService(intent);
    }

    /** From O a start from the background must be a foreground-service start. */
    public static void startInBackground(Context context, Intent intent) {
        // Can throw when Android refuses a background start. The watchdog receiver catches that.
        startForegroundService(context, intent);
    }
}
