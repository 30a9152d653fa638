/*
 * Lazily builds certificate bytes through the subclass's computeBytes and caches them behind a
 * weak reference, so the garbage collector may drop them and the next getCertBytes call rebuilds
 * them.
 */
package app.security;

import java.lang.ref.WeakReference;

abstract class CachedCertificate extends SignatureHash {
    /**
     * A shared reference that always yields null, so the first getCertBytes call computes the
     * bytes.
     */
    private static final WeakReference<byte[]> emptyRef = new WeakReference<>(null);
    private WeakReference<byte[]> cachedBytes;

    CachedCertificate(byte[] cert) {
        super(cert);
        this.cachedBytes = CachedCertificate.emptyRef;
    }

    @Override
    final byte[] getCertBytes() {
        byte[] bytes;
        // Locking keeps the check and the cache replacement atomic, so concurrent callers don't
        // each recompute and overwrite.
        synchronized(this) {
            bytes = this.cachedBytes.get();
            if(bytes == null) {
                bytes = this.computeBytes();
                this.cachedBytes = new WeakReference<>(bytes);
            }
        }

        // The local strong reference keeps the bytes alive until the caller receives them, even if
        // the cache is cleared.
        return bytes;
    }

    protected abstract byte[] computeBytes();
}
