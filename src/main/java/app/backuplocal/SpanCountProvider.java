/*
 * Reports a column count; the recycle bin fragment returns 3.
 */
package app.backuplocal;

public interface SpanCountProvider {
    int getSpanCount();
}
