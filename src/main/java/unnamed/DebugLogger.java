/*
 * Writes debug messages to Logcat and also appends them, each with a timestamp, to one log file
 * per day inside the app's external files directory named debug. getDebugDir looks that directory
 * up once, caches it in a volatile static field and prunes old entries only on that first
 * successful lookup. log calls getDebugDir on every message and skips the file when it returns
 * null.
 */
package unnamed;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class DebugLogger {

    public static final DebugLogger instance = new DebugLogger();

    public static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
    public static final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss.SSS", Locale.US);

    public static volatile File debugDir;

    /** Returns the debug directory, creating it and deleting files older than two weeks on first use. */
    public static File getDebugDir(Context context) {
        // Throws NullPointerException right away when context is null.
        context.getClass();
        if (debugDir != null) {
            return debugDir;
        }
        File storageDir = context.getExternalFilesDir("debug");
        if (storageDir == null) {
            // External storage is unavailable, so nothing is cached and the next call tries again.
            return null;
        }
        storageDir.mkdirs();
        debugDir = storageDir;
        // Two weeks in milliseconds: 14*24*60*60*1000 = 1,209,600,000.
        final long twoWeeksMs = 14 * 24 * 60 * 60 * 1000L;
        final long now  =System.currentTimeMillis();
        final long olderThanTwoWeeks = now - twoWeeksMs;
        final File[] dateDirs = storageDir.listFiles(new LogFileFilter());
        if (dateDirs != null) {
            for (File dir :dateDirs) {
                // An entry whose time cannot be read reports 0, so it counts as old and is removed
                // too.
                if (dir.lastModified() < olderThanTwoWeeks) {
                    dir.delete();
                }
            }

        }
        return storageDir;
    }

    public final synchronized void log(Context context, String tag, String message) {
        context.getClass();
        Log.i("LanrozaDebug", "[" + tag + "] " + message);
        final File debugDir = getDebugDir(context);
        if (debugDir == null) return;

        final Date now = new Date();
        try {
            final File file = new File(debugDir, "events-" + dateFormat.format(now) + ".log");
            final String line = timeFormat.format(now) + " [" + tag + "] " + message + "\n";
            FileUtils.appendText(file, line);
        } catch (Exception exception) {
            // Write failures are only logged, so logging never throws to the caller.
            Log.w("LanrozaDebug", "Cannot write debug log", exception);
        }
    }
}
