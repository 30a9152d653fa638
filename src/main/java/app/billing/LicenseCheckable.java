package app.billing;

/**
 * Marker interface adding nothing beyond BillingTag.
 */
public interface LicenseCheckable extends BillingTag {
}
