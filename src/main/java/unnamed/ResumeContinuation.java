/*
 * Stores the resumed value, sets the sign bit of label and reenters Worker.process with itself.
 */
package unnamed;

public final class ResumeContinuation extends ContinuationBase {

    public final Worker worker;

    public Frame frame;
    public Object state;

    public ResumeContinuation(Worker worker, ContinuationBase continuation) {
        super(continuation);
        this.worker = worker;
    }

    public Object result;

    public int label;

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // Keeps the lower bits, so label 2 becomes Integer.MIN_VALUE + 2.
        label |= Integer.MIN_VALUE;
        return worker.process(null, this);
    }
}
