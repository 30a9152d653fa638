/*
 * Wraps an installed package's signature so it can be compared by its 25-byte prefix and in full.
 */
package app.security;

import java.util.Arrays;

/**
 * The signature of an installed package, compared against the known certificates by its first
 * 25 bytes and then in full.
 */
final class PackageSignature extends SignatureHash {
    private final byte[] signature;

    PackageSignature(byte[] signature) {
        // Arrays.copyOfRange pads a signature shorter than 25 bytes with zeros.
        super(Arrays.copyOfRange(signature, 0, 25));
        this.signature = signature;
    }

    @Override
    byte[] getCertBytes() {
        return signature;
    }
}
