/*
 * Carries any object inside a binder interface with the IObjectWrapper descriptor.
 */
package unnamed;

public final class ObjectWrapper extends BinderInterface {
    public final Object wrapped;

    public ObjectWrapper(Object obj) {
        super("com.google.android.gms.dynamic.IObjectWrapper", 1);
        this.wrapped = obj;
    }
}
