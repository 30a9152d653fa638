/*
 * reset has no work of its own: its single step calls NoteDataCleaner.clear.
 */
package com.sylalor.colornote.data;

/**
 * The reset that follows a logout: the in-memory note data goes the same way as after a renewal.
 */
public class DataReset {
    public static void reset() {
        NoteDataCleaner.clear();
    }
}
