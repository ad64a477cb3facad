/*
 * Parcels a list of items with two flags in a field-numbered layout. The object is opened with a
 * header, and its start position is kept to close it at the end. Field 1 holds the list. Fields 2
 * and 3 each get a header declaring four bytes, followed by 1 or 0 for the flag. CREATOR builds
 * instances back from parcels.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class ParcelableList extends ParcelableBase {
    public static final Parcelable.Creator<ParcelableList> CREATOR = new ParcelCreator(15);
    public final List items;
    public final boolean inverted;
    public final boolean ordered;

    public ParcelableList(ArrayList items, boolean inverted, boolean ordered) {
        this.items = items;
        this.inverted = inverted;
        this.ordered = ordered;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        int start = Closeables.beginObject(parcel, 20293);
        // The list is written through an unmodifiable view, so writing cannot alter the items.
        Closeables.writeList(parcel, 1, Collections.unmodifiableList(this.items));
        Closeables.writeFieldHeader(parcel, 2, 4);
        // A boolean is stored as a 4-byte int: 1 for true, 0 for false.
        parcel.writeInt(this.inverted ? 1 : 0);
        Closeables.writeFieldHeader(parcel, 3, 4);
        parcel.writeInt(this.ordered ? 1 : 0);
        Closeables.endObject(parcel, start);
    }
}
