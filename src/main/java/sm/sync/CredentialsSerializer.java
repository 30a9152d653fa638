/*
 * Converts an account's credential value to and from a map, choosing the codec by the account type
 * fixed at construction. EMAIL uses EmailCredential, GOOGLE uses GoogleCredential and FACEBOOK
 * uses AccessToken. The serializer must be built with the type that matches the value it will
 * handle.
 */
package sm.sync;

import java.util.Map;

import sm.converter.MapRecordConverter;

public class CredentialsSerializer extends MapRecordConverter<ValueBase> {

    private final AccountType accountType;

    private final CredentialsConverter emailCodec = new CredentialsConverter();
    private final AuthTokenConverter googleCodec = new AuthTokenConverter();
    private final AccessTokenMapper facebookCodec = new AccessTokenMapper();


    public CredentialsSerializer(AccountType accountType) {
        this.accountType = accountType;
    }

    @Override
    public void formatNotNull(ValueBase value, Map<String, Object> values) {

        // The value must be of the class that matches accountType, or the cast throws
        // ClassCastException. Any other account type writes nothing to values.
        switch (accountType) {
            case EMAIL: {
                EmailCredential cred = (EmailCredential) value;
                emailCodec.formatNotNull(cred, values);
                break;
            }
            case GOOGLE: {
                GoogleCredential cred = (GoogleCredential) value;
                googleCodec.formatNotNull(cred, values);
                break;
            }
            case FACEBOOK: {
                AccessToken cred = (AccessToken) value;
                facebookCodec.formatNotNull(cred, values);
                break;
            }
        }

    }

    @Override
    public ValueBase parseNotNull(Map<String, Object> values) throws SyncProtocolException {
        switch (accountType) {
            case EMAIL: {
                return emailCodec.parseNotNull(values);
            }
            case GOOGLE: {
                return googleCodec.parseNotNull(values);
            }
            case FACEBOOK: {
                return facebookCodec.parseNotNull(values);
            }
        }
        // Account types without a codec fail on parsing, unlike formatting, which quietly writes
        // nothing.
        throw new SyncProtocolException();
    }

}
