/*
 * Decorator that sets User-Agent and Accept-Language on each request and then hands it to the
 * wrapped stack.
 */
package net.jalvovia;

import java.io.IOException;

public class HeaderInjectingStack implements HttpStack {
	final HttpStack delegate;

	private final String userAgent;
	private final String acceptLanguage;

	public HeaderInjectingStack(HttpStack delegate, String userAgent, String acceptLanguage) {
		this.delegate = delegate;
		this.userAgent = userAgent;
		this.acceptLanguage = acceptLanguage;
	}

	@Override
	public Response execute(Request request) throws IOException {
		if (userAgent != null && userAgent.length() > 0) {
			request.setHeader("User-Agent", userAgent);
		}
		if (acceptLanguage != null && acceptLanguage.length() > 0) {
			request.setHeader("Accept-Language", acceptLanguage);
		}
		return delegate.execute(request);
	}
}
