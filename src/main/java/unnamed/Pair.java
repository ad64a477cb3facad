package unnamed;

/**
 * KeyValue under the name the channel code uses.
 */
public final class Pair<K, V> extends KeyValue<K, V> {
    /**
     * Adds nothing to KeyValue. It only lets mapOf take Pair arguments.
     */
    public Pair(K key, V value) {
        super(key, value);
    }
}
