/*
 * Reads and writes two boolean beta flags in the private "user_pref" preferences. Both flags read
 * false until stored, and only the "beta_test" flag has a setter here.
 */
package app.store;

import android.content.Context;
import android.content.SharedPreferences;

public class BetaPrefs {
    public static boolean isBetaTest(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("user_pref", Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean("beta_test", false);
    }

    public static boolean isBetaUser(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("user_pref", Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean("beta_user", false);
    }

    public static void enableBetaTest(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("user_pref", Context.MODE_PRIVATE);
        SharedPreferences.Editor e = sharedPreferences.edit();
        e.putBoolean("beta_test", true);
        // apply() saves in the background, but reads in the same process see true right after this
        // call.
        e.apply();
    }
}
