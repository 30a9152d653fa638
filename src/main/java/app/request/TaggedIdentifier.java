/*
 * Identifier subtype that forwards its string to Identifier unchanged.
 */
package app.request;

public class TaggedIdentifier extends Identifier {
	public TaggedIdentifier(String identifier) {
		super(identifier);
	}
}
