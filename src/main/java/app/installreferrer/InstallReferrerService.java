/*
 * Binder client interface for fetching an install referrer Bundle. Stub.asInterface returns the
 * in-process implementation when the binder has one, and otherwise wraps the binder in a Proxy.
 * The Proxy sends transaction code 1 with the interface token, a presence flag and the bundle,
 * then reads back the same presence-flag layout.
 */
package app.installreferrer;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface InstallReferrerService extends IInterface {

	Bundle getInstallReferrer(Bundle bundle) throws RemoteException;

	abstract class Stub extends Binder implements InstallReferrerService {

		public Stub() {

		}

		private static class Proxy implements InstallReferrerService {

			Proxy(IBinder iBinder) {
				mRemote = iBinder;
			}

			@Override
			public Bundle getInstallReferrer(Bundle bundle) throws RemoteException {

				final Parcel data = Parcel.obtain();
				final Parcel reply = Parcel.obtain();

				Bundle localBundle = null;

				try {
					// This is the same descriptor string that asInterface uses for its local
					// lookup.
					data.writeInterfaceToken("com.google.android.finsky.externalreferrer.IGetInstallReferrerService");

					// A leading int tells the reader whether a Bundle follows: 1 means the
					// parcelled bundle comes next, 0 means null.
					if (bundle != null) {
						data.writeInt(1);
						bundle.writeToParcel(data, 0);
					} else {
						data.writeInt(0);
					}

					mRemote.transact(1, data, reply, 0);
					// readException rethrows any exception the remote side wrote, before the
					// result is read.
					reply.readException();

					if (reply.readInt() != 0) {
						localBundle = Bundle.CREATOR.createFromParcel(reply);
					}

					return localBundle;

				} finally {
					// Both parcels come from a pool and go back to it here, even when transact
					// throws.
					reply.recycle();
					data.recycle();
				}
			}

			public IBinder asBinder() {
				return mRemote;
			}

			private IBinder mRemote;
		}

		public static InstallReferrerService asInterface(IBinder iBinder) {
			if (iBinder == null) {
				return null;
			}

			IInterface iInterface = iBinder.queryLocalInterface("com.google.android.finsky.externalreferrer.IGetInstallReferrerService");

			// queryLocalInterface returns an object only for a binder in this process, so that
			// object is called directly without parcelling.
			if ((iInterface != null) && (iInterface instanceof InstallReferrerService)) {
				return (InstallReferrerService) iInterface;
			}

			return new Proxy(iBinder);
		}
	}
}
