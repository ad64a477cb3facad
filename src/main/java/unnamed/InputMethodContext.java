/*
 * Wraps a context so that lookups of the input method service return one InputMethodManager fixed
 * at construction, falling back to the base context's own manager when none is given. Display
 * contexts made from it are wrapped again, so they keep answering with that same manager.
 */
package unnamed;

import android.content.Context;
import android.content.ContextWrapper;
import android.view.Display;
import android.view.inputmethod.InputMethodManager;

/**
 * A {@link ContextWrapper} that answers {@link Context#INPUT_METHOD_SERVICE}
 * with one fixed {@link InputMethodManager}, also from display contexts
 * created through it.
 */
public final class InputMethodContext extends ContextWrapper {
    public final InputMethodManager inputMethodManager;

    public InputMethodContext(Context base, InputMethodManager inputMethodManager) {
        super(base);
        // A null argument makes the field take whatever the base context's own input method lookup
        // returns.
        this.inputMethodManager = inputMethodManager == null
                ? (InputMethodManager) base.getSystemService(Context.INPUT_METHOD_SERVICE)
                : inputMethodManager;
    }

    @Override
    public final Context createDisplayContext(Display display) {
        Context context = super.createDisplayContext(display);
        // Rewrapping the new display context carries the fixed manager over; returned unwrapped,
        // it would answer with its own service instead.
        return new InputMethodContext(context, inputMethodManager);
    }

    @Override
    public final Object getSystemService(String name) {
        if (Context.INPUT_METHOD_SERVICE.equals(name)) {
            return inputMethodManager;
        }
        // Every other service name goes to the base context unchanged.
        return super.getSystemService(name);
    }
}
