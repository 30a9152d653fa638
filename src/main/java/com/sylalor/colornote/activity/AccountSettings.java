/*
 * Shows the signed-in sync account's name, its identities and its active devices, and runs each
 * account job through the app's service container, with a success callback and showError on
 * failure. A browser sign-in has two halves. startBrowserSignIn remembers the job in googleAction
 * and opens the sign-in dialog, then onAccountSelected stores a state of the form "job:random
 * UUID" and opens the browser. The redirect comes back as an intent whose code
 * continueBrowserSignIn exchanges for a Google credential. The state's prefix, not googleAction,
 * decides whether that credential is added as an identity or replaces the account's
 * authentication, because a redirect arriving in onCreate reaches an instance where googleAction
 * was never set.
 */
package com.sylalor.colornote.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sylalor.colornote.AppHolder;
import com.sylalor.colornote.R;
import com.sylalor.colornote.data.SyncPrefs;
import com.sylalor.colornote.dialog.DialogFactory;
import com.sylalor.colornote.sync.errors.AlreadyInUse;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import app.gallarix.AccountListAdapter;
import app.layout.AppRoot;
import app.layout.ServiceContainer;
import app.store.AccountEntry;
import oauth.SignInDialog;
import signin.GoogleSignIn;
import sm.sync.Account2;
import sm.sync.AccountInfo;
import sm.sync.AccountType;
import sm.sync.CredentialsSerializer;
import sm.sync.GoogleCredential;
import sm.sync.IdentityRecord;
import sm.sync.IdentityRef;
import sm.sync.SyncProtocolException;

/**
 * The sync account's screen: who is signed in, its identities and devices, and the account's jobs
 * (sign out, disconnect, delete the account, wipe a device, remove an identity, add or sign in
 * with a Google identity), each run by the app's container. It is also where a browser sign-in
 * started here returns to, through RedirectOauthReceiverActivity.
 */
public class AccountSettings extends AppCompatActivity implements SignInDialog.BrowserSelectionListener {
    /** The redirect of the browser sign-in, which RedirectOauthReceiverActivity sends back here. */
    private static final String REDIRECT_URI = "com.googleusercontent.apps.YOUR_CLIENT_ID:/account_settings";
    /**
     * The two jobs a browser sign-in can be for, each used as the prefix of the request's state.
     * Only CHANGE_AUTHENTICATION is ever tested, so any other state, including a missing one, adds
     * an identity.
     */
    private static final String ADD_IDENTITY = "add";
    private static final String CHANGE_AUTHENTICATION = "change";

    private ServiceContainer container;
    private ListView devicesView;
    private RecyclerView identitiesView;
    /**
     * Device ids in the same order as the rows of devicesView, so a clicked row's position picks
     * its id; showDevices rebuilds both together.
     */
    private final List<String> deviceIds = new ArrayList<>();
    /** The Google job the browser sign-in is for, kept in the request's state. */
    private String googleAction;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.account_settings);
        setContentView(R.layout.account_settings);
        // Every job creates its coordinator, remote call service or RPC client from this container
        // at click time rather than holding one.
        container = AppRoot.instance.getContextServiceContainer(this);
        devicesView = findViewById(R.id.account_settings_devices);
        identitiesView = findViewById(R.id.account_settings_identities);
        identitiesView.setLayoutManager(new LinearLayoutManager(this));
        // The account is read once here; later changes show only when an RPC callback hands the
        // updated account to showAccount.
        showAccount(AppHolder.getInstance(this).getAccountManager().getAccount());

        // Logout, disconnect and the confirmed delete all close the screen on success; on failure
        // the screen stays and the generic error toast is shown.
        findViewById(R.id.account_settings_logout).setOnClickListener(v ->
                container.createSyncCoordinator().logoutAsync(done -> finish(), this::showError));
        findViewById(R.id.account_settings_disconnect).setOnClickListener(v ->
                container.createSyncCoordinator().disconnectAsync(done -> finish(), this::showError));
        findViewById(R.id.account_settings_delete).setOnClickListener(v -> confirm(R.string.account_delete_confirm, () ->
                container.createSyncCoordinator().dropoutAsync(done -> finish(), this::showError)));
        findViewById(R.id.account_settings_add_google).setOnClickListener(v -> startBrowserSignIn(ADD_IDENTITY));
        findViewById(R.id.account_settings_change_google).setOnClickListener(v -> startBrowserSignIn(CHANGE_AUTHENTICATION));
        // Wiping asks first and sends only the clicked device; position indexes deviceIds, which
        // matches the rows because both come from the same showDevices call. On success the list
        // is fetched again.
        devicesView.setOnItemClickListener((parent, view, position, id) -> confirm(R.string.account_wipe_device_confirm, () ->
                container.createRemoteCallService().wipeDevicesAsync(Collections.singletonList(deviceIds.get(position)),
                        wiped -> loadDevices(), this::showError)));
        loadDevices();
        // After a rotation the redirect's code is used already.
        if (savedInstanceState == null) {
            continueBrowserSignIn(getIntent());
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A redirect reaching an already running instance arrives here instead of through
        // onCreate.
        continueBrowserSignIn(intent);
    }

    /**
     * A null account shows the not-signed-in text and an empty identity list; otherwise identities
     * are gathered from every AccountType in enum order. The adapter is replaced on each call.
     */
    private void showAccount(Account2 account) {
        TextView name = findViewById(R.id.account_settings_name);
        name.setText(account != null ? account.getDisplayName() : getString(R.string.account_not_signed_in));
        List<AccountEntry> identities = new ArrayList<>();
        if (account != null) {
            for (AccountType type : AccountType.values()) {
                identities.addAll(account.getProfiles(type).values());
            }
        }
        final AccountListAdapter adapter = new AccountListAdapter(this, identities);
        // A long press on an identity asks whether to remove it from the account.
        adapter.setOnItemClickListener((parent, view, position, id) -> {
            final AccountInfo identity = adapter.getItem(position).getAccountInfo();
            // Confirming the dialog's option removes that one identity; the server's updated
            // account is then shown again through showAccount.
            DialogFactory.createOptionDialog(identity, (dialog, which) -> removeIdentity(identity))
                    .show(getSupportFragmentManager(), "option");
        });
        identitiesView.setAdapter(adapter);
    }

    private void loadDevices() {
        // With no account the devices are never requested, so the list keeps whatever it had,
        // which is empty on a fresh screen.
        if (AppHolder.getInstance(this).getAccountManager().getAccount() == null) {
            return;
        }
        container.createRemoteCallService().getActiveDevicesAsync(this::showDevices, this::showError);
    }

    private void showDevices(Map<String, IdentityRecord> devices) {
        deviceIds.clear();
        List<String> labels = new ArrayList<>();
        // Rows follow the map's value order; a row reads "type id" when the record has info, else
        // just the id.
        for (IdentityRecord device : devices.values()) {
            deviceIds.add(device.id);
            labels.add(device.info != null ? device.info.type + " " + device.id : device.id);
        }
        devicesView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, labels));
    }

    private void removeIdentity(AccountInfo identity) {
        container.createJsonRpcClient().removeIdentitiesAsync(
                Collections.singletonList(new IdentityRef(identity.provider, identity.id)), this::showAccount, this::showError);
    }

    private void startBrowserSignIn(String action) {
        // Kept only in this instance, for onAccountSelected to put into the state.
        googleAction = action;
        SignInDialog.newInstance(null, R.string.sign_in_with_google_description).show(getSupportFragmentManager(), "dialog");
    }

    /**
     * The browser picked: the sign-in runs there and ends on the redirect with the request's state,
     * which the system hands to RedirectOauthReceiverActivity.
     */
    @Override
    public void onAccountSelected(String accountHint, String appPackageName) {
        // For example "change:" followed by a random UUID; it is saved through SyncPrefs before
        // the browser opens. A null authorize result ends with the failure toast and nothing is
        // started.
        String state = googleAction + ":" + UUID.randomUUID();
        SyncPrefs.saveOAuthRequestedState(this, state);
        Uri redirect = GoogleSignIn.authorize(this, accountHint, REDIRECT_URI, state);
        if (redirect == null) {
            Toast.makeText(this, R.string.sync_signup_failed, Toast.LENGTH_LONG).show();
            return;
        }
        startActivity(new Intent(Intent.ACTION_VIEW, redirect));
    }

    /** The redirect's code, turned into the Google credential for the job the request was for. */
    private void continueBrowserSignIn(Intent intent) {
        Uri data = intent.getData();
        // A plain launch carries no data, so calling this from onCreate does nothing unless a
        // redirect arrived.
        if (data == null) {
            return;
        }
        // A null response and a parse failure both leave credential null and end in the same
        // failure toast.
        Map<String, Object> response = GoogleSignIn.exchangeCode(data.getQueryParameter("code"));
        GoogleCredential credential = null;
        try {
            if (response != null) {
                credential = (GoogleCredential) new CredentialsSerializer(AccountType.GOOGLE).parse(response);
            }
        } catch (SyncProtocolException e) {
            // told below as a sign-in that did not complete
        }
        if (credential == null) {
            Toast.makeText(this, R.string.sync_signup_failed, Toast.LENGTH_LONG).show();
            return;
        }
        final GoogleCredential google = credential;
        String state = data.getQueryParameter("state");
        // Any state starting with the change prefix replaces the account's authentication;
        // everything else, including no state at all, adds the credential as a new identity.
        if (state != null && state.startsWith(CHANGE_AUTHENTICATION)) {
            container.createJsonRpcClient().changeAuthenticationAsync(google, this::showAccount, this::showError);
        } else {
            // AlreadyInUse leads to a confirmation and then a forced add of the same credential;
            // any other error gets the generic toast.
            container.createJsonRpcClient().addIdentityAsync(google, this::showAccount, e -> {
                if (e instanceof AlreadyInUse) {
                    // The identity belongs to another account: it can be moved to this one.
                    confirm(R.string.sync_already_in_use, () ->
                            container.createJsonRpcClient().addIdentityForcedAsync(google, this::showAccount, this::showError));
                } else {
                    showError(e);
                }
            });
        }
    }

    /**
     * The action runs only on OK; cancel just closes the dialog.
     */
    private void confirm(int message, Runnable action) {
        new AlertDialog.Builder(this).setMessage(message)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> action.run())
                .setNegativeButton(android.R.string.cancel, null).show();
    }

    private void showError(Exception e) {
        // Every failure gets the same generic toast; the exception itself is not shown.
        Toast.makeText(this, R.string.something_went_wrong, Toast.LENGTH_LONG).show();
    }

    @Override
    public FragmentActivity getHostActivity() {
        return this;
    }
}
