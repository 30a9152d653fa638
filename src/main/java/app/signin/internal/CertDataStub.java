/*
 * Unpacks incoming binder transactions and routes code 1 to getCertData and code 2 to getVersion,
 * writing each result into the reply.
 */
package app.signin.internal;

import android.os.Parcel;
import android.os.RemoteException;

import sm.binder.BinderStub;
import sm.binder.ParcelUtils;
import com.google.android.gms.dynamic.IObjectWrapper;

/**
 * Binder stub that dispatches incoming calls to the CertData methods.
 */
public abstract class CertDataStub extends BinderStub implements CertData {

  @Override
  protected final boolean dispatchTransaction(int code, Parcel parcel, Parcel send, int flags)
      throws RemoteException {
    switch (code) {
      case 1:
        IObjectWrapper certData = getCertData();
        // The no-exception header has to come before the payload, since the caller reads it first.
        send.writeNoException();
        ParcelUtils.writeStrongInterface(send, certData);
        break;
      case 2:
        int version = getVersion();
        send.writeNoException();
        send.writeInt(version);
        break;
      default:
        // Unknown codes return false and write nothing into the reply.
        return false;
    }
    return true;
  }

  public CertDataStub() {
    super("com.google.android.gms.common.internal.ICertData");
  }

}
