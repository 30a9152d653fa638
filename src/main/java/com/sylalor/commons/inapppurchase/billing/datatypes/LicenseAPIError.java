/*
 * Holds a licence server error's numeric code and message as public fields.
 */
package com.sylalor.commons.inapppurchase.billing.datatypes;

/**
 * The error body of the licence server: {code, message}.
 */
public class LicenseAPIError {
    public int code;
    public String message;
}
