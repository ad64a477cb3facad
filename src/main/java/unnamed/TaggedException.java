package unnamed;

/**
 * A {@link RuntimeException} that carries a tag and a payload.
 */
public final class TaggedException extends RuntimeException {

    /**
     * message is the exception's message; tag and payload are kept separately for handlers.
     */
    public TaggedException(String tag, String message, Object payload) {
        super(message);
        this.tag = tag;
        this.payload = payload;
    }

    public final Object payload;
    public final String tag;
}
