/*
 * Declares the three callbacks a service sends after a client's initialization call, and a stub
 * that reads each call's arguments from an incoming transaction and invokes the matching method.
 * Codes 1 to 3 map, in order, to onPostInitCompleteWithConnection, onPostInitComplete and
 * onPostInitWithAccount.
 */
package app.signin.internal;

import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import sm.binder.BinderStub;
import sm.binder.ParcelUtils;

/**
 * Callbacks delivered to a client after its initialization call.
 */
public interface GmsCallbacks extends IInterface {

  void onPostInitCompleteWithConnection(int callbackCode, IBinder service, Bundle params)
      throws RemoteException;

  void onPostInitComplete(int callbackCode, Bundle params) throws RemoteException;

   void onPostInitWithAccount(int callbackCode, IBinder service, ConnectionInfo accountData)
      throws RemoteException;

  abstract class GmsCallbacksStub extends BinderStub implements GmsCallbacks {

    public GmsCallbacksStub() {
      super("com.google.android.gms.common.internal.IGmsCallbacks");
    }

    @Override
    protected final boolean dispatchTransaction(int code, Parcel data, Parcel reply, int flags)
        throws RemoteException {
      switch (code) {
        case 1:
          // Arguments are read in the order the sender wrote them: the int code, then the binder,
          // then the Bundle.
          onPostInitCompleteWithConnection(
              data.readInt(), data.readStrongBinder(),
              ParcelUtils.readParcelable(data, Bundle.CREATOR));
          break;
        case 2:
          onPostInitComplete(data.readInt(),
              ParcelUtils.readParcelable(data, Bundle.CREATOR));
          break;
        case 3:
          onPostInitWithAccount(data.readInt(), data.readStrongBinder(),
              ParcelUtils.readParcelable(data, ConnectionInfo.CREATOR));
          break;
        default:
          return false;
      }
      // An empty no-exception reply is written only after a known code has been handled.
      reply.writeNoException();
      return true;
    }

  }

}
