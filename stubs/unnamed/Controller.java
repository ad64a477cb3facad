// Stand-in for the Flutter embedding's controller that owns an activity delegate (DelegatingHandler).
package unnamed;

public class Controller {
    public ActivityDelegate delegate;
}
