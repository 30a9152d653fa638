/*
 * prepare asks NoteProvider's data manager for a write session and discards the result, so the
 * opening itself is its only effect.
 */
package com.sylalor.colornote.data;

import android.content.Context;

/**
 * Readies the local data before an account is made: the notes database is opened for writing,
 * so it is created or upgraded before the sign-up writes the account into it.
 */
public class DataSetup {

    public static void prepare(Context context) {
        NoteProvider.getDataManager(context).writeSession();
    }
}
