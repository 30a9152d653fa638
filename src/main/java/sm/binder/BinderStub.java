/*
 * Server half of a binder interface for one descriptor. User-range calls must carry the matching
 * interface token, which onTransact checks before handing them to dispatchTransaction, the method
 * a subclass overrides to read arguments and fill the reply. attachInterface lets a caller in the
 * same process get this object back from queryLocalInterface instead of going through parcels.
 */
package sm.binder;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Base of a local binder service for one interface descriptor: checks the caller's interface
 * token, then hands the call to dispatchTransaction.
 */
public class BinderStub extends Binder implements IInterface {

    protected BinderStub(String descriptor) {
        attachInterface(this, descriptor);
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    /**
     * Handles one call; false leaves the code unhandled.
     */
    protected boolean dispatchTransaction(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        return false;
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        // System codes (ping, dump, interface) go to Binder itself.
        if (code > LAST_CALL_TRANSACTION) {
            if (super.onTransact(code, data, reply, flags)) {
                return true;
            }
        } else {
            data.enforceInterface(getInterfaceDescriptor());
        }
        return dispatchTransaction(code, data, reply, flags);
    }
}
