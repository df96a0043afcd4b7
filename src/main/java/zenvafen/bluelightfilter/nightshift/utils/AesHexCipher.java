/*
 * Encrypts a string in three steps. toHexString turns its UTF-8 bytes into lowercase hex text, and
 * padToBlockSize appends NUL characters to reach a 16-character boundary. encrypt then runs that
 * text through AES in CBC mode with no cipher-side padding and returns the raw ciphertext bytes.
 * Any failure along the way is printed and encrypt returns null.
 */
package zenvafen.bluelightfilter.nightshift.utils;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesHexCipher {
    public static byte[] encrypt(String key, String data) {
        try {
            Cipher aesCipher = Cipher.getInstance(ALGORITHM_FULL);

            // Hex doubles the length and is pure ASCII, so each character is one UTF-8 byte: "hi"
            // (2 bytes) becomes "6869" (4 characters, 4 bytes).
            byte[] hexBytes = toHexString(data.getBytes("UTF-8")).getBytes("UTF-8");
            String paddedString = padToBlockSize(new String(hexBytes, "UTF-8"));
            byte[] paddedBytes = paddedString.getBytes("UTF-8");

            // AES accepts only 16, 24 or 32 key bytes, and the same bytes are used on the next
            // line, so in practice init only succeeds when the key's UTF-8 form is exactly 16
            // bytes; otherwise encrypt returns null.
            SecretKeySpec aesSpec = new SecretKeySpec(key.getBytes("UTF-8"), ALGORITHM);
            IvParameterSpec aesIV = new IvParameterSpec(key.getBytes("UTF-8"));

            aesCipher.init(Cipher.ENCRYPT_MODE, aesSpec, aesIV);
            return aesCipher.doFinal(paddedBytes);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private static String padToBlockSize(String text) {
        // Always appends 1 to 16 NULs: a 4-character string gets 12, and a 16-character one gets a
        // full extra 16, so the result is always a positive multiple of 16 as NoPadding requires.
        int mod16 = text.length() % 16;
        int padding = 16 - mod16;

        for(int i=0; i<padding; i++) {
            text = text + "\0";
        }
        return text;
    }

    public static String toHexString(byte[] b) {
        final char[] hexa = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};

        char[] hex = new char[b.length * 2];

        int dex;
        for(int i=0; i<b.length; i++) {
            // Upper nibble first. For byte 0xA5 (-91), (0xA5 & 0xF0) >>> 4 = 10 gives 'a', then
            // 0x05 gives '5'. Masking before the shift keeps the index in 0..15 despite sign
            // extension.
            dex = (b[i] & 0xF0) >>> 4;
            hex[i * 2] = hexa[dex];
            dex = b[i] & 0x0F;
            hex[i * 2 + 1] = hexa[dex];
        }

        return new String(hex);
    }

    private static final String ALGORITHM = "AES";
    private static final String ALGORITHM_FULL = "AES/CBC/NoPadding";
}
