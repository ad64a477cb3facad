// Stand-in for the Flutter embedding's key-event response (KeyEventChannel.EventResponseHandler).
package unnamed;

public interface KeyEventResponse {
    void onHandled(boolean handled);
}
