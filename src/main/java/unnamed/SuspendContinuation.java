/*
 * Stores the resumed value, sets the sign bit of label and reenters owner.dispatch with itself.
 */
package unnamed;

public final class SuspendContinuation extends ContinuationBase {

    public final Dispatcher owner;

    public Dispatcher dispatcher;

    public SuspendContinuation(Dispatcher owner, ContinuationBase continuation) {
        super(continuation);
        this.owner = owner;
    }

    public Object result;

    public int label;

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // Keeps the lower bits, so label 1 becomes Integer.MIN_VALUE + 1.
        label |= Integer.MIN_VALUE;
        return owner.dispatch(this);
    }
}
