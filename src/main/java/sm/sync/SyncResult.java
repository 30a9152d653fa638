package sm.sync;

public class SyncResult {
    public final SyncRequest<EncryptedRecord> request;
    public final SyncPayload<String> data;
    public final CryptoException error;

    public SyncResult(
            SyncRequest<EncryptedRecord> request,
            SyncPayload<String> data, CryptoException error) {
        super();
        this.request = request;
        this.data = data;
        this.error = error;
    }

    public SyncRequest<String> toStringResult() {
        // A failed result has no data and maps to null. The session id and sequence are copied
        // from the request.
        if (data == null) {
            return null;
        }
        return new SyncRequest<String>(request.sessionId, request.sequence, data);
    }

}
