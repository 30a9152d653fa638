/*
 * Gate for incoming intents. An intent passes only when its extras carry, under
 * ActionDialogFragment.ACTION_KEY, one of the five action strings that fragment defines.
 */
package sm.validation;

import android.content.Intent;
import android.os.Bundle;

import sm.dialog.ActionDialogFragment;

/**
 * Tells whether an incoming app-action intent names one of the actions the app handles.
 */
public class IntentChecker {

    public static boolean isSupportedIntent(Intent intent) {
        // A null intent and an intent without extras both count as unsupported rather than raising
        // an exception.
        if (intent == null) {
            return false;
        }
        Bundle extras = intent.getExtras();
        if (extras == null) {
            return false;
        }
        String action = extras.getString(ActionDialogFragment.ACTION_KEY);
        // The constants come first in each equals, so a missing key, which gives a null action,
        // just yields false.
        return ActionDialogFragment.GET_DIGITAL_DOCUMENT_ACTION.equals(action)
                || ActionDialogFragment.UPDATE_DIGITAL_DOCUMENT_ACTION.equals(action)
                || ActionDialogFragment.GET_ITEM_LIST_ACTION.equals(action)
                || ActionDialogFragment.UPDATE_ITEM_LIST_ACTION.equals(action)
                || ActionDialogFragment.OPEN_APP_FEATURE_ACTION.equals(action);
    }
}
