/*
 * A Runnable whose run does nothing.
 */
package unnamed;

public final class NoOpRunnable implements Runnable {
    @Override
    public final void run() {
    }
}
