/*
 * Stores an ExceptionInfo as a map with keys name and message. When reading, name is required and
 * message may be absent.
 */
package sm.report;

import java.util.Map;

import sm.converter.MapRecordConverter;

public class ExceptionInfoCodec extends MapRecordConverter<ExceptionInfo> {
    @Override
    public void formatNotNull(ExceptionInfo info, Map<String, Object> map) {
        put(map, "name", info.name);
        put(map, "message", info.message);
    }

    @Override
    public ExceptionInfo parseNotNull(Map<String, Object> map) throws Exception {
        return new ExceptionInfo(require(map, "name", String.class), get(map, "message", String.class));
    }
}
