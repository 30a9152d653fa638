/*
 * Implemented by whatever the previous and next buttons step through; each move also says whether
 * a menu triggered it.
 */
package app.navigation;

/**
 * A position that steps back and forth, as the editor bar's previous and next buttons move it.
 */
public interface ToggleState {
    boolean hasPrevious();

    void movePrevious(boolean fromMenu);

    boolean hasNext();

    void moveNext(boolean fromMenu);
}
