/*
 * Formats a value by creating an empty representation through createMap and then letting the
 * two-argument formatNotNull fill it in place.
 */
package sm.converter;

public abstract class MapBasedConverter<R, V> extends NullSafeConverter<R, V> {

    @Override
    public R formatNotNull(V bean) {
        R map = createMap();
        formatNotNull(bean, map);
        return map;
    }

    public abstract R createMap();

    public abstract void formatNotNull(V bean, R map);
}
