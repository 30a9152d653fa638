package app.billing;

/**
 * Marker interface adding nothing beyond LicenseEntity.
 */
public interface LicenseCheckable extends LicenseEntity {
}
