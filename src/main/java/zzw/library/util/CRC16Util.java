package zzw.library.util;

/**
 * CRC-16/MODBUS: reflected polynomial 0xA001, initial value 0xFFFF. For "123456789" it gives
 * 0x4B37; frames carry the low byte first.
 */
public class CRC16Util {

    public static int calcCrc16(byte[] data, int offset, int len) {
        int crc = 0xFFFF;
        for (int i = offset; i < offset + len; i++) {
            crc ^= data[i] & 0xFF;
            for (int bit = 0; bit < 8; bit++) {
                if ((crc & 1) != 0) {
                    crc = (crc >>> 1) ^ 0xA001;
                } else {
                    crc >>>= 1;
                }
            }
        }
        return crc;
    }
}
