/*
 * Holds the provider authority, the content URIs built from it and the note_type values; the
 * private constructor keeps it a holder of constants only.
 */
package com.sylalor.colornote.data;

import android.net.Uri;

/**
 * The content URIs of NoteProvider and the note type values.
 */
public final class NoteColumns {

    /**
     * Must match the authority NoteProvider is registered under, because every URI below is built
     * from it.
     */
    public static final String AUTHORITY = "note.sylalor.provider.colornote";

    private NoteColumns() {
    }

    public static class Notes {
        /** The notes table. */
        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/notes");
        /** The notes in the recycle bin (read only). */
        public static final Uri CONTENT_DELETED_URI = Uri.parse("content://" + AUTHORITY + "/tempnotes");
        /** Note count per colour_index. */
        public static final Uri CONTENT_COUNTS_URI = Uri.parse("content://" + AUTHORITY + "/counts");
    }

    /** Values of the note_type column. */
    public static final class TYPE {
        public static final int NOTE = 0;
        public static final int CHECKLIST = 16;
    }
}
