/*
 * Runs a sync operation as a Callable and routes server errors back to the job's listener. A
 * subclass is built with a job UUID and a Listener and supplies call(). When a run throws,
 * dispatchException checks for a RemoteException2, logs it, and passes it with the listener to
 * dispatchError. dispatchError maps the RPC error code to a typed error and calls the matching
 * error-listener interface, but only if the same listener object also implements that interface.
 */
package com.sylalor.colornote.sync;

import com.sylalor.colornote.ColorNote;
import com.sylalor.colornote.sync.errors.AccountNotMatch;
import com.sylalor.colornote.sync.errors.AccountRedirection;
import com.sylalor.colornote.sync.errors.AlreadyInUse;
import com.sylalor.colornote.sync.errors.AuthRequired;
import com.sylalor.colornote.sync.errors.BadFields;
import com.sylalor.colornote.sync.errors.ExternalAuthFailed;
import com.sylalor.colornote.sync.errors.PasswordNotMatch;
import com.sylalor.colornote.sync.errors.RepositoryRebuildRequired;
import com.sylalor.colornote.sync.errors.UnsupportedClientVersion;
import com.sylalor.colornote.sync.errors.UserNotFound;
import sm.rpc.RemoteException2;

import java.util.UUID;
import java.util.concurrent.Callable;

public abstract class SyncJob implements Callable<Object> {
    public final UUID jobUuid;
    public final Listener listener;

    /**
     * Callbacks for job outcomes; onFinish and onConnectionError default to doing nothing, so
     * implementers need only supply onResult, onFailure and onCancel.
     */
    public interface Listener {
        void onResult(Object result);
        default void onFinish() {
        }
        void onFailure(Exception exception);
        void onCancel();
        default void onConnectionError() {
        }
    }

    public SyncJob(UUID jobUuid, Listener listener) {
        this.jobUuid = jobUuid;
        this.listener = listener;
    }

    /**
     * Turns a failed cast into the private checked ListenerMismatchException, so dispatchError can
     * treat an unsupported error kind as undispatched instead of letting ClassCastException
     * escape.
     */
    private static <L> L castTo(Object listener, Class<L> type) throws ListenerMismatchException {
        try {
            return type.cast(listener);
        } catch (ClassCastException e) {
            throw new ListenerMismatchException();
        }
    }

    /**
     * Returns true when the code has a typed error class and the listener implements its Listener,
     * after calling onError. Example: code 445 with a listener implementing UserNotFound.Listener
     * logs, delivers a UserNotFound and returns true, while the same code with a listener lacking
     * that interface returns false. A runtime exception thrown by onError is not caught here.
     */
    static boolean dispatchError(Object listener, RemoteException2 e) {
        try {
            switch (e.getErrorCode()) {
            case 440:
                AccountNotMatch.Listener accountNotMatchListener = castTo(listener, AccountNotMatch.Listener.class);
                accountNotMatchListener.onError(new AccountNotMatch(e));
                return true;
            case 442:
                BadFields.Listener badFieldsListener = castTo(listener, BadFields.Listener.class);
                badFieldsListener.onError(new BadFields(e));
                return true;
            case 441:
                AlreadyInUse.Listener userAlreadyExistListener = castTo(listener, AlreadyInUse.Listener.class);
                userAlreadyExistListener.onError(new AlreadyInUse(e));
                return true;
            case 445:
                ColorNote.log("SyncServiceJob.onJobException(): dispatch UserNotFound to listener " + listener);
                UserNotFound.Listener userNotFoundListener = castTo(listener, UserNotFound.Listener.class);
                userNotFoundListener.onError(new UserNotFound(e));
                return true;
            case 444:
                PasswordNotMatch.Listener passwordNotMatchListener = castTo(listener,
                        PasswordNotMatch.Listener.class);
                passwordNotMatchListener.onError(new PasswordNotMatch(e));
                return true;
            case 448:
                UnsupportedClientVersion.Listener unsupportedClientVersionListener = castTo(listener,
                        UnsupportedClientVersion.Listener.class);
                unsupportedClientVersionListener.onError(new UnsupportedClientVersion(e));
                return true;
            case 446:
                AuthRequired.Listener authRequiredListener = castTo(listener, AuthRequired.Listener.class);
                authRequiredListener.onError(new AuthRequired(e));
                return true;
            case 550:
                AccountRedirection.Listener accountRedirectionListener = castTo(listener,
                        AccountRedirection.Listener.class);
                accountRedirectionListener.onError(new AccountRedirection(e));
                // a redirection is reported to the listener but still counts as not dispatched
                break;
            case 447:
                RepositoryRebuildRequired.Listener repositoryRebuildListener = castTo(listener,
                        RepositoryRebuildRequired.Listener.class);
                repositoryRebuildListener.onError(new RepositoryRebuildRequired(e));
                return true;
            case 443:
                ExternalAuthFailed.Listener externalAuthFailedListener = castTo(listener,
                        ExternalAuthFailed.Listener.class);
                externalAuthFailedListener.onError(new ExternalAuthFailed(e));
                return true;
            default:
                break;
            }
        } catch (ListenerMismatchException e1) {
            // ignore
        }
        // Reached for unlisted codes, for 550 after its callback, and when the listener lacks the
        // needed interface.
        return false;
    }

    public Listener getListener() {
        return listener;
    }

    /**
     * Returns true only when e is a RemoteException2, the job has a non-null listener, and
     * dispatchError handled the code. Any other exception yields false, so the caller must deal
     * with it itself.
     */
    public boolean dispatchException(Exception e) {
        if (e instanceof RemoteException2) {
            RemoteException2 re = (RemoteException2) e;
            ColorNote.log("SyncServiceJob.onJobException(): " + e.toString());
            // Uses getListener rather than the field, so a subclass overriding getListener chooses
            // the target.
            Listener listener = getListener();
            if (listener != null) {
                ColorNote.log("SyncServiceJob.onJobException(): dispatch to listener");
                return dispatchError(listener, re);
            }
        }
        return false;
    }

    /**
     * Redeclared abstract so each concrete job must supply its work and may throw any Exception.
     */
    @Override
    public abstract Object call() throws Exception;

    /**
     * Private checked signal passed only between castTo and dispatchError; it never leaves this
     * class.
     */
    private static class ListenerMismatchException extends Exception {

        private static final long serialVersionUID = 4407781802513426021L;
    }
}
