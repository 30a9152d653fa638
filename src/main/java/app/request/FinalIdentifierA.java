/*
 * Final Identifier subtype that passes its string straight to Identifier's constructor.
 */
package app.request;

public final class FinalIdentifierA extends Identifier {
	public FinalIdentifierA(String identifier) {
		super(identifier);
	}
}
