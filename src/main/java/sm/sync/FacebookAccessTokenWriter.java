/*
 * Stores a whole DeviceState as a JSON string in a single column. DeviceStateCodec turns it into a
 * map, and JsonCodec formats that map. create targets the fb_access column.
 */
package sm.sync;

import android.content.ContentValues;

import java.util.Map;

import sm.db.ValuesWriter;
import sm.json.JsonCodec;

public class FacebookAccessTokenWriter implements ValuesWriter<DeviceState> {
    private final DeviceStateCodec deviceStateMapper = new DeviceStateCodec();
    private final JsonCodec jsonFormatter = new JsonCodec(true);

    private final String columnName;

    public FacebookAccessTokenWriter(String columnName) {
        this.columnName = columnName;
    }

    @Override
    public void putInto(ContentValues values, DeviceState value) {
        // Raw cast, because formatNotNull's declared result is not typed as a string-keyed map.
        Map<String, Object> map = (Map) deviceStateMapper.formatNotNull(value);
        String jsonString = jsonFormatter.format(map);
        values.put(columnName, jsonString);
    }
    
    public static FacebookAccessTokenWriter create() {
        return new FacebookAccessTokenWriter("fb_access");
    }
}
