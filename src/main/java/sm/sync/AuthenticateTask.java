/*
 * Sends an authenticate request for an existing local account as a high-priority background task
 * and reports the outcome to an AuthenticateListener. The constructor checks that the credential
 * type fits the authority. doInBackground builds an AuthRequest from the account id, its stored
 * authentication and the identity info, then POSTs it as JSON to the endpoint. It returns an empty
 * string on success, or the exception that occurred. onPostExecute then maps that value to
 * listener callbacks and always ends with onFinish once dispatch starts. The static factories pull
 * every dependency from a ServiceContainer.
 */
package sm.sync;

import android.content.Context;

import com.sylalor.colornote.sync.errors.AccountNotMatch;
import com.sylalor.colornote.sync.errors.PasswordNotMatch;
import com.sylalor.colornote.sync.errors.UserNotFound;

import app.layout.ServiceContainer;
import app.layout.AppRoot;
import sm.converter.NullSafeConverter;
import sm.database.DatabaseFactory;
import app.error.ActionException;
import net.jalvovia.BodyFactory;
import net.jalvovia.ByteArrayBody;
import net.jalvovia.Headers;
import net.jalvovia.HttpStack;
import net.jalvovia.Request;
import net.jalvovia.Response;
import app.sync.job.AuthJobCallback;
import sm.json.JsonCodec;
import sm.sync2.AuthRequest;
import sm.sync2.AuthRequestCodec;
import sm.log.ErrorReporter;
import sm.rpc.JsonRpcErrorConverter;
import sm.rpc.RemoteException2;
import app.notify.BackgroundTask;

import java.io.IOException;
import java.net.URI;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class AuthenticateTask
        extends BackgroundTask<Object, Object, Object> {

    private static final Logger LOG =
            Logger.getLogger("ColorNote.AuthenticateTask");

    /**
     * Receives severe reports for failures and mismatches, separately from LOG, which writes to
     * java.util.logging.
     */
    private final ErrorReporter log;

    private final DatabaseFactory database;

    private final HttpStack httpClient;

    /**
     * Full URI resolved in create from the server base URI and a fixed login path.
     */
    private final URI endpoint;

    /**
     * Provides the identity info placed in every AuthRequest, loaded at the moment the request is
     * built.
     */
    private final IdentityInfoTask settings;

    private final AuthenticateListener listener;

    /**
     * Already checked against authority in the constructor. For EMAIL it carries only the
     * password.
     */
    private final ValueBase credentials;

    /**
     * The local account being authenticated. Its id and deviceState.authentication drive the
     * request.
     */
    private final Account2 request;

    private final AccountType authority;

    public AuthenticateTask(ErrorReporter log,
                            DatabaseFactory database,
                            HttpStack httpClient,
                            URI endpoint,
                            IdentityInfoTask settings,
                            AccountType authority,
                            ValueBase credentials,
                            Account2 request,
                            AuthenticateListener listener) {
        super(BackgroundTask.TaskPriority.HIGH);
        this.log = log;
        this.database = database;
        this.httpClient = httpClient;
        this.endpoint = endpoint;
        this.settings = settings;

        this.authority = authority;
        // Rejects credentials whose type does not fit the authority, so authenticate can cast
        // without further checks. For EMAIL the email must be null and the password set, because
        // authenticate fills in the email from the stored authentication.
        switch (authority) {
            case FACEBOOK:
                if (!(credentials instanceof AccessToken)) {
                    throw new IllegalArgumentException();
                }
                break;
            case GOOGLE:
                if (!(credentials instanceof GoogleCredential)) {
                    throw new IllegalArgumentException();
                }
                break;
            case EMAIL:
                if (!(credentials instanceof EmailCredential)) {
                    throw new IllegalArgumentException();
                }
                EmailCredential c = (EmailCredential) credentials;
                if (c.email != null) throw new IllegalArgumentException();
                if (c.password == null) throw new IllegalArgumentException();
                break;
            default:
                // Any other authority value fails here, so no task exists for it.
                throw new IllegalArgumentException("Unsupported: " + authority);
        }
        this.credentials = credentials;

        this.request = request;


        this.listener = listener;
    }

    /**
     * Each factory builds a ServiceContainer for the given Android Context and delegates to create
     * with its fixed authority.
     */
    public static AuthenticateTask createFacebook(Context context,
                      AccessToken credentials,
                      Account2 request,
                      AuthenticateListener listener) {
        ServiceContainer component =
                AppRoot.instance.createContextServiceContainer(context);
        return create(component, AccountType.FACEBOOK, credentials, request, listener);
    }

    public static AuthenticateTask createEmail(Context context,
                      String password,
                      Account2 request,
                      AuthenticateListener listener) {
        ServiceContainer component =
                AppRoot.instance.createContextServiceContainer(context);
        // The email is left null to satisfy the constructor rule; only the entered password is
        // carried.
        return create(
                component,
                AccountType.EMAIL,
                new EmailCredential(null, password),
                request,
                listener);
    }

    public static AuthenticateTask createGoogle(Context context,
                      GoogleCredential credentials,
                      Account2 request,
                      AuthenticateListener listener) {
        ServiceContainer component =
                AppRoot.instance.createContextServiceContainer(context);
        return create(component, AccountType.GOOGLE, credentials, request, listener);
    }

    public static AuthenticateTask create(ServiceContainer context,
            AccountType authority,
            ValueBase credentials,
            Account2 request,
            AuthenticateListener listener) {
        ErrorReporter log = context.getReporter();
        DatabaseFactory database = context.getDatabaseFactory();
        HttpStack httpClient = context.getSession();
        IdentityInfoTask settings = context.getUpdateManager();
        URI base = context.getServerUri();
        // A path starting with / replaces any path on the base URI, so a base URI with its own
        // path still yields this exact path on the same host.
        URI endpoint = base.resolve("/api/v1/login/authenticate-only");
        return new AuthenticateTask(log, database, httpClient, endpoint, settings,
                authority, credentials, request, listener);
    }


    @Override
    protected Object doInBackground(Object... params) {
        try {
            return authenticate();
        } catch (IllegalStateException e) {
            LOG.log(Level.SEVERE, "", e);

            log.newReport()
                    .severe()
                    .message("AuthenticateTask: IllegalStateException")
                    .exception(e)
                    .send();

            return e;
        } catch (ActionException e) {
            LOG.log(Level.SEVERE, "", e);

            log.newReport()
                    .severe()
                    .message("AuthenticateTask: DatabaseException")
                    .exception(e)
                    .send();

            return e;
        } catch (IOException e) {
            LOG.log(Level.SEVERE, "", e);

            log.newReport()
                    .severe()
                    .message("AuthenticateTask: IOException")
                    .exception(e)
                    .send();

            return e;
        } catch (RemoteException2 e) {
            log.newReport()
                    .severe()
                    .message("AuthenticateTask: JsonRpcError")
                    .exception(e)
                    .send();

            LOG.log(Level.SEVERE, "", e);

            return e;
        }
    }

    /**
     * Returns an empty string when the reply map has no error key. Otherwise it throws the decoded
     * RemoteException2, or an IOException when the reply or the error object cannot be parsed.
     */
    private Object authenticate() throws ActionException, IOException,
            RemoteException2 {

        long id = request.id;
        Authentication authentication = request.deviceState.authentication;
        AccountType accountType = authentication.authority;

        // The task's authority must match the one stored on the account. A mismatch is reported
        // and reaches the listener as an IllegalStateException result.
        if (!this.authority.equals(accountType)) {
            log.newReport()
                    .severe()
                    .message("AuthenticateTask: authority mismatch")
                    .send();
            throw new IllegalStateException();
        }
        ValueBase credentials = this.credentials;
        // For EMAIL the address comes from authentication.id, falling back to the email inside the
        // stored credentials. For example, a null id with stored credentials holding an email
        // yields EmailCredential(that email, entered password). If both are missing, the task
        // fails with IllegalStateException.
        if (this.authority.equals(AccountType.EMAIL)) {
            EmailCredential ec = (EmailCredential) this.credentials;
            if (ec.email != null) throw new IllegalStateException();
            String email = authentication.id;
            if (email == null) {
                EmailCredential ecc = (EmailCredential) authentication.credentials;
                if (ecc == null) {
                    log.newReport()
                            .severe()
                            .message("AuthenticateTask: null email credentials")
                            .send();
                    throw new IllegalStateException();
                }
                if (ecc.email == null) {
                    log.newReport()
                            .severe()
                            .message("AuthenticateTask: null email")
                            .send();
                    throw new IllegalStateException();
                }
                email = ecc.email;
            }
            credentials = new EmailCredential(
                    email,
                    ec.password);
        }

        // The local account id travels in the request, and the fourth field is left null.
        AuthRequest newRequest = new AuthRequest(
                accountType,
                credentials,
                settings.loadIdentityInfo(),
                null,
                id);

        Map<String, Object> requestObject =
                (Map) new AuthRequestCodec().formatNotNull(newRequest);

        // The same codec instance formats the request and later parses the reply.
        JsonCodec codec = new JsonCodec(true);

        String requestString = codec.format(requestObject);

        ByteArrayBody body = new BodyFactory().fromString(requestString);
        Headers headers = new Headers();
        headers.add("Content-Type", "application/json");
        Request httpRequest =
                new Request("POST", this.endpoint, headers, body);
        Response httpResponse = this.httpClient.execute(httpRequest);
        String responseString;
        int statusCode;
        // The status and body are read before the response is closed in finally, and the body is
        // decoded as UTF-8.
        try {
            statusCode = httpResponse.getStatusCode();
            responseString = httpResponse.getString("UTF-8");
        } finally {
            httpResponse.close();

        }

        // The status code is never checked directly; it only becomes the message of an IOException
        // when parsing fails. A JSON null reply also gives an IOException, and any map without an
        // error key counts as success whatever the status.
        Object r = null;
        try {
            r = codec.parse(responseString);
        } catch (SyncProtocolException e) {
            throw new IOException("" + statusCode, e);
        }
        Map<String, Object> map = (Map<String, Object>) r;
        if (map == null) throw new IOException();
        if (!map.containsKey("error")) return "";
        Map<String, Object> e = (Map<String, Object>) map.get("error");

        // The error object is decoded into a RemoteException2 and thrown, so doInBackground
        // returns it. A malformed error object becomes an IOException carrying the status code as
        // its message.
        NullSafeConverter<Map<String, Object>, RemoteException2> converter = new JsonRpcErrorConverter();
        try {
            RemoteException2 e2 = converter.parse(e);
            throw  e2;
        } catch (SyncProtocolException e2) {
            throw new IOException("" + statusCode, e2);
        }
    }

    @Override
    public void onPostExecute(Object result) {
        switch (this.authority){
            case EMAIL:
            case FACEBOOK:
            case GOOGLE:
                break;
            default:
                throw new IllegalStateException();
        }

        AuthenticateListener listener = this.listener;

        try {
            if (result instanceof RemoteException2) {
                RemoteException2 remoteError = (RemoteException2) result;
                if (remoteError.getCode() == 445) {
                    listener.onError(new UserNotFound(remoteError));
                    return;
                }
                if (remoteError.getCode() == 440) {
                    AccountNotMatch e = new AccountNotMatch(remoteError);
                    try {
                        // For 440 the ids are read only for FINE logging. If AccountNotMatch
                        // cannot supply them it throws IllegalStateException, which is logged as a
                        // warning and does not stop the onError call.
                        long remoteAccountId = e.getAccountId();
                        String userId = e.getAuthenticationId();
                        LOG.log(Level.FINE, "remote accountId: " + remoteAccountId);
                        LOG.log(Level.FINE, "authenticationId: " + userId);
                    } catch (IllegalStateException ge) {
                        LOG.log(Level.WARNING, "", ge);
                    }
                    listener.onError(e);
                    return;
                }
                if (remoteError.getCode() == 444) {
                    listener.onError(new PasswordNotMatch(remoteError));
                    return;
                }
                listener.onFailure(remoteError);
                return;
            } else if (result instanceof ActionException) {
                listener.onFailure(((ActionException) result));
                return;
            } else if (result instanceof IOException) {
                listener.onFailure(((IOException) result));
                return;
            } else if (result instanceof SyncProtocolException) {
                listener.onFailure(((SyncProtocolException) result));
                return;
            } else if (result instanceof Exception) {
                listener.onFailure(((Exception) result));
                return;
            }
            listener.onResult(result);
        } finally {
            // Runs after every dispatch branch, including the early returns.
            listener.onFinish();
        }
    }

    @Override
    public void onCancelled() {
        listener.onCancel();
    }

    /**
     * Combines the job callbacks with the typed listeners for PasswordNotMatch, UserNotFound and
     * AccountNotMatch, so one object can take each callback onPostExecute makes.
     */
    public interface AuthenticateListener
            extends
            AuthJobCallback,
            PasswordNotMatch.Listener,
            UserNotFound.Listener,
            AccountNotMatch.Listener {
    }
}
