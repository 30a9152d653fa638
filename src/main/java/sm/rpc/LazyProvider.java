/*
 * A typed wrapper over a ProviderFactory. call formats the params with one converter, passes them
 * to the factory, and parses the raw answer with the other converter.
 */
package sm.rpc;

import java.io.IOException;

import sm.converter.Converter;
import sm.sync.SyncProtocolException;

/**
 * Typed remote calls over a ProviderFactory: formats the params and parses the result with the
 * given converters.
 */
public class LazyProvider<A> {
    private final ProviderFactory<A> factory;

    public LazyProvider(ProviderFactory<A> factory) {
        this.factory = factory;
    }

    public <P, R> R call(String method, P params, A auth, Converter<?, P> paramsConverter, Converter<?, R> resultConverter)
            throws RemoteException2, IOException, SyncProtocolException {
        Object raw = factory.invoke(method, paramsConverter.format(params), auth);
        // The unchecked cast lets any raw value reach the converter, so a type mismatch shows up
        // only inside parse.
        return ((Converter<Object, R>) resultConverter).parse(raw);
    }
}
