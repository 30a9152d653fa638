/*
 * Holds a converter that writes a device state Integer as is and reads any Number back as an int,
 * so a Long or Double from JSON is accepted.
 */
package sm.sync;

import sm.converter.NullSafeConverter;

/**
 * A device state travels as a number.
 */
class StateMapper {
    final NullSafeConverter<Object, Integer> converter = new NullSafeConverter<Object, Integer>() {
        @Override
        public Object formatNotNull(Integer state) {
            return state;
        }

        @Override
        public Integer parseNotNull(Object value) throws Exception {
            return ((Number) value).intValue();
        }
    };
}
