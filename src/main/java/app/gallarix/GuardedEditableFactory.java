/*
 * Editable factory whose Editables catch the IndexOutOfBoundsException and
 * IllegalArgumentException that SpannableStringBuilder.setSpan throws on bad ranges or flags. Each
 * one is sent to ErrorReporter instead of crashing the caller. A single shared instance is handed
 * out by getInstance.
 */
package app.gallarix;

import android.text.Editable;
import android.text.SpannableStringBuilder;

import sm.log.ErrorReporter;

public class GuardedEditableFactory extends Editable.Factory {
    private static GuardedEditableFactory instance = new GuardedEditableFactory();
    public static Editable.Factory getInstance() {
        return instance;
    }

    @Override
    public Editable newEditable(CharSequence source) {
        return new GuardedEditable(source);
    }

    public static class GuardedEditable extends SpannableStringBuilder {
        public GuardedEditable(CharSequence source) {
            super(source);
        }

        @Override
        public void setSpan(Object what, int start, int end, int flags) {
            // On either exception the span is not set and the call returns normally. The two
            // report titles tell the cases apart.
            try {
                super.setSpan(what, start, end, flags);
            } catch (IndexOutOfBoundsException e) {
                ErrorReporter
                        .defaultReport()
                        .title("GuardedEditable setSpan 1")
                        .exception(e)
                        .send();
            }
            catch (IllegalArgumentException e) {
                ErrorReporter
                        .defaultReport()
                        .title("GuardedEditable setSpan 2")
                        .exception(e)
                        .send();
            }
        }
    }
}
