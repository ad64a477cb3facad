package unnamed;

import android.os.Parcel;

import java.util.List;

/**
 * Closing with a pending throwable, and the safe-parcel layout: each field starts with an int
 * header holding the field id in its low 16 bits and the size in its high 16 bits; a size of 0xFFFF
 * there means the size follows as its own int. An object is such a field whose size endObject fills
 * in once its fields are written.
 */
public final class Closeables {
    private static final int SIZE_FOLLOWS = 0xFFFF;

    private Closeables() {
    }

    /** A close failure joins the pending throwable as suppressed; without one it is thrown. */
    public static void closeFinally(AutoCloseable closeable, Throwable pending) {
        // A throwable that close raises never replaces the pending one. With no pending throwable
        // it propagates unchecked.
        try {
            closeable.close();
        } catch (Throwable failure) {
            if (pending != null) {
                pending.addSuppressed(failure);
            } else if (failure instanceof RuntimeException runtime) {
                throw runtime;
            } else if (failure instanceof Error error) {
                throw error;
            } else {
                // Checked close failures are wrapped, so callers need not declare Exception.
                throw new RuntimeException(failure);
            }
        }
    }

    /** Writes the header of a field whose size is filled in later; returns where its data starts. */
    public static int beginObject(Parcel parcel, int field) {
        // SIZE_FOLLOWS makes writeFieldHeader write the header and then a placeholder size int.
        // endObject later overwrites that placeholder at start - 4.
        writeFieldHeader(parcel, field, SIZE_FOLLOWS);
        return parcel.dataPosition();
    }

    /** Fills in the size of the field that beginObject started at start. */
    public static void endObject(Parcel parcel, int start) {
        int end = parcel.dataPosition();
        // start - 4 is the placeholder size int written just before the data.
        parcel.setDataPosition(start - 4);
        // The size counts data bytes only. For example, data from position 100 to 124 stores 24.
        parcel.writeInt(end - start);
        parcel.setDataPosition(end);
    }

    public static void writeFieldHeader(Parcel parcel, int field, int size) {
        // Sizes below 0xFFFF fit in the header's high 16 bits. For example, field 3 with size 8
        // becomes 0x00080003. The field id must fit the low 16 bits.
        if (size < SIZE_FOLLOWS) {
            parcel.writeInt(size << 16 | field);
        } else {
            parcel.writeInt(SIZE_FOLLOWS << 16 | field);
            parcel.writeInt(size);
        }
    }

    public static void writeList(Parcel parcel, int field, List list) {
        int start = beginObject(parcel, field);
        // Parcel.writeList writes the list's own length and then each item.
        parcel.writeList(list);
        endObject(parcel, start);
    }
}
