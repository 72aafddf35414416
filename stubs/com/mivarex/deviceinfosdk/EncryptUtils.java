// Stand-in for the device-info SDK's EncryptUtils (com.mivarex.deviceinfosdk), which no registry
// serves: AES with a key made from the app id (and the request's timestamp), text in Base64, so that
// a local server using this same class can read a request body and encrypt its reply.
package com.mivarex.deviceinfosdk;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class EncryptUtils {

    /** The value encrypted under the app id (the same value gives the same text); null stays null. */
    public static String getBsEncryptString(String value, String appId) {
        if (value == null) {
            return null;
        }
        return encrypt(value, appId);
    }

    /** The request body encrypted under the app id and the request's timestamp. */
    public static String getBsEncryptBody(String body, String appId, String timestamp) {
        return encrypt(body, appId + timestamp);
    }

    /** Undoes {@link #getBsEncryptBody} with the same app id and timestamp. */
    public static String getBsDecryptBody(String data, String appId, String timestamp) {
        try {
            byte[] plain = cipher(Cipher.DECRYPT_MODE, appId + timestamp)
                    .doFinal(Base64.getDecoder().decode(data.trim()));
            return new String(plain, StandardCharsets.UTF_8);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            throw new IllegalArgumentException("cannot decrypt: " + e.getMessage(), e);
        }
    }

    private static String encrypt(String text, String secret) {
        try {
            byte[] sealed = cipher(Cipher.ENCRYPT_MODE, secret).doFinal(text.getBytes(StandardCharsets.UTF_8));
            return Base64.getEncoder().encodeToString(sealed);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Cipher cipher(int mode, String secret) throws GeneralSecurityException {
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(String.valueOf(secret).getBytes(StandardCharsets.UTF_8));
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(Arrays.copyOfRange(digest, 0, 16), "AES"),
                new IvParameterSpec(Arrays.copyOfRange(digest, 16, 32)));
        return cipher;
    }
}
