/*
 * Derives a device id by joining brand, model, serial, Android id and the caller's seed with
 * colons. It then takes the SHA-1 digest of the UTF-8 bytes and Base64-encodes it. The same five
 * inputs always give the same id, and a change to any one of them changes the text that is hashed.
 */
package sm.sync;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import sm.codec.Base64Codec;
import app.notify.Strings;

public class DeviceIdHasher {

    private final String brand;
    private final String model;
    private final String serial;
    private final String androidId;

    public DeviceIdHasher(String brand, String model, String serial, String androidId) {
        this.brand = brand;
        this.model = model;
        this.serial = serial;
        this.androidId = androidId;
    }

    public String hashed(String seed99) {
        String information = Strings.join(":", new String[]{brand, model, serial, androidId, seed99});
        try {
            MessageDigest md = MessageDigest.getInstance("SHA1");
            byte[] digest = md.digest(information.getBytes("utf-8"));
            return Base64Codec.INSTANCE.formatNotNull(digest);
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }
}
