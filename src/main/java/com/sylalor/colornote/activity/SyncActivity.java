/*
 * Runs either the sync account screens or the local backups tab from one activity, chosen by the
 * intent action. ACTION_STATUS forwards to AccountSettings. The two backup actions show a list of
 * backup files that rebuilds on each completed-backup broadcast. Any other action puts a
 * BaseSyncFragment into sync_container, and that fragment calls back here for the bound
 * SyncService, notices, progress, toasts and sign-up. Google and Facebook sign-in responses are
 * parsed by toCredential, kept in fields and handed to the current screen, while the resumed and
 * destroyed flags tell that screen whether the activity is in front or gone.
 */
package com.sylalor.colornote.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.sylalor.colornote.AppHolder;
import com.sylalor.colornote.R;
import com.sylalor.colornote.data.LocalBackup;
import com.sylalor.colornote.data.Preferences;
import com.sylalor.colornote.service.LocalBackupService;
import com.sylalor.colornote.sync.SyncService;

import java.util.Map;

import app.gallarix.BackupListAdapter;
import app.backuplocal.BaseSyncFragment;
import app.backuplocal.ConfirmAccountFragment;
import app.backuplocal.SignInFragment;
import app.backuplocal.SyncSignUpFragment;
import oauth.SignInDialog;
import signin.FacebookLogin;
import signin.GoogleSignIn;
import sm.notify.ServiceHelper;
import sm.sync.AccessToken;
import sm.sync.Account2;
import sm.sync.AccountType;
import sm.sync.CredentialsSerializer;
import sm.sync.GoogleCredential;
import sm.sync.SyncProtocolException;

/**
 * Hosts the sync account screens: sign-in, sign-up and the account confirmation, picked by the
 * intent's action. It binds the sync service for them, and gets the Google and Facebook
 * credentials from the sign-in services, handing them to the screen shown.
 */
public class SyncActivity extends AppCompatActivity implements SignInDialog.BrowserSelectionListener {
    /**
     * These actions are read in onCreate; an intent with any other action opens the sign-in
     * screen.
     */
    public static final String ACTION_CONFIRM_ACCOUNT = "note.sylalor.intent.action.SYNC_CONFIRM_ACCOUNT";
    public static final String ACTION_STATUS = "note.sylalor.intent.action.SYNC_STATUS";
    public static final String ACTION_BACKUP_TAB = "note.sylalor.intent.action.BACKUP_TAB";
    public static final String ACTION_SDCARD_BACKUP = "note.sylalor.intent.action.SDCARD_BACKUP";

    /**
     * Null until the bind callback in onCreate runs; screens read it through getSyncService.
     */
    private SyncService syncService;
    /**
     * Set only after a successful parse in onAccountSelected or startFacebookLogin, and read by
     * showSignUp to pick the mode.
     */
    private GoogleCredential googleCredential;
    private AccessToken facebookToken;
    /**
     * True only between onResume and onPause; isBackgroundMode reports the opposite.
     */
    private boolean resumed;
    private boolean destroyed;
    private TextView noticeView;
    private ProgressBar progressView;
    private ListView backupList;
    /**
     * Registered only on the backup tab, which is why onDestroy unregisters it only when
     * backupList is set.
     */
    private final BroadcastReceiver backupReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            showBackups();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (ACTION_STATUS.equals(getIntent().getAction())) {
            // The status action only forwards, so this activity never shows content of its own for
            // it.
            startActivity(new Intent(this, AccountSettings.class));
            finish();
            return;
        }
        if (ACTION_BACKUP_TAB.equals(getIntent().getAction()) || ACTION_SDCARD_BACKUP.equals(getIntent().getAction())) {
            // The local backups tab: the backups in the app's backup folder, newest first.
            backupList = new ListView(this);
            showBackups();
            setContentView(backupList);
            IntentFilter done = new IntentFilter(LocalBackupService.ACTION_BACKUP_COMPLETED);
            // On API 33 and up the receiver is registered with RECEIVER_NOT_EXPORTED, so
            // broadcasts from other apps don't reach it.
            if (Build.VERSION.SDK_INT >= 33) {
                registerReceiver(backupReceiver, done, Context.RECEIVER_NOT_EXPORTED);
            } else {
                registerReceiver(backupReceiver, done);
            }
            // Only on a first start, so a recreated activity, for example after rotation, does not
            // start a second backup.
            if (ACTION_SDCARD_BACKUP.equals(getIntent().getAction()) && savedInstanceState == null) {
                // A backup now, written by the backup service; the list shows it once it is done.
                ServiceHelper.startForegroundWork(this, new Intent(this, LocalBackupService.class));
            }
            // The sync views below are not set up on the backup tab, so noticeView and
            // progressView stay null there.
            return;
        }
        setContentView(R.layout.sync_activity);
        noticeView = findViewById(R.id.sync_notice);
        progressView = findViewById(R.id.sync_progress);
        // On a restore the fragment manager brings back the earlier screen, so none is added here.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.sync_container, createScreen(getIntent())).commit();
        }
        // Until this callback runs, getSyncService returns null; once the service arrives, the
        // current screen, if any, is asked to run its pending action.
        AppHolder.getInstance(this).bindSyncService(service -> {
            syncService = service;
            BaseSyncFragment screen = getScreen();
            if (screen != null) {
                screen.runPendingAction();
            }
        }, "SyncActivity");
    }

    private void showBackups() {
        // The adapter is rebuilt from the files each time, newest first: once at start and again
        // on every completed-backup broadcast.
        backupList.setAdapter(new BackupListAdapter(this, Preferences.getInstance(this), LocalBackup.listBackups(this), ""));
    }

    private BaseSyncFragment createScreen(Intent intent) {
        // The confirm action shows the account carried in the "account" extra; every other action
        // gets the sign-in screen.
        if (ACTION_CONFIRM_ACCOUNT.equals(intent.getAction())) {
            ConfirmAccountFragment confirm = new ConfirmAccountFragment();
            confirm.setAccount((Account2) intent.getSerializableExtra("account"));
            return confirm;
        }
        Bundle args = new Bundle();
        args.putBoolean("EXTRA_SHOW_SIGN_IN_REQUIRED", intent.getBooleanExtra("EXTRA_SHOW_SIGN_IN_REQUIRED", false));
        // The re-login intent carries EXTRA_PROCEED as an int; the screen reads a boolean.
        args.putBoolean("EXTRA_PROCEED", intent.getIntExtra("EXTRA_PROCEED", 0) != 0);
        SignInFragment signIn = new SignInFragment();
        signIn.setArguments(args);
        return signIn;
    }

    private BaseSyncFragment getScreen() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.sync_container);
        // Returns null when the container holds no sync screen, which is always the case on the
        // backup tab.
        return fragment instanceof BaseSyncFragment ? (BaseSyncFragment) fragment : null;
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
    }

    @Override
    protected void onPause() {
        // The flag is cleared before super.onPause, so isBackgroundMode is already true while the
        // pause runs.
        resumed = false;
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Set first, so a screen that checks isActivityDestroyed during teardown already sees
        // true.
        destroyed = true;
        if (backupList != null) {
            unregisterReceiver(backupReceiver);
        }
        super.onDestroy();
    }

    public SyncService getSyncService() {
        return syncService;
    }

    public void showNotice(String text) {
        // Needs the sync layout, because noticeView is looked up only for the sync screens.
        noticeView.setText(text);
        noticeView.setVisibility(View.VISIBLE);
    }

    public void updateProgress(int progress) {
        progressView.setProgress(progress);
        progressView.setVisibility(View.VISIBLE);
    }

    public void showToast(String text) {
        Toast.makeText(this, text, Toast.LENGTH_LONG).show();
    }

    /** The end of an auth job, whatever its outcome: its progress is no longer shown. */
    public void onAuthCancelled() {
        progressView.setVisibility(View.GONE);
    }

    public void closeSync() {
        finish();
    }

    /** Sign-up for the provider whose credential found no account, or the choice of both. */
    public void showSignUp() {
        // Google wins when both credentials are set: googleCredential set gives 3, otherwise a
        // Facebook token gives 2, and neither gives 0.
        int mode = googleCredential != null ? 3 : facebookToken != null ? 2 : 0;
        Bundle args = new Bundle();
        args.putInt("EXTRA_MODE", mode);
        SyncSignUpFragment signUp = new SyncSignUpFragment();
        signUp.setArguments(args);
        // Added to the back stack, so Back returns to the screen that was there before.
        getSupportFragmentManager().beginTransaction().replace(R.id.sync_container, signUp).addToBackStack(null).commit();
    }

    public void showAlreadyInUse() {
        new AlertDialog.Builder(this).setMessage(R.string.sync_already_in_use).setPositiveButton(android.R.string.ok, null).show();
    }

    public void startFacebookLogin(boolean forceAccountSelection, boolean forceSignIn) {
        // When the response is missing or fails to parse, toCredential has already shown the
        // failure and hidden the progress, so this only returns.
        AccessToken token = (AccessToken) toCredential(AccountType.FACEBOOK, FacebookLogin.logIn(this));
        if (token == null) {
            return;
        }
        facebookToken = token;
        BaseSyncFragment screen = getScreen();
        if (screen != null) {
            screen.signInWithFacebook(token);
        }
    }

    @Override
    public void onAccountSelected(String accountHint, String appPackageName) {
        // Same path as the Facebook login: a failed parse has already been reported, and only a
        // parsed credential is stored and passed to the screen.
        GoogleCredential credential = (GoogleCredential) toCredential(AccountType.GOOGLE, GoogleSignIn.signIn(this, accountHint));
        if (credential == null) {
            return;
        }
        googleCredential = credential;
        BaseSyncFragment screen = getScreen();
        if (screen != null) {
            screen.signInWithGoogle(credential);
        }
    }

    /** The provider's token response as the app's credential; null (and told) when there was none. */
    private Object toCredential(AccountType type, Map<String, Object> response) {
        // A null response and a response that throws while parsing both end in the failure toast
        // and the hidden progress.
        try {
            if (response != null) {
                return new CredentialsSerializer(type).parse(response);
            }
        } catch (SyncProtocolException e) {
            // shown below as a sign-in that did not complete
        }
        showToast(getString(R.string.sync_signup_failed));
        onAuthCancelled();
        return null;
    }

    @Override
    public FragmentActivity getHostActivity() {
        return this;
    }

    public GoogleCredential getGoogleCredential() {
        return googleCredential;
    }

    public AccessToken getFacebookCredential() {
        return facebookToken;
    }

    public AccessToken getFacebookToken() {
        return facebookToken;
    }

    public boolean isBackgroundMode() {
        return !resumed;
    }

    public boolean isActivityDestroyed() {
        return destroyed;
    }
}
