/*
 * Identifier subtype whose constructor forwards a namespace string unchanged to Identifier.
 */
package app.request;

public class NamedIdentifier extends Identifier {
	public NamedIdentifier(String namespace) {
		super(namespace);
	}
}
