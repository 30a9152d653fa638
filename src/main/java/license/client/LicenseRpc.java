/*
 * Client for the licensing server's HTTP endpoints: exchanging a signed store purchase for a
 * license, refreshing a license, and listing products. The two license calls build a POST with
 * device id and token headers from deviceAuth. sendRequest turns status 400 and above into
 * exceptions. The licenseToken JSON string is then taken from the body and passed to
 * LicenseVerifier, which checks its signature and parses the license inside. The product catalog
 * is read from cacheFile while its stored expiry is still ahead, and otherwise fetched and written
 * back with a one-minute expiry.
 */
package license.client;

import android.text.format.DateUtils;

import com.android.billingclient.api.Purchase;
import com.sylalor.commons.inapppurchase.billing.datatypes.InAppPurchaseDataSigned;
import com.sylalor.commons.inapppurchase.billing.datatypes.LicenseAPIError;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URI;
import java.nio.charset.Charset;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import app.billing.LicenseCheckException;
import app.billing.LicenseParseException;
import app.billing.LicenseServerException;
import app.billing.ServerResponseException;
import net.jalvovia.BodyFactory;
import net.jalvovia.ByteArrayBody;
import net.jalvovia.Headers;
import net.jalvovia.HttpStack;
import net.jalvovia.Request;
import net.jalvovia.Response;
import sm.util.io.Streams;
import sm.json.JsonCodec;
import sm.license.PremiumStateAdapter;
import sm.license.ProductCatalog;
import sm.license.PurchasedLicense;
import sm.license2.Result;
import sm.sync.AccountRequest;
import sm.sync.AccountTime;
import sm.sync.SyncProtocolException;
import sm.sync.TaggedPair;

/**
 * A LicenseRPC implementation which communicates with Colornote licensing
 * server.
 * 
 */
public class LicenseRpc {

    private static final Logger LOG = Logger.getLogger("ColorNote.LicenseRPC");

    /**
     * Relative paths such as "listProducts" are resolved against this; the factory makes it end in
     * a slash, so the paths are appended to its last segment.
     */
    private final URI baseUri;

    private final HttpStack transport;

    private final BodyFactory requestBuilder;

    private final LicenseResponseParser responseParser;

    private final LicenseVerifier verifier;

    /**
     * Only the two license calls need this; they throw IllegalStateException when it is null,
     * while the catalog calls work without it.
     */
    private AccountRequest deviceAuth;

    /**
     * Holds a JSON TaggedPair of expiry time and product catalog, in the format of
     * PremiumStateAdapter.
     */
    private final File cacheFile;

    LicenseRpc(final URI baseUri, final LicenseResponseParser responseParser, final HttpStack transport,
            final LicenseVerifier verifier, final AccountRequest deviceAuth, final File cacheFile) {
        this.requestBuilder = new BodyFactory();
        this.baseUri = baseUri;
        this.responseParser = responseParser;
        this.transport = transport;
        this.deviceAuth = deviceAuth;
        this.verifier = verifier;
        this.cacheFile = cacheFile;
    }

    /**
     * Matching is case-insensitive and by substring, so "application/json; charset=utf-8" passes;
     * a missing header is an IOException too.
     */
    private void checkContentType(final Response response) throws IOException {
        final String contentType = response.getContentType();
        if (contentType == null) {
            throw new IOException("Content-Type is missing");
        }
        if (!contentType.toLowerCase().contains("application/json")) {
            throw new IOException("Unsupported Content-type: " + contentType);
        }
    }

    private Response sendRequest(final Request postRequest) throws IOException, LicenseServerException,
            ServerResponseException {
        final Response postResponse = transport.execute(postRequest);
        final int responseCode = postResponse.getStatusCode();
        // Success responses are returned unread and still open; the caller reads them with
        // readBody, which closes them.
        if (responseCode < 400) {
            return postResponse;
        }

        try {
            checkContentType(postResponse);
        } catch (final IOException e) {
            // An error body that is not JSON gives a code of the status times 100; for example 503
            // becomes 50300.
            throw new LicenseServerException(responseCode * 100);
        }
        final String body;
        // readBody closes the response, so the error body is read only once.
        body = readBody(postResponse);

        final LicenseAPIError error;
        try {
            error = responseParser.parseLicenseError(body);
        } catch (final LicenseParseException e) {
            throw new ServerResponseException(e);
        }
        // A JSON error body that can't be parsed becomes ServerResponseException above instead of
        // this code.
        throw new LicenseServerException(error.code);
    }

    private TaggedPair<AccountTime, ProductCatalog> fetchProductCatalog() throws IOException,
            ServerResponseException {
        final URI uri = baseUri.resolve("listProducts");

        final Request getReq = new Request("GET", uri);
        final Response response = transport.execute(getReq);
        final String catalogStr = readBody(response);
        try {
            final ProductCatalog catalog = responseParser.parseProductCatalog(catalogStr);
            // The expiry is one minute after the fetch: fetched at t ms, it expires at t + 60000,
            // and readCachedCatalog rejects it after that.
            final AccountTime expire = new AccountTime(AccountTime.now().millis + DateUtils.MINUTE_IN_MILLIS);
            return new TaggedPair<>(expire, catalog);
        } catch (final LicenseParseException e) {
            throw new ServerResponseException(e);
        } finally {
            response.close();
        }
    }

    /**
     * The name is used only in the error message. Reading consumes and closes the response, so
     * only one field can be taken from a response.
     */
    private String extractField(final Response response, final String name) throws IOException, ServerResponseException {
        // assert response is not closed

        checkContentType(response);
        final String payload = readBody(response);
        try {
            return responseParser.unwrapPayload(payload);
        } catch (final LicenseParseException e) {
            throw new ServerResponseException(name, e);
        }
    }

    private String requireField(final Response response, final String name) throws IOException,
            ServerResponseException {
        final String fieldValue = extractField(response, name);
        // The server's licenseToken must be a non-null JSON string; anything that unwraps to null
        // is rejected here.
        if (fieldValue == null) {
            throw new ServerResponseException("Unexpected null " + name);
        }
        return fieldValue;
    }

    private String readBody(final Response response) throws IOException {
        try {
            // The body is always decoded as UTF-8, whatever charset the header names, and the
            // response is closed even when reading fails.
            return response.getString("UTF-8");
        } finally {
            response.close();
        }
    }

    /**
     * Returns null on every failure so the caller falls back to the server: missing or unreadable
     * file, unrecognizable JSON, a null pair, or an expired entry.
     */
    @SuppressWarnings("unchecked")
    private ProductCatalog readCachedCatalog() {

        final TaggedPair<AccountTime, ProductCatalog> cache;
        try {
            final FileInputStream f = new FileInputStream(cacheFile);
            try {
                final BufferedInputStream in = new BufferedInputStream(f);
                final byte[] b = Streams.DEFAULT.readAll(in);
                final String json = new String(b, Charset.forName("UTF-8"));
                final JsonCodec codec = new JsonCodec(true);
                // The same adapter is used by writeCachedCatalog, so the file format read here
                // matches what is written.
                final PremiumStateAdapter taggedPairAdapter = new PremiumStateAdapter();
                try {
                    cache = codec.parseWith(json, taggedPairAdapter);
                } catch (final SyncProtocolException e) {
                    LOG.log(Level.WARNING, "Cached ProductCatalog: unrecognizable", e);
                    return null;
                }

            } finally {
                try {
                    // A failed close is only logged; it does not discard a catalog that was
                    // already parsed.
                    f.close();
                } catch (final IOException e) {
                    LOG.log(Level.WARNING, "Can't close ProductCatalogCacheFile", e);
                }
            }

            if (cache == null) {
                return null;
            }

        } catch (final Exception e) {
            // A missing cache file lands here as well, which is why this is logged only at FINE.
            LOG.log(Level.FINE, "No Cached ProductCatalog", e);
            return null;
        }

        final AccountTime expires = cache.key;
        // Expired only when strictly earlier than now; an expiry equal to the current millisecond
        // still counts as valid.
        if (expires.millis < AccountTime.now().millis) {
            LOG.log(Level.FINE, "Cached ProductCatalog: EXPIRED({0})", expires);
            return null;
        }

        return cache.value;
    }

    /**
     * Overwrites the cache file and returns the catalog whether or not the write succeeded, so a
     * caching failure never fails getProductCatalog.
     */
    private ProductCatalog writeCachedCatalog(final TaggedPair<AccountTime, ProductCatalog> cache) {
        try {
            final PremiumStateAdapter taggedPairAdapter = new PremiumStateAdapter();
            @SuppressWarnings("unchecked")
            final Map<String, Object> d = (Map<String, Object>) taggedPairAdapter.formatNotNull(cache);

            final JsonCodec codec = new JsonCodec(true);
            final String json = codec.format(d);
            final FileOutputStream f = new FileOutputStream(cacheFile);
            try {
                BufferedOutputStream bf = new BufferedOutputStream(f);
                try {
                    bf.write(json.getBytes(Charset.forName("UTF-8")));
                } finally {
                    bf.close();
                }
            } finally {
                f.close();
            }
        } catch (Exception e) {
            LOG.log(Level.WARNING, "ProductCatalog couldn't be written to a cache: ", cacheFile.getName());
        }
        return cache.value;
    }

    @SuppressWarnings("unchecked")
    public Result<PurchasedLicense> exchangePurchase(final String type, final Purchase purchase) throws IOException,
    LicenseServerException, ServerResponseException, LicenseCheckException {
        InAppPurchaseDataSigned d = new InAppPurchaseDataSigned();
        // The store's original JSON and signature are passed through unchanged, since the
        // signature covers exactly that text.
        d.purchaseData = purchase.getOriginalJson();
        d.signature = purchase.getSignature();
        return exchangeSignedPurchase(type, d);
    }

    @SuppressWarnings("unchecked")
    public Result<PurchasedLicense> exchangeSignedPurchase(final String type, final InAppPurchaseDataSigned data)
            throws IOException, LicenseServerException, ServerResponseException, LicenseCheckException {
        // Checked before any URI or network work, so a missing login fails fast without a request.
        if (deviceAuth == null) {
            throw new IllegalStateException("mDeviceAuthentication is null");
        }

        // The type is appended to the query as given.
        final URI uri = baseUri.resolve("exchangeLicense?type=" + type);

        final Headers headers = new Headers();
        // These two headers carry the device identity on both license calls.
        headers.add("X-COLORNOTE-DEVICE-ID", deviceAuth.deviceId);
        headers.add("X-COLORNOTE-TOKEN-V1", deviceAuth.authToken.token);

        String jsonRequest = responseParser.serializeSigned(data);
        final ByteArrayBody requestEntity = requestBuilder.fromString(jsonRequest);
        headers.add("Content-Type", "application/json");

        final Request postRequest = new Request("POST", uri, headers, requestEntity);
        // Returns only for status below 400; error statuses have already been turned into
        // exceptions.
        final Response postResponse = sendRequest(postRequest);

        final String licenseToken = requireField(postResponse, "licenseToken");
        try {
            // The Result pairs the raw token with the license parsed from its verified payload; a
            // payload parse failure surfaces as ServerResponseException.
            return verifier.verifyAndParseEntry(licenseToken, PurchasedLicense.class);
        } catch (final LicenseParseException e) {
            throw new ServerResponseException(e);
        } finally {
            postResponse.close();
        }
    }

    /**
     * Returns the product catalog from the cache file while it is still
     * valid, otherwise fetches it from the server and caches it.
     * 
     * @throws ServerResponseException
     * @throws IOException
     */
    public ProductCatalog getProductCatalog() throws IOException, ServerResponseException {
        // The cache is tried first; any failure or expiry there yields null and a fresh fetch.
        final ProductCatalog productCatalog = readCachedCatalog();
        if (productCatalog != null) {
            return productCatalog;
        }
        final TaggedPair<AccountTime, ProductCatalog> result = fetchProductCatalog();
        // The fetched catalog is cached with its one-minute expiry and returned even if caching
        // fails.
        return writeCachedCatalog(result);
    }

    /**
     * Same flow as exchangeSignedPurchase, but the body is an existing licensed purchase string
     * sent to updateLicense for a fresh license token.
     */
    public Result<PurchasedLicense> updateLicense(final String licensedPurchase) throws IOException,
            LicenseServerException,
            ServerResponseException, LicenseCheckException {
        if (deviceAuth == null) {
            throw new IllegalStateException("mDeviceAuthentication is null");
        }

        final URI uri = baseUri.resolve("updateLicense");

        final Headers headers = new Headers();
        headers.add("X-COLORNOTE-DEVICE-ID", deviceAuth.deviceId);
        headers.add("X-COLORNOTE-TOKEN-V1", deviceAuth.authToken.token);

        // Wrapping in double quotes sends the value as a JSON string literal, e.g. abc becomes
        // "abc", the same shape unwrapPayload reads back.
        final ByteArrayBody requestEntity = requestBuilder.fromString("\"" + licensedPurchase + "\"");
        headers.add("Content-Type", "application/json");

        final Request postRequest = new Request("POST", uri, headers, requestEntity);
        final Response postResponse = sendRequest(postRequest);

        final String licenseToken = requireField(postResponse, "licenseToken");
        try {
            return verifier.verifyAndParseEntry(licenseToken, PurchasedLicense.class);
        } catch (final LicenseParseException e) {
            throw new ServerResponseException(e);
        } finally {
            postResponse.close();
        }
    }
}
