/*
 * Unlike Facebook login, no dialog appears, the first Facebook-type account is taken, and issued
 * tokens never expire.
 */
package signin;

import android.content.Context;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for Facebook login, a sign-in service that is not rebuilt here. It hands the app an
 * access token for the Facebook account signed in on the device (an account of the Facebook app's
 * type), and answers the token look-up that the sync server's replacement makes.
 */
public final class FacebookLogin {
    public static final String ACCOUNT_TYPE = "com.facebook.auth.login";

    private static final Map<String, String> issued = new ConcurrentHashMap<>();

    private FacebookLogin() {
    }

    /** Returns {access_token, expires_in}, or null when no Facebook account is on the device. */
    public static Map<String, Object> logIn(Context context) {
        String user = GoogleSignIn.pickAccount(context, ACCOUNT_TYPE, null);
        return user == null ? null : GoogleSignIn.issue(issued, user);
    }

    /** The user a token was issued for, or null. */
    public static String tokenInfo(String accessToken) {
        return accessToken == null ? null : issued.get(accessToken);
    }
}
