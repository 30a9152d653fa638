/*
 * Host activity callbacks for progress, resume reload checks and selection open/close.
 */
package app.backuplocal;

public interface SelectionHost {
    void showProgress();
    void hideProgress();

    boolean shouldReload(SelectableListFragment fragment);

    void onSelectionOpened();
    void onSelectionClosed();
}
