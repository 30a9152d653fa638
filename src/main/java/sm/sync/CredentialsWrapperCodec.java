/*
 * Encodes CredentialsWrapper as a map with a single credentials field, converted by
 * AuthTokenConverter in both directions.
 */
package sm.sync;

import java.util.Map;

import sm.converter.MapRecordConverter;

class CredentialsWrapperCodec extends MapRecordConverter<CredentialsWrapper> {
    private final AuthTokenConverter credentialsCodec = new AuthTokenConverter();

    @Override
    public CredentialsWrapper parseNotNull(Map<String, Object> doc)
            throws SyncProtocolException {
        // The field is read with require, as the only content of the record.
        GoogleCredential credentials = require(doc, "credentials", credentialsCodec);
        return new CredentialsWrapper(credentials);
    }

    @Override
    public void formatNotNull(CredentialsWrapper obj,
                                 Map<String, Object> doc) {
        put(doc, "credentials", obj.credentials, credentialsCodec);
    }
}
