// Stand-in for a Kotlin suspend function that re-enters through its continuation (ResumeContinuation).
package unnamed;

public interface Worker {
    Object process(Object argument, ContinuationBase continuation);
}
