/*
 * Converts a list of timestamped packet batches to and from a nested list form. Each batch is a
 * TaggedPair of a Long time and a list of enveloped encrypted packets, written as a two-element
 * list [time, packets]; the outer list codec applies this pair codec to every batch. Both
 * directions build their results as ArrayLists.
 */
package sm.sync;

import java.util.List;

import sm.converter.ChainedConverter;
import sm.converter.ClassConverter;
import sm.converter.ListConverter;
import sm.converter.ListFactory;
import sm.converter.NullSafeConverter;

public class TaggedPacketsCodec
        extends NullSafeConverter<List<Object>, List<TaggedPair<Long, List<Envelope<EncryptedPacket>>>>> {
    /**
     * Only casts the raw object to a list on parse, so the packet list codec sees the second pair
     * element as a list; formatting returns the list unchanged.
     */
    private final NullSafeConverter<Object, List<Object>> passthroughCodec = new NullSafeConverter<Object, List<Object>>() {
        @Override
        public Object formatNotNull(List<Object> obj) {
            return obj;
        }

        @Override
        public List<Object> parseNotNull(Object obj) throws Exception {
            return (List) obj;
        }
    };
    private final SyncDataFormat<EncryptedPacket> packetCodec = new SyncDataFormat<EncryptedPacket>(
            new EncryptedDataMapper());
    private final ListConverter<Object, Envelope<EncryptedPacket> > packetListCodec
            = new ListConverter<Object, Envelope<EncryptedPacket> >(
            packetCodec.toObjectRepresentation(),
            ListFactory.arrayListFactory,
            ListFactory.arrayListFactory
    );
    /**
     * Widens to Long on parse, so a decoded Integer 5 becomes 5L; formatting passes the Long
     * through as a Number.
     */
    private final NullSafeConverter<Number, Long> timestampCodec = new NullSafeConverter<Number, Long>() {
        @Override
        public Number formatNotNull(Long value) {
            return value;
        }

        @Override
        public Long parseNotNull(Number doc) throws Exception {
            return doc.longValue();
        }
    };
    /**
     * The key first goes through a class check to Number and then to Long; the value is cast to a
     * list and then decoded packet by packet.
     */
    private final PairCodec<Long, List<Envelope<EncryptedPacket>>> timestampedPacketCodec
            = new PairCodec<Long, List<Envelope<EncryptedPacket>>>(
                    new ChainedConverter<>(
                            new ClassConverter<>(Object.class, Number.class),
                            timestampCodec
                    ),
                    new ChainedConverter<>(
                            passthroughCodec,
                            packetListCodec
                    ));

    private final ListConverter<List<Object>, TaggedPair<Long, List<Envelope<EncryptedPacket>>>> timestampedListCodec
            = new ListConverter<List<Object>, TaggedPair<Long, List<Envelope<EncryptedPacket>>>>(
            timestampedPacketCodec,
            ListFactory.arrayListFactory,
            ListFactory.arrayListFactory
    );

    @Override
    public List<Object> formatNotNull(List<TaggedPair<Long, List<Envelope<EncryptedPacket>>>> values) {
        return timestampedListCodec.formatNotNull(values);
    }

    @Override
    public List<TaggedPair<Long, List<Envelope<EncryptedPacket>>>> parseNotNull(List<Object> value)
            throws SyncProtocolException {
            return timestampedListCodec.parseNotNull(value);
    }
}
