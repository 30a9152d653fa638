/*
 * Builds a view intent for managing a subscription, and checks premium status through the account
 * tracker that AppHolder returns.
 */
package app.layout;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.sylalor.colornote.AppHolder;

import sm.sync.Account2;
import sm.sync.ActiveAccountTracker;

public class SubscriptionUtils {

    // subscription management intent
    public static Intent buildSubscriptionIntent(ActiveAccountTracker app, boolean direct) {
        // Without a license, the intent opens the store's general subscriptions page; with one,
        // the product id is appended directly to a management URL prefix.
        Account2 account = app.getAccount();
        Uri uri;
        if (account.state.license == null) {
            uri = Uri.parse("https://play.google.com/store/account/subscriptions");
        } else {
            uri = Uri.parse("https://contact.example/manage"+ account.state.license.getProductId().id);
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(uri);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Restricts the intent to the store app package, while FLAG_ACTIVITY_NEW_TASK lets it
        // start from a non-activity context.
        if (direct) {
            intent.setPackage("com.android.vending");
        }
        return intent;
    }

    // quick check if user-has purchased the premium-license
    public static boolean hasActiveSubscription(Context context) {
        ActiveAccountTracker app = AppHolder.accountManagerFor(context);
        // No tracker for the context counts as not premium.
        if (app == null) {
            return false;
        }
        return app.isPremium();
    }

}
