/*
 * Read-only view of a linked identity, exposing two AccountInfo getters for a list row.
 */
package app.store;

import sm.sync.AccountInfo;

/** One linked sign-in identity shown as a row; the fallback is shown when the first is missing. */
public interface AccountEntry {
    AccountInfo getAccountInfo();

    AccountInfo getFallbackInfo();
}
