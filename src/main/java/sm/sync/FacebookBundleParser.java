/*
 * Builds an AccessToken from a Bundle's access_token and expires_in strings, converting a lifetime
 * in seconds into an absolute expiry time. Parse problems are reported to analytics with the
 * Facebook app info attached, not thrown. Conversion works in one direction only: format always
 * throws.
 */
package sm.sync;

import android.os.Bundle;

import sm.converter.Converter;
import app.layout.FacebookAppInfo;
import sm.log.ErrorReporter;

public class FacebookBundleParser implements Converter<Bundle, AccessToken> {
    private final ErrorReporter analytics;    
    private final FacebookAppInfo hostLogger;

    public FacebookBundleParser(ErrorReporter analytics, FacebookAppInfo hostLogger) {
        this.analytics = analytics;
        this.hostLogger = hostLogger;
    }

    @Override
    public AccessToken parse(Bundle values) {
        Bundle b = values;
        
        if (b != null) {
            return parseBundle(b);
        } else {
            try {
                // Thrown and caught at once so the report carries a stack trace. The caller then
                // receives null.
                throw new NullPointerException();
            } catch (NullPointerException e) {
                analytics.newReport()
                .info("Bundle from Facebook: null bundle")
                .exception(e)
                .detail(hostLogger.getFacebookAppInfo())
                .send();
            }
            return null;
        }
    }

    public AccessToken parseBundle(Bundle bundle) {
        // getString returns null when the key is absent, so the token may be null.
        String token = bundle.getString("access_token");
        
        String etValue = bundle.getString("expires_in");        
        Integer expiresIn = null;
        AccountTime expiresAt = null;
        if (etValue == null) {
            // Without expires_in, the lifetime is 0 and there is no expiry time.
            return new AccessToken(token, 0, null);
        } else {
            try {
                expiresIn = Integer.parseInt(etValue);
            } catch (Exception e) {
                analytics.newReport()
                .info("Bundle from Facebook: invalid expires_in")
                .exception(e)
                .detail(hostLogger.getFacebookAppInfo())
                .send();
                
                // An unparseable lifetime is reported and then treated as 0.
                expiresIn = 0;
            }
            AccountTime now = AccountTime.now();
            if (expiresIn !=0) {
                // A lifetime of 0 leaves expiresAt null. Otherwise the seconds are added to the
                // current time: "3600" at now 1,000,000 ms gives 4,600,000 ms. Multiplying by
                // 1000L keeps the product in long arithmetic.
                expiresAt = new AccountTime(now.millis + expiresIn * 1000L);
            }
            return new AccessToken(token, expiresIn, expiresAt);
        }
    }
    
    @Override
    public Bundle format(AccessToken from) {
        throw new UnsupportedOperationException();
    }

}
