// Stand-in for the protobuf lite runtime's logger.
package unnamed;

import android.util.Log;

public final class Logger {
    private Logger() {
    }

    public static void error(String message) {
        Log.e("ProtoMessage", message);
    }
}
