// Stand-in for a Play services feature that a FeatureCall needs from its client.
package unnamed;

public final class Feature {
}
