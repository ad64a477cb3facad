// Stand-in for a Kotlin suspend function that re-enters through its continuation (ResultContinuation).
package unnamed;

public interface SuspendingCall {
    Object invoke(Object argument, ContinuationBase continuation);
}
