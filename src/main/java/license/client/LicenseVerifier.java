/*
 * Checks a signed license token and turns its payload into a typed license. Each public method
 * first passes the token to the Signer from the factory, which returns the payload JSON or throws.
 * The JSON is then parsed by LicenseResponseParser and cast to the caller's class. The Result
 * holds the original token alongside the parsed value.
 */
package license.client;

import java.security.SignatureException;

import app.billing.LicenseCheckException;
import app.billing.LicenseCheckable;
import app.billing.LicenseEntity;
import app.billing.LicenseParseException;
import app.errors.PlainException;
import app.errors.TextException;
import app.errors.WrappedException;
import sm.license2.Result;
import sm.signing.Signer;

/**
 * A class which verifies purchase signature and parse it
 * 
 */
public class LicenseVerifier {

    private final Signer signatureVerifier;

    private final LicenseResponseParser responseParser;

    public LicenseVerifier(final Signer signatureVerifier, final LicenseResponseParser responseParser) {
        this.signatureVerifier = signatureVerifier;
        this.responseParser = responseParser;
    }

    /**
     * Uses parseEntity, which delegates to parseLicense, so this and verifyAndParseEntry parse the
     * same way and differ in the bound on T.
     */
    public <T extends LicenseEntity> Result<T> verifyAndParse(final String licenseToken, final Class<T> clz) throws LicenseCheckException,
    LicenseParseException {
        String jsonString = verifySignature(licenseToken);
        final LicenseEntity license = responseParser.parseEntity(jsonString);
        return new Result<T>(licenseToken, castResponse(license, clz));
    }

    /**
     * Class.cast throws ClassCastException on a type mismatch, turned into LicenseParseException
     * here; a null license passes through as null.
     */
    protected <T extends LicenseEntity> T castResponse(final LicenseEntity license, final Class<T> clz)
            throws LicenseParseException {
        try {
            return clz.cast(license);
        } catch (final ClassCastException cause) {
            throw new LicenseParseException(cause);
        }
    }

    public <T extends LicenseCheckable> Result<T> verifyAndParseEntry(final String entryToken, final Class<T> clz)
            throws LicenseCheckException, LicenseParseException {
        String jsonString = verifySignature(entryToken);
        final LicenseCheckable entry = responseParser.parseLicense(jsonString);
        return new Result<T>(entryToken, castResponse(entry, clz));
    }

    /**
     * The token goes to the Signer's sign method, and its return value is taken as the verified
     * payload JSON. Every listed exception type, unchecked ones too, becomes
     * LicenseCheckException. Callers can then tell signature failures apart from payload parse
     * failures, which arrive as LicenseParseException.
     */
    protected String verifySignature(String entryToken) throws LicenseCheckException {
        try {
            return signatureVerifier.sign(entryToken);
        } catch (final SignatureException e) {
            throw new LicenseCheckException(e);
        } catch (final TextException e) {
            throw new LicenseCheckException(e);
        } catch (final RuntimeException e) {
            throw new LicenseCheckException(e);
        } catch (final WrappedException | PlainException e) {
            throw new LicenseCheckException(e);
        }
    }
}
