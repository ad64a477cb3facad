package unnamed;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Builds the maps that the channels send, keys in argument order.
 */
public final class JsonMaps {
    private JsonMaps() {
    }

    @SafeVarargs
    public static <K, V> Map<K, V> mapOf(Pair<K, V>... pairs) {
        // A Pair is a KeyValue, so the pairs array passes straight to the KeyValue varargs.
        return linkedMapOf(pairs);
    }

    @SafeVarargs
    public static <K, V> LinkedHashMap<K, V> linkedMapOf(KeyValue<K, V>... entries) {
        LinkedHashMap<K, V> map = new LinkedHashMap<>(mapCapacity(entries.length));
        for (KeyValue<K, V> entry : entries) {
            // For a duplicate key the later value wins, and the key keeps its first position.
            map.put(entry.key, entry.value);
        }
        return map;
    }

    /** A HashMap capacity that holds this many entries at the default load factor without a resize. */
    public static int mapCapacity(int expectedSize) {
        // For example, 3 entries give ceil(4.0) = 4, 4 entries give ceil(5.33) = 6, and 0 gives 0.
        return (int) Math.ceil(expectedSize / 0.75);
    }
}
