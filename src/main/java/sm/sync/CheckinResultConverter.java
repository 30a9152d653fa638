/*
 * Encodes a check-in result as a list whose first element is the status and whose second element
 * depends on it: a revision for 200, an encrypted conflict record for 409, and nothing for 400.
 * Any other status fails in both directions, with IllegalArgumentException when formatting and
 * SyncProtocolException when parsing. Reads check the list length and element types, so malformed
 * input surfaces as SyncProtocolException rather than as an index or cast error.
 */
package sm.sync;

import java.util.ArrayList;
import java.util.List;

import sm.converter.Converter;
import sm.converter.NullSafeConverter;

public class CheckinResultConverter extends NullSafeConverter<List<Object>, CheckinResult<Envelope<EncryptedPacket>>> {

    private final SyncDataFormat<EncryptedPacket> packetConverter = new SyncDataFormat<EncryptedPacket>(new EncryptedDataMapper());

    /**
     * Turns a too-short list into a protocol error; for example, [200] read at index 1 throws here
     * instead of IndexOutOfBoundsException.
     */
    private static Object elementAt(List<Object> arr, int index) throws SyncProtocolException {
        if (arr.size() <= index) throw new SyncProtocolException();
        return arr.get(index);
    }

    @Override
    public List<Object> formatNotNull(CheckinResult<Envelope<EncryptedPacket>> value) {
        List<Object> output = new ArrayList<>();
        output.add(value.status);

        switch (value.status) {
            case 200: {
                // Each status must match the shape its constructor gives: 200 needs a revision
                // other than -1, 409 needs a conflict, and 400 needs neither.
                if (value.revision == -1) throw new IllegalArgumentException();
                output.add(value.revision);
                break;
            }
            case 409: {
                if (value.conflict == null) throw new IllegalArgumentException();
                output.add(packetConverter.formatNotNull(value.conflict));
                break;
            }
            case 400: {
                if (value.revision != -1) throw new IllegalArgumentException();
                if (value.conflict != null) throw new IllegalArgumentException();
                break;
            }
            default: {
                throw new IllegalArgumentException("" + value.status);
            }
        }
        return output;
    }

    @Override
    public CheckinResult<Envelope<EncryptedPacket>> parseNotNull(List<Object> arr) throws SyncProtocolException {
        // Any Number is accepted and narrowed, so a Double 200.0 in the list is read as status
        // 200.
        int status = valueAt(arr, 0, Number.class).intValue();
        switch (status) {
            case 200: {
                long revision = valueAt(arr, 1, Number.class).longValue();
                return new CheckinResult<>(status, revision);
            }
            case 409: {
                // parsedAt also rejects a conflict that the packet converter parses to null.
                Envelope<EncryptedPacket> conflict = parsedAt(arr, 1, packetConverter);
                return new CheckinResult<>(status, conflict);
            }
            case 400: {
                return new CheckinResult<>(status);
            }
            default: {
                throw new SyncProtocolException("" + status);
            }
        }
    }

    /**
     * Class.cast turns a wrong element type, such as a String where a Number is expected, into a
     * SyncProtocolException.
     */
    public <V> V valueAt(List<Object> arr, int index, Class<V> type) throws SyncProtocolException {
        Object o = elementAt(arr, index);
        try {
            return type.cast(o);
        } catch (ClassCastException ex) {
            throw new SyncProtocolException(ex);
        }
    }

    public <R, V> V parsedAt(List<Object> arr, int index, Converter<R, V> converter) throws SyncProtocolException {
        Object o = elementAt(arr, index);
        // The cast to R is unchecked because of erasure, so the converter itself receives the
        // element with whatever runtime type it has.
        V v = converter.parse((R) o);
        if (v == null) {
            throw new SyncProtocolException();
        }
        return v;
    }
}
