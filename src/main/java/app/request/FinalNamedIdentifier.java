/*
 * Final NamedIdentifier subtype that passes its string on to NamedIdentifier.
 */
package app.request;

public final class FinalNamedIdentifier extends NamedIdentifier {

	public FinalNamedIdentifier(String identifier) {
		super(identifier);
	}
}
