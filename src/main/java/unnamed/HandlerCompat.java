/*
 * Builds handlers whose messages are asynchronous, so they are not held back by synchronization
 * barriers in the looper's queue. createAsync picks the platform factory on API 28 and above, the
 * three-argument constructor below that, or a plain handler as the last resort. The static block
 * tries to build a main-looper dispatcher from one; a failure is caught so class loading still
 * succeeds.
 */
package unnamed;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.Choreographer;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

public abstract class HandlerCompat {
    private static volatile Choreographer choreographer;

    static {
        Object obj;
        try {
            obj = new HandlerDispatcher(createAsync(Looper.getMainLooper()), false);
        } catch (Throwable th) {
            obj = new FailureResult(th);
        }
        HandlerDispatcher mainDispatcher = (HandlerDispatcher) (obj instanceof FailureResult ? null : obj);
    }

    /**
     * On API 28+ Handler.createAsync is invoked by reflection; earlier releases use the
     * constructor taking an async flag, passed true here.
     */
    public static final Handler createAsync(Looper looper) {
        Constructor<Handler> constructor;
        try {
            if (Build.VERSION.SDK_INT >= 28) {
                Method declaredMethod = Handler.class.getDeclaredMethod("createAsync", Looper.class);
                Object invoke = declaredMethod.invoke(null, looper);
                invoke.getClass();
                return (Handler) invoke;
            }
            try {
                constructor = Handler.class.getDeclaredConstructor(Looper.class, Handler.Callback.class, boolean.class);
            } catch (NoSuchMethodException unused) {
                constructor = null;
            }
            if (constructor == null) {
                // Without that constructor the handler is an ordinary one and its messages are not
                // asynchronous.
                return new Handler(looper);
            }
            return constructor.newInstance(looper, null, true);
        } catch (Throwable th) {
            // Any reflection failure propagates as the original throwable rather than being
            // wrapped.
            throw rethrow(th);
        }
    }

    /**
     * The cast to T is erased, so any Throwable, checked or not, is thrown as is without being
     * declared; the method never returns.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable th) throws T {
        throw (T) th;
    }
}
