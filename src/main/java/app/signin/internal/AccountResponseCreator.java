/*
 * Rebuilds an AccountResponse from a safe-parcel by reading tagged fields 1 to 5 up to the
 * object's end and passing them to the constructor.
 */
package app.signin.internal;

import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

/**
 * Reads an AccountResponse back from the fields its writeToParcel writes.
 */
final class AccountResponseCreator implements Parcelable.Creator<AccountResponse> {
  @Override
  public AccountResponse createFromParcel(Parcel parcel) {
    // The header gives the end offset of this object, which bounds the field loop.
    int end = SafeParcelReader.validateObjectHeader(parcel);
    int version = 0;
    IBinder binder = null;
    ConnectionResult connectionResult = null;
    // Fields absent from the parcel keep these defaults: version 0, null binder and
    // ConnectionResult, and both flags false.
    boolean resolving = false;
    boolean fromServer = false;
    while (parcel.dataPosition() < end) {
      int header = SafeParcelReader.readHeader(parcel);
      switch (SafeParcelReader.getFieldId(header)) {
        case 1:
          version = SafeParcelReader.readInt(parcel, header);
          break;
        case 2:
          // The binder is read as a raw IBinder reference; no interface is attached here.
          binder = SafeParcelReader.readIBinder(parcel, header);
          break;
        case 3:
          connectionResult = SafeParcelReader.createParcelable(parcel, header, ConnectionResult.CREATOR);
          break;
        case 4:
          resolving = SafeParcelReader.readBoolean(parcel, header);
          break;
        case 5:
          fromServer = SafeParcelReader.readBoolean(parcel, header);
          break;
        default:
          // Skipping by length keeps the position aligned on the next field's header.
          SafeParcelReader.skipUnknownField(parcel, header);
      }
    }
    // A position other than end at this point makes the read fail.
    SafeParcelReader.ensureAtEnd(parcel, end);
    return new AccountResponse(version, binder, connectionResult, resolving, fromServer);
  }

  @Override
  public AccountResponse[] newArray(int size) {
    return new AccountResponse[size];
  }
}
