/*
 * Caches the active account and tracks how far loading got in a state field. The state is UNKNOWN
 * before the first load and ERROR after a load threw; every later access retries from ERROR.
 * Otherwise it is NO_ACTIVE_ACCOUNT or SIGNED_IN. Listeners added while the state is UNKNOWN or
 * ERROR are queued until the next successful setAccount. Each is then posted once to the main
 * looper and dropped. The premium and subscription queries derive their answers from the cached
 * account's encryption key and license.
 */
package sm.sync;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.sylalor.colornote.ColorNote;

import sm.database.DatabaseConnection;
import sm.database.DatabaseFactory;
import app.error.ActionException;
import app.layout.AppRoot;
import sm.license.PurchasedLicense;
import app.notify.DebugLog;
import sm.log.ErrorReporter;

import java.util.ArrayList;
import java.util.concurrent.Callable;

/**
 * Memory cache for the active account.
 *
 * This is a wrapper for AccountManager.findActiveAccount().
 *
 * The account is loaded lazily when getAccount() or isSignedIn() is called first, and
 * replaced when an EventType.AccountChanged event is received.
 */
public class ActiveAccountTracker implements EventListener {
    /**
     * Queued listeners are called on the main thread. A listener added after the state is known is
     * called at once on the thread that adds it.
     */
    public static interface AccountListener {
        void onAccountChanged(Account2 newAccount);
    }

    enum AccountState {
        UNKNOWN, NO_ACTIVE_ACCOUNT, SIGNED_IN, ERROR
    }

    public static enum SubscriptionStatus {
        NONE, ERROR, ACTIVE, CANCELLED, IN_GRACE_PERIOD, ON_HOLD, PAUSED, EXPIRED
    };

    public enum PremiumState {
        FREE,
        NEED_AUTH,
        PREMIUM,
        EXPIRED
    }

    /**
     * Used only to announce a signed-in account recovered after a failed load.
     */
    private final EventRegistry eventBus;
    private Account2 currentAccount;

    private final Callable<Account2> accountLoader;
    // synchronized between main thread and background thread
    private final ArrayList<AccountListener> listeners = new ArrayList<AccountListener>();
    /**
     * UNKNOWN until the first load attempt. ERROR means the last load threw and currentAccount is
     * null.
     */
    AccountState state = AccountState.UNKNOWN;

    ActiveAccountTracker(Callable<Account2> accountLoader, EventRegistry eventBus) {
        this.accountLoader = accountLoader;
        this.eventBus = eventBus;
    }

    /**
     * The loader opens a new connection for each call and closes it even if findActiveAccount
     * throws. A locked account makes the call throw, and loadAccount records that as ERROR.
     */
    static ActiveAccountTracker create(final DatabaseFactory dbFactory, EventRegistry eventBus) {
        final AccountManager accountManager = new AccountManager();

        Callable<Account2> accountLoader = new Callable<Account2>() {
            @Override
            public Account2 call() throws ActionException {
                DatabaseConnection c = dbFactory.open();
                Account2 account;
                try {
                    account = accountManager.findActiveAccount(c);
                } finally {
                    c.close();
                }
                if (account != null && account.isLocked()) {
                    throw new IllegalStateException("Hidden account should not be loaded");
                }
                return account;
            }
        };
        return new ActiveAccountTracker(accountLoader, eventBus);
    }

    public static ActiveAccountTracker create(Context context, EventRegistry eventBus) {
        return create(AppRoot.instance.getContextServiceContainer(context).getDatabaseFactory(), eventBus);
    }

    /**
     * currentAccount is assigned before the hidden check. A hidden account therefore throws with
     * the field already changed but state and listeners untouched.
     */
    private void setAccount(Account2 currentAccount) {
        this.currentAccount = currentAccount;
        if (currentAccount == null) {
            this.state = AccountState.NO_ACTIVE_ACCOUNT;
        } else {
            if (currentAccount.state.hidden) {
                throw new IllegalArgumentException(
                        "Hidden account should not be thrown with AccountStateChanged event.");
            }
            this.state = AccountState.SIGNED_IN;
        }
        synchronized (listeners) {
            if (listeners.size() != 0) {
                // Final copy so the anonymous Runnables can capture it.
                final Account2 account = currentAccount;
                Handler h = new Handler(Looper.getMainLooper());
                for (final AccountListener listener : listeners) {
                    h.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onAccountChanged(account);
                        }
                    });
                }
                // Clearing ensures each queued listener is notified only once. Later account
                // changes do not reach it.
                listeners.clear();
            }
        }
    }

    /**
     * Triggers the lazy load if needed. Returns null both when there is no active account and when
     * loading failed.
     */
    public Account2 getAccount() {
        ensureInitialized();
        if (state == AccountState.UNKNOWN) {
            DebugLog.error("ActiveAccountTracker not initialized");
        }
        return currentAccount;
    }

    @Override
    public synchronized void onEvent(Identity source, Object message) {
        if (source.hasKey(EventType.AccountChanged)) {
            Account2 newAccount = (Account2) message;
            setAccount(newAccount);
        }
    }

    /**
     * In any other state the listener is called synchronously with the current account, which may
     * be null.
     */
    public void addListener(AccountListener l) {
        // Account is not loaded yet: notify the listener once it is.
        if (state == AccountState.UNKNOWN || state == AccountState.ERROR) {
            synchronized (listeners) {
                listeners.add(l);
            }
        } else {
            l.onAccountChanged(currentAccount);
        }
    }

    /**
     * Returns null when there is no account or the account has no license.
     */
    public AccountTime getSubscriptionExpiry() {
        Account2 account = getAccount();

        if (account == null) {
            return null;
        }

        PurchasedLicense license = account.state.license;
        if (license == null) {
            return null;
        }
        return license.getExpiryTime();
    }

    /**
     * Checks run in order. With no account the result is FREE. A missing token gives NEED_AUTH
     * before the license is looked at. Premium needs both an encryption key and a license. For
     * example, a signed-in account with a token, a key and a license that is not valid now gives
     * EXPIRED.
     */
    public PremiumState getPremiumState() {
        Account2 account = getAccount();

        if (account == null) {
            return PremiumState.FREE;
        }

        if (isAuthRequired()) {
            return PremiumState.NEED_AUTH;
        }

        if (account.state.common.encryptionKey != null && account.state.license != null) {
            if (account.state.license.isValidNow()) {
                // premium account
                return PremiumState.PREMIUM;
            } else {
                return PremiumState.EXPIRED;
            }
        } else {
            return PremiumState.FREE;
        }

    }

    /**
     * @return the subscription status of the active account, NONE if there is no
     *         subscription license.
     */
    public SubscriptionStatus getSubscriptionStatus() {
        Account2 account = getAccount();
        if (account == null) {
            return SubscriptionStatus.NONE;
        }
        if (account.state.common.encryptionKey != null && account.state.license != null) {
            PurchasedLicense license = account.state.license;
            boolean isAutoRenewing = license.getInAppPurchaseData().autoRenewing;

            // With no payment state, the result is EXPIRED once past expiry. Otherwise the case is
            // logged as a failure: an auto-renewing license throws, and any other gives NONE.
            Integer paymentState = license.getPaymentState();
            if (paymentState == null) {
                if (license.isLicenseAfterExpiry()) {
                    return SubscriptionStatus.EXPIRED;
                }

                DebugLog.fail();
                if (isAutoRenewing) {
                    throw new IllegalStateException();
                }
                return SubscriptionStatus.NONE;
            }
            int s = paymentState;

            // Past expiry, ON_HOLD and PAUSED are reported only for auto-renewing licenses. A
            // paused license without auto-renew counts as EXPIRED, and any other code gives ERROR.
            if (license.isLicenseAfterExpiry()) {
                if (s == PurchasedLicense.STATE_ON_HOLD && isAutoRenewing) {
                    ColorNote.log("SubscriptionStatus: ON_HOLD");
                    return SubscriptionStatus.ON_HOLD;
                } else if (s == PurchasedLicense.STATE_PAUSED && isAutoRenewing) {
                    ColorNote.log("SubscriptionStatus: PAUSED");
                    return SubscriptionStatus.PAUSED;
                } else if (s == PurchasedLicense.STATE_PAUSED) {
                    ColorNote.log("SubscriptionStatus: EXPIRED");
                    return SubscriptionStatus.EXPIRED;
                } else {
                    DebugLog.error("SubscriptionStatus : paymentState (" + s + ")");
                    // undefined state after expiry
                    return SubscriptionStatus.ERROR;
                }
            } else if (!license.isValidNow()) {
                // Not past expiry but not valid now.
                ColorNote.log("SubscriptionStatus: EXPIRED");
                return SubscriptionStatus.EXPIRED;
            } else if (s == PurchasedLicense.STATE_PAUSED && isAutoRenewing) {
                // A paused code that is still auto-renewing counts as ACTIVE. For example,
                // STATE_PAUSED with autoRenewing false on a valid license falls to the next branch
                // and gives CANCELLED.
                ColorNote.log("SubscriptionStatus: ACTIVE");
                return SubscriptionStatus.ACTIVE;
            } else if (s == PurchasedLicense.STATE_PAUSED) {
                ColorNote.log("SubscriptionStatus: CANCELLED");
                return SubscriptionStatus.CANCELLED;
            } else if (s == PurchasedLicense.STATE_ON_HOLD && isAutoRenewing) {
                // On hold while auto-renewing means the user is still entitled, reported as
                // IN_GRACE_PERIOD.
                ColorNote.log("SubscriptionStatus: IN_GRACE_PERIOD");
                return SubscriptionStatus.IN_GRACE_PERIOD;
            } else if (s != PurchasedLicense.STATE_CANCELED && s != PurchasedLicense.STATE_EXPIRED) {
                // Any code other than the canceled or expired ones is logged, yet still treated as
                // ACTIVE.
                DebugLog.error("Invalid paymentState : " + s + "," + isAutoRenewing);
                return SubscriptionStatus.ACTIVE;
            } else {
                // Canceled or expired codes on a license that is still valid and not past expiry
                // remain ACTIVE.
                ColorNote.log("SubscriptionStatus: ACTIVE (" + s + ")");
                return SubscriptionStatus.ACTIVE;
            }
        } else {
            return SubscriptionStatus.NONE;
        }
    }

    /**
     * Triggers the lazy load, so it may open the database.
     */
    public synchronized boolean isSignedIn() {
        ensureInitialized();
        return state == AccountState.SIGNED_IN;
    }

    /**
     * Any exception from the loader or from setAccount leaves ERROR with a null account. Queued
     * listeners stay queued for a later successful load.
     */
    synchronized void loadAccount() {
        try {
            setAccount(accountLoader.call());
        } catch (Exception e) {
            state = AccountState.ERROR;
            currentAccount = null;
        }
    }

    /**
     * A state of ERROR makes every call retry the load. On recovery a critical report is sent.
     * Only a recovered signed-in account is re-announced through the event bus.
     */
    private void ensureInitialized() {
        // lazily initialize the account
        if (state == AccountState.UNKNOWN) {
            loadAccount();
            ColorNote.log("ActiveAccountTracker: lazy initialized with AccountDataLoader");
        } else if (state == AccountState.ERROR){
            loadAccount();
            if (state != AccountState.ERROR) {
                ColorNote.log("ActiveAccountTracker: account state recovered");
                ErrorReporter.defaultReport().critical("ACCOUNT STATE RECOEVERED")
                    .detail("STATUS:" + state.name())
                    .send();
                if (state == AccountState.SIGNED_IN) {
                    eventBus.dispatch(EventType.AccountChanged, currentAccount);
                }
            }
        }
    }

    /**
     * Uses only the cached account and never triggers a load. It gives false when nothing is
     * cached.
     */
    public boolean isAuthRequired() {
        if (currentAccount == null) {
            return false;
        }

        return !currentAccount.hasToken();
    }

    public boolean isPremium() {
        return getPremiumState() == PremiumState.PREMIUM;
    }
}
