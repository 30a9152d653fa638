/*
 * Supplies new empty lists for converters to fill; the shared arrayListFactory returns a new
 * ArrayList on each call.
 */
package sm.converter;

import java.util.ArrayList;
import java.util.List;

public interface ListFactory {
    <T> List<T> create();

    ListFactory arrayListFactory = new ListFactory() {
        @Override
        public <T> List<T> create() {
            return new ArrayList<>();
        }
    };
}
