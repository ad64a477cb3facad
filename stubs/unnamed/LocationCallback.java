// Stand-in for the Flutter location plugin's error callback.
package unnamed;

public interface LocationCallback {
    void onError(int errorCode);
}
