/*
 * Sends changes for the locally active account to a remote service and stores what comes back.
 * Each public operation first reads the active account over a short-lived database connection. It
 * then builds an AccountRequest from the device id and the account's token, and calls one named
 * remote method through the LazyProvider, passing a params codec and a result codec. Remote error
 * codes are turned into typed exceptions. A non-null result is written through AccountManager
 * inside a DatabaseTransaction, with the EventRegistry handed along, and the updated Account2 is
 * returned. The Async variants run the same operations through AsyncRunner and hand the outcome to
 * the given post-processors.
 */
package sm.sync;

import com.sylalor.colornote.sync.errors.AccountNotMatch;
import com.sylalor.colornote.sync.errors.AlreadyInUse;
import com.sylalor.colornote.sync.errors.SyncRequired;
import com.sylalor.colornote.sync.errors.UserNotFound;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Future;

import sm.async.AsyncRunner;
import sm.postprocess.PostProcessor;
import sm.converter.NullSafeConverter;
import sm.database.DatabaseConnection;
import sm.database.DatabaseFactory;
import sm.database.DatabaseTransaction;
import app.error.ActionException;
import sm.rpc.LazyProvider;
import sm.rpc.RemoteException2;

public class AccountService {

    /**
     * Remote call target used by every operation. Its call method takes the method name, the
     * params object, the AccountRequest, and the params and result representations taken from the
     * codecs.
     */
    private final LazyProvider<AccountRequest> service;

    /**
     * Supplies the connection used to find the active account and the transaction used to store
     * the remote result.
     */
    private final DatabaseFactory database;

    /**
     * Not used directly here; it is passed to AccountManager whenever a result is applied.
     */
    private final EventRegistry events;

    /**
     * Supplies the device id for each AccountRequest. Inside the operations a local variable named
     * account holds the Account2, so this field must be reached as this.account.
     */
    private final DeviceIdControl account;


    /**
     * Only stores the collaborators; nothing is read or called until an operation runs.
     */
    public AccountService(
            LazyProvider<AccountRequest> service,
            DatabaseFactory database,
            EventRegistry events, DeviceIdControl account) {
        this.service = service;
        this.database = database;
        this.events = events;
        this.account = account;
    }


    /**
     * Replaces the active account's authentication with the given credentials through the remote
     * changeAuthentication method. The returned authentication is stored with applyConfigAccount.
     * Code 446 raises SyncRequired, 445 UserNotFound, 440 AccountNotMatch, and any other code
     * RequestException.
     */
    public Account2 changeAuthentication(GoogleCredential credentials)
            throws ActionException,
            IOException,
            RequestException,
            SyncException,
            SyncRequired,
            UserNotFound,
            AccountNotMatch {

        // A fresh AccountManager per call, used both for the lookup and for the final apply.
        AccountManager accountManager = new AccountManager();

        Account2 account;

        // The connection is closed before the remote call starts, so none is held open while
        // waiting on the network.
        DatabaseConnection con = database.connect();
        try {
            account = accountManager.findActiveAccount(con);
        } finally {
            con.close();
        }

        // Having no active account is treated as a caller error and fails before anything is sent.
        if (account == null) {
            throw new IllegalStateException();
        }

        // The token goes into the AccountRequest, so an account without one cannot be used for any
        // remote operation here.
        AuthToken authToken = account.token;
        if (authToken == null) {
            throw new IllegalStateException();
        }

        String deviceId = this.account.deviceId();

        // Pairs the device id with the token as the request context that service.call sends
        // alongside the params.
        AccountRequest accountRequest = new AccountRequest(deviceId, authToken);

        CredentialsWrapper wrapper = new CredentialsWrapper(credentials);

        // The codecs' object representations tell the call how to write the credentials wrapper
        // and how to read the reply map back into a DeviceChangeAuthenticationResult.
        NullSafeConverter<Map<String, Object>, CredentialsWrapper> paramsCodec = new CredentialsWrapperCodec();
        NullSafeConverter<Map<String, Object>, DeviceChangeAuthenticationResult> resultCodec
                = new AuthenticationMapper();
        DeviceChangeAuthenticationResult r;
        try{
            r =  service.call(
                    "changeAuthentication",
                    wrapper,
                    accountRequest,
                    paramsCodec.toObjectRepresentation(),
                    resultCodec.toObjectRepresentation());
        } catch (RemoteException2 e) {
            // Only RemoteException2 is mapped by code. For example, a reply failing with 445
            // surfaces as UserNotFound wrapping the original exception. An IOException from the
            // call is not caught and propagates unchanged.
            switch (e.getCode()) {
                case 446:
                    throw new SyncRequired(e);
                case 445:
                    throw new UserNotFound(e);
                case 440:
                    throw new AccountNotMatch(e);
                default:
                    throw new RequestException(e);
            }
        } catch (SyncProtocolException e) {
            // Protocol-level failures are rethrown as SyncException, so callers only ever see the
            // declared checked types.
            throw new SyncException(e);
        }

        // A call that completes without a result is treated as a sync failure rather than being
        // returned as null.
        if( r == null){
            throw new SyncException("unexpected null result");
        }

        // The result is stored against the account id read before the call. The transaction is
        // closed in finally even when applying throws.
        DatabaseTransaction tr = this.database.transaction();
        try{
            return accountManager.applyConfigAccount(tr, this.events, account.id, r.authentication);
        } finally {
            tr.close();
        }

    }


    /**
     * Links another identity to the account through the remote identityAdd method and stores the
     * returned identity list with applyIdentitiesAccount. Code 446 raises SyncRequired, 441
     * AlreadyInUse, and every other code, including 445 and 440, RequestException.
     */
    public Account2 addIdentity(GoogleCredential credentials)
            throws ActionException,
            IOException,
            RequestException,
            SyncException,
            SyncRequired,
            AlreadyInUse {

        AccountManager accountManager = new AccountManager();

        Account2 account;

        DatabaseConnection con = database.connect();
        try {
            account = accountManager.findActiveAccount(con);
        } finally {
            con.close();
        }

        // Same precondition as changeAuthentication: an active account with a token must exist, or
        // IllegalStateException is thrown before any network work.
        if (account == null) {
            throw new IllegalStateException();
        }

        AuthToken authToken = account.token;
        if (authToken == null) {
            throw new IllegalStateException();
        }


        String deviceId = this.account.deviceId();

        AccountRequest accountRequest = new AccountRequest(deviceId, authToken);

        // The credentials are wrapped as identity-add params, a different type from the
        // CredentialsWrapper used by changeAuthentication, with its own codec.
        IdentityAddParams params =
                new IdentityAddParams(credentials);

        NullSafeConverter<Map<String, Object>, IdentityAddParams> paramsCodec = new CredentialsParamsConverter();
        NullSafeConverter<Map<String, Object>, IdentityAddResult> resultCodec
                = new IdentityAddResultMapper();
        IdentityAddResult r;
        try{
            r =  service.call(
                    "identityAdd",
                    params,
                    accountRequest,
                    paramsCodec.toObjectRepresentation(),
                    resultCodec.toObjectRepresentation());
        } catch (RemoteException2 e) {
            // Unlike changeAuthentication, 441 has its own type here, while 445 and 440 fall
            // through to RequestException.
            switch (e.getCode()) {
                case 446:
                    throw new SyncRequired(e);
                case 441:
                    throw new AlreadyInUse(e);
                default:
                    throw new RequestException(e);
            }
        } catch (SyncProtocolException e) {
            throw new SyncException(e);
        }

        if( r == null){
            throw new SyncException("unexpected null result");
        }

        DatabaseTransaction tr = this.database.transaction();
        try{
            // Only r.identities is applied. The account row is located by the id read at the
            // start, not by anything in the reply.
            return accountManager.applyIdentitiesAccount(tr, this.events, account.id, r.identities);
        } finally {
            tr.close();
        }

    }



    /**
     * Same flow, params, codecs and error mapping as addIdentity, except that it invokes the
     * remote identityAddForced method.
     */
    public Account2 addIdentityForced(GoogleCredential credentials)
            throws ActionException,
            IOException,
            RequestException,
            SyncException,
            SyncRequired,
            AlreadyInUse {

        AccountManager accountManager = new AccountManager();

        Account2 account;

        DatabaseConnection con = database.connect();
        try {
            account = accountManager.findActiveAccount(con);
        } finally {
            con.close();
        }

        if (account == null) {
            throw new IllegalStateException();
        }

        AuthToken authToken = account.token;
        if (authToken == null) {
            throw new IllegalStateException();
        }


        String deviceId = this.account.deviceId();

        AccountRequest accountRequest = new AccountRequest(deviceId, authToken);

        // Built exactly as in addIdentity, so both remote methods receive the same params shape.
        IdentityAddParams params = new IdentityAddParams(credentials);

        NullSafeConverter<Map<String, Object>, IdentityAddParams> paramsCodec = new CredentialsParamsConverter();
        NullSafeConverter<Map<String, Object>, IdentityAddResult> resultCodec
                = new IdentityAddResultMapper();
        IdentityAddResult r;
        try{
            r =  service.call(
                    "identityAddForced",
                    params,
                    accountRequest,
                    paramsCodec.toObjectRepresentation(),
                    resultCodec.toObjectRepresentation());
        } catch (RemoteException2 e) {
            switch (e.getCode()) {
                case 446:
                    throw new SyncRequired(e);
                case 441:
                    throw new AlreadyInUse(e);
                default:
                    throw new RequestException(e);
            }
        } catch (SyncProtocolException e) {
            throw new SyncException(e);
        }

        if( r == null){
            throw new SyncException("unexpected null result");
        }

        DatabaseTransaction tr = this.database.transaction();
        try{
            return accountManager.applyIdentitiesAccount(tr, this.events, account.id, r.identities);
        } finally {
            tr.close();
        }

    }


    /**
     * Asks the remote identityRemove method to drop the listed identities and stores the returned
     * list, read from r.result, with applyIdentitiesAccount. Error mapping matches
     * changeAuthentication: 446, 445 and 440 get their own types, and everything else becomes
     * RequestException.
     */
    public Account2 removeIdentities(List<IdentityRef> removedIdentities)
            throws ActionException,
            IOException,
            RequestException,
            SyncException,
            SyncRequired,
            UserNotFound,
            AccountNotMatch {

        AccountManager accountManager = new AccountManager();

        Account2 account;

        DatabaseConnection con = database.connect();
        try {
            account = accountManager.findActiveAccount(con);
        } finally {
            con.close();
        }

        if (account == null) {
            throw new IllegalStateException();
        }

        AuthToken authToken = account.token;
        if (authToken == null) {
            throw new IllegalStateException();
        }

        String deviceId = this.account.deviceId();

        AccountRequest accountRequest = new AccountRequest(deviceId, authToken);

        // The list is wrapped as given and is not checked for emptiness or duplicates here.
        IdentityRemoveParams params = new IdentityRemoveParams(removedIdentities);

        NullSafeConverter<Map<String, Object>, IdentityRemoveParams> paramsCodec = new IdentityRemoveParamsCodec();
        NullSafeConverter<Map<String, Object>, IdentityRemoveResult> resultCodec
                = new IdentitiesMapper();

        IdentityRemoveResult r;
        try{
            r =  service.call(
                    "identityRemove",
                    params,
                    accountRequest,
                    paramsCodec.toObjectRepresentation(),
                    resultCodec.toObjectRepresentation());
        } catch (RemoteException2 e) {
            switch (e.getCode()) {
                case 446:
                    throw new SyncRequired(e);
                case 445:
                    throw new UserNotFound(e);
                case 440:
                    throw new AccountNotMatch(e);
                default:
                    throw new RequestException(e);
            }
        } catch (SyncProtocolException e) {
            throw new SyncException(e);
        }

        if( r == null){
            throw new SyncException("unexpected null result");
        }
        DatabaseTransaction tr = this.database.transaction();
        try{
            // The identity list returned by this method is held in a field named result, not
            // identities as in the add operations.
            return accountManager.applyIdentitiesAccount(tr, this.events, account.id, r.result);
        } finally {
            tr.close();
        }

    }

    /**
     * Each private ...Sync method only forwards to its public counterpart, declaring throws
     * Exception, for use inside the Async lambdas.
     */
    private Account2 changeAuthenticationSync(GoogleCredential credentials)
            throws Exception {
        return changeAuthentication(credentials);
    }

    private Account2 addIdentitySync(GoogleCredential credentials)
            throws Exception {
        return addIdentity(credentials);
    }

    private Account2 addIdentityForcedSync(GoogleCredential credentials)
            throws Exception {
        return addIdentityForced(credentials);
    }

    private Account2 removeIdentitiesSync(List<IdentityRef> removedIdentities)
            throws Exception {
        return removeIdentities(removedIdentities);
    }



    /**
     * Submits changeAuthentication to AsyncRunner and returns its Future. The credentials are
     * captured by the lambda when this method is called, and onSuccess and onError are passed
     * through unchanged.
     */
    public Future<Account2> changeAuthenticationAsync(
            final GoogleCredential credentials,
            PostProcessor<Account2> onSuccess,
            PostProcessor<Exception> onError) {
        return AsyncRunner.submit(
                () -> changeAuthenticationSync(credentials),
                onSuccess,
                onError);
    }

    /**
     * Same pattern as changeAuthenticationAsync, for addIdentity.
     */
    public Future<Account2> addIdentityAsync(
            final GoogleCredential credentials,
            PostProcessor<Account2> onSuccess,
            PostProcessor<Exception> onError) {
        return AsyncRunner.submit(
                () -> addIdentitySync(credentials),
                onSuccess,
                onError);
    }

    /**
     * Same pattern as changeAuthenticationAsync, for addIdentityForced.
     */
    public Future<Account2> addIdentityForcedAsync(
            final GoogleCredential credentials,
            PostProcessor<Account2> onSuccess,
            PostProcessor<Exception> onError) {
        return AsyncRunner.submit(
                () -> addIdentityForcedSync(credentials),
                onSuccess,
                onError);
    }

    /**
     * Same pattern as changeAuthenticationAsync, for removeIdentities. The list object itself is
     * captured, so changes made to it before the task runs are seen by the task.
     */
    public Future<Account2> removeIdentitiesAsync(
            List<IdentityRef> removedIdentities,
            PostProcessor<Account2> onSuccess,
            PostProcessor<Exception> onError) {
        return AsyncRunner.submit(
                () -> removeIdentitiesSync(removedIdentities),
                onSuccess,
                onError);
    }

}
