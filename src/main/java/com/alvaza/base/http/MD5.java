/*
 * Hashes the UTF-8 bytes of a text and writes the digest as lower-case hex. hexDigest takes the
 * algorithm name, so SHA1 reuses it with SHA-1.
 */
package com.alvaza.base.http;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 digest of a text, as lower-case hex.
 */
public class MD5 {
    private MD5() {
    }

    public static String getMD5(String text) {
        return hexDigest("MD5", text);
    }

    /**
     * The digest of the text's UTF-8 bytes by the named algorithm, as lower-case hex.
     */
    public static String hexDigest(String algorithm, String text) {
        try {
            byte[] digest = MessageDigest.getInstance(algorithm).digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                // The mask turns a signed byte into 0–255, and %02x pads it to two digits: -1
                // becomes "ff" and 10 becomes "0a". MD5 gives 32 characters and SHA-1 gives 40.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
