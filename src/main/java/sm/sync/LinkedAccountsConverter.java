/*
 * Serializes an IdentitySet as a record holding one nested map per provider, under "email",
 * "google", "facebook" and "colornote". Each map has its own IdentityMapConverter fixed to that
 * AccountType. As a result the inner records carry no authority, and parsing stamps each entry
 * with the provider of the key it was found under. An entry stored under the wrong provider makes
 * formatting throw IllegalArgumentException.
 */
package sm.sync;

import java.util.Map;

import sm.converter.MapRecordConverter;

public class LinkedAccountsConverter extends MapRecordConverter<IdentitySet> {

    private final IdentityMapConverter emailConverter = new IdentityMapConverter(AccountType.EMAIL);
    private final IdentityMapConverter googleConverter = new IdentityMapConverter(AccountType.GOOGLE);
    private final IdentityMapConverter facebookConverter = new IdentityMapConverter(AccountType.FACEBOOK);
    private final IdentityMapConverter colornoteConverter = new IdentityMapConverter(AccountType.COLORNOTE);

    @Override
    public void formatNotNull(IdentitySet value, Map<String, Object> record) {
        // Keys in each nested map are written exactly as they appear in the IdentitySet map, and
        // the values become records holding only id and profile.
        put(record, "email", value.email, emailConverter);
        put(record, "google", value.google, googleConverter);
        put(record, "facebook", value.facebook, facebookConverter);
        put(record, "colornote", value.colornote, colornoteConverter);
    }

    @Override
    public IdentitySet parseNotNull(Map<String, Object> recordMap) throws Exception {
        Map<String, AccountInfo> emailIdentities = get(recordMap, "email", emailConverter);
        Map<String, AccountInfo> googleIdentities = get(recordMap, "google", googleConverter);
        Map<String, AccountInfo> facebookIdentities = get(recordMap, "facebook", facebookConverter);
        Map<String, AccountInfo> colornoteIdentities = get(recordMap, "colornote", colornoteConverter);

        // The parsed entries are copied into the maps a fresh IdentitySet already holds,
        // because its fields are filled rather than replaced.
        IdentitySet identitiesMap = new IdentitySet();
        identitiesMap.email.putAll(emailIdentities);
        identitiesMap.google.putAll(googleIdentities);
        identitiesMap.facebook.putAll(facebookIdentities);
        identitiesMap.colornote.putAll(colornoteIdentities);
        return identitiesMap;
    }
}
