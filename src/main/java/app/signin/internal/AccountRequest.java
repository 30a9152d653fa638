/*
 * Holds an account request, made of the client's Account, a permission level and the signed-in
 * account, and writes it to a Parcel as numbered fields framed by an object header. Callers
 * outside the package use the three-argument constructor, which fixes the version at 2, while the
 * package-private constructor takes the version as given.
 */
package app.signin.internal;

import android.accounts.Account;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import app.parcel.AbstractParcelable;
import app.parcel.ParcelWriter;

public class AccountRequest extends AbstractParcelable {

  public static final Parcelable.Creator<AccountRequest> CREATOR = new AccountRequestCreator();

  /**
   * The version of this AccountRequest object.
   */
  private final int version;

  /**
   * The account set for the client.
   */
  private final Account account;

  /**
   * The permission level being requested.
   */
  private final int permissionLevel;

  /**
   * The {@link GoogleSignInAccount} of the app's current signed in user.
   */
  private final GoogleSignInAccount signInAccount;

  /*package*/ AccountRequest(int version, Account account, int permissionLevel,
      GoogleSignInAccount signInAccount) {
    this.version = version;
    this.account = account;
    this.permissionLevel = permissionLevel;
    this.signInAccount = signInAccount;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // The header position returned here must be passed to finishObjectHeader so the framed length
    // covers fields 1 to 4.
    int i = ParcelWriter.beginObjectHeader(dest);
    ParcelWriter.writeInt(dest, 1, version);
    ParcelWriter.writeParcelable(dest, 2, getAccount(), flags, false);
    ParcelWriter.writeInt(dest, 3, getPermissionLevel());
    ParcelWriter.writeParcelable(dest, 4, getSignInAccount(), flags, false);
    ParcelWriter.finishObjectHeader(dest, i);
  }

  public AccountRequest(Account account, int permissionLevel,
      GoogleSignInAccount signInAccount) {
    // Version 2 is what every request built through this constructor writes as field 1.
    this(2, account, permissionLevel, signInAccount);
  }

  public Account getAccount() {
    return account;
  }

  public int getPermissionLevel() {
    return permissionLevel;
  }

  public GoogleSignInAccount getSignInAccount() {
    return signInAccount;
  }

}
