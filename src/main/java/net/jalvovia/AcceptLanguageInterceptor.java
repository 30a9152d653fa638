/*
 * Builds an Accept-Language value from a locale's language and country and adds it to outgoing
 * Apache HTTP requests. forLocale turns null parts into empty strings so that toHeaderValue can
 * simply test lengths.
 */
package net.jalvovia;

import java.util.Locale;

import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.protocol.HttpContext;

public class AcceptLanguageInterceptor implements HttpRequestInterceptor {
	final private String language;
	final private String country;

	AcceptLanguageInterceptor(String language, String country) {
		this.language = language;
		this.country = country;
	}
	public static AcceptLanguageInterceptor forLocale(Locale locale) {
		String language = locale.getLanguage();
		String country = locale.getCountry();

		if (language == null ) {
			language = "";
		}
		if (country == null ) {
			country = "";
		}
		return new AcceptLanguageInterceptor(language, country);
	}


	/**
	 * An empty language yields "en". A language alone gives, for example, "fr", and with a country
	 * the two are joined by a hyphen: fr and CA give "fr-CA".
	 */
	public String toHeaderValue() {
		if (language.length() == 0) {
			return "en";
		} else {
			if (country.length() == 0) {
				return language;
			} else {
				return language + "-" + country;
			}
		}
	}

	@Override
	public void process(HttpRequest request, HttpContext context) {
		// addHeader appends, so any Accept-Language header already on the request is kept as well.
		request.addHeader("Accept-Language", toHeaderValue());
	}

}
