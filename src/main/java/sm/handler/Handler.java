/*
 * Unlike Mapper, declares no checked exception, so any failure travels inside R.
 */
package sm.handler;

/**
 * Handles a value and answers a result; failures are part of the result.
 */
public interface Handler<T, R> {
    R handle(T value);
}
