/*
 * Writes values into an Android Parcel as tagged fields. Each field starts with a header int that
 * holds the field number in its low 16 bits and the payload size in its high 16 bits. Fixed-size
 * values use this short form directly. Variable-size values use a long form: a header marked
 * 0xffff plus a separate size int. That size is written as zero by beginHeader and patched by
 * finishHeader once the payload is written. Nullable writers skip the field entirely unless pad is
 * set, in which case they write a zero-size header. beginObjectHeader and finishObjectHeader wrap
 * a whole object the same way and must be called as a pair.
 */
package app.parcel;

import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class ParcelWriter {
	
	/**
	 * A boolean goes out as the int 1 or 0, so its header declares a 4-byte payload.
	 */
	public static void writeBoolean(Parcel parcel, int field, boolean value) {
		writeHeader(parcel, field, 4);
		parcel.writeInt(value ? 1 : 0);
	}
	
	/**
	 * Bundle size is not known in advance, so it uses the long-form header and patches the size
	 * once the bundle is written.
	 */
	public static void writeBundle(Parcel parcel, int field, Bundle bundle, boolean pad) {
		if (bundle == null) {
			if (pad) writeHeader(parcel, field, 0);
			return ;
		}
		int start = beginHeader(parcel, field);
		parcel.writeBundle(bundle);
		finishHeader(parcel, start);
	}
	
	public static void writeByteArray(Parcel parcel, int field, byte[] b, boolean pad) {
		if (b == null) {
			if (pad) writeHeader(parcel, field, 0);
			return ;
		}
		int start = beginHeader(parcel, field);
		parcel.writeByteArray(b);
		finishHeader(parcel, start);
	}
	
	public static void writeBinder(Parcel parcel, int field, IBinder binder, boolean pad) {
		if (binder == null) {
			if (pad) writeHeader(parcel, field, 0);
			return ;
		}
		int start = beginHeader(parcel, field);
		parcel.writeStrongBinder(binder);
		finishHeader(parcel, start);
	}
	
	public static void writeInt(Parcel parcel, int field, int i) {
		writeHeader(parcel, field, 4);
		parcel.writeInt(i);
	}
	
	/**
	 * Size 8 fits the short form, so field 3 produces the single header int 0x00080003.
	 */
	public static void writeLong(Parcel parcel, int field, long l) {
		writeHeader(parcel, field, 8);
		parcel.writeLong(l);
	}
	
	public static void writeParcelable(Parcel parcel, int field, Parcelable item, int flags, boolean pad) {
		if (item == null) {
			if (pad) writeHeader(parcel, field, 0);
			return ;
		}
		int start = beginHeader(parcel, field);
		item.writeToParcel(parcel, flags);
		finishHeader(parcel, start);
	}
	
	public static void writeString(Parcel parcel, int field, String s, boolean pad) {
		if (s == null) {
			if (pad) writeHeader(parcel, field, 0);
			return ;
		}
		int start = beginHeader(parcel, field);
		parcel.writeString(s);
		finishHeader(parcel, start);
	}
	
	public static void writeStringArray(Parcel parcel, int field, String[] array, boolean pad) {
		if (array == null) {
			if (pad) writeHeader(parcel, field, 0);
			return ;
		}
		int start = beginHeader(parcel, field);
		parcel.writeStringArray(array);
		finishHeader(parcel, start);
	}
	
	/**
	 * Layout is the element count, then one entry per element: null elements are a lone 0 int, and
	 * other elements are a byte-size int followed by the element's data.
	 */
	public static <T extends Parcelable> void writeParcelableArray(Parcel parcel, int field, T[] array, int flags, boolean pad) {
		if (array == null) {
			if (pad) writeHeader(parcel, field, 0);
			return ;
		}
		int start = beginHeader(parcel, field);
		int n = array.length;
		parcel.writeInt(n);
		for (int i = 0; i < n; ++i) {
			T item = array[i];
			if (item == null) parcel.writeInt(0);
			else writeParcelableItem(parcel, item, flags);
		}
		finishHeader(parcel, start);
	}
	
	/**
	 * Same layout as writeParcelableArray, but each element is always written with flags 0.
	 */
	public static <T extends Parcelable> void writeParcelableList(Parcel parcel, int field, List<T> list, boolean pad) {
		if (list == null) {
			if (pad) writeHeader(parcel, field, 0);
			return ;
		}
		int start = beginHeader(parcel, field);
		int n = list.size();
		parcel.writeInt(n);
		for (int i = 0; i < n; ++i) {
			T item = list.get(i);
			if (item == null) parcel.writeInt(0);
			else writeParcelableItem(parcel, item, 0);
		}
		finishHeader(parcel, start);
	}
	
	// Writes a long-form field header with a size placeholder; returns the payload start.
	private static int beginHeader(Parcel parcel, int field) {
		// OR-ing 0xffff0000 marks the long form, so field 2 becomes 0xffff0002. The zero that
		// follows is the size slot that finishHeader overwrites.
		parcel.writeInt(field | 0xffff0000);
		parcel.writeInt(0);
		// The returned position is just past the size slot, which is why finishHeader finds that
		// slot at start - 4.
		return parcel.dataPosition();
	}
	
	// Writes the item prefixed by its size; the size slot is filled in after writing.
	private static <T extends Parcelable> void writeParcelableItem(Parcel parcel, T item, int flags) {
		int start = parcel.dataPosition();
		// Placeholder only; it is replaced with the payload byte count once writeToParcel has run.
		parcel.writeInt(1);
		int start1 = parcel.dataPosition();
		item.writeToParcel(parcel, flags);
		int end = parcel.dataPosition();
		// Rewinds to patch the size, then returns to the end so later writes append after the item
		// instead of overwriting it.
		parcel.setDataPosition(start);
		parcel.writeInt(end - start1);
		parcel.setDataPosition(end);
	}
	
	private static void finishHeader(Parcel parcel, int start) {
		int end = parcel.dataPosition();
		// The size slot sits in the 4 bytes just before the payload start. The size counts payload
		// bytes only, not the header.
		parcel.setDataPosition(start - 4);
		parcel.writeInt(end - start); // set header
		parcel.setDataPosition(end);
	}
	
	// Sizes below 0xffff fit in the upper half of the field word.
	private static void writeHeader(Parcel parcel, int field, int size) {
		// 0xffff in the upper half is reserved as the long-form marker, so sizes of 0xffff or more
		// move into their own int. For example, field 5 with size 4 gives 0x00040005.
		if (size >= 0xffff) {
			parcel.writeInt(field | 0xffff0000);
			parcel.writeInt(size);
		} else {
			parcel.writeInt(field | (size << 16));
		}
	}
	
	public static int beginObjectHeader(Parcel parcel) {
		// Objects use the fixed field id 20293 in long form. The returned start must be passed to
		// finishObjectHeader after the object's fields are written.
		return beginHeader(parcel, 20293);
	}
	
	public static void finishObjectHeader(Parcel parcel, int start) {
		finishHeader(parcel, start);
	}
	
}
