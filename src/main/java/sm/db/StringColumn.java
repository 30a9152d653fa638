/*
 * Names one String column; the object carries only the name.
 */
package sm.db;

/**
 * A named String column of a table.
 */
public class StringColumn {
    public final String name;

    public StringColumn(String name) {
        this.name = name;
    }
}
