/*
 * HttpStack built on HttpURLConnection. execute opens a connection for the request URI and sets a
 * connect timeout, the method and the headers. It streams any body in fixed-length mode, then
 * wraps the status, headers and body stream in a Response whose close also disconnects. When the
 * input stream throws, the error stream is used instead, or an empty stream when there is none.
 */
package net.jalvovia;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.util.List;
import java.util.Map;

import sm.util.io.Streams;

class UrlConnectionStack implements HttpStack {

	private void configure(HttpURLConnection connection) {
	}

	private HttpURLConnection openConnection(URI uri) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) uri.toURL().openConnection();
		configure(connection);
		return connection;
	}

	private Response toResponse(final HttpURLConnection connection) throws IOException {

		int statusCode = connection.getResponseCode();
		String reason = connection.getResponseMessage();

		Headers headers = parseHeaders(connection);

		InputStream inputStream;
		try {
			// getInputStream throws an IOException for error statuses; the error stream then
			// serves as the body and may be null.
			inputStream = connection.getInputStream();
		} catch (IOException ex) {
			inputStream = connection.getErrorStream();
		}
		InputStream body = inputStream == null ? new ByteArrayInputStream(new byte[0]) : inputStream;
		// The anonymous subclass ties the connection to the response: closing it disconnects, and
		// the finally block disconnects even if closing the stream fails.
		Response response = new Response(statusCode, reason, headers, body) {
			@Override
			public void close() throws IOException {
				try {
					super.close();
				} finally {
					connection.disconnect();
				}
			}
		};
		return response;
	}

	private Headers parseHeaders(HttpURLConnection connection) {
		Headers headers = new Headers();
		Map<String, List<String>> map = connection.getHeaderFields();
		for (String key: map.keySet()) {
			// HttpURLConnection reports the status line under a null key, so skipping it keeps
			// only real header fields.
			if (key == null) continue;
			List<String> values = map.get(key);
			for (String value: values) {
				headers.add(key, value);
			}
		}
		return headers;
	}

	private void writeBody(HttpURLConnection connection, InputStream inputStream, long length) throws IOException {
		// The length is cast to int for the streaming API, so a body must fit in an int and match
		// the bytes actually copied.
		connection.setDoOutput(true);
		connection.setFixedLengthStreamingMode((int) length);
		OutputStream outputStream = connection.getOutputStream();
		Streams.copy(inputStream, outputStream);
	}


	private void applyHeaders(HttpURLConnection connection, Headers headers) {
		for (String key: headers.map.keySet()) {
			List<String>values = headers.map.get(key);
			for (String value: values) {
				// setRequestProperty overwrites earlier values for the same name, so only the last
				// of several values is sent.
				connection.setRequestProperty(key, value);
			}
		}
	}

	@Override
	public Response execute(Request request) throws IOException {
		final HttpURLConnection connection = openConnection(request.url);
		// 10 * 1000 ms gives a ten-second connect timeout; no read timeout is set here.
		connection.setConnectTimeout(10 * 1000);
		connection.setRequestMethod(request.method);
		applyHeaders(connection, request.headers);
		Body body = request.body;
		if (body != null) {
			long length = body.contentLength();
			// The request body stream is closed in finally once the response is built or writing
			// fails; the Response keeps its own stream open.
			InputStream inputStream = request.body.openStream();
			try {
				writeBody(connection, inputStream, length);
				return toResponse(connection);
			} finally {
				inputStream.close();
			}
		} else {
			return toResponse(connection);
		}
	}
}
