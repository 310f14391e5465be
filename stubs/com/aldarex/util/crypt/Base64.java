// Stand-in for com.aldarex.util.crypt.Base64 of the maker's utility library (not served by any
// registry): Base64 encoding, onto java.util.Base64.
package com.aldarex.util.crypt;

public class Base64 {

    /** Returns the Base64 text of data as ASCII bytes, without line breaks. */
    public byte[] encode(byte[] data) {
        return java.util.Base64.getEncoder().encode(data);
    }
}
