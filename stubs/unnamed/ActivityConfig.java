// Stand-in for a Flutter embedding activity configuration; ActivityBinding takes it and keeps nothing of it.
package unnamed;

public interface ActivityConfig {
}
