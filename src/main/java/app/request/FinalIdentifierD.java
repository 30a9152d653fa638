/*
 * Final Identifier subtype that only forwards the identifier string to the superclass.
 */
package app.request;

public final class FinalIdentifierD extends Identifier {
	public FinalIdentifierD(String identifier) {
		super(identifier);
	}
}
