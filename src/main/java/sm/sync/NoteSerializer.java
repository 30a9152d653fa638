/*
 * Converts NoteContent to and from a string-keyed map under the keys title, content, locked and
 * modified. Title and content go through the injected converter, locked through a fixed
 * int-to-string table, and modified through RepositoryCodec.
 */
package sm.sync;

import java.util.Map;
import java.util.Set;

import sm.converter.IntStringConverter;
import sm.converter.MapRecordConverter;
import sm.converter.Converter;

public class NoteSerializer<T> extends MapRecordConverter<NoteContent<T>> {

    
    private final RepositoryCodec repositoryCodec = new RepositoryCodec();
    /**
     * Pairs the ints and strings by position, so locked 0 is stored as "none" and locked 2 as
     * "type2".
     */
    private final IntStringConverter lockedConverter = IntStringConverter.fromArrays(new int[]{0,1,2,3}, new String[]{"none", "type1", "type2", "type3"});
    private final Converter<?, T> valueConverter;
    
    public NoteSerializer(Converter<?, T> valueConverter) {
        this.valueConverter = valueConverter;
    }
    
    /**
     * True only when none of the four note keys is present. For example, a map with just "title"
     * gives false, and an empty map gives true.
     */
    public boolean isPartial(Map<String, Object> values) {
        
        Set<String> fields = values.keySet();
        boolean hasTitle = fields.contains("title");
        boolean hasContent = fields.contains("content");
        boolean hasLocked = fields.contains("locked");
        boolean hasModified = fields.contains("modified");
        return !(hasTitle || hasContent || hasLocked || hasModified);
    } 
    
    @Override
    public void formatNotNull(NoteContent<T> entity, Map<String, Object> values) {
        put(values, "title", entity.title, valueConverter);
        put(values, "content", entity.content, valueConverter);
        put(values, "locked", entity.locked, lockedConverter);
        put(values, "modified", entity.modified, repositoryCodec);
    }
    
    @Override
    public NoteContent<T> parseNotNull(Map<String, Object> values) throws SyncProtocolException {
        T title = require(values, "title", valueConverter);
        T content = require(values, "content", valueConverter);
        int locked = require(values, "locked", lockedConverter);
        AccountTime modified = require(values, "modified", repositoryCodec);
        return new NoteContent<T>(title, content, locked, modified );
    }    
}
