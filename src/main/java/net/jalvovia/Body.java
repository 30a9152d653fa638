/*
 * Request payload that can be opened as an input stream and reports its byte length up front.
 */
package net.jalvovia;

import java.io.IOException;
import java.io.InputStream;

public interface Body {

	InputStream openStream() throws IOException;

	long contentLength();
}
