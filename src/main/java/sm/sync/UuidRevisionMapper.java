/*
 * Maps a UuidRevision to a "uuid" string, formatted with UuidConverter, and a numeric "revision".
 * Both keys are required when parsing.
 */
package sm.sync;

import java.util.Map;
import java.util.UUID;

import sm.converter.MapRecordConverter;
import sm.format.UuidConverter;

public class UuidRevisionMapper extends MapRecordConverter<UuidRevision> {
    private final UuidConverter uuidConverter = UuidConverter.INSTANCE;

    @Override
    public void formatNotNull(UuidRevision uuidRevision, Map<String, Object> map) {
        put(map, "uuid", uuidRevision.uuid, uuidConverter);
        put(map, "revision", uuidRevision.revision);
    }

    @Override
    public UuidRevision parseNotNull(Map<String, Object> map) throws SyncProtocolException {
        UUID uuid = require(map, "uuid", uuidConverter);
        // Any Number is accepted and converted with longValue.
        long revision = require(map, "revision", Number.class).longValue();
        return new UuidRevision(uuid, revision);
    }
}
