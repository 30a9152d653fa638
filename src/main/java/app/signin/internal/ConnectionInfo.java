/*
 * Carries a connection's parameter Bundle and feature list across a Parcel in the safe-parcel
 * format. writeToParcel writes field 1 (params) and field 2 (features) inside an object header,
 * and CREATOR reads them back by the same ids, so the two sides must change together.
 */
package app.signin.internal;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

import app.parcel.AbstractParcelable;
import app.parcel.ParcelWriter;
import app.security.FeatureVersion;

/**
 * What the service sends with a connection: its parameters and the features it offers.
 */
public class ConnectionInfo extends AbstractParcelable {

  /**
   * Fields absent from the parcel stay null; unknown ids are skipped, so extra fields from another
   * writer don't break the read.
   */
  public static final Parcelable.Creator<ConnectionInfo> CREATOR = new Parcelable.Creator<ConnectionInfo>() {
    @Override
    public ConnectionInfo createFromParcel(Parcel parcel) {
      int end = SafeParcelReader.validateObjectHeader(parcel);
      Bundle params = null;
      FeatureVersion[] features = null;
      while (parcel.dataPosition() < end) {
        int header = SafeParcelReader.readHeader(parcel);
        switch (SafeParcelReader.getFieldId(header)) {
          case 1:
            params = SafeParcelReader.createBundle(parcel, header);
            break;
          case 2:
            features = SafeParcelReader.createTypedArray(parcel, header, FeatureVersion.CREATOR);
            break;
          default:
            SafeParcelReader.skipUnknownField(parcel, header);
        }
      }
      SafeParcelReader.ensureAtEnd(parcel, end);
      return new ConnectionInfo(params, features);
    }

    @Override
    public ConnectionInfo[] newArray(int size) {
      return new ConnectionInfo[size];
    }
  };

  final Bundle params;
  /**
   * Either field can be null, whether passed so or left unread by CREATOR.
   */
  final FeatureVersion[] features;

  ConnectionInfo(Bundle params, FeatureVersion[] features) {
    this.params = params;
    this.features = features;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // The position from beginObjectHeader must be handed to finishObjectHeader after the last
    // field, closing the header that CREATOR validates.
    int start = ParcelWriter.beginObjectHeader(dest);
    ParcelWriter.writeBundle(dest, 1, params, false);
    ParcelWriter.writeParcelableArray(dest, 2, features, flags, false);
    ParcelWriter.finishObjectHeader(dest, start);
  }
}
