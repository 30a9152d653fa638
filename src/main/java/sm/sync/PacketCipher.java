/*
 * Encrypts and decrypts text packets with one key set. Encryption is checked by decrypting the
 * result and comparing bytes, and a failed check is retried before giving up.
 */
package sm.sync;

import java.io.Serializable;
import java.util.Arrays;

class PacketCipher implements Serializable {
	final EncryptionKeys key;
	private final CryptoScheme cipher = Aes128Scheme.INSTANCE;
	
	PacketCipher(EncryptionKeys key) {
		this.key = key;
	}
	
	public String decrypt(EncryptedPacket packet) throws CryptoException {
		byte[] plain = packet.decrypt(key);
		// Uses the platform default charset, as getBytes does in encryptChecked, so both
		// directions agree on one device.
		return new String(plain);
	}
	
	// Encrypts, then decrypts again to make sure the packet round-trips.
	EncryptedPacket encryptChecked(String text) throws CryptoException  {
		byte[] buffer = text.getBytes();
		
		EncryptedPacket encrypted = this.cipher.encrypt(this.key, buffer);
		byte[] decrypted;
		try {
			decrypted = this.cipher.decrypt(this.key, encrypted);
		} catch (CryptoException e) {
			throw new UndecryptablePacketException(buffer, encrypted, e);
		}
		if (!Arrays.equals(buffer, decrypted)) {
			throw new UndecryptablePacketException(buffer, encrypted);
		}
		return encrypted;
	}
	
	EncryptedPacket encryptWithRetry(String text) throws CryptoException {
		// Three attempts in all: the counter goes 3, 2, 1 and the third failure is rethrown; other
		// CryptoExceptions are not caught and end the loop at once.
		final int maxAttempts = 3;
		int retries = maxAttempts;
		while (true) {
			try {
				return encryptChecked(text);
			} catch (UndecryptablePacketException e) {
				retries -= 1;
				if (retries <= 0) throw e;
			}
		}
	}
}
