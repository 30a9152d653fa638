/*
 * Converts URIs to and from strings; formatting uses the ASCII form, so non-ASCII characters come
 * out percent-encoded.
 */
package sm.sync;

import java.net.URI;

import sm.format.StringFormat;

public class UriCodec extends StringFormat<URI> {
    public static final UriCodec instance = new UriCodec();

    @Override
    public String formatNotNull(URI uri) {
        return uri.toASCIIString();
    }

    @Override
    public URI parseNotNull(String text) throws Exception {
        return new URI(text);
    }
}
