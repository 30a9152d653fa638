/*
 * Pair of symmetric keys, 16 and 32 bytes, checked on construction and copied on the way in and
 * out, so arrays handed in or returned stay separate from the stored ones.
 */
package sm.sync;

import java.io.Serializable;

public class EncryptionKeys implements Serializable {
	final byte[] key128;
	final byte[] key256;
    
	public EncryptionKeys(byte[] key128, byte[] key256) {
	    int n128 = key128.length;
	    int n256 = key256.length;
	    // The sizes come from bit counts: 128/8 is 16 bytes and 256/8 is 32, so a 20-byte key128
	    // is rejected with its length in the message.
	    if (n128 != 128/8) {
	        String text = "size of key128 should be 16 bytes; given "+n128+" bytes";
	        throw new IllegalArgumentException(text);
	    }
	    if (n256 != 256/8) {
	        String text = "size of key256 should be 32 bytes; given "+n256+" bytes";
	        throw new IllegalArgumentException(text);
	    }
	    this.key128 = key128.clone(); // force copy
	    this.key256 = key256.clone();
	}

    public static EncryptionKeys generate() {
	    byte[] bytes128 = RandomBytes.generate(128);
	    byte[] bytes256 = RandomBytes.generate(256);
	    return new EncryptionKeys(bytes128, bytes256);
	}
	
    public byte[] getKey128() {
		return key128.clone();
	}
	
    public byte[] getKey256() {
		return key256.clone();
	}
}
