/*
 * Immutable snapshot of the notes database file's path and its exists, readable and writable
 * flags, plus whether the app is installed on external storage.
 */
package app.store;

/**
 * The state of the notes database file, as sent with database error reports.
 */
class DbStatusInfo {
    final String dbPath;
    final boolean dbExists;
    final boolean dbReadable;
    final boolean dbWritable;
    final boolean installedAtExtStorage;

    DbStatusInfo(String dbPath, boolean dbExists, boolean dbReadable, boolean dbWritable, boolean installedAtExtStorage) {
        this.dbPath = dbPath;
        this.dbExists = dbExists;
        this.dbReadable = dbReadable;
        this.dbWritable = dbWritable;
        this.installedAtExtStorage = installedAtExtStorage;
    }
}
