/*
 * Two-way mapping between an in-memory value V and its representation R; only parsing declares a
 * protocol exception.
 */
package sm.converter;

import sm.sync.SyncProtocolException;

public interface Converter<R, V> {
    R format(V bean);

    V parse(R representation) throws SyncProtocolException;
}
