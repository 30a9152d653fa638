/*
 * Holds a service's reply to an account request: a binder for an AccountAccessor, a
 * ConnectionResult and two flags, written to a Parcel as fields 1 to 5 inside an object header.
 * getAccountAccessor turns the raw binder into a usable AccountAccessor, either the in-process
 * object or a proxy.
 */
package app.signin.internal;

import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import app.parcel.AbstractParcelable;
import app.parcel.ParcelWriter;

public class AccountResponse extends AbstractParcelable {

  public static final Parcelable.Creator<AccountResponse> CREATOR = new AccountResponseCreator();

  /**
   * The version of this AccountResponse object.
   */
  private final int version;

  /**
   * An {@link android.os.IBinder} for the {@link AccountAccessor} interface.
   */
  private IBinder binder; // AccountAccessor

  /**
   * The {@link com.google.android.gms.common.ConnectionResult} of the request.
   */
  private com.google.android.gms.common.ConnectionResult connectionResult;

  private boolean resolving;

  private boolean fromServer;

  /*package*/ AccountResponse(int version, IBinder binder,
      com.google.android.gms.common.ConnectionResult connectionResult, boolean resolving, boolean fromServer) {
    this.version = version;
    this.binder = binder;
    this.connectionResult = connectionResult;
    this.resolving = resolving;
    this.fromServer = fromServer;
  }

  /**
   * Two responses are equal when their ConnectionResults match and their binders are both null or
   * equal; version, resolving and fromServer take no part in the comparison.
   */
  @Override
  public boolean equals(Object other) {
    if (this == other) {
      return true;
    }
    if (!(other instanceof AccountResponse)) {
      return false;
    }
    AccountResponse otherResponse = (AccountResponse) other;

    // Fails with NullPointerException when connectionResult is null.
    return connectionResult.equals(otherResponse.connectionResult) &&
        (binder == null ? otherResponse.binder == null : binder.equals(otherResponse.binder));
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    int i = ParcelWriter.beginObjectHeader(dest);
    ParcelWriter.writeInt(dest, 1, version);
    // The binder goes into the parcel raw, as field 2, rather than as the wrapped accessor.
    ParcelWriter.writeBinder(dest, 2, binder, false);
    ParcelWriter.writeParcelable(dest, 3, getConnectionResult(), flags, false);
    ParcelWriter.writeBoolean(dest, 4, isResolving());
    ParcelWriter.writeBoolean(dest, 5, isFromServer());
    ParcelWriter.finishObjectHeader(dest, i);
  }

  /**
   * Builds a fresh wrapper on each call; a null binder gives null.
   */
  public AccountAccessor getAccountAccessor() {
    return AccountAccessor.AccountAccessorStub.asInterface(binder);
  }

  public com.google.android.gms.common.ConnectionResult getConnectionResult() {
    return connectionResult;
  }

  public boolean isResolving() {
    return resolving;
  }

  public boolean isFromServer() {
    return fromServer;
  }

}
