/*
 * Checked exception for failed note encryption or decryption. It can be built from a message, a
 * cause or both, so the original failure can be kept.
 */
package sm.sync;

/**
 * Encrypting or decrypting a note packet failed.
 */
public class CryptoException extends Exception {
    public CryptoException(String message) {
        super(message);
    }

    public CryptoException(Throwable cause) {
        super(cause);
    }

    public CryptoException(String message, Throwable cause) {
        super(message, cause);
    }
}
