/*
 * Holds the known certificates used by SignatureVerifier.
 */
package app.security;

final class CertificateWhitelist {
    /**
     * Index 0 alone is matched when test keys are refused; the whole array otherwise.
     */
    static final SignatureHash[] certificates = {
            new ReleaseCertificate(SignatureHash.getIso88591Bytes("")),
            new TestCertificate(SignatureHash.getIso88591Bytes(""))
    };
}
