/*
 * Builds one DES cipher in encrypt mode in the constructor and reuses it for every encrypt() call.
 */
package com.fennovel.app.common;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * DES 加密（DES/ECB/PKCS5Padding），密钥取 key 的前8个 UTF-8 字节，结果为 Base64（NO_WRAP）
 */
public class Des {

    private final Cipher mEncryptCipher;

    /**
     * A key shorter than 8 UTF-8 bytes makes DESKeySpec throw InvalidKeyException, so construction
     * fails and no instance exists.
     */
    public Des(String key) throws Exception {
        // DESKeySpec uses the first 8 bytes of the key
        DESKeySpec keySpec = new DESKeySpec(key.getBytes(StandardCharsets.UTF_8));
        SecretKey secretKey = SecretKeyFactory.getInstance("DES").generateSecret(keySpec);
        mEncryptCipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
        mEncryptCipher.init(Cipher.ENCRYPT_MODE, secretKey);
    }

    /**
     * doFinal leaves the cipher ready for the next call, so one instance can encrypt many strings
     * in turn. A null plain throws NullPointerException.
     */
    public String encrypt(String plain) throws Exception {
        byte[] out = mEncryptCipher.doFinal(plain.getBytes(StandardCharsets.UTF_8));
        return Base64.encodeToString(out, Base64.NO_WRAP);
    }
}
