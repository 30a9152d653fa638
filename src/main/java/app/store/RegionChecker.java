/*
 * Singleton check that takes a country code from the SIM, then from the network, then from the
 * default Locale, and compares it with "cn".
 */
package app.store;

import android.content.Context;
import android.telephony.TelephonyManager;

import java.util.Locale;

/**
 * Tells from the SIM, the network and then the locale whether the device is in mainland China.
 */
public class RegionChecker {
    private static RegionChecker instance;
    private final Context context;

    private RegionChecker(Context context) {
        this.context = context;
    }

    public static synchronized RegionChecker getInstance(Context context) {
        if (instance == null) {
            // Keeps the application context, so the singleton holds no Activity.
            instance = new RegionChecker(context.getApplicationContext());
        }
        return instance;
    }

    public boolean isChinaRegion() {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String country = null;
        if (tm != null) {
            country = tm.getSimCountryIso();
            if (country == null || country.length() == 0) {
                country = tm.getNetworkCountryIso();
            }
        }
        // Also covers a missing TelephonyManager and a network code that is empty as well.
        if (country == null || country.length() == 0) {
            country = Locale.getDefault().getCountry();
        }
        // equalsIgnoreCase matches both the lowercase codes TelephonyManager gives and the
        // uppercase one from Locale.
        return "cn".equalsIgnoreCase(country);
    }
}
