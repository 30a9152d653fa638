/*
 * Converts between Number representations and one of six boxed number types, chosen by a class
 * that the constructor checks. Parsing narrows or widens through the matching xxxValue method, so
 * Double 3.7 parsed as Integer gives 3 and Long 4294967297 gives 1. Static helpers offer the same
 * conversion for arbitrary objects and are used by ClassConverter. Formatting returns the value
 * unchanged.
 */
package sm.converter;

import sm.sync.SyncProtocolException;

public class NumberConverter<V extends Number> extends NullSafeConverter<Number, V> {

    public static final NumberConverter<Integer> intConverter = new NumberConverter<>(Integer.class);
    public static final NumberConverter<Long> longConverter = new NumberConverter<>(Long.class);

    private final Class<V> valueClass;

    /**
     * A non-Number input makes the cast throw ClassCastException, which is reported as
     * SyncProtocolException. A null input passes the cast and comes back as null.
     */
    public static Number asNumber(Object o) throws SyncProtocolException {
        try {
            return (Number)o;
        } catch (RuntimeException e) {
            throw new SyncProtocolException();
        }
    }

    /**
     * Returns the boxed result of the matching xxxValue call, for example an Integer for
     * Integer.class. Any other Number subclass, such as BigDecimal, gives ConversionException.
     */
    public static Number convertNumber(Number number, Class<? extends Number> valueClass) throws ConversionException {
        if (valueClass.equals(Byte.class)) {
            return number.byteValue();
        } else if (valueClass.equals(Short.class)) {
            return number.shortValue();
        } else if (valueClass.equals(Integer.class)) {
            return number.intValue();
        } else if (valueClass.equals(Long.class)) {
            return number.longValue();
        } else if (valueClass.equals(Float.class)) {
            return number.floatValue();
        } else if (valueClass.equals(Double.class)) {
            return number.doubleValue();
        } else {
            throw new ConversionException(valueClass + "");
        }
    }

    public static <V> V convertObject(Object o, Class<? extends V> valueClass)
            throws SyncProtocolException, ConversionException {
        // Rejects non-numeric target classes before looking at the value. The unchecked cast of
        // the result relies on convertNumber returning an instance of valueClass.
        if (!Number.class.isAssignableFrom(valueClass)) {
            throw new IllegalArgumentException(valueClass + "");
        }
        Number number = asNumber(o);
        return (V) convertNumber(number, (Class) valueClass);
    }

    public NumberConverter(Class<V> valueClass) {
        // Accepts exactly the six classes that parseNotNull handles, so its final else branch is
        // not reached for an instance built here.
        boolean ok = false;
        if (valueClass.equals(Byte.class)) {
            ok = true;
        } else if (valueClass.equals(Short.class)) {
            ok = true;
        } else if (valueClass.equals(Integer.class)) {
            ok = true;
        } else if (valueClass.equals(Long.class)) {
            ok = true;
        } else if (valueClass.equals(Float.class)) {
            ok = true;
        } else if (valueClass.equals(Double.class)) {
            ok = true;
        }
        if (!ok) {
            throw new UnsupportedOperationException(valueClass + "");
        }
        this.valueClass = valueClass;
    }

    @Override
    public V parseNotNull(Number representation) {
        if (valueClass.equals(Byte.class)) {
            return (V)Byte.valueOf(representation.byteValue());
        } else if (valueClass.equals(Short.class)) {
            return (V)Short.valueOf(representation.shortValue());
        } else if (valueClass.equals(Integer.class)) {
            return (V)Integer.valueOf(representation.intValue());
        } else if (valueClass.equals(Long.class)) {
            return (V)Long.valueOf(representation.longValue());
        } else if (valueClass.equals(Float.class)) {
            return (V)Float.valueOf(representation.floatValue());
        } else if (valueClass.equals(Double.class)) {
            return (V)Double.valueOf(representation.doubleValue());
        } else {
            throw new IllegalStateException();
        }
    }

    @Override
    public Number formatNotNull(V bean) {
        // No conversion on format: an Integer bean stays an Integer representation.
        return bean;
    }
}
