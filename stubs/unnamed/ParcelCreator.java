// Stand-in for Play services' shared safe-parcel creator; kind 15 reads back what
// ParcelableList.writeToParcel writes in the layout that Closeables describes.
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public final class ParcelCreator implements Parcelable.Creator {
    public final int kind;

    public ParcelCreator(int kind) {
        this.kind = kind;
    }

    @Override
    public Object createFromParcel(Parcel parcel) {
        if (kind != 15) throw new UnsupportedOperationException("No creator of kind " + kind);
        // The object header's id goes unchecked here; Play services' reader throws when it is
        // wrong.
        int end = dataEnd(parcel);
        ArrayList items = null;
        boolean inverted = false;
        boolean ordered = false;
        while (parcel.dataPosition() < end) {
            int header = parcel.readInt();
            int start = dataEnd(parcel, header);
            switch (header & 0xFFFF) {
                case 1 -> items = parcel.readArrayList(ParcelCreator.class.getClassLoader());
                case 2 -> inverted = parcel.readInt() != 0;
                case 3 -> ordered = parcel.readInt() != 0;
                default -> { }
            }
            parcel.setDataPosition(start);
        }
        return new ParcelableList(items, inverted, ordered);
    }

    @Override
    public Object[] newArray(int size) {
        return new ParcelableList[size];
    }

    /** Reads the object header at the parcel's position; returns where the object ends. */
    private static int dataEnd(Parcel parcel) {
        return dataEnd(parcel, parcel.readInt());
    }

    /** Reads the rest of a field header; returns where the field's data ends. */
    private static int dataEnd(Parcel parcel, int header) {
        int size = header >>> 16;
        if (size == 0xFFFF) size = parcel.readInt();
        return parcel.dataPosition() + size;
    }
}
