/*
 * Holds a parcelable feature name with a version, falling back to a deprecated int version when
 * the long is -1. Equality, hashing and toString all use the name and the effective version.
 * writeToParcel emits fields 1 to 3, which FeatureVersionCreator reads back. For example, ("x", 5,
 * -1) reports version 5 and writes 5 as field 3, so it reads back as ("x", 5, 5), which is equal
 * to the original.
 */
package app.security;

import android.os.Parcel;
import android.os.Parcelable;

import app.parcel.AbstractParcelable;
import app.parcel.ParcelWriter;
import app.signin.internal.ObjectUtils;

public class FeatureVersion extends AbstractParcelable {
    public static final Parcelable.Creator<FeatureVersion> CREATOR = new FeatureVersionCreator();

    private final String name;
    @Deprecated
    private final int deprecatedVersion;
    private final long version;

    public FeatureVersion(String name, int deprecatedVersion, long version) {
        this.name = name;
        this.deprecatedVersion = deprecatedVersion;
        this.version = version;
    }

    public String getName() {
        return this.name;
    }

    public long getVersion() {
        // -1 marks the long version as absent. For example, (name, 7, -1) gives 7, while (name, 7,
        // 9) gives 9.
        return this.version == -1 ? (long)this.deprecatedVersion : this.version;
    }

    @Override
    public boolean equals(Object obj) {
        if(!(obj instanceof FeatureVersion)) {
            return false;
        } else {
            FeatureVersion other = (FeatureVersion)obj;
            // A null name equals only another null name.
            return (this.getName() != null && this.getName().equals(other.getName()) || this.getName() == null && other.getName() == null) && this.getVersion() == other.getVersion();
        }
    }

    @Override
    public int hashCode() {
        // Hashes the same values that equals compares, so equal objects hash alike.
        return ObjectUtils.hash(new Object[]{this.getName(), Long.valueOf(this.getVersion())});
    }

    @Override
    public String toString() {
        return ObjectUtils.toStringHelper(this).add("name", this.getName()).add("version", Long.valueOf(this.getVersion())).toString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The returned start offset must reach finishObjectHeader, which fills in the object's
        // length.
        int start = ParcelWriter.beginObjectHeader(dest);
        ParcelWriter.writeString(dest, 1, this.getName(), false);
        ParcelWriter.writeInt(dest, 2, this.deprecatedVersion);
        ParcelWriter.writeLong(dest, 3, this.getVersion());
        ParcelWriter.finishObjectHeader(dest, start);
    }
}
