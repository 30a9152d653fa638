/*
 * Feeds the licence verifier three tokens that must each be refused: an alg none header with an
 * empty signature, an RS256 header with a made-up signature, and a string with no token structure.
 * The verifier pairs a signature checker built on NO_KEY with the response parser that the app
 * container's billing provider supplies. Only the signature checking differs from the parsing the
 * app uses. Any call that returns instead of throwing LicenseCheckException fails the test and
 * names the token.
 */
package license.client;

import static org.junit.Assert.fail;

import android.util.Base64;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.security.PublicKey;

import app.billing.LicenseCheckException;
import app.layout.AppRoot;
import auth.jws.JsonWebSignatureVerifier;
import sm.license.PurchasedLicense;

/** The licence check: a token that the licence server did not sign is refused. */
@RunWith(RobolectricTestRunner.class)
public class LicenseVerifierTest {
    /**
     * A well-formed licence payload shared by every token, so the tokens differ only in header and
     * signature.
     */
    private static final String LICENCE = "{\"productId\":\"com.sylalor.colornote.premium_basic.yearly.1\","
            + "\"licenseTimeMillis\":1,\"expiryTimeMillis\":4102444800000,\"accountId\":7,\"licenseStateCode\":1,"
            + "\"inAppPurchaseDataVerified\":{\"autoRenewing\":true,\"orderId\":\"o\",\"packageName\":\"p\","
            + "\"productId\":\"com.sylalor.colornote.premium_basic.yearly.1\",\"purchaseState\":0,\"purchaseTime\":1,\"purchaseToken\":\"t\"}}";

    /** A reference that holds no key material: whatever it is asked to check fails. */
    private static final PublicKey NO_KEY = new PublicKey() {
        @Override
        public String getAlgorithm() {
            return "RSA";
        }

        @Override
        public String getFormat() {
            // No format and no encoded bytes, so a verifier has nothing to check a signature
            // against.
            return null;
        }

        @Override
        public byte[] getEncoded() {
            return null;
        }
    };

    /** The licence client as the app's container builds it. */
    private static LicenseRpcFactory factory() {
        // The factory from the real container, so the parser matches the one the app's billing
        // path gets.
        return AppRoot.instance.getContextServiceContainer(RuntimeEnvironment.getApplication()).getBillingProvider();
    }

    @Test
    public void tokenNotSignedByTheLicenceServerIsRefused() throws Exception {
        LicenseVerifier verifier = new LicenseVerifier(new JsonWebSignatureVerifier(NO_KEY), factory().getResponseParser());
        String[] tokens = {jws("{\"alg\":\"none\"}", ""), jws("{\"alg\":\"RS256\"}", "forged"), "not a token"};
        for (String token : tokens) {
            try {
                // Only LicenseCheckException is caught, so any other exception thrown here also
                // fails the test.
                verifier.verifyAndParseEntry(token, PurchasedLicense.class);
                fail("accepted " + token);
            } catch (LicenseCheckException expected) {
            }
        }
    }

    /**
     * Builds the compact header.payload.signature form with LICENCE as the payload, each part
     * URL-safe Base64 with no padding or line breaks. An empty signature gives an empty last part,
     * so the token ends in a dot.
     */
    private static String jws(String header, String signature) {
        int flags = Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING;
        return Base64.encodeToString(header.getBytes(), flags) + "." + Base64.encodeToString(LICENCE.getBytes(), flags)
                + "." + Base64.encodeToString(signature.getBytes(), flags);
    }
}
