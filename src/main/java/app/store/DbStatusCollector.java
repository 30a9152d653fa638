/*
 * Gathers a snapshot of the note database file and this app's install flags for error reports.
 * collectInfo reads the file's path, existence and permissions and queries the package manager for
 * this app. collectInfoMap wraps that call, converts the result to a map through
 * DbStatusFormatter, and returns null if any step throws.
 */
package app.store;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.io.File;
import java.util.Map;

class DbStatusCollector {

    private final Context context;

    DbStatusCollector(Context context) {
        this.context = context;
    }

    DbStatusInfo collectInfo() throws PackageManager.NameNotFoundException {
        // This only resolves the path; the file need not exist, which dbExists records.
        File dbFile = context.getDatabasePath("colornote.db");

        String dbPath = dbFile.getAbsolutePath();
        boolean dbExists = dbFile.exists();
        boolean dbReadable = dbFile.canRead();
        boolean dbWritable = dbFile.canWrite();

        // check if app is installed at external storage
        PackageManager pm = context.getPackageManager();
        ApplicationInfo ai;
        ai = pm.getApplicationInfo(context.getPackageName(), 0);
        boolean atExtStorage = (ai.flags & 0x00040000) != 0;

        return new DbStatusInfo(dbPath, dbExists, dbReadable, dbWritable, atExtStorage);
    }

    Map<String, Object> collectInfoMap() {
        try {
            DbStatusInfo info = collectInfo();
            return new DbStatusFormatter().formatNotNull(info);
        } catch (PackageManager.NameNotFoundException e) {
        } catch (RuntimeException e) {
        }
        // Null means the package lookup or a runtime failure stopped collection, so callers must
        // accept a null map.
        return null;
    }
}
