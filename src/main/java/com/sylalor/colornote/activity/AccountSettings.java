package com.sylalor.colornote.activity;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.sylalor.colornote.AppHolder;
import com.sylalor.colornote.R;

import sm.sync.Account2;

/**
 * The sync account's screen: who is signed in. It is also where a browser sign-in started from
 * the account's settings returns to.
 */
public class AccountSettings extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.account_settings);
        setContentView(R.layout.account_settings);
        Account2 account = AppHolder.getInstance(this).getAccountManager().getAccount();
        TextView name = findViewById(R.id.account_settings_name);
        name.setText(account != null ? account.getDisplayName() : getString(R.string.account_not_signed_in));
    }
}
