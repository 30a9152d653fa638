/*
 * Carries a parent view's saved state plus a string-keyed map of Bundles through a Parcel.
 * writeToParcel flattens the map into a count, a key array and a value array. The private parcel
 * constructor, reached through CREATOR, reads them back in that same order and rebuilds the map.
 */
package app.savedstate;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Saved state that keeps a {@link Bundle} per key next to the parent state.
 */
public class ExtendableSavedState extends androidx.customview.view.AbsSavedState {

    /**
     * Maps each key to its Bundle; empty after the public constructor, rebuilt from parcel data by
     * the private one.
     */
    public final androidx.collection.SimpleArrayMap<String, Bundle> states;

    /**
     * Both createFromParcel variants go to the private constructor; the one without a loader
     * passes null.
     */
    public static final Parcelable.Creator<ExtendableSavedState> CREATOR =
            new Parcelable.ClassLoaderCreator<ExtendableSavedState>() {
                @Override
                public ExtendableSavedState createFromParcel(Parcel in) {
                    return new ExtendableSavedState(in, null);
                }

                @Override
                public ExtendableSavedState createFromParcel(Parcel in, ClassLoader loader) {
                    return new ExtendableSavedState(in, loader);
                }

                @Override
                public ExtendableSavedState[] newArray(int size) {
                    return new ExtendableSavedState[size];
                }
            };

    @Override
    public String toString() {
        return "ExtendableSavedState{"
                + Integer.toHexString(System.identityHashCode(this))
                + " states=" + states + "}";
    }

    /**
     * Creating an empty state
     */
    public ExtendableSavedState(Parcelable superState) {
        super(superState);
        states = new androidx.collection.SimpleArrayMap<>();
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        // Entries are copied by index into parallel arrays so key i and value i stay paired; three
        // entries fill keys[0..2] and values[0..2].
        final int N = states.size();
        out.writeInt(N);
        final String[] keys = new String[N];
        final Bundle[] values = new Bundle[N];
        for (int i = 0; i < N; i++) {
            keys[i] = states.keyAt(i);
            values[i] = states.valueAt(i);
        }
        out.writeStringArray(keys);
        out.writeTypedArray(values, 0);
    }

    private ExtendableSavedState(Parcel in, ClassLoader loader) {
        super(in, loader);

        // Reads must follow the write order exactly: count, then keys, then Bundles; changing
        // either side alone would misread the parcel.
        int size = in.readInt();
        String[] keys = new String[size];
        in.readStringArray(keys);
        Bundle[] values = new Bundle[size];
        in.readTypedArray(values, Bundle.CREATOR);
        // Sized to the count up front; a key repeated in the parcel keeps only its last Bundle.
        states = new androidx.collection.SimpleArrayMap<>(size);
        for (int i = 0; i < keys.length; i++) {
            states.put(keys[i], values[i]);
        }
    }
}
