/*
 * Encodes IdentityInfo as a map with an id string and a nested info record converted by
 * ClientInfoMapper; on parse both fields are read with require.
 */
package sm.sync;

import java.util.Map;

import sm.converter.MapRecordConverter;

public class IdentityInfoCodec extends MapRecordConverter<IdentityInfo> {
    private final ClientInfoMapper infoCodec = new ClientInfoMapper();

    @Override
    public void formatNotNull(IdentityInfo obj, Map<String, Object> doc) {
        put(doc, "id", obj.id);
        put(doc, "info", obj.info, infoCodec);
    }

    @Override
    public IdentityInfo parseNotNull(Map<String, Object> doc) throws SyncProtocolException {
        String id = require(doc, "id", String.class);
        ClientInfo info = require(doc, "info", infoCodec);
        return new IdentityInfo(id, info);
    }
}
