/*
 * Converts ClientInfo to and from a string-keyed map; the version field is stored under the
 * colornote_version key rather than under its own name.
 */
package sm.sync;

import java.util.Map;

import sm.converter.MapRecordConverter;

public class ClientInfoMapper extends MapRecordConverter<ClientInfo> {
    @Override
    public void formatNotNull(ClientInfo value, Map<String, Object> map) {
        put(map, "platform", value.platform);
        put(map, "type", value.type);
        put(map, "colornote_version", value.version);
        put(map, "user_agent", value.userAgent);
    }

    @Override
    public ClientInfo parseNotNull(Map<String, Object> map) throws Exception {
        // All four keys are read with require rather than get, so parsing insists on every entry
        // being present as a String.
        String platform =require(map, "platform", String.class);
        String type = require(map, "type", String.class);
        String version = require(map, "colornote_version", String.class);
        String userAgent = require(map, "user_agent", String.class);
        return new ClientInfo(platform, type, version, userAgent);
    }
}
