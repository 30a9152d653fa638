/*
 * Shortens a stack trace to the frames worth reporting. The first frame is always kept, later
 * frames are kept only when their class name starts with a registered prefix, and each run of
 * dropped frames becomes a single null marker. For example, with the prefix androidx, frames
 * [app.A, app.B, androidx.C, app.D, app.E] become [app.A, null, androidx.C, null].
 */
package sm.log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.TreeSet;

class StackTraceFilter {
    /**
     * An empty prefix would match every class name, so every frame would be kept.
     */
    final TreeSet<String> ignoredPrefixes = new TreeSet<String>();

    public boolean isIgnored(StackTraceElement element) {
        String className = element.getClassName();
        Iterator<String> it = ignoredPrefixes.iterator();
        while (it.hasNext()) {
            if (className.startsWith(it.next() + "")) {
                return true;
            }
        }
        return false;
    }

    /**
     * Collapses each run of consecutive null frames into a single null.
     */
    StackTraceElement[] removeNulls(StackTraceElement[] frames) {
        ArrayList<StackTraceElement> output = new ArrayList<StackTraceElement>();
        boolean previousNull = false;
        for (StackTraceElement element : frames) {
            // A null is kept only when the previous element was not null, so [A, null, null, B]
            // becomes [A, null, B].
            if (element != null || !previousNull) {
                output.add(element);
            }
            previousNull = element == null;
        }
        return output.toArray(new StackTraceElement[] {});
    }

    public StackTraceElement[] filter(StackTraceElement[] stackTrace) {
        return removeNulls(markIgnored(stackTrace));
    }

    /**
     * @param stackTrace
     * @return the frames, with every frame after the first whose class
     *         matches no prefix replaced by null
     */
    StackTraceElement[] markIgnored(StackTraceElement[] stackTrace) {
        ArrayList<StackTraceElement> output = new ArrayList<StackTraceElement>();
        for (int i = 0; i < stackTrace.length; i++) {
            StackTraceElement element = stackTrace[i];
            // Frame 0 is kept whatever its class, so the top frame always survives filtering.
            if (i == 0 || isIgnored(element)) {
                output.add(element);
            } else {
                output.add(null);
            }
        }
        StackTraceElement[] array = new StackTraceElement[] {};
        return output.toArray(array);
    }

    void addIgnoredPrefix(String prefix) {
        ignoredPrefixes.add(prefix);
    }
}
