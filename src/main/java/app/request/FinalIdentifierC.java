/*
 * Final Identifier subtype that adds nothing beyond forwarding its identifier string.
 */
package app.request;

public final class FinalIdentifierC extends Identifier {
	public FinalIdentifierC(String identifier) {
		super(identifier);
	}
}
