// Stand-in for a finished Play services task (Task).
package unnamed;

public interface TaskResult {
    boolean isSuccessful();

    Object getResult();
}
