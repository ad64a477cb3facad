/*
 * Holds a JSON-encoded string list and its ResultType in two final fields, with equality, hashing
 * and text form all built from both fields.
 */
package unnamed;

/**
 * A JSON-encoded string list together with its result type.
 */
public final class StringListResult {
    public final String jsonEncodedValue;
    public final ResultType type;

    public StringListResult(String jsonEncodedValue, ResultType type) {
        this.jsonEncodedValue = jsonEncodedValue;
        this.type = type;
    }

    @Override public boolean equals(Object o) {
        // The exact class check runs before the identity check, so null and any other class give
        // false.
        if (o == null || !o.getClass().equals(StringListResult.class)) return false;
        if (this == o) return true;
        StringListResult other = (StringListResult) o;
        return SafeUtils.equal(jsonEncodedValue, other.jsonEncodedValue) && SafeUtils.equal(type, other.type);
    }

    @Override public int hashCode() {
        // Seeding with the class hash and folding each field in with 31 makes equal field pairs
        // hash alike, as equals requires.
        int result = StringListResult.class.hashCode();
        result = 31 * result + SafeUtils.hash(jsonEncodedValue);
        result = 31 * result + SafeUtils.hash(type);
        return result;
    }

    /**
     * Prints the raw JSON text as stored, without quoting.
     */
    @Override public String toString() { return "StringListResult(jsonEncodedValue=" + jsonEncodedValue + ", type=" + type + ")"; }
}
