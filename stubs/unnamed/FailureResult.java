// Stand-in for the Kotlin runtime's failed Result value.
package unnamed;

public final class FailureResult {
    public final Throwable exception;

    public FailureResult(Throwable exception) {
        this.exception = exception;
    }
}
