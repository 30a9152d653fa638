/*
 * Callback for scroll movement, given as a float direction, and for scroll-state changes.
 */
package app.gallarix;

public interface ScrollListener {
    public void onScrolled(float direction);
    public void onScrollStateChanged(int newState);
}
