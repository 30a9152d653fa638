/*
 * Final NamedIdentifier subtype whose constructor forwards the identifier string unchanged.
 */
package app.request;

public final class FinalNamedIdentifierB extends NamedIdentifier {

	public FinalNamedIdentifierB(String identifier) {
		super(identifier);
	}
}
