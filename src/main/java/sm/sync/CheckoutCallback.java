/*
 * Callback through which checked-out note revisions are reported; it may fail with
 * ActionException.
 */
package sm.sync;

import app.error.ActionException;

/**
 * Told the revision up to which the checked-out notes have been applied.
 */
interface CheckoutCallback {
    void onCheckout(long revision) throws ActionException;
}
