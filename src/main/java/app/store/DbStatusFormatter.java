/*
 * Converts DbStatusInfo to and from a map using five fixed keys. formatNotNull writes each field
 * under its key and parseNotNull reads the same keys back, so a map produced by one is accepted by
 * the other. Renaming a key has to be done in both methods.
 */
package app.store;

import java.util.Map;

import sm.converter.MapRecordConverter;

class DbStatusFormatter extends MapRecordConverter<DbStatusInfo> {

    @Override
    public DbStatusInfo parseNotNull(Map<String, Object> map)
            throws Exception {
        String dbPath = require(map, "dbPath", String.class);
        boolean dbExists = require(map, "dbExists", Boolean.class);
        boolean dbReadable = require(map, "dbReadable", Boolean.class);
        boolean dbWritable = require(map, "dbWritable", Boolean.class);
        boolean installedAtExtStorage = require(map,
                "installedAtExtStorage", Boolean.class);

        return new DbStatusInfo(dbPath, dbExists, dbReadable, dbWritable,
                installedAtExtStorage);
    }

    @Override
    public void formatNotNull(DbStatusInfo dbStatus,
            Map<String, Object> map) {
        map.put("dbPath", dbStatus.dbPath);
        map.put("dbExists", dbStatus.dbExists);
        map.put("dbReadable", dbStatus.dbReadable);
        map.put("dbWritable", dbStatus.dbWritable);
        map.put("installedAtExtStorage", dbStatus.installedAtExtStorage);
    }
}
