/*
 * Declares no members of its own; it only extends Marker.
 */
package unnamed;

public interface DataHolder extends Marker {}
