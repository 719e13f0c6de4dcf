/*
 * Builds the two encrypted parts of a gateway request. generateKey makes a random session key,
 * encryptParams encrypts the parameter map's JSON with it, and encryptKey wraps that same key with
 * the fixed RSA public key. The caller must pass the identical key string to both and check each
 * result for null.
 */
package com.brivivan.qzf.paytypesdk.spinkit.animation;

import android.util.Base64;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.SecureRandom;
import java.security.spec.X509EncodedKeySpec;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts the gateway requests: the parameters with a fresh AES key, that key with the gateway's
 * RSA public key. Each step returns null when it fails.
 */
public class RequestEncryptor {
    /* 网关 RSA 公钥 (X.509, Base64) */
    private static final String PUBLIC_KEY = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEA4gWntRswqBoYP85VAiNcU93OwxJzh7lRaIVn28KW+GUAyWvsju/j25Imvgpx4NIYymaaSMNTrUoMnUEC5OQ+IgmfWlWyD/adekNy47KHokBGp3m0RpQH1MR3/qXqzR3ti3CpQnX09zHucaoFbzU616q/R5W4mBqoYbpfHGdijyGhPe6bEniFkbCjBEQI7pkmt6q7oqV8DEFjrX8BpLziDAk9NKbXGbJuVXKlgL7H44IT0FrBxV6rODye3fIVc1F/R2yyKlAVI9JzlO1BUBKu6Ytu4WJep7R8NZ7hQ7PNKdLslF8Ku9U65NnY4H1hKY51hkb+cD7JtmDtoK+cTTsA1QIDAQAB";
    /**
     * All 62 letters and digits are single bytes in UTF-8, so 16 of them give exactly 16 key
     * bytes.
     */
    private static final String KEY_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";

    /* 16 个字符的 AES-128 密钥 */
    public static String generateKey() {
        // Each character is drawn uniformly from the alphabet with SecureRandom, and a new key is
        // made on every call.
        SecureRandom random = new SecureRandom();
        StringBuilder key = new StringBuilder();
        for (int i = 0; i < 16; i++) {
            key.append(KEY_CHARS.charAt(random.nextInt(KEY_CHARS.length())));
        }
        return key.toString();
    }

    public static String encryptParams(String key, Map<String, Object> params) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            // The key must encode to 16, 24 or 32 bytes; any other length throws here and the
            // method returns null.
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
            // A null map throws here and also ends in null.
            byte[] data = new JSONObject(params).toString().getBytes(StandardCharsets.UTF_8);
            // NO_WRAP keeps the Base64 text on one line with no newline.
            return Base64.encodeToString(cipher.doFinal(data), Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String encryptKey(String key) {
        try {
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            // The public key is decoded and parsed again on every call.
            cipher.init(Cipher.ENCRYPT_MODE, KeyFactory.getInstance("RSA").generatePublic(
                    new X509EncodedKeySpec(Base64.decode(PUBLIC_KEY, Base64.NO_WRAP))));
            return Base64.encodeToString(cipher.doFinal(key.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
