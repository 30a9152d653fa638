/*
 * Names one long column; the object carries only the name.
 */
package sm.db;

/**
 * A named long column of a table.
 */
public class LongColumn {
    public final String name;

    public LongColumn(String name) {
        this.name = name;
    }
}
