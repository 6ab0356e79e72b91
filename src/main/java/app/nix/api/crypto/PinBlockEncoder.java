/*
 * Encrypts a PIN for a card number. The PIN and the PAN are each laid out as 16 hex digits and
 * XORed byte by byte into one 8-byte block. That block is encrypted once with DESede in ECB mode,
 * giving 16 upper-case hex characters. Cipher failures surface as IllegalStateException.
 */
package app.nix.api.crypto;

import java.security.GeneralSecurityException;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * ISO 9564 format-0 PIN block: the PIN field (0, length, digits, F padding) XOR the PAN field
 * (0000 and the twelve PAN digits before the check digit), encrypted with Triple DES under the
 * session's pin key (a 16-byte key is used as K1 K2 K1), as upper-case hex.
 */
public class PinBlockEncoder {

    public static String encode(byte[] pinKey, String pin, long pan) {
        // For example, PIN 1234 gives 041234FFFFFFFFFF. The length is a single hex digit, and the
        // loop below reads only the first 16 characters.
        StringBuilder pinField = new StringBuilder("0").append(Integer.toHexString(pin.length())).append(pin);
        while (pinField.length() < 16) {
            pinField.append('F');
        }
        // Padding to 13 digits keeps the substring valid for short PANs. For example,
        // 4111111111111111 keeps 111111111111, giving the field 0000111111111111.
        String digits = String.format("%013d", pan);
        String panField = "0000" + digits.substring(digits.length() - 13, digits.length() - 1);
        byte[] block = new byte[8];
        for (int i = 0; i < 8; i++) {
            int p = Integer.parseInt(pinField.substring(2 * i, 2 * i + 2), 16);
            int a = Integer.parseInt(panField.substring(2 * i, 2 * i + 2), 16);
            block[i] = (byte) (p ^ a);
        }
        // A 16-byte key is extended to 24 bytes by repeating its first 8, and a 24-byte key is
        // used unchanged.
        byte[] key = Arrays.copyOf(pinKey, 24);
        if (pinKey.length == 16) {
            System.arraycopy(pinKey, 0, key, 16, 8);
        }
        try {
            Cipher cipher = Cipher.getInstance("DESede/ECB/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "DESede"));
            StringBuilder hex = new StringBuilder();
            for (byte b : cipher.doFinal(block)) {
                hex.append(String.format("%02X", b));
            }
            return hex.toString();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
