/*
 * Computes the MD5 digest of a string's bytes, taken in the platform default charset, and renders
 * it as lowercase hexadecimal with two characters per byte.
 */
package com.obrobex.baseadlib.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Hasher {

    public String md5(String v) {

        // If MD5 is unavailable, this stays empty and is returned instead of an exception reaching
        // the caller.
        String result = "";

        try {

            MessageDigest messageDigest = MessageDigest.getInstance("MD5");

            messageDigest.update(v.getBytes(), 0, v.getBytes().length);

            result = toHex(messageDigest.digest());

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        return result;
    }

    public String toHex(byte[] data) {

        if (data == null) {
            return "";
        }

        StringBuffer stringBuffer = new StringBuffer(data.length * 2);

        for (int i=0 ; i < data.length ; i++) {
            appendHex(stringBuffer, data[i]);
        }

        return stringBuffer.toString();
    }

    private void appendHex(StringBuffer stringBuffer, byte b) {

        // The mask after the shift removes sign extension: byte -1 gives (b >> 4) & 0xf = 15, so
        // it is written as ff.
        stringBuffer.append("0123456789abcdef".charAt((b >> 4) & 0xf)).append("0123456789abcdef".charAt(b & 0xf));
    }

}
