// Stand-in for a Play services API client that a FeatureCall runs against.
package unnamed;

public interface ApiClient {
}
