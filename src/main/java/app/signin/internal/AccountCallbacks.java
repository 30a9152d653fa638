package app.signin.internal;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * Interface the client calls to hand over its callbacks and service request.
 */
public interface AccountCallbacks extends IInterface {

  /**
   * Passes the client's callbacks together with its request.
   */
  void initialize(GmsCallbacks callback, GetServiceRequest clientInfo)
      throws RemoteException;

}
