package unnamed;

/**
 * A {@link RuntimeException} that carries a tag and a payload.
 */
public final class TaggedException extends RuntimeException {

    /**
     * The string becomes the exception message; tag and payload are kept separately for handlers.
     */
    public TaggedException(String tag, String string, Object payload) {
        super(string);
        this.tag = tag;
        this.payload = payload;
    }

    public final Object payload;
    public final String tag;
}
