/*
 * Builds PasswordCrypter instances preset with a PBE algorithm, salt and iteration count.
 * createNoteCrypter checks SecurityPrefs to choose either the user's stored password or a built-in
 * default, gets the matching crypter from createCrypterForType, and then sets encrypt mode.
 */
package com.sylalor.colornote.data;

import android.content.Context;

/**
 * <p>
 * 암호화/복호화를 구현한 PasswordCrypter 를 작업에 맞게 준비해 주는 일을 합니다.
 */
public class NoteCipherFactory {

    public static PasswordCrypter createSha256Crypter() {
        // Uses the default salt with 15 iterations, unlike the MD5 variants below, which use the
        // legacy salt with 20.
        PasswordCrypter crypter = new PasswordCrypter("PBEWITHSHA256AND256BITAES-CBC-BC");
        crypter.setSaltAndIterations(PasswordCrypter.defaultSalt(), 15);
        return crypter;
    }

    public static PasswordCrypter createLegacyMd5Crypter() {
        PasswordCrypter crypter = new PasswordCrypter("PBEWITHMD5AND128BITAES-CBC-OPENSSL");
        crypter.setSaltAndIterations(PasswordCrypter.legacySalt(), 20);
        return crypter;
    }

    public static PasswordCrypter createDefaultMd5Crypter() {
        PasswordCrypter crypter = new PasswordCrypter("PBEWITHMD5AND128BITAES-CBC-OPENSSL");
        crypter.setSaltAndIterations(PasswordCrypter.legacySalt(), 20);
        return crypter;
    }

    public static PasswordCrypter createNoteCrypter(Context context) {
        PasswordCrypter crypter;
        if (SecurityPrefs.isPasswordSet(context, false)) {
            crypter = createCrypterForType(2);
            crypter.setPassword(SecurityPrefs.getStoredPassword(context, false));
        } else {
            crypter = createCrypterForType(1);
            // Replaces the default password that type 1 already preset, so the value from
            // PasswordCrypter.defaultPassword() is the one used.
            crypter.setDefaultPassword(PasswordCrypter.defaultPassword());
        }
        crypter.setMode(PasswordCrypter.CryptMode.ENCRYPT);
        return crypter;
    }

    // 1 = 내장 기본 비밀번호 사용, 2 = 사용자가 설정한 비밀번호 사용
    public static PasswordCrypter createCrypterForType(int crypterType) {
        PasswordCrypter crypter = null;

        // Only 1 and 2 assign a crypter, so callers must pass one of them. Both use the legacy
        // salt with 20 iterations and differ only in the preset default password.
        switch (crypterType) {
        case 1: {
            crypter = new PasswordCrypter("PBEWITHSHA256AND256BITAES-CBC-BC");
            crypter.setSaltAndIterations(PasswordCrypter.legacySalt(), 20);
            crypter.setDefaultPassword("ColorNote Password");
            break;
        }
        case 2: {
            crypter = new PasswordCrypter("PBEWITHSHA256AND256BITAES-CBC-BC");
            crypter.setSaltAndIterations(PasswordCrypter.legacySalt(), 20);
            break;
        }
        }

        crypter.setCrypterType(crypterType);
        return crypter;
    }

}
