package app.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES (CBC, PKCS5 padding) under the SHA-256 of the key string. A stored value is Base64 text of
 * the 16-byte IV followed by the cipher text.
 */
public class Cipher {
    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
    /**
     * One AES block: the first 16 decoded bytes are the IV.
     */
    private static final int IV_LENGTH = 16;

    private final SecretKeySpec keySpec;

    public Cipher(String key) throws GeneralSecurityException {
        // SHA-256 always gives 32 bytes, so the key is AES-256 whatever the length of the key
        // string.
        byte[] hash = MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8));
        keySpec = new SecretKeySpec(hash, "AES");
    }

    /**
     * Returns the plain text, null for null, and the value itself when it cannot be decrypted.
     */
    public String decrypt(String value) {
        if (value == null) {
            return null;
        }
        try {
            byte[] data = Base64.decode(value, Base64.DEFAULT);
            javax.crypto.Cipher cipher = javax.crypto.Cipher.getInstance(TRANSFORMATION);
            cipher.init(javax.crypto.Cipher.DECRYPT_MODE, keySpec,
                    new IvParameterSpec(Arrays.copyOfRange(data, 0, IV_LENGTH)));
            // The cipher text starts after the IV; data shorter than 16 bytes fails here.
            byte[] plain = cipher.doFinal(data, IV_LENGTH, data.length - IV_LENGTH);
            return new String(plain, StandardCharsets.UTF_8);
        } catch (Exception e) {
            // Bad Base64, the wrong key or bad padding all end here, so a value that was never
            // encrypted reads back as it is.
            return value;
        }
    }
}
