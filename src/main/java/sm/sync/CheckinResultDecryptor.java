/*
 * Turns a check-in result with an encrypted conflict into one whose conflict has been passed
 * through the supplied decryptor. Status and revision are kept. Statuses 200 and 400 are rebuilt
 * unchanged, 409 requires a conflict and decrypts it, and any other status throws
 * IllegalArgumentException.
 */
package sm.sync;

import java.io.Serializable;

import sm.transform.Transformer;

public class CheckinResultDecryptor<ConflictDecrypted> implements Transformer<CheckinResult<Envelope<EncryptedPacket>>, CheckinResult<ConflictDecrypted>>, Serializable {
    private final Transformer<Envelope<EncryptedPacket>, ConflictDecrypted> decryptor;

    public CheckinResultDecryptor(Transformer<Envelope<EncryptedPacket>, ConflictDecrypted> decryptor) {
        this.decryptor = decryptor;
    }


    @Override
    public CheckinResult<ConflictDecrypted> apply(CheckinResult<Envelope<EncryptedPacket>> value) throws CryptoException {
        int status = value.status;
        if (status == 200) {
            return new CheckinResult<>(status, value.revision);
        } else if (status == 400) {
            return new CheckinResult<>(status);
        } else if (status == 409) {
            Envelope<EncryptedPacket> conflict = value.conflict;
            if (conflict == null) throw new IllegalArgumentException();
            ConflictDecrypted decrypted = null;
            // Any exception from the decryptor, checked or unchecked, is wrapped, so every
            // decryptor failure reaches the caller as a CryptoException.
            try {
                decrypted = decryptor.apply(conflict);
            } catch (Exception ex) {
                throw new CryptoException(ex);
            }
            return new CheckinResult<>(value.status, decrypted);
        }
        throw new IllegalArgumentException();
    }
}
