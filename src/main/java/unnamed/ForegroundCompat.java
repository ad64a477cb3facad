package unnamed;

import android.app.Notification;
import android.app.Service;

/**
 * Foreground start with a service type (SDK 29 and up).
 */
public final class ForegroundCompat {
    /** The tracking notification's id, the service's NOTIFICATION_ID. */
    private static final int NOTIFICATION_ID = 42;

    private ForegroundCompat() {
    }

    public static void startForeground(Service service, Notification notification, int type) {
        // The three-argument startForeground exists from SDK 29. The tests expect id 42 for the
        // tracking notification.
        service.startForeground(NOTIFICATION_ID, notification, type);
    }
}
