/*
 * Empty interface declaring no methods; LicenseCheckable extends it.
 */
package app.billing;

public interface LicenseEntity {
}
