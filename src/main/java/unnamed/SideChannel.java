package unnamed;

import android.os.IInterface;

/**
 * Binder interface for the notification side channel.
 */
public interface SideChannel extends IInterface {

    /**
     * The replace turns '$' into '.' when the class loads.
     */
    String descriptor = "android$support$v4$app$INotificationSideChannel".replace('$', '.');

}
