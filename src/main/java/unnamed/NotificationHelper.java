/*
 * Builds the tracking channel object lazily under the class lock and hands out notification
 * builders tagged with the same channel id, so both refer to one channel.
 */
package unnamed;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;

/**
 * The tracking notification's channel, built once and shared.
 */
public final class NotificationHelper {
    private static final String CHANNEL_ID = "fitness_tracking";
    /**
     * Null until ensureChannel runs, so channel() returns null before the first ensureChannel
     * call.
     */
    private static NotificationChannel channel;

    private NotificationHelper() {
    }

    public static synchronized void ensureChannel() {
        if (channel == null) {
            channel = new NotificationChannel(CHANNEL_ID,
                "\u0417\u0430\u043f\u0438\u0441\u044c \u0430\u043a\u0442\u0438\u0432\u043d\u043e\u0441\u0442\u0438",
                NotificationManager.IMPORTANCE_LOW);
        }
    }

    public static synchronized NotificationChannel channel() {
        return channel;
    }

    public static Notification.Builder builder(Context context) {
        // Only names the channel id and does not call ensureChannel, so the builder works whether
        // or not the channel object exists yet.
        return new Notification.Builder(context, CHANNEL_ID);
    }
}
