/*
 * Body backed by a byte array. Each openStream call returns a new stream from the start of the
 * array, so the body can be read more than once.
 */
package net.jalvovia;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

public class ByteArrayBody implements Body {

	final private byte[] bytes;
	ByteArrayBody(byte[] bytes) {
		this.bytes = bytes;
	}

	@Override
	public InputStream openStream() {
		return new ByteArrayInputStream(bytes);
	}

	@Override
	public long contentLength() {
		return bytes.length;
	}

}
