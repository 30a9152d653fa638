package app.parcel;

import android.os.Parcelable;

/**
 * Base {@link Parcelable} without special contents.
 */
public abstract class AbstractParcelable implements Parcelable {
	
	@Override
	public final int describeContents() {
		// Zero means no file descriptors or other special objects are written by subclasses.
		return 0;
	}
	
}
