/*
 * Hashes a text with MD5.hexDigest and SHA-1, giving 40 lower-case hex characters.
 */
package com.alvaza.base.net;

import com.alvaza.base.http.MD5;

/**
 * SHA-1 digest of a text, as lower-case hex: the request signature of HttpClient.
 */
class SHA1 {
    private SHA1() {
    }

    static String toSHA1(String text) {
        return MD5.hexDigest("SHA-1", text);
    }
}
