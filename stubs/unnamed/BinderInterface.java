// Stand-in for Play services' local binder base (a Binder that is its own IInterface): it answers
// queryLocalInterface for its descriptor with itself.
package unnamed;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

public class BinderInterface extends Binder implements IInterface {
    /** kind tells the library's wrappers apart; nothing here reads it. */
    public BinderInterface(String descriptor, int kind) {
        attachInterface(this, descriptor);
    }

    @Override
    public IBinder asBinder() {
        return this;
    }
}
