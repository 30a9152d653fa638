/*
 * Item click listener that passes a click on to onDebouncedItemClick only when more than a minimum
 * interval has passed since the last click it let through. The interval is 200 ms by default and
 * is measured with SystemClock.uptimeMillis.
 */
package app.gallarix;

import android.os.SystemClock;
import android.view.View;
import android.widget.AdapterView;

public abstract class DebouncedItemClickListener implements AdapterView.OnItemClickListener {

    private final long minIntervalMillis;

    private Long lastClickTime;

    public DebouncedItemClickListener() {
        this(200);
    }

    public DebouncedItemClickListener(long minIntervalMillis) {
        this.minIntervalMillis = minIntervalMillis;
    }


    @Override
    public void onItemClick(
            AdapterView<?> adapterView,
            View view,
            int position,
            long id) {

        long currentTime = SystemClock.uptimeMillis();

        // Null means no click has been accepted yet, so the first click always passes. Only
        // accepted clicks update the time: with 200 ms, clicks at 1000, 1150 and 1201 run, drop
        // and run. A click at exactly 1200 would drop, because the test is strict.
        if (lastClickTime == null || currentTime - lastClickTime > minIntervalMillis) {
            onDebouncedItemClick(adapterView, view, position, id);
            lastClickTime = currentTime;
        }
    }

    public abstract void onDebouncedItemClick(
            AdapterView<?> adapterView,
            View view,
            int position,
            long id);
}
