/*
 * Supplies a release certificate's encoded bytes to CachedCertificate through computeBytes.
 */
package app.security;

/**
 * A known release signing certificate, given by its encoded bytes.
 */
final class ReleaseCertificate extends CachedCertificate {
    private final byte[] certificate;

    ReleaseCertificate(byte[] certificate) {
        super(certificate);
        this.certificate = certificate;
    }

    @Override
    protected byte[] computeBytes() {
        return certificate;
    }
}
