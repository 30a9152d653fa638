/*
 * Reads a DeviceState stored as JSON text in one column. The string is parsed by JsonCodec into an
 * object tree, which DeviceStateCodec's object representation then converts. Any exception from
 * the conversion step is rethrown as SyncProtocolException.
 */
package sm.sync;

import android.database.Cursor;

import sm.db.CursorReader;
import sm.json.JsonCodec;

public class DeviceStateCursorReader extends CursorReader<DeviceState> {
    private final JsonCodec jsonCodec = new JsonCodec(true);
    private final DeviceStateCodec deviceStateCodec = new DeviceStateCodec();
    
    private final int stateColumnIndex;
    

    
    public DeviceStateCursorReader(int stateColumnIndex) {
        this.stateColumnIndex = stateColumnIndex;
    }

    @Override
    public DeviceState parseCursor(Cursor cursor) throws SyncProtocolException {

        // The column must be non-null and must parse as JSON before conversion.
        Object map = getParsedNonNull(cursor, stateColumnIndex, String.class,
                jsonCodec);
        try {
            return (DeviceState) deviceStateCodec.toObjectRepresentation().parseNotNull(map);
        } catch (Exception e) {
            throw new SyncProtocolException(e);
        }
    }
}
