package sm.converter;

public class ChainedConverter<R, I, V> extends NullSafeConverter<R, V> {
    private final NullSafeConverter<R, I> outerConverter;
    private final NullSafeConverter<I, V> innerConverter;

    public ChainedConverter(
            NullSafeConverter<R, I> outerConverter,
            NullSafeConverter<I, V> innerConverter) {
        this.outerConverter = outerConverter;
        this.innerConverter = innerConverter;
    }

    @Override
    public R formatNotNull(V bean) {
        // Calls formatNotNull directly, so a null intermediate from the inner converter reaches
        // the outer converter without the null check that format would apply.
        I intermediate = innerConverter.formatNotNull(bean);
        return outerConverter.formatNotNull(intermediate);
    }

    @Override
    public V parseNotNull(R representation) throws Exception {
        I intermediate = outerConverter.parseNotNull(representation);
        return innerConverter.parseNotNull(intermediate);
    }
}
