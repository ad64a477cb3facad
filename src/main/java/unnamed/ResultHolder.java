package unnamed;

/**
 * Supplies a {@link ResultTask}.
 */
public interface ResultHolder {

    /**
     * Returns the task holding this holder's result.
     */
    ResultTask getResult();
}
