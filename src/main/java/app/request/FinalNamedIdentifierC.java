/*
 * Final NamedIdentifier subtype that adds nothing beyond forwarding its string.
 */
package app.request;

public final class FinalNamedIdentifierC extends NamedIdentifier {

	public FinalNamedIdentifierC(String identifier) {
		super(identifier);
	}
}
