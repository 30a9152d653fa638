/*
 * Mutable HTTP request made of a method, a URI, headers and an optional body. Its constructors all
 * chain down to the four-argument form.
 */
package net.jalvovia;

import java.net.URI;

public class Request {

	/**
	 * One of GET, POST, PUT, DELETE, HEAD, OPTIONS, TRACE
	 */
	public String method;
	public URI url;
	public Headers headers;
	public Body body;


	public Request(String method, URI url, Headers headers, Body body) {

		this.method = method;
		this.url = url;
		// A null headers argument gets an empty Headers object, so addHeader and setHeader need no
		// null check.
		this.headers = headers == null ?
				new Headers() :
				headers;

		this.body = body;
	}

	/**
	 * Creates a request without a body, for example a GET.
	 */
	public Request(String method, URI url, Headers headers) {
		this(method, url, headers, null);
	} 

	public Request(String method, URI url) {
		this(method, url, null);
	}

	public Request(String method, URI url, String contentType, Body body) {
		// The cast selects the Headers constructor; Content-Type is then set on the freshly
		// created headers.
		this(method, url, (Headers) null, body);
		setHeader("Content-Type", contentType);
	}

	public void addHeader(String key, String value) {
		headers.add(key, value);
	}

	public void setHeader(String key, String value) {
		headers.set(key, value);
	}

}
