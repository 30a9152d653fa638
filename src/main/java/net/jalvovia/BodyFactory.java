/*
 * Creates in-memory bodies from byte arrays, or from strings encoded to UTF-8 bytes first.
 */
package net.jalvovia;

import java.io.UnsupportedEncodingException;

public class BodyFactory {


	public ByteArrayBody fromString(String value) throws UnsupportedEncodingException {
		return fromBytes(value.getBytes("UTF-8"));
	}

	public ByteArrayBody fromBytes(byte[] data) {
		return new  ByteArrayBody(data);
	}
}
