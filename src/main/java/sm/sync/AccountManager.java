/*
 * Stores and updates sync accounts in the SyncAccount table. Reads use a select built from one
 * shared column list and are parsed by syncAccountMapper. Writes serialize a whole Account2 with
 * accountValuesMapper. Many changes go through updateAccountState. In one transaction it loads the
 * row, applies a function supplied by a static helper, writes the row back, re-reads it and
 * dispatches AccountChanged. Methods that call tx.begin() expect to own the transaction.
 * updateBaseRevision, updateRepositoryBuilt, deleteAccountById, updateAccountUuid and
 * clearAccountRows begin none and run inside whatever transaction the caller holds.
 */
package sm.sync;

import android.content.ContentValues;
import android.database.Cursor;

import app.error.ActionException;
import app.notify.Optional;
import com.sylalor.colornote.data.NoteQueries;
import com.sylalor.colornote.sync.errors.AuthRequired;
import license.client.LicenseVerifier;
import sm.postprocess.PostProcessor;
import sm.function.Transform;
import sm.license2.Result;
import app.billing.LicenseCheckException;
import app.billing.LicenseParseException;
import sm.license.PurchasedLicense;
import sm.async.AsyncRunner;
import sm.format.UuidConverter;
import sm.database.DatabaseConnection;
import sm.database.DatabaseFactory;
import sm.database.DatabaseTransaction;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Future;
import java.util.logging.Level;
import java.util.logging.Logger;

public class AccountManager
{
    private final static Logger LOG = Logger.getLogger("ColorNote.AccountManagerNG");

    /*
     * Queries
     */
    private final List<String> columns = new ArrayList<String>();
    /**
     * The column list above is handed to the reader factory here and reused by every SyncAccount
     * select below, so queries and parsing share one column layout. Field initializers run in
     * order, so the list must be declared before this line.
     */
    private final AccountCursorReader syncAccountMapper = AccountCursorReader.create(columns);
    private final AccountContentWriter accountContentMapper = AccountContentWriter.forFacebookUser();
    private final FacebookAccessTokenWriter facebookAccessTokenContentProducer = FacebookAccessTokenWriter.create();
    private final AuthTokenWriter authTokenContentProducer = AuthTokenWriter.createDefault();
    /**
     * Combines the three writers into one mapper for the whole account row. insertAccount and
     * updateAccountState use it, while resetRevision writes only the account state through
     * accountContentMapper.
     */
    private final AccountValuesMapper accountValuesMapper = AccountValuesMapper.create(authTokenContentProducer, accountContentMapper, facebookAccessTokenContentProducer);
    private final NoteQueries q = new NoteQueries();

    /**
     * Returns the parsed license or null. It returns null when the token is null, when no verifier
     * is given, or when verification or parsing fails. Failures are logged, a failed check as a
     * warning and a parse failure as severe, and never thrown, so insertAccount simply proceeds
     * without a license.
     */
    Result<PurchasedLicense> verifyLicense(LicenseVerifier v, String token)
    {
        if (token == null) {
            return null;
        } else {
            if (v == null) {
                LOG.log(Level.WARNING, "LicenseTokenVerifier is missing: can't verify license token");
            } else {
                try {
                    return v.verifyAndParse(token, PurchasedLicense.class);
                } catch (LicenseCheckException e) {
                    LOG.log(Level.WARNING, "", e);
                } catch (LicenseParseException e) {
                    LOG.log(Level.SEVERE, "", e);
                }
            }
            return null;
        }

    }

    /*
     * Functions to modify account
     */
    private static Account2 applyIdentities(IdentitySet identities, Account2 reader)
    {
        // Replaces only the identity set; the other account state fields and the device state are
        // carried over.
        AccountState common = reader.state.common.withIdentities(identities);
        return reader.withAccountState(common);
    }

    private static Account2 applyConfig(Authentication auth, Account2 reader)
    {
        // Replaces only the device authentication; the account state is untouched.
        DeviceState deviceState = reader.deviceState.withAuthentication(auth);
        return reader.withDeviceState(deviceState);
    }

    /**
     * Merges incoming state into the stored account. Null fields in the new state fall back to the
     * stored ones. For example, with a new AccountState whose encryptionKey is null and a stored
     * key K, the result keeps K; a non-null new key replaces it.
     */
    private static Account2 applyLicenseAndState(Result<PurchasedLicense> license, AccountState accountState, DeviceState deviceState, Account2 sync)
    {
        // A license issued for another account id aborts the merge. The exception leaves
        // updateAccountState before the transaction is marked successful.
        if (license != null) {
            if (license.getLicense().getAccountId() != sync.id) {
                throw new IllegalArgumentException();
            }
        }

        // Keep the stored values where the new state has none.
        if (accountState.encryptionKey == null) {
            accountState = accountState.withEncryptionKey(sync.state.common.encryptionKey);
        }
        if (accountState.identities == null) {
            accountState = accountState.withIdentities(sync.state.common.identities);
        }

        if (deviceState.token == null) {
            deviceState = deviceState.withToken(sync.deviceState.token);
        }
        // When credentials are missing, the stored authentication replaces the new one as a whole,
        // not only its credentials.
        if (deviceState.authentication.credentials == null) {
            deviceState = deviceState.withAuthentication(sync.deviceState.authentication);
        }

        // Every merge also turns auto sync off and attaches the license, which may be null.
        return sync.withStates(accountState, deviceState).withAutoSync(false).withListener(license);
    }

    /**
     * Only attaches the license, and throws IllegalArgumentException when the license's account id
     * differs from the loaded row.
     */
    private static Account2 applyLicenseIfSameAccount(long accountId, Result<PurchasedLicense> license, Account2 sync)
    {
        if (accountId != sync.id) {
            throw new IllegalArgumentException();
        }
        return sync.withListener(license);
    }


    /**
     * Turns both a parse failure and a missing row into ActionException, so callers inside a
     * transaction abort before markSuccessful.
     */
    private Account2 getAccountOrThrow(DatabaseConnection db, long accountId) throws ActionException {
        final Account2 reader;
        try {
            reader = findAccountById(db, accountId);
        } catch (SyncProtocolException e) {
            throw new ActionException(e);
        }
        if (reader == null) {
            throw new ActionException();
        }

        return reader;
    }

    /**
     * Exactly one row must change; an unknown id, giving zero rows, throws ActionException.
     */
    void updateBaseRevision(DatabaseTransaction tx, long id, long revision) throws ActionException {
        ContentValues cv = new ContentValues();
        cv.put("base_revision", revision);
        String where = q.equalsLong("_id", id);
        int updated = tx.update("SyncAccount", cv, where);
        if (updated != 1) {
            throw new ActionException();
        }
    }

    /*
     * API
     */

    public void updateRepositoryBuilt(DatabaseTransaction tx, long accountId, AccountTime accountTime, long revision) throws ActionException
    {
        // Follows the same single-row rule as updateBaseRevision and also stores the repository
        // build time in millis.
        ContentValues cv = new ContentValues();
        cv.put("base_revision", revision);
        cv.put("repository_built", accountTime.millis);
        String where = q.equalsLong("_id", accountId);
        int updated = tx.update("SyncAccount", cv, where);
        if (updated != 1) {
            throw new ActionException();
        }
    }

    /**
     * Updates an existing row rather than inserting one. The credential is forced onto the device
     * authentication and the merge goes through applyAccountState, so an unknown account id throws
     * ActionException.
     */
    public Account2 insertAccountWithIdentity(DatabaseTransaction tx, EventRegistry eventRegistry, ValueBase credential, AccountState accountState, DeviceState deviceState, Result<PurchasedLicense> license) throws ActionException
    {
        Authentication facebookAuth = deviceState.authentication.withCredentials(credential);
        DeviceState newDevState = deviceState.withAuthentication(facebookAuth);
        return applyAccountState(tx, eventRegistry, accountState, newDevState, license);
    }

    /**
     * Builds a new Account2 from the given state. The credential is applied only when non-null,
     * and the license is verified from accountState.licenseTokenString. The account is then
     * written in its own transaction and re-read, so the returned object reflects what was stored.
     */
    public Account2 insertAccount(DatabaseTransaction tx, EventRegistry eventRegistry, LicenseVerifier v, UUID installationId, ValueBase credential, AccountState accountState, DeviceState deviceState) throws ActionException
    {
        Authentication authentication = deviceState.authentication;
        if (credential != null) {
            authentication = authentication.withCredentials(credential);
        }
        DeviceState device = deviceState.withAuthentication(authentication);

        final Result<PurchasedLicense> license = verifyLicense(v, accountState.licenseTokenString);
        PurchasedLicense licenseState = null;
        if (license != null) {
            licenseState = license.getLicense();
        }

        Account2 account = new Account2(accountState.id, 0L, installationId, device.token, accountState.repositoryBuilt, new AccountStateLocal(accountState, false, licenseState), device);

        ContentValues values = new ContentValues();
        accountValuesMapper.putInto(values, account);

        tx.begin();
        try {
            long row = tx.insert("SyncAccount", null, values);
            // The insert must yield a row id equal to accountState.id; otherwise the transaction
            // ends without being marked successful.
            if (row != account.id) {
                throw new ActionException();
            }
            account = getAccountOrThrow(tx, account.id);
            tx.markSuccessful();
        } finally
        {
            tx.end();
        }

        // Dispatched only after a successful insert, since any exception above skips this line.
        eventRegistry.dispatch(EventType.AccountChanged, account);
        return account;
    }

    /**
     * Runs clearAccountRows with revision -1 and then deletes the row, both in one transaction.
     * Unlike deleteAccountById, it does not check how many rows were deleted.
     */
    public void deleteAccount(DatabaseTransaction tx, long accountId) throws ActionException
    {
        tx.begin();
        try {
            clearAccountRows(tx, -1);
            String where = q.equalsLong("_id", accountId);
            tx.delete("SyncAccount", where);
            tx.markSuccessful();
        } finally
        {
            tx.end();
        }
    }

    /**
     * Begins no transaction of its own and throws unless exactly one row was deleted.
     */
    public void deleteAccountById(DatabaseTransaction tx, long accountId) throws ActionException
    {
        String where = q.equalsLong("_id", accountId);
        int count = tx.delete("SyncAccount", where);
        if (count != 1) {
            throw new ActionException();
        }
    }

    /**
     * Opens a fresh connection on each call and closes it even when the lookup throws.
     */
    public Account2 getActiveAccount(DatabaseFactory dbFactory) throws ActionException
    {
        DatabaseConnection db = dbFactory.open();
        try {
            return findActiveAccount(db);
        } finally {
            db.close();
        }
    }

    /**
     * Scans SyncAccount rows in query order and returns the first one that parses and is not
     * hidden, or null when none qualifies.
     */
    public Account2 findActiveAccount(DatabaseConnection db) throws ActionException {
        String sql = q.syncAccountSelect(columns);
        Cursor c = db.query(sql);
        try {
            // Places the cursor before the first row so the loop starts at row 0.
            c.moveToPosition(-1);
            while (c.moveToNext()) {
                try {
                    // A row that fails to parse is skipped silently and the scan continues.
                    Account2 acc = syncAccountMapper.parseCursor(c);
                    if (!acc.state.hidden) {
                        return acc;
                    }
                } catch (SyncProtocolException ignored) {
                }
            }
            return null;
        } finally {
            c.close();
        }

    }

    /**
     * Mirrors findActiveAccount: returns the first parseable hidden account, or null.
     */
    public Account2 findInactiveAccount(DatabaseConnection db) throws ActionException
    {
        String sql = q.syncAccountSelect(columns);
        Cursor c = db.query(sql);
        try {
            c.moveToPosition(-1);
            while (c.moveToNext()) {
                try {
                    Account2 acc = syncAccountMapper.parseCursor(c);
                    if (acc.state.hidden) {
                        return acc;
                    }
                } catch (SyncProtocolException ignored) {
                }
            }
            return null;
        } finally {
            c.close();
        }
    }

    /**
     * In one transaction, turns auto sync back on for the account and resets every note row.
     */
    public void resetRevision(DatabaseTransaction tx, EventRegistry eventRegistry, long accountId) throws ActionException
    {
        tx.begin();
        try {
            Account2 reader;
            reader = getAccountOrThrow(tx, accountId);
            reader = reader.withAutoSync(true);

            // Call update to write back account information
            ContentValues values = new ContentValues();
            // Only the account state columns are written here, not the full row that
            // updateAccountState writes.
            accountContentMapper.putInto(values, reader.state);
            String where = q.equalsLong("_id", reader.id);
            int updated = tx.update("SyncAccount", values, where);
            if (updated != 1) {
                throw new ActionException();
            }

            // Dispatched with null before the notes update, while the transaction is still open.
            eventRegistry.dispatch(EventType.AccountChanged, null);

            // Update all revisions of all notes to start over from the beginning.
            values = new ContentValues();
            values.put("revision", 0L);
            values.put("dirty", 3);
            where = null;
            // The null where clause updates every row in notes; the count is only logged.
            updated = tx.update("notes", values, where, (String[]) null);
            LOG.log(Level.FINE, "{0} notes updated(reset).", updated);
            tx.markSuccessful();
        } finally {
            tx.end();
        }
    }

    /**
     * Returns null when no row matches and the parsed account otherwise. A row that cannot be
     * parsed surfaces as SyncProtocolException.
     */
    Account2 findAccountById(DatabaseConnection db, long accountId) throws ActionException, SyncProtocolException
    {
        String sql = q.syncAccountSelect(columns) + q.whereClause(q.equalsLong("_id", accountId));
        Cursor c = db.query(sql);
        try {
            Account2 reader = null;
            if (c.getCount() == 0) {
                return null;
            }
            if (!c.moveToFirst()) {
                // This shouldn't happen because c.getCount() != 0.
                throw new ActionException();
            }
            reader = syncAccountMapper.parseCursor(c);
            return reader;
        } finally {
            c.close();
        }
    }

    /**
     * Treats both a missing row and an unparsable row as AuthRequired.
     */
    Account2 requireAccount(DatabaseConnection db, long accountId) throws ActionException, AuthRequired {
        final Account2 acc;
        try {
            acc = findAccountById(db, accountId);
        } catch (SyncProtocolException e) {
            throw new AuthRequired("Auth Required");
        }
        if (acc == null) {
            throw new AuthRequired("Auth Required");
        }
        return acc;
    }

    /**
     * Binds the formatted installation id, a null and the account id, in that order, to
     * q.updateClientAndAuthSql. It returns true only when exactly one row changed and, unlike the
     * other updates, does not throw otherwise.
     */
    public boolean updateAccountUuid(DatabaseTransaction tx, long accountId, UUID installationId) throws ActionException
    {
        Object[] infoParams = {UuidConverter.INSTANCE.formatNotNull(installationId), null, accountId};
        int updated = tx.executeUpdate(q.updateClientAndAuthSql, infoParams);
        return updated == 1;
    }

    /**
     * Returns the number of rows changed by the SQL that q builds for the given revision;
     * deleteAccount passes -1.
     */
    public int clearAccountRows(DatabaseTransaction tx, long revision) throws ActionException
    {
        String sql = q.markSyncedAfterRevisionSql(revision);
        return tx.executeUpdate(sql);
    }

    /**
     * Performs a read-modify-write in one transaction: load the row, apply mutator, write the full
     * row, re-read it and notify. An exception from mutator or from the write skips both the event
     * and markSuccessful.
     */
    Account2 updateAccountState(DatabaseTransaction tx, EventRegistry eventRegistry, long accountId, Transform<Account2, Account2> mutator) throws ActionException
    {
        final Account2 updatedAcc;

        tx.begin();
        try {
            Account2 acc = getAccountOrThrow(tx, accountId);

            if (acc.id != accountId) {
                throw new ActionException();
            }

            acc = mutator.apply(acc);

            ContentValues values = new ContentValues();
            accountValuesMapper.putInto(values, acc);

            String where = q.equalsLong("_id", acc.id);
            int updated = tx.update("SyncAccount", values, where);
            if (updated != 1) {
                throw new ActionException();
            }

            // The re-read returns the stored form rather than the mutator's object, so callers see
            // what the mapper actually wrote.
            updatedAcc = getAccountOrThrow(tx, acc.id);

            // Hidden accounts are announced with a null payload instead of the account.
            if (updatedAcc.state.hidden) {
                eventRegistry.dispatch(EventType.AccountChanged, null);
            } else {
                eventRegistry.dispatch(EventType.AccountChanged, updatedAcc);
            }
            tx.markSuccessful();
        } finally {
            tx.end();
        }

        return updatedAcc;
    }

    /*
     * Use Cases for Application
     */
    private Optional<Account2> findActiveAccountResult(DatabaseFactory dbFactory) throws Exception
    {
        // A null active account becomes an empty Optional.
        Account2 acc = getActiveAccount(dbFactory);
        return Optional.ofNullable(acc);
    }

    /**
     * Attaching null clears the license.
     */
    private static Account2 withoutLicense(Account2 reader)
    {
        return reader.withListener(null);
    }


    /*
     * UseCases
     */
    Account2 applyIdentitiesAccount(DatabaseTransaction tx, EventRegistry eventRegistry, long accountId, IdentitySet identities) throws ActionException
    {
        // Each use case below only supplies the mutator; loading, writing and notification come
        // from updateAccountState.
        return updateAccountState(tx, eventRegistry, accountId, acc -> applyIdentities(identities, acc));
    }

    Account2 applyConfigAccount(DatabaseTransaction tx, EventRegistry eventRegistry, long accountId, Authentication auth) throws ActionException
    {
        return updateAccountState(tx, eventRegistry, accountId, acc -> applyConfig(auth, acc));
    }

    Account2 applyAccountState(DatabaseTransaction tx, EventRegistry eventRegistry, AccountState accountState, DeviceState deviceState, Result<PurchasedLicense> license) throws ActionException
    {
        return updateAccountState(tx, eventRegistry, accountState.id, acc -> applyLicenseAndState(license, accountState, deviceState, acc));
    }

    /**
     * license must be non-null. Its account id is read here, before the transaction starts, and
     * compared with the loaded row inside it.
     */
    public Account2 applyLicenseToken(DatabaseTransaction tx, EventRegistry eventRegistry, long accountId, Result<PurchasedLicense> license) throws ActionException {
        long forAccountId = license.getLicense().getAccountId();

        return updateAccountState(tx, eventRegistry, accountId, acc -> applyLicenseIfSameAccount(forAccountId, license, acc));
    }

    public  Account2 clearLicenseToken(DatabaseTransaction tx, EventRegistry eventRegistry, long accountId) throws ActionException {
        return updateAccountState(tx, eventRegistry, accountId, acc -> withoutLicense(acc));
    }

    Account2 applyAccountStateOnly(DatabaseTransaction tx, EventRegistry eventRegistry, AccountState accountState, DeviceState deviceState, Result<PurchasedLicense> license) throws ActionException
    {
        return applyAccountState(tx, eventRegistry, accountState, deviceState, license);
    }

    /**
     * Submits the active-account lookup to AsyncRunner with the success and error callbacks; no
     * active account yields an empty Optional rather than null.
     */
    public  Future<Optional<Account2>> loadAccountAsync(final DatabaseFactory dbFactory, PostProcessor<Optional<Account2>> onSuccess, PostProcessor<Exception> onError)
    {
        return AsyncRunner.submit(() -> findActiveAccountResult(dbFactory), onSuccess, onError);
    }
}
