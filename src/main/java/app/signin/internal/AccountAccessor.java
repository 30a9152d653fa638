/*
 * Defines a binder interface that returns an Account, with a stub whose asInterface picks either
 * an in-process implementation or a proxy that makes the call across processes. The proxy's
 * getAccount sends a request and reads the Account back out of the reply.
 */
package app.signin.internal;

import android.accounts.Account;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import sm.binder.BinderProxy;
import sm.binder.BinderStub;
import sm.binder.ParcelUtils;

public interface AccountAccessor extends IInterface {

  /**
   * Returns the account.
   */
  Account getAccount() throws RemoteException;

  abstract class AccountAccessorStub extends BinderStub implements AccountAccessor {

    /**
     * Use to create an interface from an IBinder.
     */
    public static AccountAccessor asInterface(IBinder binder) {
      if (binder == null) {
        return null;
      }
      IInterface local = binder
          .queryLocalInterface("com.google.android.gms.common.internal.IAccountAccessor");
      // A local object found under the descriptor is returned as is, so same-process callers skip
      // the parcel round trip.
      if (local instanceof AccountAccessor) {
        return (AccountAccessor) local;
      }
      return new AccountAccessorProxy(binder);
    }

    protected AccountAccessorStub() {
      super(null);
    }

    public static final class AccountAccessorProxy extends BinderProxy
        implements AccountAccessor {

      AccountAccessorProxy(IBinder binder) {
        super(binder, "com.google.android.gms.common.internal.IAccountAccessor");
      }

      @Override
      public final Account getAccount() throws RemoteException {
        Parcel result = sendTransaction(2, obtainRequest());
        Account account = ParcelUtils.readParcelable(result, Account.CREATOR);
        // The reply is recycled only after the Account has been read out of it.
        result.recycle();
        return account;
      }

    }

  }

}
