/*
 * Kinds of event passed to EventRegistry.dispatch; AccountManager sends only AccountChanged.
 */
package sm.sync;

public enum EventType
{
    Nothing,
    AccountChanged,
    SyncJobEnd,
    SyncJobProgress,
    SyncSessionCompleted,
    OnSyncRenewalProcessCompleted,
    Disconnected,
    DatabaseChanged,
    ConfirmAccountSuccess,
    ConfirmAccountFailure
}
