/*
 * Serializable, read-only pair of a raw string and a license of type T. toString prints both of
 * them.
 */
package sm.license2;

import java.io.Serializable;

import app.billing.LicenseEntity;

public class Result <T extends LicenseEntity>
    implements Serializable {
    private final String raw;
    private final T license;

    public Result(String raw, T license) {
        this.raw = raw;
        this.license = license;
    }

    public String getRaw() {
        return raw;
    }

    public T getLicense() {
        return license;
    }

    @Override
    public String toString() {
        return String.format("LicenseToken(raw=%s lic=%s)", raw, license);
    }
}
