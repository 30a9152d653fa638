/*
 * Sign-in screen offering email and password, Facebook and Google, plus toggles for more options
 * and a link to sign-up. Every button shares one debounced listener, which first defers itself
 * with runClickWhenReady until the activity's SyncService exists. Email logins go straight to the
 * service. Facebook and Google credentials arrive through signInWithFacebook and signInWithGoogle,
 * either from outside or replayed in onResume when the EXTRA_PROCEED argument is set, and are sent
 * through runWhenReady. Each successful login runs doSignIn, which either hands off to a
 * background launcher or starts a foreground sync job. The base class shows that job's progress,
 * keyed by jobId.
 */
package app.backuplocal;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.sylalor.colornote.R;
import com.sylalor.colornote.service.BackgroundSyncLauncher;
import com.sylalor.colornote.sync.errors.AuthRequired;
import com.sylalor.colornote.sync.errors.ExternalAuthFailed;
import com.sylalor.colornote.sync.errors.PasswordNotMatch;
import com.sylalor.colornote.sync.errors.UnsupportedClientVersion;
import com.sylalor.colornote.sync.errors.UserNotFound;

import java.util.UUID;

import app.gallarix.DebouncedClickListener;
import app.layout.Analytics;
import app.layout.DisplayUtils;
import app.store.RemoteConfig;
import sm.sync.AccountType;
import sm.sync.AccessToken;
import sm.sync.GoogleCredential;
import sm.syncerrors.ExternalAuthUserErrorListener;
import sm.syncerrors.ExternalAuthUserNotFoundListener;
import sm.syncerrors.PasswordUserErrorListener;
import app.sync.job.JobRequest;
import app.sync.job.SyncJobListener;
import sm.util.Toaster;

public class SignInFragment extends BaseSyncFragment {

    EditText emailField;
    EditText passwordField;
    TextView messageView;
    TextView errorView;
    TextView forgotButton;
    View facebookButton;
    View googleButton;
    View optionsPanel;
    View signUpButton;

    /**
     * Copied from the EXTRA_PROCEED argument in onAttach and consumed by the first onResume.
     */
    boolean proceedFlag;

    View.OnClickListener clickListener = new DebouncedClickListener() {

        @Override
        public void onDebouncedClick(View v) {
            // Passes this listener and the view to runClickWhenReady. A click made before the
            // service exists is replayed later through the same listener's onClick, and this check
            // then passes.
            if (!runClickWhenReady(this, v)) {
                return;
            }
            // Any earlier message is cleared before the new click is handled, so stale errors
            // never sit beside a new result.
            hideMessage();

            switch (v.getId()) {

                // Reveals the Google, Facebook and options buttons, and hides the sign-up button
                // that was clicked.
                case R.id.openSignUpPanelButton:
                    signUpButton.setVisibility(View.GONE);
                    googleButton.setVisibility(View.VISIBLE);
                    facebookButton.setVisibility(View.VISIBLE);
                    forgotButton.setVisibility(View.VISIBLE);
                    break;
                case R.id.facebookButton:
                    startAuth(false, false);
                    break;
                case R.id.googleButton:
                    // No initial account is passed, unlike the confirm screen, which prefills the
                    // stored profile id.
                    showConfirmDialog(null, R.string.sign_in_with_google_description);
                    break;
                case R.id.openOptionsButton:
                    // Toggles optionsPanel and the two social buttons against each other: when the
                    // panel is visible both buttons are visible, and when it is hidden both
                    // buttons are hidden.
                    if (optionsPanel.getVisibility() == View.VISIBLE) {
                        optionsPanel.setVisibility(View.GONE);
                        facebookButton.setVisibility(View.VISIBLE);
                        googleButton.setVisibility(View.VISIBLE);
                    } else {
                        optionsPanel.setVisibility(View.VISIBLE);
                        facebookButton.setVisibility(View.GONE);
                        googleButton.setVisibility(View.GONE);
                    }
                    break;
                case R.id.openCreateNotebookButton:
                    getSyncActivity().showSignUp();
                    break;
                case R.id.emailSigninButton:
                    String emailText = emailField.getText().toString();
                    String password = passwordField.getText().toString();
                    // Checks emptiness first and email format second. Each failure shows a
                    // non-error message with a toast, and nothing is sent to the service.
                    if (emailText.length() == 0 || password.length() == 0) {
                        showMessage(getStringIfAdded(R.string.email_and_password_empty), true, false);
                        return;
                    }
                    if (!DisplayUtils.isValidEmail(emailText)) {
                        showMessage(getStringIfAdded(R.string.sync_invalid_email), true, false);
                        return;
                    }
                    Analytics.logEvent(appContext, "SYNC", "SIGNIN", "Method", "Email");
                    // The analytics event is logged only after validation passes; the outcome
                    // arrives in authCallback.
                    getSyncService().loginWithEmail(emailText, password, authCallback);
                    break;
            }
        }
    };

    /**
     * Outcome handler for email login; success runs doSignIn, and a connection failure clears the
     * message area and only toasts.
     */
    PasswordUserErrorListener authCallback = new PasswordUserErrorListener() {

        @Override
        public void onCancel() {
            onAuthCancel();
        }

        @Override
        public void onFailure(Exception ex) {
            showError(ex);
        }

        @Override
        public void onConnectionError() {
            hideMessage();
            if (isAdded()) {
                showToast(getStringIfAdded(R.string.sync_connect_failed));
            }
        }

        @Override
        public void onResult(Object body) {
            doSignIn();
        }

        @Override
        public void onError(UserNotFound err) {
            showMessage(getStringIfAdded(R.string.error_email_not_registered), true, false);
        }

        @Override
        public void onError(PasswordNotMatch err) {
            // Uses the suggested account type carried by the error to tell the user to sign in
            // with Facebook or Google instead; with any other suggestion it reports a wrong
            // password.
            AccountType suggest = err.getAuthSuggest();
            if (suggest == AccountType.FACEBOOK) {
                showMessage(getStringIfAdded(R.string.error_signin_as_facebook), true, false);
            } else if (suggest == AccountType.GOOGLE) {
                showMessage(getStringIfAdded(R.string.error_signin_as_google), true, false);
            } else {
                showMessage(getStringIfAdded(R.string.incorrect_password), true, false);
            }

        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.sync_fragment_signin, container, false);

        emailField = contentView.findViewById(R.id.emailField);
        passwordField = contentView.findViewById(R.id.passwordField);
        messageView = contentView.findViewById(R.id.messageView);
        errorView = contentView.findViewById(R.id.error);
        optionsPanel = contentView.findViewById(R.id.signInPanel);
        facebookButton = contentView.findViewById(R.id.facebookButton);
        googleButton = contentView.findViewById(R.id.googleButton);
        signUpButton = contentView.findViewById(R.id.openSignUpPanelButton);
        signUpButton.setAlpha(0.8f);
        forgotButton = contentView.findViewById(R.id.openOptionsButton);

        bindButtons(contentView);

        // Facebook is disabled only when both tests hold: RemoteConfig reports the device is not
        // outside China and the Facebook app package is not installed.
        if (!RemoteConfig.getInstance(appContext).isOutsideChina() &&
                !DisplayUtils.isPackageInstalled(appContext, "com.facebook.katana")) {
             facebookButton.setEnabled(false);
        }

        // The sign-in-required hint goes to errorView, which stays visible, unlike messageView,
        // which onResume and each click hide.
        if (getArguments() != null &&
                getArguments().getBoolean("EXTRA_SHOW_SIGN_IN_REQUIRED", false)) {
            showHint(getString(R.string.sync_signin_required));
        }

        return contentView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The proceed request is read once at attach time; onResume clears it after one use so a later
        // resume does not sign in again.
        if (getArguments() != null) {
            proceedFlag = getArguments().getBoolean("EXTRA_PROCEED", false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Hides any message left from a previous visit on every resume, before an optional
        // replayed sign-in can show a new one.
        messageView.setVisibility(View.GONE);
        if (proceedFlag) {
            // Checks the arguments again. The Google credential wins when the activity holds both,
            // and with neither credential nothing is sent.
            if (getArguments().getBoolean("EXTRA_PROCEED", false)) {
                if (getSyncActivity().getGoogleCredential() != null) {
                    signInWithGoogle(getSyncActivity().getGoogleCredential());
                } else if (getSyncActivity().getFacebookCredential() != null) {
                    signInWithFacebook(getSyncActivity().getFacebookCredential());
                }
            }
            proceedFlag = false;
        }
    }

    private void hideMessage() {
        messageView.setVisibility(View.GONE);
    }

    @Override
    protected void showMessage(CharSequence message, boolean toast, boolean error) {
        messageView.setVisibility(View.VISIBLE);
        if (error) {
            messageView.setTextColor(0xFFDD0000);
        } else {
            messageView.setTextColor(0xFFFFFFFF);
        }
        messageView.setText(message);
        if (toast) {
            Toaster.makeText(syncActivity, message, Toast.LENGTH_LONG).show();
        }
    }

    private void showHint(String hint) {
        errorView.setVisibility(View.VISIBLE);
        errorView.setText(hint);
    }


    private void bindButtons(View root) {
        facebookButton.setOnClickListener(clickListener);
        googleButton.setOnClickListener(clickListener);
        forgotButton.setOnClickListener(clickListener);
        signUpButton.setOnClickListener(clickListener);
        root.findViewById(R.id.emailSigninButton).setOnClickListener(clickListener);
        root.findViewById(R.id.openCreateNotebookButton).setOnClickListener(clickListener);
    }

    @Override
    public void signInWithFacebook(final AccessToken token) {

        runWhenReady(new Runnable() {
            @Override
            public void run() {
                Analytics.logEvent(appContext, "SYNC", "SIGNIN", "Method", "Facebook");
                getSyncService().loginWithFacebook(token, new ExternalAuthUserErrorListener() {
                    @Override
                    public void onConnectionError() {
                        hideMessage();
                        if (isAdded()) {
                            showToast(getStringIfAdded(R.string.sync_connect_failed));
                        }
                    }

                    @Override
                    public void onCancel() {
                        onAuthCancel();
                    }

                    @Override
                    public void onFailure(Exception ex) {
                        showError(ex);
                    }

                    @Override
                    public void onResult(Object body) {
                        doSignIn();
                    }

                    @Override
                    public void onError(ExternalAuthFailed err) {
                        showError(err);
                    }

                    // An unknown external user is sent to the sign-up screen rather than shown an
                    // error.
                    @Override
                    public void onError(UserNotFound err) {
                        getSyncActivity().showSignUp();
                    }
                });
            }
        });

    }

    @Override
    public void signInWithGoogle(final GoogleCredential googleCredential) {
        // Same deferral and outcome handling as the Facebook path, using the Google credential and
        // listener type.
        runWhenReady(new Runnable() {
            @Override
            public void run() {
                Analytics.logEvent(appContext, "SYNC", "SIGNIN", "Method", "Google");
                getSyncService().loginWithGoogle(googleCredential, new ExternalAuthUserNotFoundListener() {


                    @Override
                    public void onError(ExternalAuthFailed err) {
                        showError(err);
                    }

                    @Override
                    public void onError(UserNotFound err) {
                        getSyncActivity().showSignUp();
                    }

                    @Override
                    public void onConnectionError() {
                        hideMessage();
                        if (isAdded()) {
                            showToast(getStringIfAdded(R.string.sync_connect_failed));
                        }
                    }

                    @Override
                    public void onCancel() {
                        onAuthCancel();
                    }

                    @Override
                    public void onFailure(Exception ex) {
                        showError(ex);
                    }

                    @Override
                    public void onResult(Object body) {
                        doSignIn();
                    }
                });
            }
        });

    }

    private void doSignIn() {
        // With no activity attached or the activity in background mode, authentication is handed
        // to BackgroundSyncLauncher and no foreground job starts.
        if (getActivity() == null || getSyncActivity().isBackgroundMode()) {
            BackgroundSyncLauncher.startAuth(appContext);
            return;
        }

        // A fresh random jobId makes onEvent in the base class show progress for this job only,
        // ignoring events from other jobs.
        jobId = UUID.randomUUID();
        JobRequest task = new JobRequest(jobId,
                "auth_foreground", "SyncLogIn.doSync()", false);
        // Cancellation clears jobId and closes sync. Failure and success both finish the activity,
        // while a connection error only shows a notice and leaves the screen open.
        getSyncService().autoSync(task, new SyncJobListener() {

            @Override
            public void onCancel() {
                jobId = null;
                closeSync();
            }

            @Override
            public void onFailure(Exception ex) {
                showError(ex);
                finishActivity();
            }

            @Override
            public void onResult(Object body) {
                // Sets the display to 100 before finishing, regardless of the last progress event
                // received.
                showProgress(100);
                finishActivity();
            }

            @Override
            public void onConnectionError() {
                hideMessage();
                if (isAdded()) {
                    showNotice(getStringIfAdded(R.string.merging_failure));
                }
            }

            // AuthRequired and UnsupportedClientVersion are received here with no handling, so
            // neither changes the screen.
            @Override
            public void onError(AuthRequired err) {
            }

            @Override
            public void onError(UnsupportedClientVersion err) {
            }
        });
    }
}
