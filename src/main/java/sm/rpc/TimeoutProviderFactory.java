/*
 * Wraps another factory and retries once on IOException after sleeping timeoutMillis. Remote
 * errors and protocol errors pass through without a retry.
 */
package sm.rpc;

import java.io.IOException;

import sm.sync.SyncProtocolException;

/**
 * Retries a call that failed on the network once, after waiting the given time.
 */
public class TimeoutProviderFactory<A> implements ProviderFactory<A> {
    private final ProviderFactory<A> factory;
    private final long timeoutMillis;

    public TimeoutProviderFactory(ProviderFactory<A> factory, long timeoutMillis) {
        this.factory = factory;
        this.timeoutMillis = timeoutMillis;
    }

    @Override
    public Object invoke(String method, Object params, A auth) throws RemoteException2, IOException, SyncProtocolException {
        try {
            return factory.invoke(method, params, auth);
        } catch (IOException e) {
            try {
                Thread.sleep(timeoutMillis);
            } catch (InterruptedException ie) {
                // An interrupt during the wait cancels the retry: the interrupt flag is restored
                // and the first IOException is thrown.
                Thread.currentThread().interrupt();
                throw e;
            }
            // A second failure propagates as is, so there are at most two attempts.
            return factory.invoke(method, params, auth);
        }
    }
}
