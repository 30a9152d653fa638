/*
 * Implements NoteDecoder by passing the title and the content through the injected decryptor, and
 * copies the lock type and modification time unchanged.
 */
package sm.sync;

import sm.transform.Transformer;

/**
 * Decrypts note bodies with the account's packet cipher; lock type and time are kept.
 */
public class CipherKeyStore implements NoteDecoder {
    private final Transformer<EncryptedPacket, String> decryptor;

    public CipherKeyStore(Transformer<EncryptedPacket, String> decryptor) {
        this.decryptor = decryptor;
    }

    @Override
    public NoteContent<String> decode(NoteContent<EncryptedPacket> content) throws CryptoException {
        try {
            return new NoteContent<String>(decryptor.apply(content.title), decryptor.apply(content.content),
                    content.locked, content.modified);
        } catch (CryptoException e) {
            // A CryptoException passes through as is; any other failure from the decryptor is
            // wrapped, so callers see only CryptoException.
            throw e;
        } catch (Exception e) {
            throw new CryptoException(e);
        }
    }
}
