package unnamed;

/**
 * One map entry to be, for JsonMaps.
 */
public class KeyValue<K, V> {
    /**
     * Null keys and values are allowed. JsonMaps puts them into the map as given.
     */
    public final K key;
    public final V value;

    public KeyValue(K key, V value) {
        this.key = key;
        this.value = value;
    }
}
