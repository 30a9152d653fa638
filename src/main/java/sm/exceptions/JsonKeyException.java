/*
 * The message names the key: a missing "id" gives "missing key: id".
 */
package sm.exceptions;

import sm.sync.SyncProtocolException;

/** A JSON object lacks a key that was asked for. */
public class JsonKeyException extends SyncProtocolException {
    public JsonKeyException(String key) {
        super("missing key: " + key);
    }
}
