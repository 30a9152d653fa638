/*
 * Abstract supplier of one NoteRecord through its single getData method.
 */
package app.gallarix;

import com.sylalor.colornote.data.NoteRecord;

public abstract class DataSource {

    public abstract NoteRecord getData();

}
