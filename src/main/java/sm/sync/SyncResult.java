/*
 * Pairs a sync request with its decrypted content or its decryption error. toStringResult rebuilds
 * an envelope from the request's uuidRevision and values plus the decrypted data, or returns null
 * when there is no data.
 */
package sm.sync;

public class SyncResult {
    public final Envelope<EncryptedPacket> request;
    public final NoteContent<String> data;
    public final CryptoException error;

    public SyncResult(
            Envelope<EncryptedPacket> request,
            NoteContent<String> data, CryptoException error) {
        super();
        this.request = request;
        this.data = data;
        this.error = error;
    }

    public Envelope<String> toStringResult() {
        if (data == null) {
            return null;
        }
        return new Envelope<String>(request.uuidRevision, request.values, data);
    }

}
