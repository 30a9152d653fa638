/*
 * Stand-in for the Facebook SDK's suggested-events recorder, which sends the text of clicked views
 * to Facebook. The SDK is not rebuilt here: nothing leaves this machine, the view is only logged.
 */
package sm.layout;

import android.view.View;

import java.util.logging.Logger;

final class ViewLogger {
    static final Companion Companion = new Companion();

    static final class Companion {
        private static final Logger LOG = Logger.getLogger("ColorNote.ViewLogger");

        void record(View view, View rootView, String activityName) {
            LOG.fine("View in " + activityName + ": " + ViewCollector.getText(view));
        }
    }

    private ViewLogger() {
    }
}
