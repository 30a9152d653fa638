/*
 * Decodes a GetServiceRequest from a safe-parcel: after the object header it reads tagged fields
 * by id until the end position, then passes all eleven values to the constructor. Ids 1 to 8 and
 * 10 to 12 are read; every other id, 9 included, is skipped by its length.
 */
package app.signin.internal;

import android.accounts.Account;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

import app.security.FeatureVersion;

/**
 * Reads a GetServiceRequest back from the fields its writeToParcel writes.
 */
final class GetServiceRequestCreator implements Parcelable.Creator<GetServiceRequest> {
  @Override
  public GetServiceRequest createFromParcel(Parcel parcel) {
    // end bounds the loop, so reading stops before the data of whatever follows this object.
    int end = SafeParcelReader.validateObjectHeader(parcel);
    // These defaults stand for fields the parcel leaves out: 0 for the ints, null for objects and
    // arrays, false for userRequested.
    int version = 0;
    int clientVersion = 0;
    int flags = 0;
    String packageName = null;
    IBinder serviceBinder = null;
    Scope[] scopes = null;
    Bundle extras = null;
    Account account = null;
    FeatureVersion[] features = null;
    FeatureVersion[] availableFeatures = null;
    boolean userRequested = false;
    while (parcel.dataPosition() < end) {
      int header = SafeParcelReader.readHeader(parcel);
      switch (SafeParcelReader.getFieldId(header)) {
        case 1:
          version = SafeParcelReader.readInt(parcel, header);
          break;
        case 2:
          clientVersion = SafeParcelReader.readInt(parcel, header);
          break;
        case 3:
          flags = SafeParcelReader.readInt(parcel, header);
          break;
        case 4:
          // The package name stays null when the parcel has no field 4.
          packageName = SafeParcelReader.createString(parcel, header);
          break;
        case 5:
          // Kept as a raw IBinder; no interface is attached to it here.
          serviceBinder = SafeParcelReader.readIBinder(parcel, header);
          break;
        case 6:
          // The Scope and FeatureVersion arrays are rebuilt element by element through their
          // CREATORs.
          scopes = SafeParcelReader.createTypedArray(parcel, header, Scope.CREATOR);
          break;
        case 7:
          extras = SafeParcelReader.createBundle(parcel, header);
          break;
        case 8:
          account = SafeParcelReader.createParcelable(parcel, header, Account.CREATOR);
          break;
        case 10:
          features = SafeParcelReader.createTypedArray(parcel, header, FeatureVersion.CREATOR);
          break;
        case 11:
          // features and availableFeatures share a type and differ only by ids 10 and 11, so the
          // ids must stay matched on both sides.
          availableFeatures = SafeParcelReader.createTypedArray(parcel, header, FeatureVersion.CREATOR);
          break;
        case 12:
          userRequested = SafeParcelReader.readBoolean(parcel, header);
          break;
        default:
          SafeParcelReader.skipUnknownField(parcel, header);
      }
    }
    // Fails the read unless the position ended exactly at end.
    SafeParcelReader.ensureAtEnd(parcel, end);
    // The argument order must match the constructor's parameters; several share a type, so a swap
    // would still compile.
    return new GetServiceRequest(version, clientVersion, flags, packageName, serviceBinder, scopes,
        extras, account, features, availableFeatures, userRequested);
  }

  @Override
  public GetServiceRequest[] newArray(int size) {
    return new GetServiceRequest[size];
  }
}
