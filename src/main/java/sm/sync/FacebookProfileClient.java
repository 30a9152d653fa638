/*
 * Fetches fields of a user from the Facebook Graph API over the given HttpStack and parses the
 * JSON reply into a map. The email field is offered as a blocking call or through AsyncRunner with
 * success and failure processors. Every failure, including HTTP errors, bad JSON and unexpected
 * types, is raised as IOException.
 */
package sm.sync;

import java.io.IOException;
import java.net.URI;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Future;

import app.notify.Strings;
import net.jalvovia.HttpStack;
import net.jalvovia.Request;
import net.jalvovia.Response;
import sm.postprocess.PostProcessor;
import sm.json.JsonCodec;
import sm.async.AsyncRunner;

public class FacebookProfileClient {

	private final HttpStack httpStack;
	private final String accessToken;
	private final String userId;
	
	public FacebookProfileClient(HttpStack httpStack, String userId, String accessToken) {
		this.httpStack = httpStack;
		this.userId = userId;
		this.accessToken = accessToken;
	}
	
	/**
	 * Returns null when the reply has no email, and turns a non-string email into IOException.
	 */
	public String getEmail() throws IOException {
		
		List<String> fields = Arrays.asList("id", "name", "email");
		Map<String, Object> json = fetchFields(fields);
		Object value = json.get("email");
		if (value == null) {
			return null;
		}
		try {
			return (String) value;
		} catch (ClassCastException e) {
			throw new IOException(e);
		}
	}
	

	
	public Map<String, Object> fetchFields(List<String> fields) throws IOException {

		// The access token and the comma-joined fields form the query. For id, name and email the
		// query ends in "fields=id,name,email".
		String urlString = "https://graph.facebook.com/" + userId + "/me" + "?";
		
		String queryString = Strings.join("&", "access_token=" + accessToken, "fields=" + Strings.join(",", fields));
		
		urlString += queryString;		

		URI uri = URI.create(urlString);
		Request request = new Request("GET", uri);
		Response response = httpStack.execute(request);
		String json_string;
		try {
    		int status = response.getStatusCode();
			// Any status of 400 or above raises IOException carrying the status and the body text.
			// The response is closed in finally on both paths.
			if (status >= 400) {
				throw new IOException(status + ": " + response.getString("UTF-8"));
			}
			json_string = response.getString("UTF-8");
		} finally {
			response.close();
		}
		Object obj;
		try {
		    JsonCodec codec = new JsonCodec(false);
		    obj = codec.parse(json_string);
		} catch (SyncProtocolException e) {
		    throw new IOException(e);
		}

		// A null parse result, or JSON whose top level is not an object, becomes IOException
		// rather than a null or wrongly typed return.
		if (obj == null) {
			throw new IOException();
		}
		try {
			return (Map<String, Object>) obj;
		} catch (ClassCastException e) {
			throw  new IOException(e);
		}
	}
	
	/**
	 * Runs getEmail on AsyncRunner and passes its result or failure to the given processors.
	 */
	public Future<String> fetchEmailAsync(PostProcessor<String> successCallback, PostProcessor<Exception> failure) {
		return AsyncRunner.submit(this::getEmail, successCallback, failure);
	}
}
