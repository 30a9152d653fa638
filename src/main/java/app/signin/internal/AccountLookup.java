/*
 * Wraps one Binder call to an AccountAccessor with the calling identity cleared for its duration.
 */
package app.signin.internal;

import android.accounts.Account;
import android.os.Binder;
import android.os.RemoteException;
import android.util.Log;

/**
 * Asks an account accessor for its account under this process's own identity.
 */
final class AccountLookup {
  private AccountLookup() {
  }

  /**
   * A null accessor or a failed remote call gives null.
   */
  static Account getAccount(AccountAccessor accessor) {
    if (accessor == null) {
      return null;
    }
    // Clearing the identity makes the remote side see this process rather than the IPC caller; the
    // token restores it.
    long token = Binder.clearCallingIdentity();
    try {
      return accessor.getAccount();
    } catch (RemoteException e) {
      Log.w("AccountAccessor", "Remote account accessor probably died");
      return null;
    } finally {
      // Runs on every path, including a thrown exception, so the caller's identity is never left
      // cleared.
      Binder.restoreCallingIdentity(token);
    }
  }
}
