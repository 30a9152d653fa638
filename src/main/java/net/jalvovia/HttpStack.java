/*
 * Sends a request and returns its response; the URL-connection stack and the header decorator both
 * implement it.
 */
package net.jalvovia;

import java.io.IOException;

public interface HttpStack {

	Response execute(Request request) throws IOException ;

}
