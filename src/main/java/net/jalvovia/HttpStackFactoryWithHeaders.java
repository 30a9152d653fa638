/*
 * Wraps each stack from another factory in a HeaderInjectingStack, reading the user agent and
 * default locale again on every createStack call.
 */
package net.jalvovia;

import java.util.Locale;

import sm.sync.UserAgentBuilder;

public class HttpStackFactoryWithHeaders implements StackFactory {

	private final UserAgentBuilder config;

	private final StackFactory stackFactory;

	public HttpStackFactoryWithHeaders(StackFactory stackFactory, UserAgentBuilder config) {
		this.stackFactory = stackFactory;
		this.config = config;
	}


	@Override
	public HttpStack createStack() {
		String userAgent = config.getUserAgent();
		String acceptLanguage = AcceptLanguageInterceptor.forLocale(Locale.getDefault()).toHeaderValue();
		// The value named acceptEncoding goes into the user-agent slot, so User-Agent becomes the
		// configured agent followed by " gzip", for example "Agent gzip".
		String acceptEncoding = userAgent + " gzip";
		HttpStack stack = stackFactory.createStack();
		return new HeaderInjectingStack(stack, acceptEncoding, acceptLanguage);
	}
}
