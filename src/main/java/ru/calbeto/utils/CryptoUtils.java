package ru.calbeto.utils;

import android.util.Base64;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encryption of the HTTP API payload: AES/CBC/PKCS5Padding, the key is SHA-256 of the first key
 * text, the IV the first 16 bytes of MD5 of the second; the result is URL-safe Base64 without
 * line breaks.
 */
public final class CryptoUtils {
    private static CryptoUtils instance;

    public static synchronized CryptoUtils getInstance() {
        if (instance == null) {
            instance = new CryptoUtils();
        }
        return instance;
    }

    public String encrypt(String text, String key1, String key2) throws Exception {
        byte[] key = MessageDigest.getInstance("SHA-256").digest(key1.getBytes("UTF-8"));
        byte[] iv = MessageDigest.getInstance("MD5").digest(key2.getBytes("UTF-8"));

        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));

        return Base64.encodeToString(cipher.doFinal(text.getBytes("UTF-8")), Base64.NO_WRAP | Base64.URL_SAFE);
    }
}
