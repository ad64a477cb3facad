// Stand-in for the Flutter embedding's activity delegate that DelegatingHandler switches on and off.
package unnamed;

public interface ActivityDelegate {
    void setEnabled(boolean enabled);
}
