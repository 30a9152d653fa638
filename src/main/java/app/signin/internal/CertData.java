package app.signin.internal;

import android.os.IInterface;
import android.os.RemoteException;

import com.google.android.gms.dynamic.IObjectWrapper;

/**
 * Binder interface for certificate data. Both calls may fail with RemoteException.
 */
public interface CertData extends IInterface {

  /**
   * Returns the certificate data.
   */
  IObjectWrapper getCertData() throws RemoteException;

  /**
   * Gets the version of these certificate data.
   */
  int getVersion() throws RemoteException;

}
