/*
 * Holds an activity with its delegate; the controller field starts null and can be assigned later.
 */
package unnamed;

import android.app.Activity;

public final class ActivityBinding {
    public final ActivityDelegate delegate;
    public ActivityController controller;
    public final Activity activity;

    public ActivityBinding(Activity activity, ActivityConfig config, ActivityDelegate delegate) {
        this.activity = activity;
        this.delegate = delegate;
    }
}
