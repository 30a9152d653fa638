/*
 * Checked exception meaning a number cannot be converted to a requested class; the message names
 * that class.
 */
package sm.converter;

public class ConversionException extends Exception {
    public ConversionException(String message) {
        super(message);
    }
}
