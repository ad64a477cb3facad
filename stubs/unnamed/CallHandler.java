// Stand-in for the Flutter embedding's method-call handler (MethodChannel.MethodCallHandler).
package unnamed;

public interface CallHandler {
    void onMethodCall(ResultCallback call, MethodResult result);
}
