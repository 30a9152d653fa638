/*
 * Example: expecting string at note.title but finding an Integer gives "expected string at
 * note.title but found Integer"; a null value reads "found null".
 */
package sm.exceptions;

import sm.sync.SyncProtocolException;

/** A JSON value is not of the type that was asked for. */
public class JsonTypeException extends SyncProtocolException {
    public JsonTypeException(String context, String expected, Object value) {
        super("expected " + expected + " at " + context + " but found "
                + (value == null ? "null" : value.getClass().getSimpleName()));
    }
}
