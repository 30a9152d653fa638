/*
 * Rebuilds a FeatureVersion by reading id-tagged fields until the object's end offset, so field
 * order does not matter. Missing fields keep their defaults: a null name, a deprecated version of
 * 0, and a version of -1. A parcel without field 3 therefore reports its deprecated version.
 */
package app.security;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class FeatureVersionCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int deprecatedVersion = 0;
        int end = SafeParcelReader.validateObjectHeader(parcel);
        String name = null;
        // -1 makes getVersion fall back to the deprecated version when field 3 is absent.
        long version = -1;
        while(parcel.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(parcel);
            switch(SafeParcelReader.getFieldId(header)) {
                case 1:
                    {
                        name = SafeParcelReader.createString(parcel, header);
                        break;
                    }
                case 2:
                    {
                        deprecatedVersion = SafeParcelReader.readInt(parcel, header);
                        break;
                    }
                case 3:
                    {
                        version = SafeParcelReader.readLong(parcel, header);
                        break;
                    }
                default:
                    {
                        // Skipping unknown ids keeps parcels that carry extra fields readable.
                        SafeParcelReader.skipUnknownField(parcel, header);
                        break;
                    }
            }
        }

        // Checks that reading stopped exactly at the object's end offset.
        SafeParcelReader.ensureAtEnd(parcel, end);
        return new FeatureVersion(name, deprecatedVersion, version);
    }

    @Override
    public final Object[] newArray(int size) {
        return new FeatureVersion[size];
    }
}
