// Stand-in for a library marker interface that DataHolder extends.
package unnamed;

public interface Marker {
}
