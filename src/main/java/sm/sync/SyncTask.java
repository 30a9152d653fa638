/*
 * Runs one sync as a loop of request rounds under one DatabaseTransaction. Each round reloads the
 * account, then stages and encrypts notes. It calls the server through provider and applies the
 * decrypted check-in results through CommitStage. Checkouts are applied through CheckoutDock, and
 * the returned account and device state through AccountManager. The excluded set and the
 * statistics are the only state carried between rounds, and the last round's result is returned
 * with the totals.
 */
package sm.sync;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.logging.Level;
import java.util.logging.Logger;

import license.client.LicenseVerifier;
import sm.database.DatabaseTransaction;
import sm.log.ErrorReporter;
import sm.rpc.LazyProvider;
import sm.sync2.SyncRequest;
import sm.sync2.SyncRequestCodec;
import sm.sync2.SyncResult;
import sm.sync2.SyncResultCodec;

/**
 * One sync of the account with the server, in rounds: stage up to LIMIT dirty notes, send them
 * encrypted with the base revision, apply the server's check-in results, then apply the notes it
 * checked out and store the new base revision and account state. Rounds go on while notes are
 * staged; notes that came back as conflicts or bad are not sent again in the same sync.
 */
public class SyncTask implements Callable<SyncOutcome> {
    /** The sync method of the server's JSON-RPC endpoint. */
    public static final String METHOD = "sync";
    /**
     * The most notes staged per round, so for example 250 dirty notes go out as rounds of 100, 100
     * and 50, followed by an empty round that ends the loop.
     */
    static final int LIMIT = 100;
    private static final Logger LOG = Logger.getLogger("ColorNote.SyncTask");

    public interface ProgressListener {
        void onProgress(int current, int max);
    }

    private final UUID sessionUuid;
    private final ErrorReporter reporter;
    private final EventRegistry bus;
    private final DatabaseTransaction tx;
    private final long accountId;
    private final Callable<IdentityInfo> identityProvider;
    private final Runnable beforeConflict;
    private final LazyProvider<AccountRequest> provider;
    private final LicenseVerifier verifier;
    private final ProgressListener progress;
    private final String syncType;
    private final EventTracker trace;
    private final AccountManager accounts = new AccountManager();

    public SyncTask(UUID sessionUuid, ErrorReporter reporter, EventRegistry bus, DatabaseTransaction tx, long accountId,
                    Callable<IdentityInfo> identityProvider, Runnable beforeConflict, LazyProvider<AccountRequest> provider,
                    LicenseVerifier verifier, ProgressListener progress, String syncType, EventTracker trace) {
        this.sessionUuid = sessionUuid;
        this.reporter = reporter;
        this.bus = bus;
        this.tx = tx;
        this.accountId = accountId;
        this.identityProvider = identityProvider;
        // A null beforeConflict is replaced by a no-op, so CommitStage can always run it.
        this.beforeConflict = beforeConflict != null ? beforeConflict : () -> { };
        this.provider = provider;
        this.verifier = verifier;
        this.progress = progress;
        this.syncType = syncType;
        this.trace = trace;
    }

    @Override
    public SyncOutcome call() throws Exception {
        IdentityInfo identity = identityProvider.call();
        CommitStage stage = new CommitStage(reporter, beforeConflict);
        SyncResultStatistics statistics = new SyncResultStatistics();
        // Row ids that came back as conflicts or bad collect here across rounds and are passed to
        // commitUpdates, so they are not staged again in later rounds.
        Set<Long> excluded = new HashSet<Long>();
        SyncResult result;
        int round = 0;
        while (true) {
            // The account is reloaded each round because the checkout callback of the previous
            // round may have stored a new base revision within the transaction.
            Account2 account = accounts.requireAccount(tx, accountId);
            PacketCipher cipher = new PacketCipher(account.state.common.encryptionKey);

            stage.commitUpdates(tx, LIMIT, excluded);
            Map<Long, SyncEntry<String>> staged = stage.exportNotes(tx);
            Map<Long, SyncEntry<EncryptedPacket>> checkins = encrypt(staged, new TextPacketParser(cipher));
            // Progress is reported as round out of round + 1, since the total number of rounds is
            // unknown until one round sends nothing.
            progress.onProgress(round, round + 1);

            // The flag account.revision == 0 is passed to SyncState, so a zero base revision is
            // what marks a first sync.
            SyncRequest request = new SyncRequest(account.id, identity, account.accountTime, account.uuid, sessionUuid,
                    new SyncState(account.revision == 0, syncType), account.revision, checkins,
                    account.getProviderCredentials());
            trace.addEvent("SyncTask.request " + checkins.size());
            result = provider.call(METHOD, request, new AccountRequest(identity.id, account.token),
                    new SyncRequestCodec(), new SyncResultCodec());
            // A wipeout command aborts the whole sync with StorageException before this round's
            // check-in results or checkouts are applied.
            if (result.commands.contains("wipeout")) {
                throw new StorageException();
            }

            Map<Long, CheckinResult<sm.sync.SyncResult>> decrypted = decryptCheckins(result, cipher);
            Map<Long, CommitOutcome> outcomes = stage.applyChanges(tx, decrypted);
            Set<Long> conflicts = new HashSet<Long>();
            Set<Long> bads = new HashSet<Long>();
            // conflicts and bads are filled by aggregateResults and then added to excluded.
            statistics.add(stage.aggregateResults(outcomes, conflicts, bads, new HashMap<UUID, Envelope<EncryptedPacket>>()));
            excluded.addAll(conflicts);
            excluded.addAll(bads);
            // markCommitted follows applyChanges and aggregation, so staged rows are marked only
            // after their server results have been applied.
            stage.markCommitted(tx);

            final long head = result.head;
            // The callback stores each checked-out revision as the account's base revision, which
            // the next round's reload then sends.
            CheckoutDock dock = new CheckoutDock(reporter, revision -> accounts.updateBaseRevision(tx, accountId, revision),
                    account.state.common.encryptionKey);
            ChangeSet changes = dock.checkoutStages(tx, head, result.checkouts);
            statistics.checkout += changes.count;
            // The account's license token is checked with the verifier before the server's account
            // and device state are applied.
            accounts.applyAccountState(tx, bus, result.account, result.device,
                    accounts.verifyLicense(verifier, result.account.licenseTokenString));
            // DatabaseChanged is dispatched only when this round sent notes or checked some out.
            if (!checkins.isEmpty() || changes.count > 0) {
                bus.dispatch(EventType.DatabaseChanged, null);
            }
            round++;
            LOG.log(Level.FINE, "sync round {0}: sent={1} {2}", new Object[]{round, checkins.size(), statistics});
            // The loop stops only after a round with nothing to send, so every sync that sends
            // notes takes at least one more round.
            if (checkins.isEmpty()) {
                break;
            }
        }
        progress.onProgress(round, round);
        return new SyncOutcome(result, statistics);
    }

    /**
     * Encrypts the title and content of each staged entry with the round's cipher. It keeps the
     * lock type, modification time and the entry's other fields, under the same row id.
     */
    private static Map<Long, SyncEntry<EncryptedPacket>> encrypt(Map<Long, SyncEntry<String>> staged, TextPacketParser encryptor)
            throws CryptoException {
        Map<Long, SyncEntry<EncryptedPacket>> checkins = new HashMap<Long, SyncEntry<EncryptedPacket>>();
        for (Map.Entry<Long, SyncEntry<String>> e : staged.entrySet()) {
            SyncEntry<String> entry = e.getValue();
            NoteContent<String> body = entry.data;
            NoteContent<EncryptedPacket> packets = new NoteContent<EncryptedPacket>(encryptor.apply(body.title),
                    encryptor.apply(body.content), body.locked, body.modified);
            checkins.put(e.getKey(), new SyncEntry<EncryptedPacket>(entry.revision, entry.account, entry.note, packets));
        }
        return checkins;
    }

    /**
     * Decrypts every check-in result from the server, keyed by row id, through a chain built on a
     * PacketDecryptor over the round's cipher. The chain ends in CipherKeyStore, which reports
     * decryption failures as CryptoException.
     */
    private static Map<Long, CheckinResult<sm.sync.SyncResult>> decryptCheckins(SyncResult result, PacketCipher cipher)
            throws CryptoException {
        final RequestHandler handler = new RequestHandler(new EncryptedRecordDecoder(new CipherKeyStore(new PacketDecryptor(cipher))));
        CheckinResultDecryptor<sm.sync.SyncResult> decryptor = new CheckinResultDecryptor<sm.sync.SyncResult>(handler::handle);
        Map<Long, CheckinResult<sm.sync.SyncResult>> decrypted = new HashMap<Long, CheckinResult<sm.sync.SyncResult>>();
        for (Map.Entry<Long, CheckinResult<Envelope<EncryptedPacket>>> e : result.checkins.entrySet()) {
            decrypted.put(e.getKey(), decryptor.apply(e.getValue()));
        }
        return decrypted;
    }
}
