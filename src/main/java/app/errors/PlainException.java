/*
 * Checked exception with no message or cause beyond Exception's defaults.
 */
package app.errors;

public class PlainException extends Exception {
}
