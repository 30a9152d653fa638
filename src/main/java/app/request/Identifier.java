/*
 * Identifier type that hands its string to BaseIdentifier and adds no behaviour.
 */
package app.request;

import sm.core.BaseIdentifier;

public class Identifier extends BaseIdentifier {
	public Identifier(String identifier) {
		super(identifier);
	}
}
