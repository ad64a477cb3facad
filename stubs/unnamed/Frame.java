// Stand-in for a Kotlin suspend function's saved frame (ResumeContinuation.frame).
package unnamed;

public interface Frame {
}
