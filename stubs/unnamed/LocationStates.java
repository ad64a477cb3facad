// Stand-in for Play services' location settings states: which providers can give fixes.
package unnamed;

public final class LocationStates {
    public final boolean gpsUsable;
    public final boolean networkUsable;

    public LocationStates(boolean gpsUsable, boolean networkUsable) {
        this.gpsUsable = gpsUsable;
        this.networkUsable = networkUsable;
    }
}
