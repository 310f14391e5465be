// Stand-in for com.aldarex.util.crypt.SHA1 of the maker's utility library (not served by any
// registry): SHA-1 digest in init/update/end steps, onto java.security.MessageDigest.
package com.aldarex.util.crypt;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class SHA1 {

    private final MessageDigest digest;

    public SHA1() {
        try {
            digest = MessageDigest.getInstance("SHA-1");
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public void init() {
        digest.reset();
    }

    public void update(byte[] data, int length) {
        digest.update(data, 0, length);
    }

    /** Returns the 20-byte digest of what was given since init. */
    public byte[] end() {
        return digest.digest();
    }
}
