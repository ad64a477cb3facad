// Stand-in for the Flutter embedding's activity (FlutterActivity): the Flutter engine is not served
// by any registry reached here. It holds the method channels by name, where the Dart side's calls
// arrive.
package unnamed;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class BaseActivity extends Activity {
    public final Map<String, CallHandler> channels = new HashMap<>();
}
