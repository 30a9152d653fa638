/*
 * Records check and uncheck events from a list view so range selection can fill gaps. When the two
 * most recent checked positions are more than one apart, applyRange checks every position between
 * them. The suppressed flag ignores check callbacks caused by its own setItemChecked calls.
 */
package app.gallarix;

import android.widget.AbsListView;

import java.util.LinkedList;

public class SelectionTracker {

    /**
     * Most recent checked position first.
     */
    private LinkedList<Integer> positions = new LinkedList<>();

    private boolean suppressed = false;

    public boolean hasRange() {
        if (positions.size() < 2) return false;
        // Compares the two newest checks. For example, [7, 3] gives a step of 4, a range, while
        // [4, 3] gives 1, no range.
        int step = positions.get(0) - positions.get(1);
        return Math.abs(step) > 1;
    }

    public void reset() {
        positions.clear();
        suppressed = false;
    }

    public void selectAll(AbsListView view) {
        suppressed = true;
        for (int i = 0; i < view.getCount(); i++) {
            view.setItemChecked(i, true);
        }
        suppressed = false;
    }

    public void applyRange(AbsListView view) {
        if(hasRange()) {
            int start = positions.get(0);
            int end = positions.get(1);
            if (start > end) {
                int t = end;
                end = start;
                start = t;
            }
            suppressed = true;
            if (end < view.getCount()) {
                // The start is inclusive and the end exclusive. For 3..7 it checks 3 to 6, and 7
                // is already checked. Nothing is checked when the end is at or past the item
                // count.
                for (int i = start; i < end; i++) {
                    view.setItemChecked(i, true);
                }
            }
            suppressed = false;
            positions.clear();
        }
    }

    public void record(int position, boolean checked) {
        if (suppressed) return;
        Integer value = position;
        if (checked) {
            positions.addFirst(value);
        } else if (positions.contains(value)) {
            positions.remove(value);
        } else {
            positions.clear();
        }
    }

}
