// Stand-in for the Flutter location plugin's error codes; the app uses code 3, location services off.
package unnamed;

public final class ErrorCodes {
    public static final int LOCATION_SERVICES_DISABLED = 3;

    private ErrorCodes() {
    }

    public static String code(int error) {
        return error == LOCATION_SERVICES_DISABLED ? "LOCATION_SERVICES_DISABLED" : "UNKNOWN_ERROR";
    }

    public static String description(int error) {
        return error == LOCATION_SERVICES_DISABLED
            ? "Location services are off on this device."
            : "Unknown location error.";
    }
}
