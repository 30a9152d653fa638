/*
 * Malformed input is reported as SyncProtocolException, the only checked exception allowed.
 */
package sm.parser;

import sm.sync.SyncProtocolException;

/**
 * Reads one value of type T from an input such as a cursor row.
 */
public interface CursorParser<I, T> {
    T parse(I input) throws SyncProtocolException;
}
