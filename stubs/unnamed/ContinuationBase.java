// Stand-in for the Kotlin runtime's continuation base of a suspend function's state machine.
package unnamed;

public abstract class ContinuationBase {
    /** The caller's continuation, resumed when this one finishes. */
    public final ContinuationBase completion;

    public ContinuationBase(ContinuationBase completion) {
        this.completion = completion;
    }

    public abstract Object invokeSuspend(Object result);
}
