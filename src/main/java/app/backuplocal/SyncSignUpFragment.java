/*
 * Drives the sync sign-up screen, which creates a sync account from a Facebook token or a Google
 * credential that the hosting sync activity already holds. onAttach reads the mode argument and
 * copies the matching credential, and onCreateView then shows only that provider's button. A click
 * or a signInWith call starts SignUpTask, whose background step prepares local data before the
 * sync service sign-up call on the UI thread. Each provider's listener finishes the activity with
 * RESULT_OK on success, shows errors otherwise, and defers the already-in-use dialog through
 * deferredError until the fragment is active.
 */
package app.backuplocal;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.sylalor.colornote.R;
import com.sylalor.colornote.sync.errors.AlreadyInUse;
import com.sylalor.colornote.sync.errors.ExternalAuthFailed;
import com.sylalor.colornote.service.BackgroundSyncLauncher;

import app.gallarix.DebouncedClickListener;
import app.layout.Analytics;
import app.layout.DisplayUtils;
import app.notify.BackgroundTask;
import app.store.RemoteConfig;
import sm.log.ErrorReporter;
import sm.sync.AccessToken;
import sm.sync.GoogleCredential;
import sm.syncerrors.ExternalAuthAlreadyInUseListener;
import sm.syncerrors.ExternalAuthInUseListener;
import sm.util.Toaster;

public class SyncSignUpFragment extends BaseSyncFragment {
    // 2: sign up with Facebook, 3: sign up with Google
    int mode;
    Button facebookButton;
    Button googleButton;
    TextView statusText;

    /**
     * Set when an already-in-use error arrives while the fragment is inactive; onStart and
     * onResume replay it through onAlreadyInUse.
     */
    boolean deferredError;
    /**
     * Copied from the sync activity in onAttach for mode 2; when null, a Facebook click starts a
     * new auth flow instead of signing up.
     */
    AccessToken facebookCredentials;
    GoogleCredential googleCredentials;

    /**
     * One debounced listener shared by all three buttons, which branches on the clicked view's id.
     */
    View.OnClickListener clickListener = new DebouncedClickListener() {
        @Override
        public void onDebouncedClick(View v) {
            // If runClickWhenReady returns false, the click is dropped here and none of the
            // branches below run.
            if (!runClickWhenReady(this, v)) return;
            switch (v.getId()) {
                case R.id.fb_signup:
                    if (facebookCredentials != null) {
                        if (appContext != null) {
                            new SignUpTask(appContext, facebookCredentials).execute();
                        } else {
                            ErrorReporter.defaultReport().message("SyncSignUp: mAppContext is null (onClick fb_signup)").send();
                        }
                    } else {
                        // With no stored token, a Facebook auth flow is started; its result can
                        // come back through signInWithFacebook.
                        startAuth(true, false);
                    }
                    break;
                case R.id.google_signup:
                    if (googleCredentials != null) {
                        if (appContext != null) {
                            new SignUpTask(appContext, googleCredentials).execute();
                        } else {
                            ErrorReporter.defaultReport().message("SyncSignUp: mAppContext is null (onClick google_signup)").send();
                        }
                    } else {
                        // No Google auth flow is started here, so a missing Google credential only
                        // shows a generic error dialog.
                        showConfirmDialog(null, R.string.something_went_wrong);
                    }
                    break;
                case R.id.telegram_contact: {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://t.me/example_user"));
                        // NEW_TASK lets the viewer open in its own task; a missing handler or a
                        // security refusal becomes a toast instead of a crash.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    } catch (ActivityNotFoundException | SecurityException e) {
                        Toaster.makeText(getActivity(), R.string.activity_not_found, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
    };

    private void bindClickListeners(View v) {
        facebookButton.setOnClickListener(clickListener);
        googleButton.setOnClickListener(clickListener);
        v.findViewById(R.id.telegram_contact).setOnClickListener(clickListener);
    }

    /**
     * Writes every message into the status line, in red for errors and white otherwise, and shows
     * a long toast only when toast is true.
     */
    @Override
    protected void showMessage(CharSequence text, boolean toast, boolean error) {
        statusText.setVisibility(View.VISIBLE);
        if (error) {
            statusText.setTextColor(0xFFDD0000);
        } else {
            statusText.setTextColor(Color.WHITE);
        }

        statusText.setText(text);
        if (toast) {
            Toaster.makeText(getSyncActivity(), text, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Resets to 0 so a fragment attached with no arguments shows neither mode's message or
        // layout in applyMode.
        mode = 0;
        if (getArguments() != null) {
            mode = getArguments().getInt("EXTRA_MODE", 0);
            if (mode == 2) {
                facebookCredentials = getSyncActivity().getFacebookToken();
            } else if (mode == 3) {
                googleCredentials = getSyncActivity().getGoogleCredential();
            }
        }
    }

    /**
     * Inflates the layout, binds the views and listeners, then applies the mode that onAttach
     * stored; onAttach must run first for mode to be set.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.sync_signup, container, false);

        facebookButton = v.findViewById(R.id.fb_signup);
        googleButton = v.findViewById(R.id.google_signup);
        statusText = v.findViewById(R.id.sync_signup_status);

        bindClickListeners(v);
        applyMode(mode);

        // The Facebook button is disabled only when RemoteConfig.isOutsideChina() returns false
        // and the named package is not installed.
        if (!RemoteConfig.getInstance(appContext).isOutsideChina()) {
            if (!DisplayUtils.isPackageInstalled(appContext, "com.facebook.katana")) {
                facebookButton.setEnabled(false);
            }
        }
        return v;
    }

    /**
     * Any mode other than 2 or 3 leaves both buttons and the status text as the layout defines
     * them; for example, mode 2 shows the Facebook message and hides the Google button.
     */
    public void applyMode(int mode) {
        switch (mode) {
            case 2:
                showMessage(getString(R.string.create_account_with_facebook), false, false);
                facebookButton.setVisibility(View.VISIBLE);
                googleButton.setVisibility(View.GONE);
                break;
            case 3:
                showMessage(getString(R.string.create_account_with_google), false, false);
                facebookButton.setVisibility(View.GONE);
                googleButton.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Shows the sync activity's already-in-use dialog when the fragment is active, otherwise
     * records it for the next onStart or onResume.
     */
    void onAlreadyInUse() {
        if (!isActive()) {
            deferredError = true;
        } else {
            getSyncActivity().showAlreadyInUse();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag is cleared before the retry, so an error is shown at most once even though both
        // onResume and onStart check it.
        if (deferredError) {
            deferredError = false;
            onAlreadyInUse();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (deferredError) {
            deferredError = false;
            onAlreadyInUse();
        }
    }

    private void hideStatus() {
        statusText.setVisibility(View.GONE);
    }

    /**
     * A sign-up run for one provider: the constructor fixes signUpMode and exactly one credential,
     * doInBackground prepares local data off the UI thread, and onPostExecute calls the matching
     * sync service sign-up.
     */
    private class SignUpTask
            extends BackgroundTask<String, Integer, Long> {
        private final int signUpMode;
        private final AccessToken facebookCredentials;
        private final GoogleCredential googleCredentials;
        private final Context context;

        /**
         * Mode 2 pairs with the Facebook token; the Google field stays null.
         */
        SignUpTask(Context context, AccessToken credentials) {
            super(TaskPriority.HIGH);
            this.context = context;
            this.signUpMode = 2;
            this.facebookCredentials = credentials;
            this.googleCredentials = null;
        }

        /**
         * Mode 3 pairs with the Google credential; the Facebook field stays null.
         */
        SignUpTask(Context context, GoogleCredential credentials) {
            super(TaskPriority.HIGH);
            this.context = context;
            this.signUpMode = 3;
            this.facebookCredentials = null;
            this.googleCredentials = credentials;
        }

        @Override
        protected void onPreExecute() {
            showToast(getString(R.string.connecting));
        }

        @Override
        protected Long doInBackground(String... strings) {
            // The Long result is always 0 and onPostExecute never reads it, so this step exists
            // only for its preparation side effect.
            com.sylalor.colornote.data.DataSetup.prepare(context);
            return 0L;
        }

        @Override
        protected void onPostExecute(Long result) {
            // Skips the sign-up entirely if the activity was destroyed while data was being
            // prepared.
            if (syncActivity.isActivityDestroyed()) {
                return;
            }
            // Clears any pending auth state before the sign-up request is sent.
            onAuthCancel();

            // The IllegalStateException guards fire only if a credential field is null for its
            // mode, which the two constructors do not allow.
            if (signUpMode == 2) {
                if (facebookCredentials == null) {
                    throw new IllegalStateException();
                }
                Analytics.logEvent(context, "SYNC", "SIGNUP", "Method", "Facebook");
                getSyncService().signUpWithFacebook(facebookCredentials, facebookSignUpListener);

            } else if (signUpMode == 3) {
                if (googleCredentials == null) {
                    throw new IllegalStateException();
                }
                Analytics.logEvent(context, "SYNC", "SIGNUP", "Method", "Google");
                getSyncService().signUpWithGoogle(googleCredentials, googleSignUpListener);
            }
        }
    }


    /**
     * Callbacks for the Facebook sign-up; success starts background sync auth and closes the
     * screen, an already-in-use error goes to onAlreadyInUse, and other failures go to showError.
     */
    private final ExternalAuthAlreadyInUseListener facebookSignUpListener = new ExternalAuthAlreadyInUseListener() {

        @Override
        public void onResult(Object result) {
            // Background sync auth is started before finishWithResult, while appContext is still
            // available.
            BackgroundSyncLauncher.startAuth(appContext);
            finishWithResult(Activity.RESULT_OK);
        }

        @Override
        public void onFinish() {
            // onFinish shows a done toast and hides the status line.
            showToast(getString(R.string.done));
            hideStatus();
        }

        @Override
        public void onError(AlreadyInUse e) {
            onAlreadyInUse();
        }

        @Override
        public void onError(ExternalAuthFailed e) {
            showError(e);
        }

        @Override
        public void onCancel() {
            onAuthCancel();
        }

        @Override
        public void onFailure(Exception e) {
            showError(e);
        }

    };

    /**
     * Same handling as the Facebook listener, typed for the Google sign-up call.
     */
    private final ExternalAuthInUseListener googleSignUpListener = new ExternalAuthInUseListener() {

        @Override
        public void onResult(Object result) {
            BackgroundSyncLauncher.startAuth(appContext);
            finishWithResult(Activity.RESULT_OK);
        }

        @Override
        public void onFinish() {
            showToast(getString(R.string.done));
            hideStatus();
        }

        @Override
        public void onError(AlreadyInUse e) {
            onAlreadyInUse();
        }

        @Override
        public void onError(ExternalAuthFailed e) {
            showError(e);
        }

        @Override
        public void onCancel() {
            onAuthCancel();
        }

        @Override
        public void onFailure(Exception e) {
            showError(e);
        }
    };

    /**
     * Entry point for a finished Facebook auth; runWhenReady holds the sign-up until the fragment
     * can run it, and a null appContext is reported rather than starting the task.
     */
    @Override
    public void signInWithFacebook(AccessToken credentials) {
        runWhenReady(new Runnable() {
            @Override
            public void run() {
                if (appContext != null) {
                    new SignUpTask(appContext, credentials).execute();
                } else {
                    ErrorReporter.defaultReport().message("SyncSignUp: mAppContext is null (doFacebookJob)").send();
                }
            }
        });
    }

    /**
     * Google counterpart of signInWithFacebook, with its own error-report message.
     */
    @Override
    public void signInWithGoogle(GoogleCredential credentials) {
        runWhenReady(new Runnable() {
            @Override
            public void run() {
                if (appContext != null) {
                    new SignUpTask(appContext, credentials).execute();
                } else {
                    ErrorReporter.defaultReport().message("SyncSignUp: mAppContext is null (doGoogleJob)").send();
                }
            }
        });
    }


}
