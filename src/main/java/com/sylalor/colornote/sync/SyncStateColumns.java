/*
 * Column name constants for the dirty and staged states, alongside BaseColumns' _id and _count.
 */
package com.sylalor.colornote.sync;

import android.provider.BaseColumns;

public interface SyncStateColumns extends BaseColumns {
    String DIRTY_STATE = "dirty";
    String STAGED_STATE = "staged";

}
