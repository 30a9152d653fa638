/*
 * Fills bits / 8 random bytes from one shared SecureRandom; for example, 256 bits give 32 bytes.
 */
package sm.sync;

import java.security.SecureRandom;

/**
 * Random key material.
 */
class RandomBytes {
    private static final SecureRandom random = new SecureRandom();

    static byte[] generate(int bits) {
        byte[] bytes = new byte[bits / 8];
        random.nextBytes(bytes);
        return bytes;
    }
}
