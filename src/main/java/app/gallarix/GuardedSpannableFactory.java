/*
 * Spannable factory whose SpannableStrings catch an IndexOutOfBoundsException from setSpan, report
 * it to ErrorReporter and skip that span. getInstance hands out one shared factory.
 */
package app.gallarix;

import android.text.Spannable;
import android.text.SpannableString;

import sm.log.ErrorReporter;

public class GuardedSpannableFactory extends Spannable.Factory {
    private static GuardedSpannableFactory instance = new GuardedSpannableFactory();
    public static Spannable.Factory getInstance() {
        return instance;
    }

    @Override
    public Spannable newSpannable(CharSequence source) {
        return new GuardedSpannable(source);
    }

    public static class GuardedSpannable extends SpannableString {
        public GuardedSpannable(CharSequence source) {
            super(source);
        }

        @Override
        public void setSpan(Object what, int start, int end, int flags) {
            // Only out-of-range indices are caught here. Any other exception from setSpan still
            // reaches the caller.
            try {
                super.setSpan(what, start, end, flags);
            } catch (IndexOutOfBoundsException e) {
                ErrorReporter
                        .defaultReport()
                        .title("GuardedSpannable setSpan IndexOutOfBoundsException")
                        .exception(e)
                        .send();
            }
        }

    }
}
