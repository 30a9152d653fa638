/*
 * Converts between the wire form of check-in results, a map keyed by decimal strings, and a map
 * keyed by Long local ids. Each key goes through keyConverter. Each value goes through a chain
 * that first casts the raw object to a list and then hands it to CheckinResultConverter.
 * Formatting runs the same chain backwards, so key 42 becomes "42".
 */
package sm.sync;

import java.util.List;
import java.util.Map;

import sm.format.StringFormat;
import sm.converter.ChainedConverter;
import sm.converter.MapConverter;
import sm.converter.NullSafeConverter;

public class ChangeMapCodec extends
        NullSafeConverter<Map<String, Object>, Map<Long, CheckinResult<Envelope<EncryptedPacket>>>> {

    private final NullSafeConverter<String, Long> keyConverter = new StringFormat<Long>() {
        @Override
        public String formatNotNull(Long object) {
            return "" + object;
        }

        @Override
        public Long parseNotNull(String t) throws Exception {
            // A key that is not a decimal long, such as "abc", makes Long.parseLong throw
            // NumberFormatException.
            return Long.parseLong(t);
        }
    };

    private final NullSafeConverter<Object, List<Object>> valueConverter = new NullSafeConverter<Object, List<Object>>() {
        @Override
        public Object formatNotNull(List<Object> object) {
            return object;
        }

        @Override
        public List<Object> parseNotNull(Object t) throws Exception {
            // A value that is not a List fails here with ClassCastException.
            return (List<Object>) t;
        }
    };

    private final CheckinResultConverter responseConverter = new CheckinResultConverter();

    private final MapConverter<String, Object, Long, CheckinResult<Envelope<EncryptedPacket>>> mapConverter = MapConverter
            .of(keyConverter,
                    new ChainedConverter<Object, List<Object>, CheckinResult<Envelope<EncryptedPacket>>>(
                            valueConverter,
                            responseConverter));

    @Override
    public Map<String, Object> formatNotNull(Map<Long, CheckinResult<Envelope<EncryptedPacket>>> object) {
        return mapConverter.formatNotNull(object);
    }

    @Override
    public Map<Long, CheckinResult<Envelope<EncryptedPacket>>> parseNotNull(Map<String, Object> t)
            throws SyncProtocolException {
        return mapConverter.parseNotNull(t);
    }
}
