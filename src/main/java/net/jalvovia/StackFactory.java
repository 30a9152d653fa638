/*
 * Supplies HttpStack instances; factories can be chained, as the header-adding one wraps another
 * factory.
 */
package net.jalvovia;

public interface StackFactory {

	HttpStack createStack();
}
