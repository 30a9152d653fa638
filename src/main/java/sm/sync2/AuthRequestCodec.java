/*
 * Converts AuthRequest objects to and from a string-keyed map, handing each nested part to its own
 * codec. Credentials are encoded by a CredentialsSerializer built on each call from the request's
 * authority, so the authority has to be known before the credentials can be handled. The nek and
 * account entries are optional: they are written only when non-null and read with get, so they may
 * come back as null.
 */
package sm.sync2;

import java.util.Map;

import sm.converter.MapRecordConverter;
import sm.sync.AccountType;
import sm.sync.AuthMethodConverter;
import sm.sync.CredentialsSerializer;
import sm.sync.EncryptionKeys;
import sm.sync.EncryptionKeysCodec;
import sm.sync.IdentityInfo;
import sm.sync.IdentityInfoCodec;
import sm.sync.TextValue;
import sm.sync.ValueBase;

public class AuthRequestCodec extends MapRecordConverter<AuthRequest> {
	private final AuthMethodConverter authorityCodec;
	private final IdentityInfoCodec deviceCodec;
	private final EncryptionKeysCodec nekCodec;
	private final boolean stringCredentials;
	
	public AuthRequestCodec() {
		authorityCodec = new AuthMethodConverter();
		deviceCodec = new IdentityInfoCodec();
		nekCodec = new EncryptionKeysCodec();
		stringCredentials = false;
	}
	
	@Override
	public void formatNotNull(AuthRequest item, Map<String, Object> dest) {
		put(dest, "authority", item.authority, authorityCodec);
		if (stringCredentials) {
			put(dest, "credentials", ((TextValue) item.credentials).value);
		} else {
			CredentialsSerializer credentialsCodec = new CredentialsSerializer(item.authority);
			put(dest, "credentials", item.credentials, credentialsCodec);
		}
		put(dest, "device", item.device, deviceCodec);
		if (item.nek != null) put(dest, "nek", item.nek, nekCodec);
		if (item.account != null) put(dest, "account", item.account);
	}
	
	@Override
	public AuthRequest parseNotNull(Map<String, Object> source) throws Exception {
		AccountType authority = require(source, "authority", authorityCodec);
		ValueBase credentials;
		if (stringCredentials) {
			String v = (String) require(source, "credentials", String.class);
			credentials = new TextValue(v);
		} else {
			// The serializer depends on the authority parsed just above, which is why authority is
			// read first.
			CredentialsSerializer credentialsCodec = new CredentialsSerializer(authority);
			credentials = (ValueBase) require(source, "credentials", credentialsCodec);
		}
		IdentityInfo device = require(source, "device", deviceCodec);
		EncryptionKeys nek = get(source, "nek", nekCodec);
		// The account is accepted as any Number and converted with longValue. An absent entry
		// leaves account null.
		Number v = (Number) get(source, "account", Number.class);
		Long account = v != null ? v.longValue() : null;
		return new AuthRequest(authority, credentials, device, nek, account);
	}
}
