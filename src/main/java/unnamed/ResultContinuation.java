/*
 * Resumes a suspended call: invokeSuspend stores the result and sets the sign bit of resultState,
 * then calls owner.invoke again with this continuation.
 */
package unnamed;

public final class ResultContinuation extends ContinuationBase {
    public Object result;
    public int resultState;
    public final SuspendingCall owner;

    public ResultContinuation(SuspendingCall owner, ContinuationBase continuationBase) {
        super(continuationBase);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.resultState |= Integer.MIN_VALUE;
        return this.owner.invoke(null, this);
    }
}
