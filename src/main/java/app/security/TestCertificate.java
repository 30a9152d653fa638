/*
 * Supplies a test certificate's encoded bytes to CachedCertificate through computeBytes.
 */
package app.security;

/**
 * A known test signing certificate, given by its encoded bytes.
 */
final class TestCertificate extends CachedCertificate {
    private final byte[] certificate;

    TestCertificate(byte[] certificate) {
        super(certificate);
        this.certificate = certificate;
    }

    @Override
    protected byte[] computeBytes() {
        return certificate;
    }
}
