/*
 * Helpers for nullable values in binder parcels. writeStrongInterface sends an interface as its
 * binder, or a null binder for null. readParcelable expects an int flag before the value.
 */
package sm.binder;

import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Reads and writes the optional values of binder calls.
 */
public final class ParcelUtils {
    private ParcelUtils() {
    }

    /**
     * A leading 0 means null; otherwise the creator reads the value.
     */
    public static <T extends Parcelable> T readParcelable(Parcel parcel, Parcelable.Creator<T> creator) {
        if (parcel.readInt() == 0) {
            return null;
        }
        return creator.createFromParcel(parcel);
    }

    public static void writeStrongInterface(Parcel parcel, IInterface value) {
        parcel.writeStrongBinder(value == null ? null : value.asBinder());
    }
}
