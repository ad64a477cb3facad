// Stand-in for Play services' location settings response: its result holds the location states.
package unnamed;

public final class SettingsResponse {
    public final Result result;

    public SettingsResponse(LocationStates locationStates) {
        this.result = new Result(locationStates);
    }

    public static final class Result {
        public final LocationStates locationStates;

        public Result(LocationStates locationStates) {
            this.locationStates = locationStates;
        }
    }
}
