/*
 * Wraps a single final string as a ValueBase subtype.
 */
package sm.sync;

public class TextValue extends ValueBase {
	public final String value;
	
	public TextValue(String value) {
		this.value  = value;
	}
}
