/*
 * Encrypts and decrypts note text with a password-based cipher named by the algorithm string. A
 * caller sets the salt and iteration count, the password and optionally the mode, then calls
 * process, encrypt or decrypt. Each call builds a fresh Cipher from the current settings, so a
 * change takes effect on the next call. The text is encrypted as UTF-8 bytes, and the ciphertext
 * travels as Base64 without line breaks.
 */
package com.sylalor.colornote.data;

import android.util.Base64;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.security.NoSuchAlgorithmException;
import java.security.Provider;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;

/**
 * Password-based encryption of a locked note's text: a PBE cipher of the given algorithm, keyed by
 * the master password (or the built-in default one) with a salt and an iteration count. The
 * encrypted text is Base64.
 */
public class PasswordCrypter {
    public enum CryptMode {
        ENCRYPT, DECRYPT
    }

    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static final Provider FALLBACK = new BouncyCastleProvider();

    private final String algorithm;
    /**
     * Set through setSaltAndIterations before any encrypt or decrypt; a text decrypts only with
     * the same salt and count it was encrypted with, since both feed the key derivation.
     */
    private byte[] salt;
    private int iterations;
    private String password;
    private CryptMode mode = CryptMode.ENCRYPT;
    private int crypterType;

    public PasswordCrypter(String algorithm) {
        this.algorithm = algorithm;
    }

    public static byte[] defaultSalt() {
        return new byte[] { (byte) 0x3a, (byte) 0x91, (byte) 0x0c, (byte) 0x5e, (byte) 0x77, (byte) 0xd2, (byte) 0x18, (byte) 0xb4 };
    }

    public static byte[] legacySalt() {
        return new byte[] { (byte) 0x61, (byte) 0x0f, (byte) 0xe3, (byte) 0x29, (byte) 0x4c, (byte) 0x8a, (byte) 0xd5, (byte) 0x13 };
    }

    /** The password of notes locked while no master password is set. */
    public static String defaultPassword() {
        return "default note password";
    }

    public void setSaltAndIterations(byte[] salt, int iterations) {
        this.salt = salt;
        this.iterations = iterations;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setDefaultPassword(String password) {
        setPassword(password);
    }

    public void setMode(CryptMode mode) {
        this.mode = mode;
    }

    public CryptMode getMode() {
        return mode;
    }

    public void setCrypterType(int crypterType) {
        this.crypterType = crypterType;
    }

    public int getCrypterType() {
        return crypterType;
    }

    /** Encrypts or decrypts, as the mode says. */
    public String process(String text) throws GeneralSecurityException {
        return mode == CryptMode.ENCRYPT ? encrypt(text) : decrypt(text);
    }

    public String encrypt(String text) throws GeneralSecurityException {
        // The text must not be null; the cipher output is Base64-encoded with NO_WRAP, so the
        // result holds no newlines.
        byte[] out = cipher(Cipher.ENCRYPT_MODE).doFinal(text.getBytes(UTF8));
        return Base64.encodeToString(out, Base64.NO_WRAP);
    }

    /** Fails with a GeneralSecurityException when the password is not the one the text was encrypted with. */
    public String decrypt(String text) throws GeneralSecurityException {
        // Malformed Base64 is rethrown as GeneralSecurityException, so a caller handles bad input
        // and a failed decryption with one catch.
        byte[] in;
        try {
            in = Base64.decode(text, Base64.NO_WRAP);
        } catch (IllegalArgumentException e) {
            throw new GeneralSecurityException(e);
        }
        return new String(cipher(Cipher.DECRYPT_MODE).doFinal(in), UTF8);
    }

    /**
     * Derives the key from the password, the salt and the iteration count held by this object; a
     * null password is treated as an empty one.
     */
    Cipher cipher(int opmode) throws GeneralSecurityException {
        PBEKeySpec keySpec = new PBEKeySpec(password == null ? new char[0] : password.toCharArray());
        SecretKey key;
        Cipher cipher;
        // If either lookup finds no platform provider, both the key factory and the cipher are
        // fetched again from BouncyCastle, so the key and the cipher always come from the same
        // provider.
        try {
            key = SecretKeyFactory.getInstance(algorithm).generateSecret(keySpec);
            cipher = Cipher.getInstance(algorithm);
        } catch (NoSuchAlgorithmException e) {
            // The platform has no provider for this name (e.g. a plain JVM): BouncyCastle has them.
            key = SecretKeyFactory.getInstance(algorithm, FALLBACK).generateSecret(keySpec);
            cipher = Cipher.getInstance(algorithm, FALLBACK);
        }
        // Initialises with the opmode argument, not the mode field; only process picks the
        // direction from the field.
        cipher.init(opmode, key, new PBEParameterSpec(salt, iterations));
        return cipher;
    }
}
