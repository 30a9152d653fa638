/*
 * Turns one account row of a database cursor into an Account2, and accepts three stored layouts.
 * parseCursor first reads the columns that every layout shares: id, base revision, client UUID and
 * repository-built time. It then tries readV3, falls back to readV2 on a SyncProtocolException,
 * and falls back to readV1 after that. create adds every needed column name to the caller's list
 * and keeps the indexes, so the cursor must be queried with that same list. The nested parser
 * classes only read the JSON stored in the fb_access and fb_user_name columns of the V2 layout,
 * and their format methods throw.
 */
package sm.sync;

import android.database.Cursor;

import app.notify.Optional;

import sm.converter.MapRecordConverter;
import sm.db.CursorReader;
import sm.json.JsonCodec;
import sm.format.UuidConverter;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The same two columns, fb_access and fb_user_name, hold different content in each layout. They
 * hold plain strings in V1, JSON objects in V2, and sub-reader data in V3.
 */
public class AccountCursorReader extends CursorReader<Account2> {
    private static final Logger logger = Logger.getLogger("ColorNote.AccountCursorReader");

    private final CursorReader<Long> idReader;
    private final CursorReader<AccountStateLocal> stateReader;
    private final CursorReader<DeviceState> deviceStateReader;

    private final int baseRevisionIndex;
    private final int clientUuidIndex;

    private final int repositoryBuiltIndex;

    private final int emailIndex;
    private final int colornoteIdIndex;
    private final int fbAccessIndex;
    private final int fbUserNameIndex;

    /**
     * readV3 turns an empty Optional from this reader into a null token on the Account2.
     */
    private final CursorReader<Optional<AuthToken>> tokenReader;

    public AccountCursorReader(CursorReader<Long> idReader, int baseRevisionIndex,
                               int clientUuidIndex, int repositoryBuiltIndex, int emailIndex, int colornoteIdIndex, int fbAccessIndex,
                               int fbUserNameIndex, CursorReader<Optional<AuthToken>> tokenReader, CursorReader<AccountStateLocal> stateReader,
                               CursorReader<DeviceState> deviceStateReader) {
        this.idReader = idReader;
        this.baseRevisionIndex = baseRevisionIndex;
        this.clientUuidIndex = clientUuidIndex;
        this.tokenReader = tokenReader;
        this.repositoryBuiltIndex = repositoryBuiltIndex;
        this.emailIndex = emailIndex;
        this.colornoteIdIndex = colornoteIdIndex;
        this.fbAccessIndex = fbAccessIndex;
        this.fbUserNameIndex = fbUserNameIndex;
        this.stateReader = stateReader;
        this.deviceStateReader = deviceStateReader;
    }


    /**
     * Each addIndexed call records a column name in columns and yields the index that the reader
     * uses later. The sub-reader factories receive the same list. The returned reader therefore
     * fits only a cursor whose projection is this list in this order.
     */
    public static AccountCursorReader create(List<String> columns) {
        IdColumnReader idReader = IdColumnReader.forColumns(columns);
        int baseRevisionIndex = CursorReader.addIndexed(columns, "base_revision");
        int clientUuidIndex = CursorReader.addIndexed(columns, "client_uuid");
        int repositoryBuiltIndex = CursorReader.addIndexed(columns, "repository_built");
        int emailIndex = CursorReader.addIndexed(columns, "email");
        int colornoteIdIndex = CursorReader.addIndexed(columns, "colornote_id");
        AuthTokenMapper tokenReader = AuthTokenMapper.forColumns(columns);
        int fbUserNameIndex = CursorReader.addIndexed(columns, "fb_user_name");
        // In the V3 layout, local account state is read from the fb_user_name column and device
        // state from the fb_access column.
        AccountCursorReader2 stateReader = new AccountCursorReader2(fbUserNameIndex);
        int fbAccessIndex = CursorReader.addIndexed(columns, "fb_access");
        DeviceStateCursorReader deviceStateReader = new DeviceStateCursorReader(fbAccessIndex);
        return new AccountCursorReader(idReader, baseRevisionIndex, clientUuidIndex, repositoryBuiltIndex, emailIndex, colornoteIdIndex, fbAccessIndex, fbUserNameIndex, tokenReader, stateReader, deviceStateReader);
    }

    /**
     * The oldest layout stores the email and the second id as plain strings, and each non-null one
     * becomes an identity. fb_access holds a bare access-token JSON. If it parses, the account
     * authenticates as FACEBOOK with an empty user id and a profile holding only the stored name.
     * Otherwise it authenticates by email.
     */
    private Account2 readV1(Cursor cursor, long id, long baseRevision, UUID clientUuid,
                            AccountTime repositoryBuilt) throws SyncProtocolException {
        IdentitySet identities = new IdentitySet();
        String email = CursorReader.getValue(cursor, emailIndex, String.class);
        String colornoteId = CursorReader.getValue(cursor, colornoteIdIndex, String.class);

        if (email != null) {
            sm.sync.AccountInfo accountInfo = new sm.sync.AccountInfo(AccountType.EMAIL, email);
            identities.email.put(email, accountInfo);
        }
        if (colornoteId != null) {
            sm.sync.AccountInfo accountInfo = new sm.sync.AccountInfo(AccountType.COLORNOTE, colornoteId);
            identities.colornote.put(colornoteId, accountInfo);
        }

        Authentication authentication;
        JsonCodec codec = new JsonCodec(true);

        String fbUserName;
        String fbAccess = CursorReader.getValue(cursor, fbAccessIndex, String.class);
        fbUserName = CursorReader.getValue(cursor, fbUserNameIndex, String.class);

        // A null result here selects the email branch below.
        AccessToken accessToken = codec.parseWith(fbAccess, AccessTokenFields.INSTANCE);

        if (accessToken != null) {
            AccountType fbAuthMethod = AccountType.FACEBOOK;
            String fbUserId = "";
            authentication = new Authentication(AccountType.FACEBOOK, fbUserId, accessToken);
            Profile profile = new Profile(null, fbUserName, null, null, null, null, null, null, null);
            sm.sync.AccountInfo accountInfo = new sm.sync.AccountInfo(fbAuthMethod, fbUserId, profile);
            identities.facebook.put(fbUserId, accountInfo);
        } else {
            String localUserId = email;

            if (localUserId == null) {
                // With no access token and no email there is nothing to authenticate with. V1 is
                // the last fallback, so this exception leaves parseCursor.
                throw new SyncProtocolException();
            }

            authentication = new Authentication(AccountType.EMAIL, localUserId, new EmailCredential(email));
        }

        // The V1 layout stores none of these fields, so they get fixed defaults: epoch-zero times,
        // wipe-out version 0 and auto-sync off. No token and no encryption key are set either.
        AccountTime createdTime = new AccountTime(0);
        AccountTime lastAuthTime = new AccountTime(0);
        int wipeOutVerion = 0;
        boolean autoSyncEnabled = false;

        AccountState accountState = new AccountState(id, null, createdTime, lastAuthTime, repositoryBuilt,
                wipeOutVerion, identities, null, autoSyncEnabled, null);
        // The false flag marks the account as not hidden; readV2 takes the same flag from the
        // stored hidden field instead.
        AccountStateLocal stateLocal = new AccountStateLocal(accountState, false, null);
        DeviceState deviceState = DeviceState.create(authentication);
        return new Account2(id, baseRevision, clientUuid, null, repositoryBuilt, stateLocal, deviceState);
    }

    /**
     * In the V2 layout, fb_access holds JSON with auth_method, creds and, optionally,
     * external_userinfo. fb_user_name holds JSON with encryption keys and a hidden flag. The auth
     * method decides how the local user id and the Authentication are built. Any method other than
     * EMAIL, GOOGLE or FACEBOOK throws, which sends parseCursor on to V1.
     */
    private Account2 readV2(Cursor cursor, long id, long baseRevision, UUID clientUuid,
                            AccountTime repositoryBuilt) throws SyncProtocolException {
        IdentitySet identities = new IdentitySet();
        String email = CursorReader.getValue(cursor, emailIndex, String.class);
        String colornoteId = CursorReader.getValue(cursor, colornoteIdIndex, String.class);

        if (email != null) {
            sm.sync.AccountInfo accountInfo = new sm.sync.AccountInfo(AccountType.EMAIL, email);
            identities.email.put(email, accountInfo);
        }
        if (colornoteId != null) {
            sm.sync.AccountInfo accountInfo = new sm.sync.AccountInfo(AccountType.COLORNOTE, colornoteId);
            identities.colornote.put(colornoteId, accountInfo);
        }

        Credentials credentials;
        JsonCodec codec = new JsonCodec(true);


        String fbAccess = CursorReader.getNonNull(cursor, fbAccessIndex, String.class);
        credentials = codec.parseWith(fbAccess, new CredentialsParser());
        if (credentials == null) {
            throw new SyncProtocolException();
        }

        String fbUserName = CursorReader.getNonNull(cursor, fbUserNameIndex, String.class);
        LocalAccountInfo fbLocalAccount;
        // Malformed local-info JSON is tolerated: the account is then read with no encryption keys
        // and with hidden set to true. A null parse result still fails below.
        try {
            fbLocalAccount = codec.parseWith(fbUserName, new AccountInfoParser());
        } catch (SyncProtocolException ex) {
            fbLocalAccount = new LocalAccountInfo(null, true);
        }
        if (fbLocalAccount == null) {
            throw new SyncProtocolException();
        }

        Authentication authentication;
        AccountType authMethod = credentials.type;

        String localUserId;
        Profile profile;

        if (AccountType.EMAIL.equals(authMethod)) {
            localUserId = email;

            if (localUserId == null) {
                throw new SyncProtocolException();
            }
            authentication = new Authentication(authMethod, localUserId, new EmailCredential(localUserId));

        } else if (AccountType.GOOGLE.equals(authMethod)) {
            GoogleProfile googleProfile;
            // CredentialsParser pairs GOOGLE with GoogleProfileParser, so this cast normally
            // holds. A mismatch becomes a protocol error, which triggers the V1 fallback.
            try {
                googleProfile = (GoogleProfile) credentials.profile;
            } catch (ClassCastException ex) {
                throw new SyncProtocolException(ex);
            }
            // The profile is optional for GOOGLE. Without it, the email column supplies the user
            // id and must be present.
            if (googleProfile != null) {
                localUserId = googleProfile.email;
            } else {
                if (email == null) {
                    throw new SyncProtocolException();
                }
                localUserId = email;
            }

            identities.google.put(email, new sm.sync.AccountInfo(authMethod, localUserId));
            GoogleCredential googleCredential = null;
            // For GOOGLE, creds are parsed by AuthTokenConverter. If that value is not a
            // GoogleCredential, the failed cast is ignored and the Authentication carries a null
            // credential.
            try {
                googleCredential = (GoogleCredential) credentials.credentials;
            } catch (ClassCastException ex) {
                // do nothing
            }
            authentication = new Authentication(authMethod, email, googleCredential);

        } else if (AccountType.FACEBOOK.equals(authMethod)) {
            // For FACEBOOK, failed casts leave the token or the profile null instead of aborting.
            AccessToken accessToken = null;
            FacebookProfile facebookProfile = null;
            try {
                accessToken = (AccessToken) credentials.credentials;
            } catch (ClassCastException ex) {
                // do nothing
            }
            try {
                facebookProfile = (FacebookProfile) credentials.profile;
            } catch (ClassCastException ex) {
                // do nothing
            }
            String fbLocalUserId;
            if (facebookProfile != null) {
                fbLocalUserId = facebookProfile.id;
                profile = new Profile(
                        facebookProfile.updatedTime,
                        facebookProfile.name,
                        facebookProfile.firstName,
                        facebookProfile.lastName,
                        facebookProfile.gender,
                        facebookProfile.locale,
                        null, null, null);
            } else {
                // Without a profile, the identity is keyed by an empty id, as in readV1.
                fbLocalUserId = "";
                profile = null;
            }
            identities.facebook.put(fbLocalUserId, new sm.sync.AccountInfo(authMethod, fbLocalUserId, profile));

            authentication = new Authentication(authMethod, fbLocalUserId, accessToken);

        } else {
            throw new SyncProtocolException();
        }

        AccountTime createdTime = new AccountTime(0);
        AccountTime lastAuthTime = new AccountTime(0);
        int wipeOutVerion = 0;
        boolean autoSyncEnabled = false;


        // The encryption key and hidden flag come from the fb_user_name JSON. The other state
        // fields use the same defaults as V1.
        AccountState accountState = new AccountState(id, fbLocalAccount.encryptionKey, createdTime, lastAuthTime, repositoryBuilt,
                wipeOutVerion, identities, null, autoSyncEnabled, null);
        AccountStateLocal stateLocal = new AccountStateLocal(accountState, fbLocalAccount.hidden, null);
        DeviceState deviceState = DeviceState.create(authentication);
        return new Account2(id, baseRevision, clientUuid, null, repositoryBuilt, stateLocal, deviceState);

    }

    /**
     * The newest layout delegates to the three sub-readers built in create. Only this layout puts
     * an auth token into the Account2; the older ones pass null.
     */
    private Account2 readV3(Cursor cursor, long id, long baseRevision, UUID clientUuid,
                            AccountTime repositoryBuilt) throws SyncProtocolException {

        Optional<AuthToken> optionalToken = tokenReader.parseCursor(cursor);
        AuthToken token = optionalToken.isPresent() ? optionalToken.get() : null;
        AccountStateLocal stateLocal = stateReader.parseCursor(cursor);
        DeviceState deviceState = deviceStateReader.parseCursor(cursor);
        return new Account2(id, baseRevision, clientUuid, token, repositoryBuilt, stateLocal, deviceState);

    }


    /**
     * The shared columns are read before any layout attempt. A null or unparseable base revision,
     * client UUID or repository time therefore throws at once, with no fallback. Only
     * SyncProtocolException triggers the next layout, and V3 and V2 failures are logged at FINE
     * and dropped. Only the V1 exception reaches the caller, and any other exception type escapes
     * immediately.
     */
    @Override
    public Account2 parseCursor(Cursor cursor) throws SyncProtocolException {
        long id = idReader.parseCursor(cursor);

        long baseRevision = CursorReader.getNonNull(cursor, baseRevisionIndex, Long.class);
        UUID clientUuid = CursorReader.getParsedNonNull(cursor, clientUuidIndex, String.class, UuidConverter.INSTANCE);
        AccountTime repositoryBuilt = CursorReader.getParsedNonNull(cursor, repositoryBuiltIndex,
                Long.class, AccountTime.FROM_MILLIS);

        try {
            return readV3(cursor, id, baseRevision, clientUuid, repositoryBuilt);
        } catch (SyncProtocolException ex) {
            logger.log(Level.FINE, "reading Account (V3) failed", ex);
            logger.log(Level.FINE, "trying to read Account as V2");
        }

        // If parsing failed, Account may be saved in V2 format
        try {
            return readV2(cursor, id, baseRevision, clientUuid, repositoryBuilt);
        } catch (SyncProtocolException ex) {
            logger.log(Level.FINE, "reading Account (as V2) failed", ex);
            logger.log(Level.FINE, "trying to read Account as V1");
        }

        // Last resort: read Account in V1 format
        return readV1(cursor, id, baseRevision, clientUuid, repositoryBuilt);

    }



    /**
     * Common supertype with no members, so that Credentials can hold either profile kind.
     */
    static class ExternalProfile {
    }

    static class GoogleProfile extends ExternalProfile {
        final String email;
        final boolean verified;

        GoogleProfile(String email, boolean verified) {
            this.email = email;
            this.verified = verified;
        }
    }

    /**
     * Both email and isVerified are required keys. Formatting throws, so this class only reads.
     */
    static class GoogleProfileParser extends MapRecordConverter<GoogleProfile> {

        @Override
        public GoogleProfile parseNotNull(Map<String, Object> values) throws Exception {
            String email = require(values, "email", String.class);
            Boolean verified = require(values, "isVerified", Boolean.class);
            return new GoogleProfile(email, verified);
        }

        @Override
        public void formatNotNull(GoogleProfile value, Map<String, Object> values) {
            throw new UnsupportedOperationException();
        }
    }

    static class FacebookProfile extends ExternalProfile {
        final String id;
        final String name;
        final String firstName;
        final String lastName;
        final String gender;
        final String locale;
        final String updatedTime;

        FacebookProfile(String id, String name, String firstName, String lastName, String gender,
                        String locale, String updatedTime) {
            this.id = id;
            this.name = name;
            this.firstName = firstName;
            this.lastName = lastName;
            this.gender = gender;
            this.locale = locale;
            this.updatedTime = updatedTime;
        }
    }

    /**
     * Only id is required. The other keys may be absent and then stay null in the profile.
     */
    static class FacebookProfileParser extends MapRecordConverter<FacebookProfile> {
        @Override
        public FacebookProfile parseNotNull(Map<String, Object> values) throws Exception {
            String id = require(values, "id", String.class);
            String name = get(values, "name", String.class);
            String firstName = get(values, "first_name", String.class);
            String lastName = get(values, "last_name", String.class);
            String gender = get(values, "gender", String.class);
            String locale = get(values, "locale", String.class);
            String updatedTime = get(values, "updated_time", String.class);
            return new FacebookProfile(id, name, firstName, lastName, gender, locale, updatedTime);
        }

        @Override
        public void formatNotNull(FacebookProfile value, Map<String, Object> values) {
            throw new UnsupportedOperationException();
        }
    }

    /**
     * Result of parsing the V2 fb_access JSON: the auth method, its credential value and an
     * optional external profile.
     */
    static class Credentials {
        final AccountType type;
        final ValueBase credentials;
        final ExternalProfile profile;

        Credentials(AccountType type, ValueBase credentials, ExternalProfile profile) {
            this.type = type;
            this.credentials = credentials;
            this.profile = profile;
        }
    }


    /**
     * The auth_method string is mapped by AuthMethodConverter. The method then picks the converter
     * for creds and decides how external_userinfo is treated: required for FACEBOOK, optional for
     * GOOGLE, ignored for EMAIL.
     */
    static class CredentialsParser extends MapRecordConverter<Credentials> {
        private final AuthMethodConverter authMethodConverter = new AuthMethodConverter();

        @Override
        public Credentials parseNotNull(Map<String, Object> values) throws SyncProtocolException {
            AccountType authMethod = require(values, "auth_method", authMethodConverter);
            ValueBase credentials;
            ExternalProfile profile;

            switch (authMethod) {
                case EMAIL:
                    credentials = require(values, "creds", new CredentialsConverter());
                    profile = null;
                    break;
                case FACEBOOK:
                    credentials = require(values, "creds", AccessTokenFields.INSTANCE);
                    profile = require(values, "external_userinfo", new FacebookProfileParser());
                    break;
                case GOOGLE:
                    credentials = require(values, "creds", AuthTokenConverter.INSTANCE);
                    profile = get(values, "external_userinfo", new GoogleProfileParser());
                    break;
                // Any other AccountType constant is rejected, so readV2 fails for it.
                default:
                    throw new SyncProtocolException();
            }
            return new Credentials(authMethod, credentials, profile);
        }

        @Override
        public void formatNotNull(Credentials value, Map<String, Object> values) {
            throw new UnsupportedOperationException();
        }
    }

    static class LocalAccountInfo {
        final EncryptionKeys encryptionKey;
        final boolean hidden;

        LocalAccountInfo(EncryptionKeys encryptionKey, boolean hidden) {
            this.encryptionKey = encryptionKey;
            this.hidden = hidden;
        }
    }

    /**
     * Both keys are optional. A missing NEK key leaves the encryption keys null.
     */
    static class AccountInfoParser extends MapRecordConverter<LocalAccountInfo> {
        private final EncryptionKeysCodec encryptionKeysCodec = new EncryptionKeysCodec();

        @Override
        public LocalAccountInfo parseNotNull(Map<String, Object> values) {
            EncryptionKeys enk = get(values, "NEK", encryptionKeysCodec);
            Number hiddenValue = get(values, "hidden", Number.class);
            // hidden is stored as a number. Any non-zero value means true and an absent value or 0
            // means false; for example, 2 gives true.
            boolean hidden = hiddenValue != null && hiddenValue.intValue() != 0;
            return new LocalAccountInfo(enk, hidden);
        }

        @Override
        public void formatNotNull(LocalAccountInfo value, Map<String, Object> values) {
            throw new UnsupportedOperationException();
        }
    }
}
