/*
 * Re-authenticates the stored account, showing its row and a confirm button. A click on either
 * starts one confirmation chosen by the account's type. Facebook goes through the activity's login
 * flow, Google through the sign-in dialog with the profile id prefilled, and email through a
 * password dialog. The credential or password then becomes an AuthenticateTask whose listener,
 * accountCallback, reports ConfirmAccountSuccess or ConfirmAccountFailure on the event bus and
 * finishes the activity. confirmStarted ties the steps together: it blocks repeated clicks, lets
 * the sign-in callbacks act, and makes a later onResume finish the activity unless the fragment is
 * suspended.
 */
package app.backuplocal;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import com.sylalor.colornote.AppHolder;
import com.sylalor.colornote.R;
import com.sylalor.colornote.dialog.DialogFactory;
import com.sylalor.colornote.dialog.PasswordDialog;
import com.sylalor.colornote.sync.errors.AccountNotMatch;
import com.sylalor.colornote.sync.errors.PasswordNotMatch;
import com.sylalor.colornote.sync.errors.UserNotFound;

import java.util.logging.Logger;

import sm.dialog.CancelListener;
import app.gallarix.AccountRowHolder;
import app.gallarix.DebouncedClickListener;
import app.layout.AppRoot;
import app.notify.ColorUtils;
import app.notify.DebugLog;
import sm.log.ErrorReporter;
import sm.sync.Account2;
import sm.sync.AccountInfo;
import sm.sync.AccountType;
import sm.sync.AuthenticateTask;
import sm.sync.EventRegistry;
import sm.sync.EventType;
import sm.sync.AccessToken;
import sm.sync.GoogleCredential;
import sm.util.Toaster;

public class ConfirmAccountFragment extends BaseSyncFragment implements CancelListener  {

    private static final Logger LOG = Logger.getLogger("ColorNote.SyncConfirmAccount");
    /**
     * Either injected through setAccount before display or looked up from the account manager in
     * loadAccount; clicks and sign-in callbacks read it afterwards.
     */
    private Account2 account;
    private AccountRowHolder progressButton;
    /**
     * Set on the first confirm click and never cleared in this class, so each fragment instance
     * starts at most one confirmation.
     */
    private boolean confirmStarted;
    EventRegistry eventLogger = AppRoot.instance.getEventBus();

    /**
     * Every outcome except onCancel dispatches a bus event and finishes the activity. onCancel
     * only calls onAuthCancel in the base class, which notifies the activity.
     */
    private final AuthenticateTask.AuthenticateListener accountCallback = new AuthenticateTask.AuthenticateListener() {
        @Override
        public void onCancel() {
            onAuthCancel();
        }

        @Override
        public void onConnectionError() {
            // getStringIfAdded gives an empty string if the fragment has detached by the time the
            // task reports back, instead of calling getString on a detached fragment.
            showToast(getStringIfAdded(R.string.sync_connect_failed));
            eventLogger.dispatch(EventType.ConfirmAccountFailure, null);
            finishActivity();
        }

        @Override
        public void onFailure(Exception ex) {
            showAccountError(ex, account);
            eventLogger.dispatch(EventType.ConfirmAccountFailure, ex);
            finishActivity();
        }

        @Override
        public void onResult(Object body) {
            eventLogger.dispatch(EventType.ConfirmAccountSuccess, null);
            finishActivity();
        }

        @Override
        public void onError(AccountNotMatch err) {
            showAccountError(err, account);
            eventLogger.dispatch(EventType.ConfirmAccountFailure, err);
            finishActivity();
        }

        @Override
        public void onError(UserNotFound err) {
            showAccountError(err, account);
            eventLogger.dispatch(EventType.ConfirmAccountFailure, err);
            finishActivity();
        }

        // A wrong password shows its own string as an alert rather than the account error text
        // that the mismatch and missing-user handlers build.
        @Override
        public void onError(PasswordNotMatch err) {
            showMessage(getStringIfAdded(R.string.incorrect_password), true, true);
            eventLogger.dispatch(EventType.ConfirmAccountFailure, err);
            finishActivity();
        }
    };

    public void setAccount(Account2 account) {
        this.account = account;
    }

    @Override
    protected void showMessage(CharSequence message, boolean toast, boolean errorView) {
        if (errorView) {
            ColorUtils.showAlert(syncActivity, R.string.error, message);
        } else {
            Toaster.makeText(syncActivity, message, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Runs on resume before any confirmation. If the account is missing from both setAccount and
     * the account manager, it is reported, a failure is dispatched and the activity ends.
     */
    private void loadAccount() {
        if (getActivity() == null) {
            return;
        }

        if (account == null) {
            account = AppHolder.getInstance(getActivity()).getAccountManager().getAccount();
        }

        if (account == null) {
            ErrorReporter.defaultReport().message("sync confirm account null").send();
            eventLogger.dispatch(EventType.ConfirmAccountFailure, null);
            finishActivity();
            return;
        }

        // The row holder created in onCreateView must already exist here, which holds because
        // onResume runs after the view is created.
        progressButton.setClickAreaVisible(false);
        progressButton.bindAccount(account, true);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.sync_confirm_account_fragment, container, false);
        ViewGroup accountContainer = contentView.findViewById(R.id.account_container);
        progressButton = new AccountRowHolder(accountContainer);
        // The row and the confirm button start the same flow; debouncing plus confirmStarted keeps
        // quick repeated taps from starting two confirmations.
        progressButton.setClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                onConfirmClicked();
            }
        });
        View confirmButton = contentView.findViewById(R.id.confirmButton);
        confirmButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                onConfirmClicked();
            }
        });

        return contentView;
    }

    private void onConfirmClicked() {
        if (getActivity() == null) {
            return;
        }

        if (confirmStarted) {
            return;
        }
        confirmStarted = true;

        // account is not null-checked here; this step relies on loadAccount having resolved it on
        // resume.
        AccountType type = account.getType();
        if (type == AccountType.FACEBOOK) {
            startAuth(false, true);
        } else if (type == AccountType.GOOGLE) {

            AccountInfo profile = account.getProfile();
            // The stored profile id, or null when there is no profile, becomes the initial account
            // shown by the Google dialog.
            String initialEmail = (profile != null) ? profile.id : null;
            showConfirmDialog(initialEmail, R.string.sign_in_with_google_description);
        } else if (type == AccountType.EMAIL) {
            showEmailDialog();
        } else {
            DebugLog.fail();
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // The first resume loads the account. A resume after confirmation has started finishes the
        // activity unless suspend was called. resume() then clears the flag, so a suspension
        // covers only one resume.
        if (!confirmStarted) {
            loadAccount();
        } else {
            if (!isSuspended()) {
                finishActivity();
            }
        }
        resume();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void signInWithFacebook(AccessToken token) {
        // Tokens that arrive before the user confirmed, after detachment, or without an account
        // are dropped without any event.
        if (!confirmStarted) {
            return;
        }
        Context context = getContext();
        if (context == null) {
            return;
        }
        Account2 account = this.account;
        if (account == null) {
            return;
        }

        AuthenticateTask task = AuthenticateTask.createFacebook(context, token, account, accountCallback);
        task.execute();
    }

    @Override
    public void signInWithGoogle(GoogleCredential credential) {
        if (!confirmStarted) {
            return;
        }
        Context context = getContext();
        if (context == null) {
            return;
        }
        final Account2 account = this.account;
        if (account == null) {
            return;
        }
        AuthenticateTask task = AuthenticateTask.createGoogle(context,
                credential,
                account,
                accountCallback);
        task.execute();

    }

    /**
     * Cancelling a dialog that targets this fragment counts as a failed confirmation and ends the
     * activity.
     */
    @Override
    public void onCancelled(DialogFragment dialog) {
        eventLogger.dispatch(EventType.ConfirmAccountFailure, null);
        finishActivity();
    }

    private void showEmailDialog() {
        // ColorUtils.isFragmentActive decides whether the password dialog may be shown; otherwise
        // nothing happens.
        if (!ColorUtils.isFragmentActive(this)) {
            return;
        }
        DialogFragment dialog = DialogFactory.createConfirmTextInputDialog(
                new PasswordDialog.InputValidator() {
                    @Override
                    public boolean validate(String input) {
                        if (TextUtils.isEmpty(input)) {
                            return false;
                        }
                        final Context context = getContext();
                        if (context == null) {
                            return false;
                        }
                        final Account2 account = ConfirmAccountFragment.this.account;
                        if (account == null) {
                            return false;
                        }

                        AuthenticateTask task = AuthenticateTask.createEmail(context,
                                input,
                                account,
                                accountCallback);
                        task.execute();
                        return true;
                    }
                }, null);
        dialog.setTargetFragment(ConfirmAccountFragment.this, 0);
        dialog.show(syncActivity.getSupportFragmentManager(), "dialog");
    }
}
