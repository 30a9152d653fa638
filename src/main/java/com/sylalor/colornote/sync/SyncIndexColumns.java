/*
 * Column name constants for revision and uuid, alongside BaseColumns' _id and _count.
 */
package com.sylalor.colornote.sync;

import android.provider.BaseColumns;

public interface SyncIndexColumns extends BaseColumns {
    String REVISION = "revision";
    String UUID = "uuid";
}
