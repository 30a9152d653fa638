/*
 * Names one int column; the object carries only the name.
 */
package sm.db;

/**
 * A named int column of a table.
 */
public class IntColumn {
    public final String name;

    public IntColumn(String name) {
        this.name = name;
    }
}
