/*
 * clear has a single step: it closes TempNoteStore.
 */
package com.sylalor.colornote.data;

/**
 * Drops the note data that the process keeps in memory, after the notes database was rewritten
 * from outside the provider (a renewal or a logout).
 */
public class NoteDataCleaner {
    public static void clear() {
        TempNoteStore.close();
    }
}
