/*
 * Parses JSON text into wrapped values. parseValue reads one value with org.json, reports
 * malformed text as SyncProtocolException and wraps the result through JsonValues. parseObject and
 * parseString then require that value to be an object or a string.
 */
package sm.json;

import org.json.JSONException;
import org.json.JSONTokener;

import sm.sync.SyncProtocolException;

public class JsonReader {
    /**
     * Shared instance, used by JsonObjectMap.fromJson.
     */
    public static final JsonReader DEFAULT = new JsonReader();
    private final int nestingLimit;

    public JsonReader() {
        this.nestingLimit = 0;
    }

    public Object parseValue(String json) throws SyncProtocolException {
        JSONTokener tokener = new JSONTokener(json);
        Object value;
        try {
            value = tokener.nextValue();
        } catch (JSONException e) {
            throw new SyncProtocolException(e);
        }
        return JsonValues.wrap(value);
    }

    public JsonObjectMap parseObject(String json) throws SyncProtocolException {
        Object parsed = parseValue(json);
        return JsonValues.asObject(json, parsed);
    }

    public String parseString(String json) throws SyncProtocolException {
        Object parsed = parseValue(json);
        return JsonValues.asString(json, parsed);
    }
}
