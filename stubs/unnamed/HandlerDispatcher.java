// Stand-in for kotlinx-coroutines-android's dispatcher over an Android Handler.
package unnamed;

import android.os.Handler;

public final class HandlerDispatcher {
    public final Handler handler;
    public final boolean invokeImmediately;

    public HandlerDispatcher(Handler handler, boolean invokeImmediately) {
        this.handler = handler;
        this.invokeImmediately = invokeImmediately;
    }
}
