/*
 * Turns a six-digit PIN into a hex string using a 16-round block routine keyed by the first eight
 * bytes of the instance key. pinEncrypt passes the PIN to passEnc, which checks it and pads it to
 * eight bytes. vost_encode spreads those bytes, and the key, into sixteen uppercase hex characters
 * each and passes them to desc, which runs the rounds bit by bit and writes hex characters back.
 * vost_encode folds those characters into eight bytes, and passEnc hex-encodes the first six.
 * setKey must store a key of at least eight bytes before a valid PIN arrives.
 */
package com.aldarex.life.sujrb.softEncode;

import com.aldarex.life.exception.TranFailException;
import com.aldarex.life.sujrb.util.CsiiUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Holds only the key string; every other buffer is built fresh inside each call, so calls share
 * nothing but this field.
 */
public class PinSecurityModule {
    /**
     * Only the first eight bytes of this string are used as the round key material; passEnc
     * indexes bytes 0 to 7 directly, so a valid PIN needs a key at least that long.
     */
    private String key = "";

    public void setKey(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }

    /**
     * The result depends only on pin and the stored key; it is whatever passEnc returns for the
     * PIN.
     */
    public String pinEncrypt(String pin, String pan, int mode)
            throws TranFailException {
        return passEnc(pin);
    }

    public String pinDecrypt(String cipher, String pan, int mode) {
        return cipher;
    }

    /**
     * Demo entry point that sets a key, runs the six-zero PIN through pinEncrypt and prints the
     * hex result.
     */
    public static void main(String[] arg) throws TranFailException {
        PinSecurityModule t = new PinSecurityModule();
        t.setKey("CHANGEME");
        String pass = "000000";
        String result = t.pinEncrypt(pass, null, 0);
        System.out.println(result);
    }

    /**
     * Returns the input unchanged when it is null or not exactly six characters long; otherwise
     * the six characters must all be digits or a TranFailException carrying a message key is
     * thrown.
     */
    public String passEnc(String checkpass) throws TranFailException {
        if (checkpass == null || checkpass.length() != 6)
            return checkpass;
        // The pattern is matched against the whole string with matches(), so "12a456" fails while
        // any six-digit string passes.
        Pattern pattern = Pattern.compile("\\d{6}");
        Matcher matcher = pattern.matcher(checkpass);
        if (!matcher.matches()) {
            throw new TranFailException("validation.password.mustdigit");
        }

        // Both buffers are fixed at eight bytes because vost_encode and desc always work on
        // exactly eight bytes, that is sixteen hex characters.
        byte[] pass = new byte[8];
        byte[] pass_key = new byte[8];
        String expandpass = getKey();
        // For ASCII digits each character is one byte, so passbuf holds six bytes, for example
        // "123456" gives 0x31 through 0x36.
        byte[] passbuf = checkpass.getBytes();
        byte[] passbuf_key = expandpass.getBytes();
        int i;
        for (i = 0; i < checkpass.length(); i++)
            pass[i] = passbuf[i];
        // Pads positions 6 and 7 with the character '0' (0x30), so "123456" becomes the eight
        // bytes 0x31 0x32 0x33 0x34 0x35 0x36 0x30 0x30.
        for (; i < 8; i++)
            pass[i] = '0';
        // Copies exactly the first eight key bytes; any key bytes past the eighth are ignored.
        for (i = 0; i < 8; i++) {
            pass_key[i] = passbuf_key[i];
        }
        // vost_encode overwrites and returns the same array, so pass still refers to the
        // eight-byte buffer, now holding the encoded bytes.
        pass = vost_encode(pass, pass_key);
        // Only the first six of the eight encoded bytes are kept, so the hex output covers six
        // bytes, not the full block.
        byte[] newpass = new byte[6];
        for (int y = 0; y < 6; y++)
            newpass[y] = pass[y];
        return CsiiUtils.bytes2HexStr(newpass);
    }

    /**
     * Converts eight raw bytes and an eight-byte key into sixteen hex characters each, runs desc
     * in mode 0, then packs the returned characters back into inbuf, which is modified in place
     * and returned.
     */
    private byte[] vost_encode(byte[] inbuf, byte[] key) {
        byte[] packdata = new byte[16];
        byte[] packkey = new byte[16];
        int i;
        for (i = 0; i < 8; i++) {
            // Splits each byte into high and low nibbles at even and odd positions; for '1' (0x31)
            // this gives 3 at position 0 and 1 at position 1.
            packdata[(i << 1)] = (byte) (inbuf[i] >> 4);
            packdata[(i << 1) + 1] = (byte) (inbuf[i] & 0x0f);
        }
        for (i = 0; i < 16; i++) {
            // Maps nibble values 0 to 9 to '0' to '9' (plus 48) and 10 to 15 to 'A' to 'F' (plus
            // 55), so 3 becomes '3' (51) and 12 becomes 'C' (67).
            if (packdata[i] <= 9) {
                packdata[i] += 48;
            } else {
                packdata[i] += 55;
            }
        }
        // The key goes through the same nibble split and hex mapping as the data; a key byte 'A'
        // (0x41) becomes the characters '4' and '1'.
        for (i = 0; i < 8; i++) {
            packkey[(i << 1)] = (byte) (key[i] >> 4);
            packkey[(i << 1) + 1] = (byte) (key[i] & 0x0f);
        }
        for (i = 0; i < 16; i++) {
            if (packkey[i] <= 9) {
                packkey[i] += 48;
            } else {
                packkey[i] += 55;
            }
        }
        // desc returns the same array it was given, now holding sixteen uppercase hex characters.
        packdata = desc(packdata, packkey, 0);
        // Reverses the hex mapping: digits minus 48 and 'A' to 'F' minus 55 give nibble values 0
        // to 15 again.
        for (i = 0; i < 16; i++) {
            if (Character.isDigit(packdata[i])) {
                packdata[i] -= 48;
            } else {
                packdata[i] -= 55;
            }
        }
        for (i = 0; i < 8; i++) {
            // Rejoins each pair of nibbles, high one shifted left four bits, into one byte;
            // nibbles 3 and 1 give 0x31.
            inbuf[i] = (byte) ((packdata[(i << 1)] << 4) | (packdata[(i << 1) + 1] & (byte) 0x0f));
        }
        return inbuf;
    }

    /**
     * Takes sixteen hex characters of data and sixteen of key, treats each as 64 bits, and runs
     * sixteen rounds over left and right 32-bit halves. Mode 0 takes round keys in forward order
     * and mode 1 in reverse; any other mode returns null. indata is overwritten in place with
     * sixteen uppercase hex characters and returned.
     */
    static byte[] desc(byte[] indata, byte[] pkey, int mode) {

        byte[] key = new byte[16];
        byte[] cd = new byte[48];
        byte[] left = new byte[32], right = new byte[32];
        byte[] e = new byte[48];
        byte[] cout = new byte[64];
        final byte[] pc1 = {14, 17, 11, 24, 1, 5, 3, 28, 15, 6, 21, 10, 23, 19, 12, 4, 26, 8, 16, 7,
                27, 20, 13, 2, 41, 52, 31, 37, 47, 55, 30, 40, 51, 45, 33, 48, 44, 49, 39, 56,
                34, 53, 46, 42, 50, 36, 29, 32};
        final byte[] pc2 = {16, 7, 20, 21, 29, 12, 28, 17, 1, 15, 23, 26, 5, 18, 31, 10, 2, 8, 24, 14,
                32, 27, 3, 9, 19, 13, 30, 6, 22, 11, 4, 25};
        final byte[][] sbox = new byte[8][];
        final byte[] sbox1 = new byte[64];
        sbox1[0] = 14;
        sbox1[1] = 4;
        sbox1[2] = 13;
        sbox1[3] = 1;
        sbox1[4] = 2;
        sbox1[5] = 15;
        sbox1[6] = 11;
        sbox1[7] = 8;
        sbox1[8] = 3;
        sbox1[9] = 10;
        sbox1[10] = 6;
        sbox1[11] = 12;
        sbox1[12] = 5;
        sbox1[13] = 9;
        sbox1[14] = 0;
        sbox1[15] = 7;
        sbox1[16] = 0;
        sbox1[17] = 15;
        sbox1[18] = 7;
        sbox1[19] = 4;
        sbox1[20] = 14;
        sbox1[21] = 2;
        sbox1[22] = 13;
        sbox1[23] = 1;
        sbox1[24] = 10;
        sbox1[25] = 6;
        sbox1[26] = 12;
        sbox1[27] = 11;
        sbox1[28] = 9;
        sbox1[29] = 5;
        sbox1[30] = 3;
        sbox1[31] = 8;
        sbox1[32] = 4;
        sbox1[33] = 1;
        sbox1[34] = 14;
        sbox1[35] = 8;
        sbox1[36] = 13;
        sbox1[37] = 6;
        sbox1[38] = 2;
        sbox1[39] = 11;
        sbox1[40] = 15;
        sbox1[41] = 12;
        sbox1[42] = 9;
        sbox1[43] = 7;
        sbox1[44] = 3;
        sbox1[45] = 10;
        sbox1[46] = 5;
        sbox1[47] = 0;
        sbox1[48] = 15;
        sbox1[49] = 12;
        sbox1[50] = 8;
        sbox1[51] = 2;
        sbox1[52] = 4;
        sbox1[53] = 9;
        sbox1[54] = 1;
        sbox1[55] = 7;
        sbox1[56] = 5;
        sbox1[57] = 11;
        sbox1[58] = 3;
        sbox1[59] = 14;
        sbox1[60] = 10;
        sbox1[61] = 0;
        sbox1[62] = 6;
        sbox1[63] = 13;
        sbox[0] = sbox1;
        final byte[] sbox2 = new byte[64];
        sbox2[0] = 15;
        sbox2[1] = 1;
        sbox2[2] = 8;
        sbox2[3] = 14;
        sbox2[4] = 6;
        sbox2[5] = 11;
        sbox2[6] = 3;
        sbox2[7] = 4;
        sbox2[8] = 9;
        sbox2[9] = 7;
        sbox2[10] = 2;
        sbox2[11] = 13;
        sbox2[12] = 12;
        sbox2[13] = 0;
        sbox2[14] = 5;
        sbox2[15] = 10;
        sbox2[16] = 3;
        sbox2[17] = 13;
        sbox2[18] = 4;
        sbox2[19] = 7;
        sbox2[20] = 15;
        sbox2[21] = 2;
        sbox2[22] = 8;
        sbox2[23] = 14;
        sbox2[24] = 12;
        sbox2[25] = 0;
        sbox2[26] = 1;
        sbox2[27] = 10;
        sbox2[28] = 6;
        sbox2[29] = 9;
        sbox2[30] = 11;
        sbox2[31] = 5;
        sbox2[32] = 0;
        sbox2[33] = 14;
        sbox2[34] = 7;
        sbox2[35] = 11;
        sbox2[36] = 10;
        sbox2[37] = 4;
        sbox2[38] = 13;
        sbox2[39] = 1;
        sbox2[40] = 5;
        sbox2[41] = 8;
        sbox2[42] = 12;
        sbox2[43] = 6;
        sbox2[44] = 9;
        sbox2[45] = 3;
        sbox2[46] = 2;
        sbox2[47] = 15;
        sbox2[48] = 13;
        sbox2[49] = 8;
        sbox2[50] = 10;
        sbox2[51] = 1;
        sbox2[52] = 3;
        sbox2[53] = 15;
        sbox2[54] = 4;
        sbox2[55] = 2;
        sbox2[56] = 11;
        sbox2[57] = 6;
        sbox2[58] = 7;
        sbox2[59] = 12;
        sbox2[60] = 0;
        sbox2[61] = 5;
        sbox2[62] = 14;
        sbox2[63] = 9;
        sbox[1] = sbox2;
        final byte[] sbox3 = new byte[64];
        sbox3[0] = 10;
        sbox3[1] = 0;
        sbox3[2] = 9;
        sbox3[3] = 14;
        sbox3[4] = 6;
        sbox3[5] = 3;
        sbox3[6] = 15;
        sbox3[7] = 5;
        sbox3[8] = 1;
        sbox3[9] = 13;
        sbox3[10] = 12;
        sbox3[11] = 7;
        sbox3[12] = 11;
        sbox3[13] = 4;
        sbox3[14] = 2;
        sbox3[15] = 8;
        sbox3[16] = 13;
        sbox3[17] = 7;
        sbox3[18] = 0;
        sbox3[19] = 9;
        sbox3[20] = 3;
        sbox3[21] = 4;
        sbox3[22] = 6;
        sbox3[23] = 10;
        sbox3[24] = 2;
        sbox3[25] = 8;
        sbox3[26] = 5;
        sbox3[27] = 14;
        sbox3[28] = 12;
        sbox3[29] = 11;
        sbox3[30] = 15;
        sbox3[31] = 1;
        sbox3[32] = 13;
        sbox3[33] = 6;
        sbox3[34] = 4;
        sbox3[35] = 9;
        sbox3[36] = 8;
        sbox3[37] = 15;
        sbox3[38] = 3;
        sbox3[39] = 0;
        sbox3[40] = 11;
        sbox3[41] = 1;
        sbox3[42] = 2;
        sbox3[43] = 12;
        sbox3[44] = 5;
        sbox3[45] = 10;
        sbox3[46] = 14;
        sbox3[47] = 7;
        sbox3[48] = 1;
        sbox3[49] = 10;
        sbox3[50] = 13;
        sbox3[51] = 0;
        sbox3[52] = 6;
        sbox3[53] = 9;
        sbox3[54] = 8;
        sbox3[55] = 7;
        sbox3[56] = 4;
        sbox3[57] = 15;
        sbox3[58] = 14;
        sbox3[59] = 3;
        sbox3[60] = 11;
        sbox3[61] = 5;
        sbox3[62] = 2;
        sbox3[63] = 12;
        sbox[2] = sbox3;
        final byte[] sbox4 = new byte[64];
        sbox4[0] = 7;
        sbox4[1] = 13;
        sbox4[2] = 14;
        sbox4[3] = 3;
        sbox4[4] = 0;
        sbox4[5] = 6;
        sbox4[6] = 9;
        sbox4[7] = 10;
        sbox4[8] = 1;
        sbox4[9] = 2;
        sbox4[10] = 8;
        sbox4[11] = 5;
        sbox4[12] = 11;
        sbox4[13] = 12;
        sbox4[14] = 4;
        sbox4[15] = 15;
        sbox4[16] = 13;
        sbox4[17] = 8;
        sbox4[18] = 11;
        sbox4[19] = 5;
        sbox4[20] = 6;
        sbox4[21] = 15;
        sbox4[22] = 0;
        sbox4[23] = 3;
        sbox4[24] = 4;
        sbox4[25] = 7;
        sbox4[26] = 2;
        sbox4[27] = 12;
        sbox4[28] = 1;
        sbox4[29] = 10;
        sbox4[30] = 14;
        sbox4[31] = 9;
        sbox4[32] = 10;
        sbox4[33] = 6;
        sbox4[34] = 9;
        sbox4[35] = 0;
        sbox4[36] = 12;
        sbox4[37] = 11;
        sbox4[38] = 7;
        sbox4[39] = 13;
        sbox4[40] = 15;
        sbox4[41] = 1;
        sbox4[42] = 3;
        sbox4[43] = 14;
        sbox4[44] = 5;
        sbox4[45] = 2;
        sbox4[46] = 8;
        sbox4[47] = 4;
        sbox4[48] = 3;
        sbox4[49] = 15;
        sbox4[50] = 0;
        sbox4[51] = 6;
        sbox4[52] = 10;
        sbox4[53] = 1;
        sbox4[54] = 13;
        sbox4[55] = 8;
        sbox4[56] = 9;
        sbox4[57] = 4;
        sbox4[58] = 5;
        sbox4[59] = 11;
        sbox4[60] = 12;
        sbox4[61] = 7;
        sbox4[62] = 2;
        sbox4[63] = 14;
        sbox[3] = sbox4;
        final byte[] sbox5 = new byte[64];
        sbox5[0] = 2;
        sbox5[1] = 12;
        sbox5[2] = 4;
        sbox5[3] = 1;
        sbox5[4] = 7;
        sbox5[5] = 10;
        sbox5[6] = 11;
        sbox5[7] = 6;
        sbox5[8] = 8;
        sbox5[9] = 5;
        sbox5[10] = 3;
        sbox5[11] = 15;
        sbox5[12] = 13;
        sbox5[13] = 0;
        sbox5[14] = 14;
        sbox5[15] = 9;
        sbox5[16] = 14;
        sbox5[17] = 11;
        sbox5[18] = 2;
        sbox5[19] = 12;
        sbox5[20] = 4;
        sbox5[21] = 7;
        sbox5[22] = 13;
        sbox5[23] = 1;
        sbox5[24] = 5;
        sbox5[25] = 0;
        sbox5[26] = 15;
        sbox5[27] = 10;
        sbox5[28] = 3;
        sbox5[29] = 9;
        sbox5[30] = 8;
        sbox5[31] = 6;
        sbox5[32] = 4;
        sbox5[33] = 2;
        sbox5[34] = 1;
        sbox5[35] = 11;
        sbox5[36] = 10;
        sbox5[37] = 13;
        sbox5[38] = 7;
        sbox5[39] = 8;
        sbox5[40] = 15;
        sbox5[41] = 9;
        sbox5[42] = 12;
        sbox5[43] = 5;
        sbox5[44] = 6;
        sbox5[45] = 3;
        sbox5[46] = 0;
        sbox5[47] = 14;
        sbox5[48] = 11;
        sbox5[49] = 8;
        sbox5[50] = 12;
        sbox5[51] = 7;
        sbox5[52] = 1;
        sbox5[53] = 14;
        sbox5[54] = 2;
        sbox5[55] = 13;
        sbox5[56] = 6;
        sbox5[57] = 15;
        sbox5[58] = 0;
        sbox5[59] = 9;
        sbox5[60] = 10;
        sbox5[61] = 4;
        sbox5[62] = 5;
        sbox5[63] = 3;
        sbox[4] = sbox5;
        final byte[] sbox6 = new byte[64];
        sbox6[0] = 12;
        sbox6[1] = 1;
        sbox6[2] = 10;
        sbox6[3] = 15;
        sbox6[4] = 9;
        sbox6[5] = 2;
        sbox6[6] = 6;
        sbox6[7] = 8;
        sbox6[8] = 0;
        sbox6[9] = 13;
        sbox6[10] = 3;
        sbox6[11] = 4;
        sbox6[12] = 14;
        sbox6[13] = 7;
        sbox6[14] = 5;
        sbox6[15] = 11;
        sbox6[16] = 10;
        sbox6[17] = 15;
        sbox6[18] = 4;
        sbox6[19] = 2;
        sbox6[20] = 7;
        sbox6[21] = 12;
        sbox6[22] = 9;
        sbox6[23] = 5;
        sbox6[24] = 6;
        sbox6[25] = 1;
        sbox6[26] = 13;
        sbox6[27] = 14;
        sbox6[28] = 0;
        sbox6[29] = 11;
        sbox6[30] = 3;
        sbox6[31] = 8;
        sbox6[32] = 9;
        sbox6[33] = 14;
        sbox6[34] = 15;
        sbox6[35] = 5;
        sbox6[36] = 2;
        sbox6[37] = 8;
        sbox6[38] = 12;
        sbox6[39] = 3;
        sbox6[40] = 7;
        sbox6[41] = 0;
        sbox6[42] = 4;
        sbox6[43] = 10;
        sbox6[44] = 1;
        sbox6[45] = 13;
        sbox6[46] = 11;
        sbox6[47] = 6;
        sbox6[48] = 4;
        sbox6[49] = 3;
        sbox6[50] = 2;
        sbox6[51] = 12;
        sbox6[52] = 9;
        sbox6[53] = 5;
        sbox6[54] = 15;
        sbox6[55] = 10;
        sbox6[56] = 11;
        sbox6[57] = 14;
        sbox6[58] = 1;
        sbox6[59] = 7;
        sbox6[60] = 6;
        sbox6[61] = 0;
        sbox6[62] = 8;
        sbox6[63] = 13;
        sbox[5] = sbox6;
        final byte[] sbox7 = new byte[64];
        sbox7[0] = 4;
        sbox7[1] = 11;
        sbox7[2] = 2;
        sbox7[3] = 14;
        sbox7[4] = 15;
        sbox7[5] = 0;
        sbox7[6] = 8;
        sbox7[7] = 13;
        sbox7[8] = 3;
        sbox7[9] = 12;
        sbox7[10] = 9;
        sbox7[11] = 7;
        sbox7[12] = 5;
        sbox7[13] = 10;
        sbox7[14] = 6;
        sbox7[15] = 1;
        sbox7[16] = 13;
        sbox7[17] = 0;
        sbox7[18] = 11;
        sbox7[19] = 7;
        sbox7[20] = 4;
        sbox7[21] = 9;
        sbox7[22] = 1;
        sbox7[23] = 10;
        sbox7[24] = 14;
        sbox7[25] = 3;
        sbox7[26] = 5;
        sbox7[27] = 12;
        sbox7[28] = 2;
        sbox7[29] = 15;
        sbox7[30] = 8;
        sbox7[31] = 6;
        sbox7[32] = 1;
        sbox7[33] = 4;
        sbox7[34] = 11;
        sbox7[35] = 13;
        sbox7[36] = 12;
        sbox7[37] = 3;
        sbox7[38] = 7;
        sbox7[39] = 14;
        sbox7[40] = 10;
        sbox7[41] = 15;
        sbox7[42] = 6;
        sbox7[43] = 8;
        sbox7[44] = 0;
        sbox7[45] = 5;
        sbox7[46] = 9;
        sbox7[47] = 2;
        sbox7[48] = 6;
        sbox7[49] = 11;
        sbox7[50] = 13;
        sbox7[51] = 8;
        sbox7[52] = 1;
        sbox7[53] = 4;
        sbox7[54] = 10;
        sbox7[55] = 7;
        sbox7[56] = 9;
        sbox7[57] = 5;
        sbox7[58] = 0;
        sbox7[59] = 15;
        sbox7[60] = 14;
        sbox7[61] = 2;
        sbox7[62] = 3;
        sbox7[63] = 12;
        sbox[6] = sbox7;
        final byte[] sbox8 = new byte[64];
        sbox8[0] = 13;
        sbox8[1] = 2;
        sbox8[2] = 8;
        sbox8[3] = 4;
        sbox8[4] = 6;
        sbox8[5] = 15;
        sbox8[6] = 11;
        sbox8[7] = 1;
        sbox8[8] = 10;
        sbox8[9] = 9;
        sbox8[10] = 3;
        sbox8[11] = 14;
        sbox8[12] = 5;
        sbox8[13] = 0;
        sbox8[14] = 12;
        sbox8[15] = 7;
        sbox8[16] = 1;
        sbox8[17] = 15;
        sbox8[18] = 13;
        sbox8[19] = 8;
        sbox8[20] = 10;
        sbox8[21] = 3;
        sbox8[22] = 7;
        sbox8[23] = 4;
        sbox8[24] = 12;
        sbox8[25] = 5;
        sbox8[26] = 6;
        sbox8[27] = 11;
        sbox8[28] = 0;
        sbox8[29] = 14;
        sbox8[30] = 9;
        sbox8[31] = 2;
        sbox8[32] = 7;
        sbox8[33] = 11;
        sbox8[34] = 4;
        sbox8[35] = 1;
        sbox8[36] = 9;
        sbox8[37] = 12;
        sbox8[38] = 14;
        sbox8[39] = 2;
        sbox8[40] = 0;
        sbox8[41] = 6;
        sbox8[42] = 10;
        sbox8[43] = 13;
        sbox8[44] = 15;
        sbox8[45] = 3;
        sbox8[46] = 5;
        sbox8[47] = 8;
        sbox8[48] = 2;
        sbox8[49] = 1;
        sbox8[50] = 14;
        sbox8[51] = 7;
        sbox8[52] = 4;
        sbox8[53] = 10;
        sbox8[54] = 8;
        sbox8[55] = 13;
        sbox8[56] = 15;
        sbox8[57] = 12;
        sbox8[58] = 9;
        sbox8[59] = 0;
        sbox8[60] = 3;
        sbox8[61] = 5;
        sbox8[62] = 6;
        sbox8[63] = 11;
        sbox[7] = sbox8;
        int k, i, j, n;

        // Only modes 0 and 1 give a valid round order in the formula for n below, so other values
        // are rejected before any work.
        if (mode != 0 && mode != 1) {
            return null;
        }

        // Turns each hex character into its value in place: digits minus 48, letters minus 55, so
        // 'F' becomes 15; indata loses its character form here.
        for (k = 0; k < 16; k++) {
            key[k] = (byte) (isDigit(pkey[k]) ? (pkey[k] - 48)
                    : (isxDigit(pkey[k]) ? pkey[k] - 55 : pkey[k]));
            indata[k] = (byte) (isDigit(indata[k]) ? (indata[k] - 48)
                    : (isxDigit(indata[k]) ? indata[k] - 55 : indata[k]));
        }

        // Spreads the 64 bits into the two halves; bit b is bit (3 - b mod 4) of nibble b/4. For k
        // = 0, i = 255 mod 66 = 57, so left[0] is bit 57 and right[0] is bit 56; for k = 1, i =
        // 49, so bits 49 and 48.
        for (k = 0; k < 32; k++) {
            i = (255 - (8 * k)) % 66;
            left[k] = (byte) ((indata[i / 4] >> (3 - (i % 4))) % 2);
            i--;
            right[k] = (byte) ((indata[i / 4] >> (3 - (i % 4))) % 2);
        }
        // For mode 0 the expression is 2k - (k+5)/7 - 1, giving n = 1, 2, 4 for k = 1, 2, 3 and 28
        // at k = 16. For mode 1, k is replaced by 17 - k, so n starts at 28 and walks the same
        // values backwards.
        for (k = 1; k <= 16; k++) {
            n = 2 * (mode * 17 - 2 * k * mode + k)
                    - (mode * 17 - 2 * k * mode + k + 5) / 7 - 1;
            // Builds the 48 round-key bits in cd by choosing key bits through pc1, with positions
            // offset by n. For k = 1, n = 1, pc1[0] = 14: j = 454 - 8 - 112 = 334, and 334 mod 65
            // = 9, so cd[0] is key bit 9.
            for (i = 0; i < 24; i++) {
                j = 454 - (n << 3) - (pc1[i] << 3)
                        + (pc1[i] >= (29 - n) ? 29 : 0);
                j %= 65;
                cd[i] = (byte) ((key[j / 4] >> (3 - (j % 4))) % 2);
                j = 672 - (n << 3) - (pc1[i + 24] << 3)
                        + (pc1[i + 24] >= (53 - n) ? 31 : 0)
                        + ((81 - pc1[i + 24]) <= n ? 31 : 0)
                        + (pc1[i + 24] >= (57 - n) ? 67 : 0);
                j %= 63;
                cd[i + 24] = (byte) ((key[j / 4] >> (3 - (j % 4))) % 2);
            }

            // Expands the right half to 48 bits, each group of six taking right[(4i + j + 31) mod
            // 32], so group 0 starts at right[31] and wraps to right[0..4]. Adding mod 2 XORs in
            // the round-key bit.
            for (i = 0; i < 8; i++) {
                for (j = 0; j < 6; j++) {
                    e[i * 6 + j] = (byte) ((right[(4 * i + j + 31) % 32] + cd[i * 6 + j]) % 2);
                }

                // Each six-bit group indexes its own 64-entry table: the first and last bits pick
                // a block of 16 (e0 as 32, e5 as 16) and the middle four bits pick the entry. The
                // entry's four bits are stored high bit first into cout.
                for (j = 0; j < 4; j++) {
                    cout[i * 4 + j] = (byte) ((sbox[i][(e[i * 6] << 5)
                            + (e[i * 6 + 1] << 3) + (e[i * 6 + 2] << 2)
                            + (e[i * 6 + 3] << 1) + e[i * 6 + 4]
                            + (e[i * 6 + 5] << 4)] >> (3 - j)) % 2);
                }
            }

            // Reorders the 32 table bits through pc2 and XORs them with the old left half. Left
            // takes the old right before right[i] is overwritten in the same iteration, and e was
            // already computed from the old right.
            for (i = 0; i < 32; i++) {
                j = cout[pc2[i] - 1] + left[i];
                cout[i + 32] = (byte) (j % 2);
                left[i] = right[i];
                right[i] = (byte) (j % 2);
            }
        }
        // Interleaves the halves into 64 bits: even i reads left, odd i reads right, at index (i/2
        // mod 4)*8 - i/8 + 7. i = 0 reads left[7], i = 1 reads right[7], i = 2 reads left[15] and
        // i = 8 reads left[6].
        for (i = 0; i < 64; i++) {
            cout[i] = (byte) (((1 - i % 2) * left[((i / 2) % 4 * 8) - i / 8
                    + 7]) + ((i % 2) * right[(((i / 2) % 4) * 8) - i / 8 + 7]));
        }
        // Packs each four bits, high first, into a value 0 to 15, then into a hex character.
        // Adding (j/10)*7 skips the gap between '9' and 'A': j = 9 gives 57 ('9') and j = 10 gives
        // 10 + 48 + 7 = 65 ('A').
        for (i = 0; i < 16; i++) {
            j = (byte) (8 * cout[4 * i] + 4 * cout[4 * i + 1] + 2
                    * cout[4 * i + 2] + cout[4 * i + 3]);
            indata[i] = (byte) (j + 48 + (j / 10) * 7);
        }
        return indata;
    }

    /**
     * True for ASCII digits and for letters of either case; desc checks isDigit first, so only
     * letters reach the minus-55 branch.
     */
    private static boolean isxDigit(byte x) {
        if ((x >= '0' && x <= '9') || (x >= 'A' && x <= 'Z')
                || (x >= 'a' && x <= 'z')) {
            return true;
        }
        return false;

    }

    /**
     * True only for the ASCII characters '0' to '9'.
     */
    private static boolean isDigit(byte x) {
        if (x >= '0' && x <= '9')
            return true;
        return false;

    }

}
