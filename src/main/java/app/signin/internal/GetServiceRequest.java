/*
 * Carries a client's request for a service, made of package name, account or account binder,
 * scopes, extras and feature lists, and writes it to a Parcel as numbered fields inside an object
 * header. The public constructor fills in defaults for a new request, while the package-private
 * one rebuilds a request from parcelled values and converts old-format account data.
 */
package app.signin.internal;

import android.accounts.Account;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.api.Scope;

import app.parcel.AbstractParcelable;
import app.parcel.ParcelWriter;
import app.security.FeatureVersion;

/**
 * Parcelable service request.
 */
public class GetServiceRequest extends AbstractParcelable {

  public static final Parcelable.Creator<GetServiceRequest> CREATOR = new GetServiceRequestCreator();

  // The version of this request.
  private final int version;

  private final int clientVersion;

  private int flags;

  String packageName;

  Account account;

  IBinder serviceBinder;

  private boolean userRequested;

  Scope[] scopes;

  Bundle extras;

  FeatureVersion[] features;

  FeatureVersion[] availableFeatures;

  public GetServiceRequest(int clientVersion) {
    // New requests are always version 4, take the library's version code as flags and start marked
    // as user requested.
    version = 4;
    flags = com.google.android.gms.common.GoogleApiAvailabilityLight.GOOGLE_PLAY_SERVICES_VERSION_CODE;
    this.clientVersion = clientVersion;
    userRequested = true;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    int is = ParcelWriter.beginObjectHeader(dest);
    ParcelWriter.writeInt(dest, 1, version);
    ParcelWriter.writeInt(dest, 2, clientVersion);
    // The flags parameter shadows the field, so this.flags is written here while the parameter
    // goes to the parcelable writes.
    ParcelWriter.writeInt(dest, 3, this.flags);
    ParcelWriter.writeString(dest, 4, packageName, false);
    ParcelWriter.writeBinder(dest, 5, serviceBinder, false);
    ParcelWriter.writeParcelableArray(dest, 6, scopes, flags, false);
    ParcelWriter.writeBundle(dest, 7, extras, false);
    ParcelWriter.writeParcelable(dest, 8, account, flags, false);
    ParcelWriter.writeParcelableArray(dest, 10, features, flags, false);
    ParcelWriter.writeParcelableArray(dest, 11, availableFeatures, flags, false);
    ParcelWriter.writeBoolean(dest, 12, userRequested);
    ParcelWriter.finishObjectHeader(dest, is);
  }

  /*package*/ GetServiceRequest(int version, int clientVersion, int flags, String packageName,
      IBinder serviceBinder, Scope[] scopes, Bundle extras, Account account,
      FeatureVersion[] features, FeatureVersion[] availableFeatures,
      boolean userRequested) {
    this.version = version;
    this.clientVersion = clientVersion;
    this.flags = flags;

    // An equal name is replaced by the string literal, so the stored value is the interned
    // instance.
    if ("com.google.android.gms".equals(packageName)) {
      this.packageName = "com.google.android.gms";
    } else {
      this.packageName = packageName;
    }

    // Below version 2 the binder is an AccountAccessor: the Account is looked up through it and
    // serviceBinder stays null; a null binder gives a null account.
    if (version < 2) {
      this.account =
          serviceBinder != null ? AccountLookup.getAccount(AccountAccessor.AccountAccessorStub
              .asInterface(serviceBinder)) : null;
    } else {
      this.serviceBinder = serviceBinder;
      this.account = account;
    }

    this.scopes = scopes;
    this.extras = extras;
    this.features = features;
    this.availableFeatures = availableFeatures;
    this.userRequested = userRequested;
  }

}
