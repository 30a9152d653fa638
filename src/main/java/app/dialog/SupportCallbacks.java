package app.dialog;

import sm.support.SupportDelegate;

/**
 * Starting a support mode, and notifications when one starts or stops.
 */
public interface SupportCallbacks {
    SupportDelegate startSupportMode(SupportDelegate.DelegateRequest request);
    void onSupportModeStarted(SupportDelegate delegate);
    void onSupportModeStopped(SupportDelegate delegate);
}
