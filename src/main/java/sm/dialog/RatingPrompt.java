/*
 * Decides when to ask the user for a store rating and shows that prompt. Its state lives in the
 * default shared preferences. `RATING_INSTALL_TIME` records the first call to `promptForRating`.
 * `RATING_TIME` holds the earliest time of the next prompt, and the value 1 means never prompt
 * again. `promptForRating` shows nothing until eight days after that first call, then shows a
 * dialog: "rate" opens the market page and stops all future prompts, while remind-later and cancel
 * push the next prompt back. `shouldPrompt` checks the `RATING_TIME` condition without the
 * install-time wait and without showing anything.
 */
package sm.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.preference.PreferenceManager;

import java.util.List;

import com.sylalor.colornote.R;

import app.layout.Analytics;
import sm.layout.AppConfig;

public class RatingPrompt {

    /**
     * An unset `RATING_TIME` reads as 0, which counts as due. When no app can open the market
     * link, 1 is stored so that every later call returns false.
     */
    public static boolean shouldPrompt(Context context) {
        if (!AppConfig.ratingEnabled) {
            return false;
        }
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        long promptTime = prefs.getLong("RATING_TIME", 0);
        long currentTime = System.currentTimeMillis();

        // The value 1 is also less than the current time, so it has to be excluded explicitly.
        if (promptTime <= currentTime && promptTime != 1) {
            if (!RatingPrompt.canOpenMarket(context)) {
                SharedPreferences.Editor edit = prefs.edit();
                edit.putLong("RATING_TIME", 1);
                edit.commit();
                return false;
            }
            return true;
        }
        return false;
    }

    public static boolean canHandleIntent(Context context, Intent intent) {
        PackageManager pm = context.getPackageManager();

        // `MATCH_DEFAULT_ONLY` counts only activities that accept the default category, which
        // `startActivity` with this intent would need.
        List<ResolveInfo> activities = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        int len = activities.size();
        return (len > 0);
    }

    public static boolean canOpenMarket(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName()));
        return canHandleIntent(context, intent);
    }

    public static boolean promptForRating(final Activity activity) {
        final Context context = activity;
        if (!AppConfig.ratingEnabled) {
            return false;
        }


        // no app can open the market link
        if (!RatingPrompt.canOpenMarket(activity)) {
            return false;
        }


        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);


        // The first call only records the time and returns false, so the dialog never appears on
        // that call.
        if (!prefs.contains("RATING_INSTALL_TIME")) {
            SharedPreferences.Editor edit = prefs.edit();
            edit.putLong("RATING_INSTALL_TIME", System.currentTimeMillis());
            edit.commit();
            return false;
        }

        long current = System.currentTimeMillis();
        long installTime = prefs.getLong("RATING_INSTALL_TIME", current);
        long duration = current - installTime;

        // 8 × 24 × 3600 × 1000 = 691,200,000 ms, which is eight days. For example, a first call
        // five days ago gives a shorter duration, so the method returns false.
        if (duration < 8 * 24 * 3600L * 1000L) {
            return false;
        }

        long promptTime = prefs.getLong("RATING_TIME", 0);

        // Same due check as `shouldPrompt`: 0 (unset) or a past time shows the dialog, and 1 never
        // does.
        if (promptTime <= current && promptTime != 1) {
            androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(activity);
            builder.setTitle(R.string.rating_dialog_title);
            builder.setMessage(R.string.rating_message);

            builder.setPositiveButton(R.string.rating_rate_now_button, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Analytics.logEvent(context, "RATE", "SELECTION", "RESULT", "YES");
                    SharedPreferences.Editor edit = prefs.edit();
                    // Storing 1 after "rate" disables all future prompts.
                    edit.putLong("RATING_TIME", 1);
                    edit.commit();

                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="
                            + context.getPackageName()));
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                    context.startActivity(intent);
                }
            });
            builder.setNegativeButton(R.string.rating_remind_later_button, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Analytics.logEvent(context, "RATE", "SELECTION", "RESULT", "NO");
                    SharedPreferences.Editor edit = prefs.edit();
                    // 180 days is 15,552,000,000 ms, which is beyond int range; the long literals
                    // keep the product from overflowing.
                    edit.putLong("RATING_TIME", System.currentTimeMillis() + 180 * 24 * 3600L * 1000L);
                    edit.commit();
                }
            });
            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    Analytics.logEvent(context, "RATE", "SELECTION", "RESULT", "CANCEL");
                    SharedPreferences.Editor edit = prefs.edit();
                    // Dismissing the dialog without choosing delays the next prompt by 90 days,
                    // half the remind-later delay.
                    edit.putLong("RATING_TIME", System.currentTimeMillis() + 90 * 24 * 3600L * 1000L);
                    edit.commit();
                }
            });
            androidx.appcompat.app.AlertDialog ad = builder.create();
            ad.show();
            // Returns true only when the dialog was shown.
            return true;
        }
        return false;
    }
}
