/*
 * Provides AES/CBC/PKCS5Padding encryption for schemes whose subclasses only supply the key
 * through getKey and the scheme name. Each encryption draws a fresh random IV and stores it in an
 * EncryptedPacket together with the ciphertext and a SHA-1 of the plaintext. Decryption uses that
 * IV and rejects output whose SHA-1 does not match.
 */
package sm.sync;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;

abstract class AesCipher extends CryptoScheme {

    public abstract SecretKey getKey(EncryptionKeys nek);

    @Override
    public byte[] decrypt(EncryptionKeys nek, EncryptedPacket r) throws CryptoException {
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            SecretKey key = getKey(nek);
            // Uses the IV carried in the packet; a wrong-length IV raises
            // InvalidAlgorithmParameterException, reported as RuntimeException.
            cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(r.iv));
            byte[] plaintext = cipher.doFinal(r.encrypted);

            byte[] checksum = CryptoScheme.sha1(plaintext);
            // A mismatch between the stored and recomputed SHA-1 throws ByteMismatchException
            // carrying both digests.
            if (!Arrays.equals(checksum, r.sha1)) {
                throw new ByteMismatchException(r.sha1, checksum);
            }

            return plaintext;

        } catch (NoSuchAlgorithmException |
                NoSuchPaddingException | InvalidAlgorithmParameterException e) {
            throw new RuntimeException(e);
        } catch (InvalidKeyException e) {
            // An unusable key becomes IllegalArgumentException here, while encrypt reports the
            // same case as RuntimeException.
            throw new IllegalArgumentException(e);
        } catch (IllegalBlockSizeException | BadPaddingException e) {
            // Bad padding or block length, as a wrong key or damaged ciphertext typically
            // produces, becomes CryptoException.
            throw new CryptoException(e);
        }

    }

    @Override
    public EncryptedPacket encrypt(EncryptionKeys nek, byte[] data) throws CryptoException {

        // The checksum is taken from this copy of the input.
        byte[] plaintext = data.clone();

        try {
            String scheme = schemeName();

            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");

            SecretKey key = getKey(nek);

            SecureRandom random = new SecureRandom();
            // The IV is one cipher block long, which is 16 bytes for AES.
            byte[] iv = new byte[cipher.getBlockSize()];
            random.nextBytes(iv);

            cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(iv));
            byte[] ciphertext = cipher.doFinal(data);

            byte[] checksum = CryptoScheme.sha1(plaintext);

            return new EncryptedPacket(scheme, iv, ciphertext, checksum);
        } catch (NoSuchAlgorithmException | NoSuchPaddingException |
                InvalidKeyException | InvalidAlgorithmParameterException e) {
            throw new RuntimeException(e);
        } catch (IllegalBlockSizeException | BadPaddingException e) {
            throw new CryptoException(e);
        }

    }

}
