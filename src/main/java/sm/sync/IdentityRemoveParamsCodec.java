/*
 * Encodes IdentityRemoveParams as a map whose identities field is a list of identity maps, each
 * converted by IdentityCodec.
 */
package sm.sync;

import java.util.List;
import java.util.Map;

import sm.converter.ListConverter;
import sm.converter.MapRecordConverter;

public class IdentityRemoveParamsCodec extends MapRecordConverter<IdentityRemoveParams> {
    final IdentityCodec identityCodec = new IdentityCodec();
    /**
     * Wraps the element codec so a whole list converts element by element in both directions.
     */
    final ListConverter<Object, IdentityRef> identityListCodec
            = ListConverter.of(identityCodec.toObjectRepresentation());

    @Override
    public void formatNotNull(IdentityRemoveParams obj,
                                 Map<String, Object> doc) {
        put(doc, "identities", obj.identities, identityListCodec);
    }

    @Override
    public IdentityRemoveParams parseNotNull(Map<String, Object> doc)
            throws Exception {
        List<IdentityRef> identities =
                require(doc, "identities", identityListCodec);
        return new IdentityRemoveParams(identities);
    }
}
