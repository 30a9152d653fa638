/*
 * Zero-argument function that returns a T each time get is called.
 */
package sm.function;

public interface Supplier<T> {
	T get();
}
