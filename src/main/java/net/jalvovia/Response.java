/*
 * Holds the status, reason, headers and an unread body stream. getString decodes the bytes that
 * getBytes reads from that stream, and close releases it.
 */
package net.jalvovia;

import java.io.IOException;
import java.io.InputStream;

import sm.util.io.Streams;

public class Response {
	public final int statusCode;
	final String reason;
	final Headers headers;


	final InputStream stream;

	public Response(int statusCode, String reason, Headers headers, InputStream stream) {
		this.statusCode = statusCode;
		this.reason = reason;
		this.headers = headers;
		this.stream = stream;
	}

	public String getString(String encoding) throws IOException {
		byte[] bytes = getBytes(); 
		// The charset name is passed to the String constructor, which throws for an unsupported
		// name.
		return new String(bytes, encoding);
	}

	public void close() throws IOException {
		stream.close();
	}

	public byte[] getBytes() throws IOException {
		return Streams.readAll(this.stream);
	}

	public String getContentType() {
		// The lookup is case-insensitive through Headers, so a "Content-Type" field matches; if
		// there are several values, the last one is returned.
		return headers.get("content-type");
	}

	public int getStatusCode() {
		return statusCode;
	}
}
