/*
 * Deletes the local backup folder and everything under it when the app is wiped.
 */
package com.sylalor.colornote.data;

import android.content.Context;

import java.io.File;

/**
 * The files that the app keeps beside the notes database: the local backups. A device wipe removes
 * them with the notes.
 */
public class NoteResource {
    private final Context context;

    public NoteResource(Context context) {
        this.context = context;
    }

    public void clear() {
        delete(LocalBackup.getBackupFolder(context));
    }

    private static void delete(File file) {
        // Children are deleted first, depth first, because File.delete cannot remove a non-empty
        // directory; listFiles returns null for a plain file, which ends the recursion.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }
}
