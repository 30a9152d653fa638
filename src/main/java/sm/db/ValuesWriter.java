/*
 * Contract for copying an item's fields into Android ContentValues.
 */
package sm.db;

import android.content.ContentValues;

public interface ValuesWriter<T> {
	
	void putInto(ContentValues values, T item);
	
}
