// Stand-in for a Kotlin suspend function that re-enters through its continuation (SuspendContinuation).
package unnamed;

public interface Dispatcher {
    Object dispatch(ContinuationBase continuation);
}
