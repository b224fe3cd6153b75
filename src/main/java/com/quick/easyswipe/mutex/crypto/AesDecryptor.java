/*
 * Decrypts strings that Decoder turns into bytes, using AES/CBC/PKCS5Padding. Key and IV are
 * rebuilt on every call: the key is the SHA-256 digest of the key string's UTF-8 bytes, a 32-byte
 * AES-256 key, and the IV is the iv string's UTF-8 bytes.
 */
package com.quick.easyswipe.mutex.crypto;

import java.io.UnsupportedEncodingException;
import java.security.Key;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesDecryptor {

    public static String key = "YOUR_MUTEX_KEY";
    public static String iv = "4e5Wa71fYoT7MFEX";

    /**
     * CBC needs a 16-byte IV, so iv must encode to exactly 16 UTF-8 bytes or cipher.init throws.
     */
    static AlgorithmParameterSpec createIv() {
        try {
            return new IvParameterSpec(iv.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return null;
        }
    }

    static Key createKey() {
        try {
            byte[] sha256key = MessageDigest.getInstance("SHA-256").digest(key.getBytes("UTF-8"));
            return new SecretKeySpec(sha256key, "AES");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String decrypt(String content) {
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, createKey(), createIv());
            // Any failure is rethrown as a RuntimeException; the plaintext bytes are decoded with
            // the default charset.
            return new String(cipher.doFinal(Decoder.decode(content)));
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
    }
}
