package unnamed;

import android.os.DeadObjectException;
import android.os.RemoteException;

import com.google.android.gms.common.api.Status;

/**
 * An API call made against an {@link ApiClient}.
 */
public abstract class FeatureCall {

    /**
     * Identifier of the feature this call targets, fixed at construction.
     */
    public final int featureId;

    public FeatureCall(int featureId) {
        this.featureId = featureId;
    }

    /**
     * Reports whether the given client can run this call.
     */
    public abstract boolean isAvailable(ApiClient apiImplementation);

    /** Returns the features the call needs from the client. */
    public abstract Feature[] getFeatures(ApiClient apiImplementation);

    /** Fails the call with the specified status. */
    public abstract void onFailure(Status status);

    /** Fails the call with the specified exception. */
    public abstract void onError(Exception error);

    /** Performs the call on the client. */
    public abstract void execute(ApiClient apiImplementation) throws DeadObjectException;

    /**
     * Delivers the call's outcome to the callback; the flag selects whether failure handling is
     * also invoked.
     */
    public abstract void onResult(ResultCallback callback, boolean callOnFailure);

    /**
     * Creates a status with code 19 whose message holds the exception's class name and message.
     *
     * @param e The exception raised while the API call was being processed.
     */
    public static Status statusFor(RemoteException e) {
        // Null resolution and pending intent, so the status carries only the code and the text.
        return new Status(19, e.getClass().getSimpleName() + ": " + e.getLocalizedMessage(), null, null);
    }
}
