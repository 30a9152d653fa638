/*
 * Wraps the stored OAuth request state from SyncPrefs. Each getInstance call makes a new store,
 * but all of them read the same preference.
 */
package oauth;

import android.content.Context;

import com.sylalor.colornote.data.SyncPrefs;

/**
 * The state value of the pending browser sign-in request, kept in the sync preferences, against
 * which a redirect's state is checked.
 */
public class OAuthSessionStore {
    private final Context context;

    private OAuthSessionStore(Context context) {
        // The application context is kept so that a store does not hold an activity alive.
        this.context = context.getApplicationContext();
    }

    public static OAuthSessionStore getInstance(Context context) {
        return new OAuthSessionStore(context);
    }

    public String getState() {
        return SyncPrefs.getOAuthRequestedState(context);
    }

    /** True only for the state of the request made last; an unknown or missing state is refused. */
    public boolean matchesStoredToken(String state) {
        String stored = getState();
        // A null stored state refuses every value, null included.
        return stored != null && stored.equals(state);
    }
}
