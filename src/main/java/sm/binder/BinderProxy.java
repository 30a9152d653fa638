/*
 * Client half of a binder interface, paired with BinderStub on the serving side. A subclass gets a
 * Parcel from obtainRequest, which already carries the interface token, and writes its arguments.
 * It then passes the Parcel with a transaction code to sendTransaction, reads the reply and
 * recycles it. The request must not be used after sending, since it is recycled there on every
 * path.
 */
package sm.binder;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Caller side of a binder interface: builds requests with the interface token and sends them.
 */
public class BinderProxy implements IInterface {
    private final IBinder remote;
    private final String descriptor;

    protected BinderProxy(IBinder remote, String descriptor) {
        this.remote = remote;
        this.descriptor = descriptor;
    }

    @Override
    public IBinder asBinder() {
        return remote;
    }

    protected Parcel obtainRequest() {
        Parcel data = Parcel.obtain();
        // The token goes first because the receiving stub's enforceInterface reads it before any
        // argument.
        data.writeInterfaceToken(descriptor);
        return data;
    }

    /**
     * Sends the request and recycles it; the caller recycles the returned reply. A remote
     * exception in the reply is thrown here.
     */
    protected Parcel sendTransaction(int code, Parcel data) throws RemoteException {
        Parcel reply = Parcel.obtain();
        try {
            remote.transact(code, data, reply, 0);
            reply.readException();
            return reply;
        } catch (RuntimeException e) {
            // On this path the caller never gets the reply, so it is recycled before the exception
            // moves on.
            reply.recycle();
            throw e;
        } finally {
            data.recycle();
        }
    }
}
