/*
 * Binder interface with a single call, processBundle, which passes an optional Bundle and returns
 * an int. Stub is the receiving side. asInterface returns the local object when the binder lives
 * in this process and otherwise wraps the binder in Proxy. Proxy writes the interface token, a
 * presence flag and the bundle into a parcel, then reads back the exception status and the result.
 * onTransact reads and writes them in the same order.
 */
package sm.receiver;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IReceiverService extends IInterface {
    /**
     * Local-side IPC implementation stub class.
     */
    public static abstract class Stub extends Binder implements IReceiverService
    {
        /** Attaches this object under the descriptor, so asInterface finds it in the same process. */
        public Stub()
        {
            this.attachInterface(this, "com.facebook.ppml.receiver.IReceiverService");
        }
        public static IReceiverService asInterface(IBinder obj)
        {
            // A null binder yields null rather than a proxy.
            if ((obj==null)) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface("com.facebook.ppml.receiver.IReceiverService");
            if (((iin!=null)&&(iin instanceof IReceiverService))) {
                return ((IReceiverService)iin);
            }
            return new Proxy(obj);
        }
        @Override public IBinder asBinder()
        {
            return this;
        }
        /** Reads the call that Proxy.processBundle writes and hands it to the implementation. */
        @Override public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException
        {
            if (code == TRANSACTION_processBundle) {
                data.enforceInterface("com.facebook.ppml.receiver.IReceiverService");
                // A leading 1 means a bundle follows and 0 means null, matching what
                // Proxy.processBundle writes.
                Bundle bundle = data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null;
                int result = this.processBundle(bundle);
                reply.writeNoException();
                reply.writeInt(result);
                return true;
            }
            // Other codes, including the framework's interface-descriptor query, are handled by
            // Binder.
            return super.onTransact(code, data, reply, flags);
        }
        public static IReceiverService getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }
        private static class Proxy implements IReceiverService
        {
            private IBinder mRemote;
            public static IReceiverService sDefaultImpl;
            Proxy(IBinder remote)
            {
                mRemote = remote;
            }
            @Override public IBinder asBinder()
            {
                return mRemote;
            }
            @Override public int processBundle(Bundle bundle) throws RemoteException
            {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken("com.facebook.ppml.receiver.IReceiverService");
                    if ((bundle!=null)) {
                        _data.writeInt(1);
                        bundle.writeToParcel(_data, 0);
                    }
                    else {
                        _data.writeInt(0);
                    }
                    boolean _status = mRemote.transact(Stub.TRANSACTION_processBundle, _data, _reply, 0);
                    // If the transaction was not handled and a default implementation is
                    // installed, the call is run on it locally.
                    if ((!_status&&(IReceiverService.Stub.getDefaultImpl()!=null))) {
                        return IReceiverService.Stub.getDefaultImpl().processBundle(bundle);
                    }
                    // Rethrows an exception the remote side wrote ahead of the result int.
                    _reply.readException();
                    _result = _reply.readInt();
                }
                finally {
                    // Both parcels are obtained from a pool and are recycled even when transact or
                    // readException throws.
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }
        }
        /**
         * First code open to user-defined calls; Stub and Proxy both use it to identify
         * processBundle.
         */
        static final int TRANSACTION_processBundle = (android.os.IBinder.FIRST_CALL_TRANSACTION+0);
    }
    public int processBundle(Bundle bundle) throws RemoteException;
}
