/*
 * Wraps PendingIntent.getActivity and getBroadcast. It adds FLAG_IMMUTABLE or FLAG_MUTABLE to the
 * caller's flags only when FeatureFlags reports support for that flag. Every call uses request
 * code 0, so two intents that differ only in extras resolve to the same PendingIntent.
 */
package app.notify;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import sm.util.FeatureFlags;

public class PendingIntentFactory {

    public static PendingIntent getImmutableActivity(Context context, Intent intent, int flags) {
        if (FeatureFlags.supportsImmutableFlag()) {
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }

        return PendingIntent.getActivity(context, 0, intent, flags);
    }

    public static PendingIntent getMutableActivity(Context context, Intent intent, int flags) {
        if (FeatureFlags.supportsMutableFlag()) {
            flags |= PendingIntent.FLAG_MUTABLE;
        }

        return PendingIntent.getActivity(context, 0, intent, flags);
    }

    public static PendingIntent getMutableBroadcast(Context context, Intent intent, int flags) {
        if (FeatureFlags.supportsMutableFlag()) {
            flags |= PendingIntent.FLAG_MUTABLE;
        }

        return PendingIntent.getBroadcast(context, 0, intent, flags);
    }

}
