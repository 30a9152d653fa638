package app.security;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.util.Log;

import javax.annotation.CheckReturnValue;

import com.google.android.gms.common.internal.Preconditions;

/**
 * Checks if a package is Google signed.
 *
 * <p>Contains logic to check if a package's certs match the known certs of
 * Google-signed applications.
 */
@CheckReturnValue
public class SignatureVerifier {
    private final Context context;

    private static SignatureVerifier instance;

    // Force usage of getInstance API.
    private SignatureVerifier(Context context) {
        this.context = context.getApplicationContext();
    }

    public static SignatureVerifier getInstance(Context context) {
        Preconditions.checkNotNull(context);
        synchronized (SignatureVerifier.class) {
            if (instance == null) {
                CertificateInitializer.initialize(context);

                instance = new SignatureVerifier(context);
            }
        }

        return instance;
    }

    /**
     * Determines whether the {@code packageInfo} matches a signature in {@code knownCerts}.
     *
     * @param packageInfo  The package info of the package whose signature should be checked. The
     *                     PackageInfo must have been retrieved using
     *                     {@link PackageManager#GET_SIGNATURES} value.
     * @param knownCerts   The known certificates.
     * @return             The SignatureHash in knownCerts which matched, or null if it did not match.
     */
    private static SignatureHash matchesCertificate(PackageInfo packageInfo, SignatureHash... knownCerts) {
        if (packageInfo.signatures == null) {
            return null;
        }

        if (packageInfo.signatures.length != 1) {
            Log.w("GoogleSignatureVerifier", "Package has more than one signature.");
            return null;
        }

        PackageSignature signature = new PackageSignature(packageInfo.signatures[0].toByteArray());
        for (int i = 0; i < knownCerts.length; i++) {
            if (knownCerts[i].equals(signature)) {
                return knownCerts[i];
            }
        }

        return null;
    }

    /**
     * Determines whether the {@code packageInfo} matches a known signature.
     *
     * @param packageInfo The package to check.
     * @param testKeys    If true, then return true for release or test keys, if false return
     *                    true only for release keys.
     * @return true if the package matches a known signature, false if not.
     */
    public static boolean matchesKnownSignature(PackageInfo packageInfo, boolean testKeys) {
        // If the packageInfo or the list of signatures is null, no signature hash can match.
        if (packageInfo == null || packageInfo.signatures == null) {
            return false;
        }

        SignatureHash match;
        if (testKeys) {
            // Test keys are allowed, compare against all signature hashes.
            match = matchesCertificate(packageInfo, CertificateWhitelist.certificates);
        } else {
            // Test keys aren't allowed, only compare against release signature hashes.
            match = matchesCertificate(packageInfo, CertificateWhitelist.certificates[0]);
        }

        if (match != null) {
            return true;
        }

        return false;
    }

    /**
     * Determines if the {@code packageInfo} is Google-signed.
     *
     * @param packageInfo The package info of the package whose signature should be checked. The
     *                    PackageInfo must have been retrieved using the
     *                    {@link PackageManager#GET_SIGNATURES} flag.
     * @return true if the package matches a known signature, false if not or if
     *         packageInfo is null.
     */
    public boolean isGoogleSigned(PackageInfo packageInfo) {
        if (packageInfo == null) {
            return false;
        }

        if (matchesKnownSignature(packageInfo, false)) {
            // Only release keys can match.
            return true;
        } else if (matchesKnownSignature(packageInfo, true)) {
            // Since release keys didn't match, test keys can match.
            // Need to determine if test keys should be honored.
            if (com.google.android.gms.common.GooglePlayServicesUtilLight.honorsDebugCertificates(context)) {
                // Debug certs are allowed on this build, return true.
                return true;
            }

            Log.w("GoogleSignatureVerifier", "Test-keys aren't accepted on this build.");
        }

        return false;
    }
}
