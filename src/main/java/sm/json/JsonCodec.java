/*
 * Converts between JSON text and plain values. format streams a value through a JsonWriter into an
 * in-memory buffer. parse tokenizes text with org.json and hands the raw result to a
 * JsonValueConverter, and a JSON error at either step becomes a SyncProtocolException.
 */
package sm.json;

import java.io.CharArrayWriter;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONTokener;

import sm.converter.Converter;
import sm.sync.SyncProtocolException;

public class JsonCodec implements Converter<String, Object> {

    /**
     * When true, object keys are written in sorted order, so equal maps always give the same text.
     */
    private final boolean sortKeys;

    public JsonCodec(boolean sortKeys) {
        this.sortKeys = sortKeys;
    }

    @Override
    public String format(Object object) {
        CharArrayWriter out = new CharArrayWriter();
        JsonWriter writer = new JsonWriter(out, this.sortKeys);
        try {
            writer.writeValue(object);
        } catch (IOException e) {
            // IOException is checked, so it is rethrown unchecked to fit the format signature.
            throw new RuntimeException(e);
        }
        out.close();
        return out.toString();
    }

    @Override
    public Object parse(String json) throws SyncProtocolException {
        // Null text yields a null value rather than an error, and parseWith then skips its
        // converter.
        if (json == null) {
            return null;
        }
        JSONTokener tokener = new JSONTokener(json);
        Object jsonValue;
        try {
            jsonValue = tokener.nextValue();
        } catch (JSONException e) {
            throw new SyncProtocolException(e);
        }
        JsonValueConverter cv = new JsonValueConverter();
        Object value;
        try {
            value = cv.convert(jsonValue);
        } catch (JSONException e) {
            throw new SyncProtocolException(e);
        }
        return value;
    }

    /**
     * The cast to R is unchecked, so the caller must choose R to match what parse yields for this
     * text.
     */
    public <T, R> T parseWith(String json, Converter<R, T> converter) throws SyncProtocolException {
        Object parsed = parse(json);
        if (parsed == null) {
            return null;
        } else {
            return converter.parse((R) parsed);
        }
    }
}
