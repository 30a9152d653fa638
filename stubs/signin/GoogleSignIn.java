package signin;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for Google sign-in, a sign-in service that is not rebuilt here. After its own screens
 * the real service hands the app an OAuth token response for the Google account the user picks.
 * This one picks the account itself (the hinted one, else the first Google account on the device),
 * issues a random access token for it, and answers the token look-up that the sync server's
 * replacement makes, as the provider's token-info endpoint would.
 */
public final class GoogleSignIn {
    public static final String ACCOUNT_TYPE = "com.google";

    private static final Map<String, String> issued = new ConcurrentHashMap<>();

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
