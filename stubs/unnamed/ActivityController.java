// Stand-in for a Flutter embedding activity controller, which ActivityBinding holds.
package unnamed;

public interface ActivityController {
}
