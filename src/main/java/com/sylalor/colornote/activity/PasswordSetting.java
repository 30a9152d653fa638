/*
 * Lets the user set a first app password or change the stored one, picking the mode from whether a
 * password already exists. The save click checks the new and confirm fields, and the old password
 * when changing, then stores the result through SecurityPrefs and closes with RESULT_OK. A wrong
 * old password can reveal a recovery button that confirms the account over the event bus and saves
 * on success. For a first password, onResume sends a signed-out user to login and reacts when they
 * return.
 */
package com.sylalor.colornote.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.view.menu.MenuBuilder;

import com.sylalor.colornote.AppHolder;
import com.sylalor.colornote.R;
import com.sylalor.colornote.data.NoteQuery;
import com.sylalor.colornote.data.SecurityPrefs;
import app.layout.AppRoot;
import app.notify.ColorUtils;
import app.store.IntentFactory;
import sm.log.ErrorReporter;
import sm.sync.Account2;
import sm.sync.AccountTime;
import sm.sync.EventListener;
import sm.sync.EventRegistry;
import sm.sync.EventType;
import sm.sync.Identity;
import sm.sync.IdentityGroup;
import sm.util.Toaster;
import app.gallarix.DebouncedClickListener;

public class PasswordSetting extends NormalActivity {

    // 1: 새 패스워드 설정, 2: 패스워드 변경
    private int mode;

    private TextView errorText;
    private EditText oldPasswordInput;
    private View oldPasswordContainer;
    private EditText newPasswordInput;
    private EditText confirmPasswordInput;
    private Button saveButton;

    private Button recoveryButton;

    /**
     * Set when onResume launches the login screen, so the next resume knows the user is returning
     * from it rather than arriving.
     */
    private boolean startedAccountActivity;

    private EventRegistry listenerRegistry = AppRoot.instance.getEventBus();
    /**
     * Holds the listeners registered in confirmAccountThenSave until the first confirm result
     * unregisters and clears them.
     */
    IdentityGroup confirmRequest;

    private View.OnClickListener saveClickListener = new DebouncedClickListener() {
        @Override
        public void onDebouncedClick(View v) { // save

            // A recovery button left from an earlier failed attempt is withdrawn, since its
            // listener holds that attempt's new password.
            hideRecoveryButton();

            AppHolder holder = AppHolder.getInstance(PasswordSetting.this);
            final Account2 account = holder.getAccountManager().getAccount();

            // A first password needs an account; a change may go ahead with a null account, which
            // is passed on to setPassword as is.
            if (mode == 1 && account == null) {
                ErrorReporter.defaultReport().severe().title("PASSWORD SET WITHOUT ACCOUNT").send();
                Toaster.makeText(PasswordSetting.this, R.string.message_device_not_registered,
                        Toast.LENGTH_LONG).show();
                setResult(Activity.RESULT_CANCELED);
                finish();
                return;
            }
            // Both fields are trimmed, so padding never counts toward the four-character minimum:
            // "  12 " becomes "12" and is rejected.
            String newPassword = newPasswordInput.getText().toString().trim();
            String newConfirm = confirmPasswordInput.getText().toString().trim();
            if (newPassword.length() < 4) {
                showError(R.string.error_password_must_be_four_digits);
                return;
            }
            if (!newPassword.equals(newConfirm)) {
                showError(R.string.error_password_not_match);
                return;
            }
            if (mode == 2) {
                String oldPassword = oldPasswordInput.getText().toString().trim();
                // Runs only after the new password passes both checks, so a short or mismatched
                // new password is reported before a wrong old one.
                boolean result = SecurityPrefs.verifyPassword(PasswordSetting.this, oldPassword, false);
                if (!result) {
                    showError(R.string.invalid_password);

                    // The validated new password is kept, so it can be saved once the account is
                    // confirmed.
                    if (account != null && canResetPassword(account)) {
                        showRecoveryButton(account, newPassword);
                    }
                    return;
                }
            }
            hideError();

            savePassword(account, newPassword);
        }
    };

    private void showRecoveryButton(final Account2 account, final String newPassword) {
        recoveryButton.setVisibility(View.VISIBLE);
        recoveryButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                confirmAccountThenSave(account, newPassword);
            }
        });
    }

    /**
     * True when the password was stored for this same account id, false when it was stored for
     * another one. With no stored id (-1), true only if the account's common state was modified
     * before the last login or over 150 days ago, or this device last synced over 150 days ago.
     */
    private boolean canResetPassword(Account2 account) {
        long savedId = SecurityPrefs.getPasswordAccountId(this);

        if (account.id == savedId) {
            return true;
        }


        if (savedId != -1) {
            return false;
        }

        // 150일 전 기준 시각
        long syncedBefore = System.currentTimeMillis() - (150 * 24 * 60 * 60 * 1000L);
        AccountTime lastSynced = account.state.common != null ? account.state.common.modified : null;
        AccountTime thisDeviceLastSynced = (account.deviceState.lastSynced);


        long lastLogin = SecurityPrefs.getLastLoginTime(this);

        if (account.state.common != null) {
            if (lastSynced.millis < lastLogin) {
                return true;
            }
            if (lastSynced.millis < syncedBefore) {
                // 오랫동안 동기화가 안됨.
                return true;
            }
            if (thisDeviceLastSynced != null && thisDeviceLastSynced.millis < syncedBefore) {
                // 특정 기기가 오랫동안 동기화가 안됨.
                return true;
            }
        }

        return false;
    }

    private void hideRecoveryButton() {
        recoveryButton.setVisibility(View.GONE);
        recoveryButton.setOnClickListener(null);
    }

    /**
     * Listeners are registered before the confirm screen starts, so neither result is missed.
     * Either result unregisters them; only success saves, and failure leaves the error shown.
     */
    private void confirmAccountThenSave(final Account2 account, final String newPassword) {
        confirmRequest = listenerRegistry.registerAll(new EventListener() {
                    @Override
                    public void onEvent(Identity identity, Object item) {
                        if (identity.publicKey == EventType.ConfirmAccountSuccess) {
                            hideError();
                            savePassword(account, newPassword);
                        } else if (identity.publicKey == EventType.ConfirmAccountFailure) {
                        }
                        if (confirmRequest != null) {
                            listenerRegistry.unregisterAll(confirmRequest);
                            confirmRequest = null;
                        }
                    } // onEvent
                },
                EventType.ConfirmAccountSuccess,
                EventType.ConfirmAccountFailure );

        startActivity(IntentFactory.syncConfirmAccountIntent(this, account));
    }

    /**
     * Called from onCreate and again from onResume once a password appears after login; mode 2
     * shows the old-password field and relabels the save button.
     */
    private void loadPasswordMode() {
        if (SecurityPrefs.isPasswordSet(this, false)) {
            mode = 2;
            oldPasswordInput.setVisibility(View.VISIBLE);
            oldPasswordContainer.setVisibility(View.VISIBLE);
            saveButton.setText(R.string.btn_save);
        } else {
            mode = 1;
        }
    }

    /**
     * The screen closes with RESULT_OK either way; only the toast differs, reporting an
     * unregistered device when applyPassword returns false.
     */
    private void savePassword(Account2 accountInfo, String password) {
        boolean result = applyPassword(accountInfo, password);
        if (!result) {
            Toaster.makeText(PasswordSetting.this, R.string.message_device_not_registered,
                    Toast.LENGTH_LONG).show();
        } else {
            Toaster.makeText(PasswordSetting.this, R.string.toast_message_password_saved,
                    Toast.LENGTH_LONG).show();
        }
        setResult(RESULT_OK);
        finish();
    }

    private boolean applyPassword(Account2 accountInfo, String password) {
        boolean result;
        if (mode == 2) {
            // 패스워드 변경
            String oldPassword = null;
            // The old stored password is read before setPassword runs and is used for
            // re-encryption only if the new one was stored.
            if (SecurityPrefs.hasStoredPassword(this)) {
                oldPassword = SecurityPrefs.getStoredPassword(this, false);
            }

            result = SecurityPrefs.setPassword(PasswordSetting.this, password, accountInfo);

            if (result && oldPassword != null) {
                SecurityPrefs.reencryptWithOldPassword(this, oldPassword);
            }
        } else {
            // 패스워드 설정
            result = SecurityPrefs.setPassword(PasswordSetting.this, password, accountInfo);
        }
        return result;
    }

    private void showError(int stringId) {
        errorText.setVisibility(View.VISIBLE);
        errorText.setText(stringId);
    }

    private void hideError() {
        errorText.setVisibility(View.GONE);
    }

    private boolean isNotSignedIn() {
        return !AppHolder.isSignedIn(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_passwordsetting);

        errorText = findViewById(R.id.error);
        oldPasswordInput = findViewById(R.id.old_password);
        oldPasswordContainer = findViewById(R.id.old_password_container);
        newPasswordInput = findViewById(R.id.new_password);
        confirmPasswordInput = findViewById(R.id.new_password_confirm);
        saveButton = findViewById(R.id.save);
        saveButton.setOnClickListener(saveClickListener);
        recoveryButton = findViewById(R.id.account_recovery);

        loadPasswordMode();
    }

    @Override
    protected Dialog onCreateDialog(final int id) {
        switch (id) {
            // Dialog 1 is the reset confirmation opened from the menu; confirming clears the
            // password, lets NoteQuery react to the reset and closes the screen.
            case 1: {
                return ColorUtils.createConfirmDialog(this, R.drawable.ic_dialog_reset,
                        R.string.menu_reset_password, R.string.message_reset_password,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                SecurityPrefs.resetPassword(PasswordSetting.this);
                                NoteQuery.onPasswordReset(PasswordSetting.this);
                                finish();
                            }
                        });
            }
        }
        return super.onCreateDialog(id);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning false in mode 1 shows no menu; onResume calls invalidateOptionsMenu after
        // switching to mode 2 so this runs again.
        if (mode == 2) {
            MenuInflater inflater = getMenuInflater();
            inflater.inflate(R.menu.activity_passwordsetting, menu);
            if (menu instanceof MenuBuilder) {
                ((MenuBuilder) menu).setOptionalIconsVisible(true);
            }
            return true;
        }
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.menu_reset_password) {
            showDialog(1);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The first resume of a signed-out user opens login. The resume after that closes the
        // screen if the user is still signed out, or switches to change mode if a password was set
        // meanwhile.
        if (mode == 1) {
            if (!startedAccountActivity) {
                    // 계정이 등록되지 않은 장치
                if (isNotSignedIn()) {
                    startedAccountActivity = true;
                    startActivity(IntentFactory.syncLoginIntent(this, true));
                }
            } else {
                if (isNotSignedIn()) {
                    // 로그인 취소 - 액티비티 종료
                    finish();
                } else {
                    if (SecurityPrefs.isPasswordSet(this, false)) {
                        loadPasswordMode();
                        invalidateOptionsMenu();
                    }
                }
            }
        }
    }
}
