package sm.sync;

import java.util.Map;

import sm.converter.MapRecordConverter;

public class ClientInfoMapper extends MapRecordConverter<ClientInfo> {
    @Override
    public void formatNotNull(ClientInfo value, Map<String, Object> map) {
        MapRecordConverter.put(map, "platform", value.platform);
        MapRecordConverter.put(map, "type", value.type);
        MapRecordConverter.put(map, "colornote_version", value.version);
        MapRecordConverter.put(map, "user_agent", value.userAgent);
    }

    @Override
    public ClientInfo parseNotNull(Map<String, Object> map) throws Exception {
        // Every field is required, and a missing one fails the parse.
        String platform =MapRecordConverter. require(map, "platform", String.class);
        String type = MapRecordConverter.require(map, "type", String.class);
        String version = MapRecordConverter.require(map, "colornote_version", String.class);
        String userAgent = MapRecordConverter.require(map, "user_agent", String.class);
        return new ClientInfo(platform, type, version, userAgent);
    }
}
