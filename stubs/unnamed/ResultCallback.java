// Stand-in for the Flutter embedding's method call (MethodCall): a method name and its arguments.
package unnamed;

import java.util.Map;

public final class ResultCallback {
    public final String method;
    public final Object arguments;

    public ResultCallback(String method, Object arguments) {
        this.method = method;
        this.arguments = arguments;
    }

    /** The value under key in a Map argument; null when there are no arguments or no such key. */
    public Object argument(String key) {
        // JSONObject arguments throw here; Flutter's MethodCall reads them.
        return arguments == null ? null : ((Map<?, ?>) arguments).get(key);
    }
}
