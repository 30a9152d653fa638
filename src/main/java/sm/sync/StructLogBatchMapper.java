/*
 * Converts a StructLogBatch to and from a map under the structlogs key, through one shared
 * instance.
 */
package sm.sync;

import java.util.List;
import java.util.Map;

import sm.converter.MapRecordConverter;

public class StructLogBatchMapper extends MapRecordConverter<StructLogBatch> {

    public static final StructLogBatchMapper instance = new StructLogBatchMapper();

    @Override
    public StructLogBatch parseNotNull(Map<String, Object> obj) throws Exception {
        StructLogBatch res = new StructLogBatch();
        res.entries = require(obj, "structlogs", List.class);
        return res;
    }

    @Override
    public void formatNotNull(StructLogBatch value, Map<String, Object> map) {
        // Stores the entries list object itself, so entries added to the batch later also appear
        // in the map.
        map.put("structlogs", value.entries);
    }
}
