package zzw.library.util;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/ECB on hex strings, for the BLE frames. The key is the text's bytes (16, 24 or 32 of
 * them). Encrypt zero-fills the data to whole 16-byte blocks; Decrypt keeps those zeros, where
 * the frame parser stops.
 */
public class AES {

    public static String Encrypt(String hexData, String key) throws Exception {
        byte[] data = fromHex(hexData);
        byte[] padded = new byte[(data.length + 15) / 16 * 16];
        System.arraycopy(data, 0, padded, 0, data.length);
        return toHex(cipher(Cipher.ENCRYPT_MODE, key).doFinal(padded));
    }

    /**
     * hexData must be whole 16-byte blocks.
     */
    public static String Decrypt(String hexData, String key) throws Exception {
        return toHex(cipher(Cipher.DECRYPT_MODE, key).doFinal(fromHex(hexData)));
    }

    private static Cipher cipher(int mode, String key) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
        cipher.init(mode, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
        return cipher;
    }

    private static byte[] fromHex(String hex) {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }

    private static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b & 0xFF));
        }
        return sb.toString();
    }
}
