/*
 * Builds and parses byte frames for a BLE device. encry AES-encrypts a string, treats the result
 * as hex, and wraps the bytes as [0xAA, id, total length, payload, two CRC16 bytes]. deviceNotify
 * subscribes to notifications from the device held by DeviceBean, strips that same 3-byte header
 * and 2-byte trailer, decrypts the payload and hands it to DeviceBean.parse. a2c_SendSSID and
 * a2c_SendWiFiPwd split a string into two 20-byte packets, each closed by an XOR checksum, and the
 * remaining methods are hex helpers they share.
 */
package zzw.library.util;

import android.text.TextUtils;

import com.clj.fastble.BleManager;
import com.clj.fastble.callback.BleNotifyCallback;
import com.clj.fastble.exception.BleException;
import com.clj.fastble.utils.HexUtil;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

import zzw.library.bean.DeviceBean;

public class BleUtils {

    public static byte[] encry(String data) throws Exception {
        L.v("数据", data);
        String encrypt = AES.Encrypt(data, "AES_KEY_16_BYTES");
        L.v("encrypt", encrypt);
        byte[] dataByte;
        // toByteArray reads two characters per byte and would drop a trailing odd digit, so an
        // odd-length string is padded on the left: "abc" becomes "0abc", which gives 0x0a 0xbc.
        if (encrypt.length() % 2 == 0) {
            dataByte = toByteArray(encrypt);
        } else {
            dataByte = toByteArray("0" + encrypt);
        }
        // The frame is 3 header bytes, then the payload, then 2 CRC bytes, which is where the
        // extra 5 comes from.
        byte[] txData = new byte[dataByte.length + 5];
        txData[0] = (byte) (0xAA & 0xff);
        txData[1] = (byte) (0x10 & 0xff);
        // The total length goes through a hex string and back to a byte. A 16-byte payload gives
        // 21, which becomes "15" and then 0x15.
        txData[2] = toByteArray(String.format("%02x", dataByte.length + 5))[0];
        for (int i = 0; i < dataByte.length; i++) {
            txData[i + 3] = dataByte[i];
        }
        // The CRC covers only the header and the payload, the first length + 3 bytes, and not the
        // two slots it is written into.
        int crc = CRC16Util.calcCrc16(txData, 0, dataByte.length + 3);
        String s = Integer.toHexString(crc);
        // Pads the CRC to 4 digits, e.g. 0xbc becomes "00bc", which gives the bytes 0x00 and
        // 0xbc.
        while (s.length() < 4) {
            s = "0" + s;
        }
        byte[] bytes = toByteArray(s);
        // The high byte goes into the last slot and the low byte into the slot before it, so the
        // CRC is stored low byte first. A CRC of 0x12bc puts 0xbc at length + 3 and 0x12 at length
        // + 4.
        txData[dataByte.length + 4] = bytes[0];
        if (bytes.length == 2) {
            txData[dataByte.length + 3] = bytes[1];
        }
        return txData;
    }

    /**
     * Same frame as encry(String), except that the second byte is the low 8 bits of id instead of
     * 0x10.
     */
    public static byte[] encry(String data, int id) throws Exception {
        L.v("数据", data);
        String encrypt = AES.Encrypt(data, "AES_KEY_16_BYTES");
        L.v("encrypt", encrypt);
        byte[] dataByte;
        if (encrypt.length() % 2 == 0) {
            dataByte = toByteArray(encrypt);
        } else {
            dataByte = toByteArray("0" + encrypt);
        }
        byte[] txData = new byte[dataByte.length + 5];
        txData[0] = (byte) (0xAA & 0xff);
        txData[1] = (byte) (id & 0xff);
        txData[2] = toByteArray(String.format("%02x", dataByte.length + 5))[0];
        for (int i = 0; i < dataByte.length; i++) {
            txData[i + 3] = dataByte[i];
        }
        int crc = CRC16Util.calcCrc16(txData, 0, dataByte.length + 3);
        String s = Integer.toHexString(crc);
        while (s.length() < 4) {
            s = "0" + s;
        }
        byte[] bytes = toByteArray(s);
        txData[dataByte.length + 4] = bytes[0];
        if (bytes.length == 2) {
            txData[dataByte.length + 3] = bytes[1];
        }
        return txData;
    }

    /**
     * Parses decimal as a decimal int and returns lowercase hex padded to at least two digits:
     * "10" gives "0a", "300" gives "12c". A non-numeric input throws NumberFormatException.
     */
    public static String convertDecimalToHex(String decimal) {
        int i = Integer.parseInt(decimal);
        String hexString = Integer.toHexString(i);
        if (hexString.length() == 1) {
            hexString = "0" + hexString;
        }
        return hexString;
    }

    /**
     * 发送wifi名
     *
     * @param ssid WiFi名
     * @return 发送指令
     */
    public static ArrayList<byte[]> a2c_SendSSID(String ssid) {
        ArrayList<byte[]> array = new ArrayList<>(2);
        byte[] temporary_bytes;
        // getBytes() uses the platform default charset, so the packet carries that encoding's
        // bytes rather than characters.
        temporary_bytes = ssid.getBytes();
        // Each packet is 20 bytes: 4 header bytes, data in bytes 4 to 18, and a checksum at 19.
        // Data bytes that are not filled stay zero.
        byte[] ssid_bytes1 = new byte[20];
        ssid_bytes1[0] = (byte) 0xAA;
        ssid_bytes1[1] = (byte) 0x14;
        ssid_bytes1[2] = (byte) 0xC1;
        ssid_bytes1[3] = (byte) 01;
        // The first packet takes at most the first 15 bytes.
        if (temporary_bytes.length <= 15) {
            System.arraycopy(temporary_bytes, 0, ssid_bytes1, 4, temporary_bytes.length);
        } else {
            System.arraycopy(temporary_bytes, 0, ssid_bytes1, 4, 15);
        }
        // The checksum is computed while byte 19 is still zero, so it is the XOR of the first 19
        // bytes, and the XOR of the whole finished packet comes out as zero.
        ssid_bytes1[19] = checkSum(ssid_bytes1);
        array.add(ssid_bytes1);

        byte[] ssid_bytes2 = new byte[20];
        ssid_bytes2[0] = (byte) 0xAA;
        ssid_bytes2[1] = (byte) 0x14;
        ssid_bytes2[2] = (byte) 0xC1;
        ssid_bytes2[3] = (byte) 02;
        // Bytes 15 to 29 go into the second packet, and anything past 30 bytes is dropped. The
        // second packet is always added, with all-zero data for short input. For example, a
        // 20-byte SSID puts 15 bytes in the first packet and 5 in the second.
        if (temporary_bytes.length > 15) {
            System.arraycopy(temporary_bytes, 15, ssid_bytes2, 4, Math.min(temporary_bytes.length, 30) - 15);
        }
        ssid_bytes2[19] = checkSum(ssid_bytes2);
        array.add(ssid_bytes2);
        return array;
    }

    /**
     * 发送wifi密码
     *
     * @param password wifi密码
     * @return 发送指令
     */
    public static ArrayList<byte[]> a2c_SendWiFiPwd(String password) {
        // Same two-packet layout as a2c_SendSSID. Only the third header byte differs, 0xC2 here.
        ArrayList<byte[]> array = new ArrayList<>(2);
        byte[] temporary_bytes;
        temporary_bytes = password.getBytes();
        byte[] pwd_bytes1 = new byte[20];
        pwd_bytes1[0] = (byte) 0xAA;
        pwd_bytes1[1] = (byte) 0x14;
        pwd_bytes1[2] = (byte) 0xC2;
        pwd_bytes1[3] = (byte) 01;
        if (temporary_bytes.length <= 15) {
            System.arraycopy(temporary_bytes, 0, pwd_bytes1, 4, temporary_bytes.length);
        } else {
            System.arraycopy(temporary_bytes, 0, pwd_bytes1, 4, 15);
        }
        pwd_bytes1[19] = checkSum(pwd_bytes1);
        array.add(pwd_bytes1);

        byte[] pwd_bytes2 = new byte[20];
        pwd_bytes2[0] = (byte) 0xAA;
        pwd_bytes2[1] = (byte) 0x14;
        pwd_bytes2[2] = (byte) 0xC2;
        pwd_bytes2[3] = (byte) 02;
        if (temporary_bytes.length > 15) {
            System.arraycopy(temporary_bytes, 15, pwd_bytes2, 4, Math.min(temporary_bytes.length, 30) - 15);
        }
        pwd_bytes2[19] = checkSum(pwd_bytes2);
        array.add(pwd_bytes2);
        return array;
    }


    /**
     * Returns "00" for null or empty input and left-pads a single character with "0". Longer
     * strings come back unchanged.
     */
    public static String buTwo(String newStr) {
        if (TextUtils.isEmpty(newStr)) {
            return "00";
        } else if (newStr.length() == 1) {
            newStr = "0" + newStr;
        }
        return newStr;
    }

    /**
     * Takes the first byte parsed from hex and returns it as a signed decimal string, padded by
     * buTwo. "0a" gives "10", "05" gives "05", and "ff" gives "-1".
     */
    public static String getFirst(String newStr) {
        byte[] temporaryBytes = toByteArray(newStr);
        // toByteArray throws on empty input, so this branch is reached only for a one-character
        // string, which yields zero bytes: "a" gives "00".
        if (temporaryBytes.length == 0) {
            return "00";
        }
        newStr = "" + temporaryBytes[0];
        return buTwo(newStr);
    }


    /**
     * 将字符串转为字节数组
     *
     * @param hexString 原字符串
     * @return byte数组
     */
    public static byte[] toByteArray(String hexString) {
        if (TextUtils.isEmpty(hexString))
            throw new IllegalArgumentException("this hexString must not be empty");

        // Lower-casing lets uppercase hex parse the same way. With an odd length, the last
        // character is ignored because the array size rounds down.
        hexString = hexString.toLowerCase();
        final byte[] byteArray = new byte[hexString.length() / 2];
        int k = 0;
        for (int i = 0; i < byteArray.length; i++) {//因为是16进制，最多只会占用4位，转换成字节需要两个16进制的字符，高位在先
            byte high = (byte) (Character.digit(hexString.charAt(k), 16) & 0xff);
            byte low = (byte) (Character.digit(hexString.charAt(k + 1), 16) & 0xff);
            byteArray[i] = (byte) (high << 4 | low);
            k += 2;
        }
        return byteArray;
    }

    /**
     * 所有字节异或得到的校验值，用于蓝牙数据包的校验
     */
    private static byte checkSum(byte[] packet) {
        // The XOR of every byte in the packet, including the checksum slot, which callers leave at
        // zero when they call this.
        byte xor = 0x00;
        for (byte b : packet
        ) {
            xor ^= b;
        }
        return xor;
    }

    public static void deviceNotify() {
        // Uses whatever bleDevice the DeviceBean singleton holds at call time. Each notification
        // on the fixed service and characteristic runs onCharacteristicChanged.
        BleManager.getInstance().notify(
                DeviceBean.getInstance().bleDevice,
                /*uuid_service*/"0000FFE0-0000-1000-8000-00805F9B34FB",
                /*uuid_notify*/"0000FFE1-0000-1000-8000-00805F9B34FB",
                new BleNotifyCallback() {
                    @Override
                    public void onNotifySuccess() {
                        L.t("onNotifySuccess");
                    }

                    @Override
                    public void onNotifyFailure(final BleException exception) {
                        L.t(exception.toString());
                    }

                    @Override
                    public void onCharacteristicChanged(byte[] data) {
                        // The raw frame is logged before any length checks.
                        L.t(HexUtil.formatHexString(data));
                        if (data == null || data.length < 3) {
                            return;
                        }
                        // data[2] is read unsigned as the total frame length. Subtracting the 3
                        // header bytes and 2 CRC bytes gives the payload size, as in encry. Frames
                        // under 3 bytes, with a total under 5, or not whole in this notification,
                        // are ignored.
                        int length = (data[2] & 0xff) - 5;
                        if (length < 0 || data.length < length + 3) {
                            return;
                        }
                        byte[] payload = new byte[length];
                        System.arraycopy(data, 3, payload, 0, length);
                        L.v(HexUtil.formatHexString(payload));
                        try {
                            // The payload is turned back into hex for AES.Decrypt, mirroring
                            // encry. Decrypt or parse failures are only printed, so the callback
                            // returns normally and later notifications are still handled.
                            DeviceBean.getInstance().parse(AES.Decrypt(HexUtil.formatHexString(payload), "AES_KEY_16_BYTES"));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        L.v("data", DeviceBean.getInstance().toString());
                    }
                });
    }


    /**
     * 字节数组转16进制字符串
     *
     * @param bytes 需要转换的byte数组
     * @return HexStr
     */
    public static String formatHexString(byte[] bytes, boolean isSingleblank) {  //是否留空
        // Null or empty input gives null rather than "".
        if (null == bytes || bytes.length < 1)
            return null;

        StringBuilder result = new StringBuilder();
        for (int i = 0; i < bytes.length; i++) {
            //将每个字节与0xFF进行与运算，然后转为16进制,再判断是否需要补"0"
            String hv = Integer.toHexString(bytes[i] & 0xff);
            if (hv.length() == 1)
                result.append("0");
            result.append(hv);
            // With isSingleblank each byte is followed by a space, and trim() removes the final
            // one: {0x0a, 0xff} gives "0a ff", or "0aff" without spaces.
            if (isSingleblank) result.append(" ");
        }
        return result.toString().trim();
    }

    /**
     * 16进制表示的字符串转换为字符串
     *
     * @param hexString 16进制表示的字符串
     * @return 解码后的字符串
     */
    public static String decode(String hexString) {
        // Reads character pairs through the HEX table, so "4142" gives bytes 0x41 0x42 and the
        // string "AB". An odd-length input throws StringIndexOutOfBoundsException on the last
        // pair, and the bytes are decoded with the platform default charset.
        ByteArrayOutputStream baos = new ByteArrayOutputStream(hexString.length() / 2);
        // 将每2位16进制整数组装成一个字节
        for (int i = 0; i < hexString.length(); i += 2) {
            baos.write((HEX.indexOf(hexString.charAt(i)) << 4 | HEX.indexOf(hexString.charAt(i + 1))));
        }
        return new String(baos.toByteArray());
    }

    /**
     * Lowercase digits only. A character's index in this string is its value.
     */
    private static final String HEX = "0123456789abcdef";

}
