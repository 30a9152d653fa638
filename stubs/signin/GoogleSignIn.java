/*
 * Tokens and codes live in process-wide maps: a token is never removed, so tokenInfo still names
 * its account after the stated 3600 seconds, where Google's token-info endpoint rejects an expired
 * token.
 */
package signin;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.net.Uri;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for Google sign-in, a sign-in service that is not rebuilt here. After its own screens
 * the real service hands the app an OAuth token response for the Google account the user picks.
 * This one picks the account itself (the hinted one, else the first Google account on the device),
 * issues a random access token for it (in the browser sign-in, through a one-time code on the
 * redirect), and answers the token look-up that the sync server's
 * replacement makes, as the provider's token-info endpoint would.
 */
public final class GoogleSignIn {
    public static final String ACCOUNT_TYPE = "com.google";

    private static final Map<String, String> issued = new ConcurrentHashMap<>();
    private static final Map<String, String> codes = new ConcurrentHashMap<>();

    private GoogleSignIn() {
    }

    /**
     * Returns the token response {access_token, expires_in} for the picked account, or null when
     * the device has no such account (the user could not sign in).
     */
    public static Map<String, Object> signIn(Context context, String accountHint) {
        String email = pickAccount(context, ACCOUNT_TYPE, accountHint);
        return email == null ? null : issue(issued, email);
    }

    /**
     * The browser sign-in, for its screens: the redirect URI that the browser ends on, with the
     * request's state and a one-time code for the picked account; null when the device has none.
     */
    public static Uri authorize(Context context, String accountHint, String redirectUri, String state) {
        String email = pickAccount(context, ACCOUNT_TYPE, accountHint);
        if (email == null) {
            return null;
        }
        String code = UUID.randomUUID().toString();
        codes.put(code, email);
        return Uri.parse(redirectUri).buildUpon().appendQueryParameter("state", state).appendQueryParameter("code", code).build();
    }

    /** The token response for a code from authorize, given once; null for an unknown code. */
    public static Map<String, Object> exchangeCode(String code) {
        String email = code == null ? null : codes.remove(code);
        return email == null ? null : issue(issued, email);
    }

    /** The account a token was issued for, or null for a token this service never issued. */
    public static String tokenInfo(String accessToken) {
        return accessToken == null ? null : issued.get(accessToken);
    }

    static String pickAccount(Context context, String type, String hint) {
        Account[] accounts = AccountManager.get(context).getAccountsByType(type);
        for (Account account : accounts) {
            if (hint == null || account.name.equalsIgnoreCase(hint)) {
                return account.name;
            }
        }
        return null;
    }

    static Map<String, Object> issue(Map<String, String> registry, String accountName) {
        String token = UUID.randomUUID().toString();
        registry.put(token, accountName);
        Map<String, Object> response = new HashMap<>();
        response.put("access_token", token);
        response.put("expires_in", 3600);
        return response;
    }
}
