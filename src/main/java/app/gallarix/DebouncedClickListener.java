/*
 * Drops repeat clicks on a view that arrive within intervalMs (default 200) of the last accepted
 * one. Click times are kept per view in a weak map, read from the uptime clock.
 */
package app.gallarix;

import android.os.SystemClock;
import android.view.View;

import java.util.Map;
import java.util.WeakHashMap;

public abstract class DebouncedClickListener implements View.OnClickListener {
    private final long intervalMs;
    private Map<View, Long> lastClickTimes;

    public DebouncedClickListener() {
        this(200);
    }

    public DebouncedClickListener(long intervalMs) {
        this.intervalMs = intervalMs;
        this.lastClickTimes = new WeakHashMap<>();
    }

    public abstract void onDebouncedClick(View v);

    @Override
    public final void onClick(View v) {
        Long lastClickTime = lastClickTimes.get(v);
        long now = SystemClock.uptimeMillis();
        // Only accepted clicks reset the timer: with clicks at 0, 150 and 250 ms, the one at 150
        // is dropped and 250 passes.
        if (lastClickTime == null || (now - lastClickTime) > intervalMs) {
            onDebouncedClick(v);
            lastClickTimes.put(v, now);
        }
    }
}
