/*
 * Converts an IdentityRecord to and from a map with six keys: id, info, state, authentication,
 * created and last_synced. Nested values go through their own converters. The state goes through
 * StateMapper's converter, and both times go through RepositoryCodec. Parsing requires all six
 * keys, so a map lacking any of them fails.
 */
package sm.sync;

import java.util.Map;

import sm.converter.MapRecordConverter;

public class IdentityRecordMapper extends MapRecordConverter<IdentityRecord> {

    private final ClientInfoMapper infoMapper = new ClientInfoMapper();

    private final StateMapper stateMapper = new StateMapper();

    private final AccountCodec authMapper = new AccountCodec(true);

    /**
     * A separate instance, whereas the other mappers here use RepositoryCodec.INSTANCE.
     */
    private final RepositoryCodec timeMapper = new RepositoryCodec();

    @Override
    public void formatNotNull(IdentityRecord record, Map<String, Object> map) {
        put(map, "id", record.id);

        put(map, "info", record.info, infoMapper);
        put(map, "state", record.state, stateMapper.converter);
        put(map, "authentication", record.authentication, authMapper);
        put(map, "created", record.created, timeMapper);
        put(map, "last_synced", record.lastSynced, timeMapper);
    }

    @Override
    public IdentityRecord parseNotNull(Map<String, Object> map) throws Exception {
        String id = require(map, "id", String.class);
        ClientInfo info = require(map, "info", infoMapper);
        Integer state = require(map, "state", stateMapper.converter);
        Authentication authentication = require(map, "authentication", authMapper);
        AccountTime created = require(map, "created", timeMapper);
        AccountTime lastSynced = require(map, "last_synced", timeMapper);
        return new IdentityRecord(id, info, state, authentication, created, lastSynced);
    }
}
