package unnamed;

public final class Preconditions {
    private Preconditions() {
    }

    /** Always throws: the named property was read before anything set it. */
    public static void throwUninitialized(String property) {
        // The message names the property as given, for example "Property store has not been
        // initialized".
        throw new IllegalStateException("Property " + property + " has not been initialized");
    }
}
