// Stand-in for Play services tasks' failure listener (OnFailureListener).
package unnamed;

public interface FailureListener {
    void onFailure(Exception exception);
}
