/*
 * Final Identifier subtype whose constructor hands the identifier string on unchanged.
 */
package app.request;

public final class FinalIdentifierB extends Identifier {
	public FinalIdentifierB(String identifier) {
		super(identifier);
	}
}
