/*
 * Column name constants for stored objects; LENGTH's column is named "size".
 */
package com.sylalor.colornote.sync.objectstore;

public interface ObjectColumns {
    String ID = "id";
    String TYPE = "type";
    String LENGTH = "size";
    String MD5 = "md5";
    String CREATED_DEVICE = "created_device";
    String BLOB = "blob";
}
