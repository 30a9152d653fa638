/*
 * Base for certificate entries exposed through the CertData interface. The constructor requires 25
 * bytes and keeps their Arrays.hashCode, which serves as both hashCode and getVersion. equals
 * compares these versions first, and only on a match does it compare the other side's unwrapped
 * bytes with getCertBytes. getCertData wraps the same bytes.
 */
package app.security;

import android.os.RemoteException;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;

import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.dynamic.ObjectWrapper;
import app.signin.internal.CertData;
import app.signin.internal.CertDataStub;
import com.google.android.gms.common.internal.Preconditions;

abstract class SignatureHash extends CertDataStub {
    private int hash;

    protected SignatureHash(byte[] cert) {
        super();
        // Any other length throws IllegalArgumentException.
        Preconditions.checkArgument(cert.length == 25);
        this.hash = Arrays.hashCode(cert);
    }

    protected static byte[] getIso88591Bytes(String str) {
        try {
            return str.getBytes("ISO-8859-1");
        }
        catch(UnsupportedEncodingException e) {
            // Every Java platform must support ISO-8859-1, so this exception is not expected.
            throw new AssertionError(e);
        }
    }

    @Override
    public boolean equals(Object obj) {
        if(obj != null && (obj instanceof CertData)) {
            IObjectWrapper certificateData = null;
            try {
                CertData certData = (CertData)obj;
                // A differing version rules out a match without fetching the bytes.
                if(certData.getVersion() != this.hashCode()) {
                    return false;
                }

                certificateData = certData.getCertData();
                if(certificateData == null) {
                    return false;
                }

                return Arrays.equals(this.getCertBytes(), ((byte[])ObjectWrapper.unwrap(certificateData)));
            }
            catch(RemoteException e) {
                Log.e("GoogleCertificates", "Failed to get Google certificates from remote", ((Throwable)e));
                return false;
            }
        }

        return false;
    }

    @Override
    public final IObjectWrapper getCertData() {
        return ObjectWrapper.wrap(this.getCertBytes());
    }

    abstract byte[] getCertBytes();

    @Override
    public int hashCode() {
        return this.hash;
    }

    @Override
    public final int getVersion() {
        return this.hashCode();
    }
}
