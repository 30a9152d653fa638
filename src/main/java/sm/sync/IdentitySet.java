/*
 * Keeps one mutable map per authority, each keyed by identity id. forType picks the map for a
 * type, and all builds from these maps the etag map that IdentitiesEtagsCodec can format.
 */
package sm.sync;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * The identities linked to an account, one map per authority, keyed by identity id.
 */
public class IdentitySet implements Serializable {
    public final Map<String, AccountInfo> email = new HashMap<String, AccountInfo>();
    public final Map<String, AccountInfo> google = new HashMap<String, AccountInfo>();
    public final Map<String, AccountInfo> facebook = new HashMap<String, AccountInfo>();
    public final Map<String, AccountInfo> colornote = new HashMap<String, AccountInfo>();

    public Map<String, AccountInfo> forType(AccountType type) {
        switch (type) {
            case EMAIL:
                return email;
            case GOOGLE:
                return google;
            case FACEBOOK:
                return facebook;
            // Every type other than EMAIL, GOOGLE and FACEBOOK falls through to the fourth map.
            default:
                return colornote;
        }
    }

    /**
     * The profile etag of every identity, by authority and id, as sent with each sync.
     */
    public Map<AccountType, Map<String, String>> all() {
        Map<AccountType, Map<String, String>> etags = new HashMap<AccountType, Map<String, String>>();
        // Every AccountType gets an entry, an empty map when it has no identities, so the result
        // always has all types as keys.
        for (AccountType type : AccountType.values()) {
            Map<String, String> ids = new HashMap<String, String>();
            for (AccountInfo info : forType(type).values()) {
                // An identity without a profile maps to a null etag rather than being left out.
                ids.put(info.id, info.profile != null ? info.profile.etag : null);
            }
            etags.put(type, ids);
        }
        return etags;
    }

    @Override
    public String toString() {
        return String.format("IdentitySet(email=%s google=%s facebook=%s colornote=%s)", email.keySet(),
                google.keySet(), facebook.keySet(), colornote.keySet());
    }
}
