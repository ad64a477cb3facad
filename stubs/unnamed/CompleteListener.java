// Stand-in for Play services tasks' completion listener (OnCompleteListener), as the location plugin uses it.
package unnamed;

public interface CompleteListener {
    void onLocationResult(TaskResult task);
}
