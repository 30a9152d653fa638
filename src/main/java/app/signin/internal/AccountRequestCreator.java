/*
 * Decodes an AccountRequest from a safe-parcel: it reads the object header to find the end
 * position, then loops over tagged fields until that position and passes the four values to the
 * constructor.
 */
package app.signin.internal;

import android.accounts.Account;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

/**
 * Reads an AccountRequest back from the fields its writeToParcel writes.
 */
final class AccountRequestCreator implements Parcelable.Creator<AccountRequest> {
  @Override
  public AccountRequest createFromParcel(Parcel parcel) {
    // end is the absolute position where this object's data stops; every field read must lie
    // before it.
    int end = SafeParcelReader.validateObjectHeader(parcel);
    int version = 0;
    Account account = null;
    int permissionLevel = 0;
    GoogleSignInAccount signInAccount = null;
    // Each field carries its id in its header, so fields may arrive in any order; an id missing
    // from the parcel keeps its default of 0 or null.
    while (parcel.dataPosition() < end) {
      int header = SafeParcelReader.readHeader(parcel);
      switch (SafeParcelReader.getFieldId(header)) {
        case 1:
          version = SafeParcelReader.readInt(parcel, header);
          break;
        case 2:
          account = SafeParcelReader.createParcelable(parcel, header, Account.CREATOR);
          break;
        case 3:
          permissionLevel = SafeParcelReader.readInt(parcel, header);
          break;
        case 4:
          signInAccount = SafeParcelReader.createParcelable(parcel, header, GoogleSignInAccount.CREATOR);
          break;
        default:
          // Unknown ids are skipped by their encoded length, so a writer with extra fields can
          // still be read.
          SafeParcelReader.skipUnknownField(parcel, header);
      }
    }
    // Fails with a parse error unless the reader stopped exactly at end.
    SafeParcelReader.ensureAtEnd(parcel, end);
    return new AccountRequest(version, account, permissionLevel, signInAccount);
  }

  @Override
  public AccountRequest[] newArray(int size) {
    return new AccountRequest[size];
  }
}
