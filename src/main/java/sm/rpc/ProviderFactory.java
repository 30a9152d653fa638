/*
 * Implementations stack: RpcEndpoint sends the call, and TimeoutProviderFactory wraps another
 * factory to retry.
 */
package sm.rpc;

import java.io.IOException;

import sm.sync.SyncProtocolException;

/**
 * Sends one remote call with already formatted params and returns the raw result.
 */
public interface ProviderFactory<A> {
    Object invoke(String method, Object params, A auth) throws RemoteException2, IOException, SyncProtocolException;
}
