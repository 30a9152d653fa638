/*
 * Keeps the master password, the id of the account it was set under, the time it was last entered
 * correctly and the per-colour label names, all in one private preferences file. Setting or
 * resetting the password goes through commit, so the write is on disk before the call returns.
 * Label names and the login time on a match use apply. verifyPassword compares the given password
 * with the stored one. reencryptWithOldPassword passes note re-encryption to NoteQuery and reports
 * a failure instead of throwing it.
 */
package com.sylalor.colornote.data;

import android.content.Context;
import android.content.SharedPreferences;

import java.security.GeneralSecurityException;

import sm.log.ErrorReporter;
import sm.sync.Account2;

/**
 * The master password and the colour label names, in SECURITY_PREF. The password is kept as typed,
 * because the note crypter needs it, and is checked against the stored one.
 */
public class SecurityPrefs {
    static final String PREF_NAME = "SECURITY_PREF";
    static final String PASSWORD = "PASSWORD";
    static final String PASSWORD_ACCOUNT_ID = "PASSWORD_ACCOUNT_ID";
    static final String LAST_LOGIN_TIME = "LAST_LOGIN_TIME";
    static final String LABEL_NAME = "LABEL_NAME_";

    static SharedPreferences prefs(Context context) {
        // Mode 0 is Context.MODE_PRIVATE.
        return context.getSharedPreferences(PREF_NAME, 0);
    }

    /**
     * @param includeDefault when true, the built-in default password counts as set too; every
     *                       caller passes false.
     */
    public static boolean isPasswordSet(Context context, boolean includeDefault) {
        return includeDefault || hasStoredPassword(context);
    }

    public static boolean hasStoredPassword(Context context) {
        String password = prefs(context).getString(PASSWORD, null);
        // An empty stored string counts as no password, the same as an absent one.
        return password != null && password.length() > 0;
    }

    /** The master password as typed, or null when none is set; every caller passes false. */
    public static String getStoredPassword(Context context, boolean includeDefault) {
        return prefs(context).getString(PASSWORD, null);
    }

    public static boolean verifyPassword(Context context, String password, boolean includeDefault) {
        String stored = getStoredPassword(context, includeDefault);
        // A null stored password never matches, not even a null argument; only a match updates
        // LAST_LOGIN_TIME.
        boolean ok = stored != null && stored.equals(password);
        if (ok) {
            prefs(context).edit().putLong(LAST_LOGIN_TIME, System.currentTimeMillis()).apply();
        }
        return ok;
    }

    /** The account the password was set under, or -1 when none was recorded. */
    public static long getPasswordAccountId(Context context) {
        return prefs(context).getLong(PASSWORD_ACCOUNT_ID, -1);
    }

    /** When the password was last set or entered correctly. */
    public static long getLastLoginTime(Context context) {
        return prefs(context).getLong(LAST_LOGIN_TIME, 0);
    }

    public static void resetPassword(Context context) {
        // LAST_LOGIN_TIME and the label names are left in place.
        prefs(context).edit().remove(PASSWORD).remove(PASSWORD_ACCOUNT_ID).commit();
    }

    /** The user's name for a colour in a label category; empty when none is set. */
    public static String getLabelName(Context context, int category, int colorIndex) {
        // The key joins the prefix, the category, an underscore and the colour index, so category
        // 2 with colour 5 reads LABEL_NAME_2_5.
        return prefs(context).getString(LABEL_NAME + category + "_" + colorIndex, "");
    }

    public static String getColorLabel(Context context, int category, int colorIndex) {
        return getLabelName(context, category, colorIndex);
    }

    public static void setLabelName(Context context, int category, int colorIndex, String name) {
        prefs(context).edit().putString(LABEL_NAME + category + "_" + colorIndex, name).apply();
    }

    /** Stores the master password, the account it was set under and the time. */
    public static boolean setPassword(Context context, String password, Account2 account) {
        // Returns commit's result, which is false when the write failed; with no account, -1 is
        // stored as the account id.
        return prefs(context).edit().putString(PASSWORD, password)
                .putLong(PASSWORD_ACCOUNT_ID, account == null ? -1 : account.id)
                .putLong(LAST_LOGIN_TIME, System.currentTimeMillis()).commit();
    }

    /** After a password change: the notes locked with the old password are locked with the new one. */
    public static void reencryptWithOldPassword(Context context, String oldPassword) {
        // A failure is reported, not thrown, so the caller cannot tell whether the notes were
        // re-encrypted.
        try {
            NoteQuery.reencryptNotes(context, oldPassword);
        } catch (GeneralSecurityException e) {
            ErrorReporter.defaultReport().title("REENCRYPT FAILED").exception(e).send();
        }
    }
}
