/*
 * Builds a User-Agent string from app environment data and device properties, and caches it. On
 * the first request it gets a SyncEnvironment from the factory, URL-encodes each text part and
 * joins the parts with spaces. Later calls return the cached string under a lock.
 */
package sm.sync;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import app.notify.Strings;

public class UserAgentBuilder {
    
    private final Callable<SyncEnvironment> environmentFactory;
    private final String osVersion;
    private final int apiLevel;
    private final String brand;
    private final String model;
    private final String manufacturer;

    private String userAgent;
    private final Object lock = new Object();

    public UserAgentBuilder(Callable<SyncEnvironment> environmentFactory,
            String osVersion, int apiLevel, String brand, String model,
            String manufacturer) {
        
        this.environmentFactory = environmentFactory;
        this.osVersion = osVersion;
        this.apiLevel = apiLevel;
        this.brand = brand;
        this.model = model;
        this.manufacturer = manufacturer;
    }
    
    /**
     * UTF-8 is always supported in Java, so the raw-value fallback is not expected to run.
     */
    private static String encodeComponent(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }
    
    private String buildUserAgent() {
        
        SyncEnvironment environment; 
        try {
            // A factory failure is rethrown unchecked. userAgent then stays null, so the next call
            // tries again.
            environment = environmentFactory.call();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        String colornote = "ColorNote/" + encodeComponent(environment.getVersionName());
        String colorNoteFlavor = "ColorNoteFlavor/" + encodeComponent(environment.flavor);
        String colorNoteBuildType = "ColorNoteBuildType/" + encodeComponent(environment.buildType);
        String android = "Android/" + encodeComponent(osVersion);
        // The API level is an int and is not encoded.
        String apiLevel_ = "Android-api/" + apiLevel;
        // Parts appear in this order: app version, flavor, build type, API level, Android version,
        // brand, model, manufacturer. Spaces inside a part are encoded as "+", so a brand of "My
        // Brand" becomes "Brand/My+Brand".
        List<String> components = Arrays.asList(colornote, colorNoteFlavor, colorNoteBuildType, apiLevel_, android,
                "Brand/" + encodeComponent(brand),
                "Model/" + encodeComponent(model),
                "Manufacturer/" + encodeComponent(manufacturer));
        return Strings.join(" ", components);
    }

    public String getUserAgent() {
        synchronized (lock) {
            // Checking and building under the same lock means the string is built at most once
            // when it succeeds, even with concurrent callers.
            if (userAgent == null)  {
                userAgent = buildUserAgent();
            }
            return userAgent;
        }
    }
}
