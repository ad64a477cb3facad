/*
 * Wraps a float array as a List<Float> without copying it. FloatList keeps the array reference,
 * boxes each element when it is read, and takes its size from the array length. Because
 * AbstractList's add, set and remove throw UnsupportedOperationException, callers can only read
 * through the list.
 */
package unnamed;

import java.util.AbstractList;
import java.util.List;
import java.util.RandomAccess;

public final class ArrayUtils {
    private ArrayUtils() {
    }

    /** A read-only list view of the array; it reads the array's current values. */
    public static List<Float> asList(float[] values) {
        return new FloatList(values);
    }

    /**
     * RandomAccess tells list algorithms that indexed get is cheap, so they loop by index instead
     * of using iterators.
     */
    private static final class FloatList extends AbstractList<Float> implements RandomAccess {
        private final float[] values;

        FloatList(float[] values) {
            this.values = values;
        }

        @Override
        public Float get(int index) {
            // An index outside the array throws ArrayIndexOutOfBoundsException, which is an
            // IndexOutOfBoundsException.
            return values[index];
        }

        @Override
        public int size() {
            return values.length;
        }
    }
}
