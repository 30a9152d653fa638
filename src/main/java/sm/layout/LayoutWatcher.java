/*
 * Watches an activity's view tree, both on attach and after each global layout pass. Each time, it
 * walks every child of the root view and hands each view that ViewFilter does not exclude, and
 * whose text is 1 to 300 characters long, to ViewLogger with the activity's local class name.
 * Registry.start creates or reuses one watcher per activity and attaches it; stop removes it and
 * detaches. The listening flag makes attach and detach take effect once each. Every entry point
 * first asks CrashShield whether this object or class is marked crashing and returns early if so;
 * otherwise it passes any throwable to CrashShield.
 */
package sm.layout;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewTreeObserver;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import sm.crashshield.CrashShield;
import sm.filter.ViewFilter;
import sm.views.ViewRootFinder;

public final class LayoutWatcher implements ViewTreeObserver.OnGlobalLayoutListener {
    public static final Registry companion = new Registry();
    /**
     * A plain HashMap with no locking, shared by every watcher, so start and stop should be called
     * from one thread.
     */
    private static final Map<Integer, LayoutWatcher> watchers = new HashMap<>();
    /**
     * Held weakly so the watcher does not keep a finished activity alive; scanViews skips its work
     * when get returns null.
     */
    private final WeakReference<Activity> activityRef;
    private final Handler mainHandler;
    private final AtomicBoolean listening;

    private LayoutWatcher(Activity activity) {
        this.activityRef = new WeakReference<>(activity);
        this.mainHandler = new Handler(Looper.getMainLooper());
        this.listening = new AtomicBoolean(false);
    }

    private final void scheduleScan() {
        if (CrashShield.isObjectCrashing(this)) {
            return;
        }
        try {
            LayoutWatcher watcher = this;
            Runnable runnable = () -> scanViews(watcher);
            // On the main thread the scan runs at once; from any other thread it is posted to the
            // main looper, so view access always happens on the UI thread.
            if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
                runnable.run();
            } else {
                this.mainHandler.post(runnable);
            }
        } catch (Throwable th) {
            CrashShield.handleThrowable(th, this);
        }
    }

    private static final void scanViews(LayoutWatcher layoutWatcher) {
        if (CrashShield.isObjectCrashing(LayoutWatcher.class)) {
            return;
        }
        try {
            try {
                View rootView = ViewRootFinder.getRootView(layoutWatcher.activityRef.get());
                Activity activity = layoutWatcher.activityRef.get();
                if (rootView != null && activity != null) {
                    List<View> childrenList = ViewCollector.collectChildren(rootView);
                    for (View view : childrenList) {
                        if (!ViewFilter.isIgnored(view)) {
                            String visibleText = ViewCollector.getText(view);
                            // Empty text and text over 300 characters are skipped: a label "Save"
                            // (4 characters) is recorded, a 301-character paragraph is not.
                            if (visibleText.length() > 0 && visibleText.length() <= 300) {
                                ViewLogger.Companion logger = ViewLogger.Companion;
                                String localClassName = activity.getLocalClassName();
                                logger.record(view, rootView, localClassName);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                // Scanning is best effort; failures are ignored.
            }

        } catch (Throwable th) {
            CrashShield.handleThrowable(th, LayoutWatcher.class);
        }
    }

    private final void registerListener() {
        if (CrashShield.isObjectCrashing(this)) {
            return;
        }
        try {
            // getAndSet returns the old value, so a second attach returns here. The flag is set
            // before the root and observer checks, so if either check fails it stays true and
            // later attaches do nothing until a detach clears it.
            if (this.listening.getAndSet(true)) {
                return;
            }
            View rootView = ViewRootFinder.getRootView(this.activityRef.get());
            if (rootView == null) {
                return;
            }
            ViewTreeObserver viewTreeObserver = rootView.getViewTreeObserver();
            if (!viewTreeObserver.isAlive()) {
                return;
            }
            viewTreeObserver.addOnGlobalLayoutListener(this);
            // Scans once right away, so views already laid out are covered before the next layout
            // pass.
            scheduleScan();
        } catch (Throwable th) {
            CrashShield.handleThrowable(th, this);
        }
    }

    private final void unregisterListener() {
        if (CrashShield.isObjectCrashing(this)) {
            return;
        }
        try {
            // Clears the flag only if it was set, so a detach without a matching attach removes
            // nothing.
            if (!this.listening.getAndSet(false)) {
                return;
            }
            View rootView = ViewRootFinder.getRootView(this.activityRef.get());
            if (rootView == null) {
                return;
            }
            ViewTreeObserver viewTreeObserver = rootView.getViewTreeObserver();
            // A dead ViewTreeObserver throws IllegalStateException on add or remove calls, which
            // is why both this method and registerListener check isAlive.
            if (!viewTreeObserver.isAlive()) {
                return;
            }
            viewTreeObserver.removeOnGlobalLayoutListener(this);
        } catch (Throwable th) {
            CrashShield.handleThrowable(th, this);
        }
    }

    @Override
    public void onGlobalLayout() {
        if (CrashShield.isObjectCrashing(this)) {
            return;
        }
        try {
            // Runs on every layout pass, and each pass triggers a full scan of the view tree.
            scheduleScan();
        } catch (Throwable th) {
            CrashShield.handleThrowable(th, this);
        }
    }

    public static final Map getWatchers() {
        if (CrashShield.isObjectCrashing(LayoutWatcher.class)) {
            return null;
        }
        try {
            return watchers;
        } catch (Throwable th) {
            CrashShield.handleThrowable(th, LayoutWatcher.class);
            return null;
        }
    }

    public static final void attach(LayoutWatcher layoutWatcher) {
        if (CrashShield.isObjectCrashing(LayoutWatcher.class)) {
            return;
        }
        try {
            layoutWatcher.registerListener();
        } catch (Throwable th) {
            CrashShield.handleThrowable(th, LayoutWatcher.class);
        }
    }

    public static final void detach(LayoutWatcher layoutWatcher) {
        if (CrashShield.isObjectCrashing(LayoutWatcher.class)) {
            return;
        }
        try {
            layoutWatcher.unregisterListener();
        } catch (Throwable th) {
            CrashShield.handleThrowable(th, LayoutWatcher.class);
        }
    }

    // Watchers are keyed by the activity's hash code.
    public static final class Registry {
        public final void start(Activity activity) {
            int hash = activity.hashCode();
            Map watchers = LayoutWatcher.getWatchers();
            Integer key = hash;
            LayoutWatcher watcher = (LayoutWatcher) watchers.get(key);
            if (watcher == null) {
                watcher = new LayoutWatcher(activity);
                watchers.put(key, watcher);
            }
            LayoutWatcher.attach(watcher);
        }

        public final void stop(Activity activity) {
            int hash = activity.hashCode();
            // The int hash is boxed to an Integer, matching the keys start stores, so remove finds
            // the watcher.
            LayoutWatcher watcher = (LayoutWatcher) LayoutWatcher.getWatchers().remove(hash);
            if (watcher != null) {
                LayoutWatcher.detach(watcher);
            }
        }

        private Registry() {
        }
    }
}
