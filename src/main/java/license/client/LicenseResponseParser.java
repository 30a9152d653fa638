/*
 * Turns JSON text from the licensing server into billing types, and turns a signed purchase back
 * into JSON. Each parse method reads the text into a map with the shared default JsonReader and
 * hands the map to a new adapter. It rethrows SyncProtocolException as LicenseParseException, so
 * callers handle one error type. LicenseRpcFactory builds one instance with the ProductIdParser
 * for its prefix and shares it. LicenseRpc uses it for error bodies, catalogs and request bodies,
 * and LicenseVerifier uses it on verified token payloads.
 */
package license.client;

import com.sylalor.commons.inapppurchase.billing.datatypes.InAppPurchaseData;
import com.sylalor.commons.inapppurchase.billing.datatypes.InAppPurchaseDataSigned;
import com.sylalor.commons.inapppurchase.billing.datatypes.LicenseAPIError;

import java.util.Map;

import app.billing.LicenseDataParser;
import app.billing.LicenseEntity;
import app.billing.LicenseParseException;
import sm.converter.NullSafeConverter;
import sm.json.JsonCodec;
import sm.json.JsonReader;
import sm.license.ProductCatalog;
import sm.license.ProductCatalogAdapter;
import sm.license.PurchasedLicense;
import sm.license.PurchasedLicenseAdapter;
import sm.license2.InAppPurchaseDataAdapter;
import sm.license2.InAppPurchaseDataSignedAdapter;
import sm.license2.LicenseApiErrorAdapter;
import sm.sync.SyncProtocolException;

/**
 * Parses LicenseRPC Response
 * 
 */
public class LicenseResponseParser implements LicenseDataParser {

    /**
     * Used only by serializeSigned; all parsing goes through JsonReader.DEFAULT instead.
     */
    private final JsonCodec jsonMapper;

    private final ProductIdParser productParser;

    /**
     * Package-private, so instances come from inside license.client, such as
     * LicenseRpcFactory.getResponseParser.
     */
    LicenseResponseParser(final ProductIdParser productParser) {
        jsonMapper = new JsonCodec(true);
        this.productParser = productParser;
    }

    public LicenseEntity parseEntity(final String licenseJsonString) throws LicenseParseException {
        // Entity parsing is license parsing, so this LicenseDataParser entry point returns
        // whatever parseLicense returns, a PurchasedLicense.
        return parseLicense(licenseJsonString);
    }

    @Override
    public InAppPurchaseData parsePurchaseData(final String purchaseDataString) throws LicenseParseException {
        // A fresh adapter is built on every call, so no converter state carries over between
        // parses.
        final InAppPurchaseDataAdapter converter = new InAppPurchaseDataAdapter();
        try {
            final Map<String, Object> json = JsonReader.DEFAULT.parseObject(purchaseDataString);
            return converter.parse(json);
        } catch (final SyncProtocolException e) {
            throw new LicenseParseException(e);
        }
    }

    @SuppressWarnings("unchecked")
    public String serializeSigned(final InAppPurchaseDataSigned data) {
        // The adapter's untyped result is cast to a map, then written as the JSON object that
        // exchangeSignedPurchase posts as its request body.
        final Map<String, Object> recordMap = (Map<String, Object>) new InAppPurchaseDataSignedAdapter().formatNotNull(data);
        return jsonMapper.format(recordMap);
    }

    public LicenseAPIError parseLicenseError(final String licenseErrorString) throws LicenseParseException {
        // Reads the JSON error body that sendRequest gets for status 400 and above; the parsed
        // code becomes the LicenseServerException code.
        final NullSafeConverter<Map<String, Object>, LicenseAPIError> converter = new LicenseApiErrorAdapter();
        try {
            final Map<String, Object> json = JsonReader.DEFAULT.parseObject(licenseErrorString);
            return converter.parse(json);
        } catch (final SyncProtocolException e) {
            throw new LicenseParseException(e);
        }
    }

    public PurchasedLicense parseLicense(final String licenseJsonString) throws LicenseParseException {
        // The adapter is handed the ProductIdParser from the factory, which is bound to the
        // configured product prefix.
        final PurchasedLicenseAdapter converter = new PurchasedLicenseAdapter(productParser);
        try {
            final Map<String, Object> json = JsonReader.DEFAULT.parseObject(licenseJsonString);
            return converter.parse(json);
        } catch (final SyncProtocolException e) {
            throw new LicenseParseException(e);
        }
    }

    public ProductCatalog parseProductCatalog(final String productCatalogString) throws LicenseParseException {
        final NullSafeConverter<Map<String, Object>, ProductCatalog> converter = new ProductCatalogAdapter();
        try {
            final Map<String, Object> json = JsonReader.DEFAULT.parseObject(productCatalogString);
            return converter.parse(json);
        } catch (final SyncProtocolException e) {
            throw new LicenseParseException(e);
        }
    }

    String unwrapPayload(final String payload) throws LicenseParseException {
        try {
            // Reads the whole payload as one JSON string value, not an object: a body of "abc" in
            // quotes yields abc. requireField treats a null result as an error.
            return JsonReader.DEFAULT.parseString(payload);
        } catch (final SyncProtocolException e) {
            throw new LicenseParseException(e);
        }
    }
}
