/*
 * Computes a SHA1 digest of an installed package's signing certificate, looked up through
 * PackageInfoProvider.
 */
package app.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import app.permission.PackageInfoProvider;

public class SignatureDigests {
    /**
     * Number of times getInstance is tried before giving up.
     */
    private static final int ATTEMPT_COUNT = 2;

    /**
     * Throws NameNotFoundException when the package is not installed, and returns null when no
     * digest can be made.
     */
    public static byte[] getSignatureDigest(Context context, String packageName) throws PackageManager.NameNotFoundException {
        PackageInfo info = PackageInfoProvider.getChecker(context).getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
        // Packages with no signatures or with more than one return null rather than a digest of
        // any single one.
        if (info.signatures == null || info.signatures.length != 1) {
            return null;
        }

        MessageDigest messageDigest = createMessageDigest("SHA1");

        if (messageDigest != null) {
            return messageDigest.digest(info.signatures[0].toByteArray());
        }

        return null;
    }

    public static MessageDigest createMessageDigest(String algorithm) {
        // Each NoSuchAlgorithmException uses up one try, and after two failures the method returns
        // null instead of throwing.
        for (int i = 0; i < ATTEMPT_COUNT; i++) {
            try {
                MessageDigest digest = MessageDigest.getInstance(algorithm);
                if (digest != null) {
                    return digest;
                }
            } catch (NoSuchAlgorithmException e) {
                // Ignore and try again if there are remaining retries.
            }
        }

        return null;
    }

}
