/*
 * Computes the SHA-1 digest of a string's ISO-8859-1 bytes and returns it as a 40-character
 * lowercase hex string. SHA1 does the hashing and toHexString formats the 20 digest bytes.
 */
package com.welrotor.diamondcoming.isavemoneygo.utils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class AeSimpleSHA1 {

    public static String SHA1(String convertme) throws NoSuchAlgorithmException, UnsupportedEncodingException {
        MessageDigest md = MessageDigest.getInstance("SHA-1");
        byte[] od = convertme.getBytes("iso-8859-1");
        // Only the first convertme.length() bytes of od are hashed.
        md.update(od, 0, convertme.length());
        byte[] digest = md.digest();
        return toHexString(digest);

    }

    // Each byte becomes two lowercase hex digits, high nibble first.
    private static String toHexString(byte[] digest) {
        StringBuffer buf = new StringBuffer();
        for (int i = 0; i < digest.length; ++i) {
            byte c = digest[i];
            int doubleByte = (c >>> 4) & 0x0f;
            int slot = 0;
            // The loop runs twice per byte. The first pass takes the high nibble, where the 0x0f
            // mask drops the sign bits of a negative byte. The second pass takes the low nibble
            // from c & 15. Since 48 and 97 are the ASCII codes of '0' and 'a', a byte of 0xF3
            // gives 15 and then 3, which is "f3".
            do {
                if (doubleByte >= 0 && doubleByte <= 9) {
                    doubleByte = 48 + doubleByte;
                } else {
                    doubleByte = 97 + (doubleByte - 10);
                }
                buf.append((char) doubleByte);
                doubleByte = c & 15;
                ++slot;
            } while (slot < 2);
        }
        return buf.toString();
    }
}
