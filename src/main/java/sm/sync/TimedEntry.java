/*
 * A named, numbered entry with a replaceable time; AbstractRecordMapper writes name as the id and
 * kind as the version.
 */
package sm.sync;

class TimedEntry extends ValueBase {
    public final String name;

    public final int kind;

    public AccountTime time;

    TimedEntry(String name, int kind, AccountTime time) {
        this.name = name;
        this.kind = kind;
        this.time = time;
    }
}
