/*
 * Builds an Options from the enabled flag, which starts true, with null for three arguments and
 * false for the last.
 */
package app.request;

import sm.actions.Options;

public class OptionsFactory {

	private boolean reserved = false;
	private boolean enabled = true;

	public OptionsFactory() {

	}

	public final Options createOptions() {
		return new Options(enabled, null, null, null, false);
	}
}
