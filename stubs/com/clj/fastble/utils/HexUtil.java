/*
 * Stand-in for the FastBle library (not served here): bytes as lower-case hex text.
 */
package com.clj.fastble.utils;

public class HexUtil {

    /** Null for null or no bytes; e.g. {0xAA, 0x10} gives "aa10". */
    public static String formatHexString(byte[] data) {
        return formatHexString(data, false);
    }

    /** With addSpace the bytes are separated by single spaces: "aa 10". */
    public static String formatHexString(byte[] data, boolean addSpace) {
        if (data == null || data.length < 1) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (byte b : data) {
            if (addSpace && sb.length() > 0) {
                sb.append(' ');
            }
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
