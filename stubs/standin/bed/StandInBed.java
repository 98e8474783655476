/*
 * A plain stand-in for the smart bed device (there is no bed here). It advertises a name and a
 * MAC (system properties "standin.bed.name", default "SF-02", and "standin.bed.mac", default
 * "A4:C1:38:00:00:01"), takes the frames the app writes, applies the settings they carry and,
 * once subscribed, notifies its state every second. Frame formats are the app's own
 * (BleControlCenter, BleUtils, DeviceBean, App.deviceNotify):
 * - a name with "_" that does not start with "SF": service 00003000-0606-0505-0404-030302020101
 *   (write 3001, notify 3002); "aa" frames in, one "bb" frame of group 0x31 per notification out;
 * - any other name: service FFE0 (write FFE2, notify FFE1); frames aa, id, length, AES cipher of
 *   length-tagged segments, CRC, both ways, with the key BleUtils uses; notifications are cut
 *   into chunks of up to 20 bytes.
 * Current pressures move 5 a second toward the set ones. Heart and breath rates (both sides) are
 * the system properties "standin.bed.heart" (65) and "standin.bed.breath" (16), read each second;
 * "standin.bed.rightHeart" sets the right side's heart rate alone (0: nobody lies there).
 * connect, disconnect, subscribe and write are called by the FastBle stand-in only.
 */
package standin.bed;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import zzw.library.util.AES;
import zzw.library.util.BleUtils;
import zzw.library.util.CRC16Util;

public class StandInBed {

    /** Hands notifications and a lost link to the connected phone. */
    public interface Link {
        void onNotify(byte[] value);

        void onLinkLost();
    }

    private static final String TAG = "StandInBed";
    private static final String KEY = "AES_KEY_16_BYTES";
    private static final String FFE0 = "0000FFE0-0000-1000-8000-00805F9B34FB";
    private static final String FFE1 = "0000FFE1-0000-1000-8000-00805F9B34FB";
    private static final String FFE2 = "0000FFE2-0000-1000-8000-00805F9B34FB";
    private static final String S3000 = "00003000-0606-0505-0404-030302020101";
    private static final String S3001 = "00003001-0606-0505-0404-030302020101";
    private static final String S3002 = "00003002-0606-0505-0404-030302020101";

    private static StandInBed bed;

    private final String name;
    private final String mac;
    private final boolean ffe0;
    private boolean inRange = true;
    private Link link;
    private Handler handler;
    private final Runnable tick = this::tick;
    private final ByteArrayOutputStream incoming = new ByteArrayOutputStream();

    private final List<String> receivedFrames = new ArrayList<>();
    private final List<String> commands = new ArrayList<>();

    private int heat;
    private int mode;
    private final int[] pressures = {50, 50, 50, 50};
    private final int[] nowPressures = {50, 50, 50, 50};
    private final int[] heights = new int[4];
    private final int[] multiples = new int[2];
    private final int[] reinflation = new int[3];
    private final int[] awaken = new int[8];
    private final int[] snore = new int[6];
    private final byte[] ssidParts = new byte[30];
    private final byte[] passwordParts = new byte[30];
    private String wifiSsid = "";
    private String wifiPassword = "";
    private int wifiState;

    private StandInBed(String name, String mac) {
        this.name = name;
        this.mac = mac;
        ffe0 = name.startsWith("SF") || !name.contains("_");
    }

    /** The bed, made from the system properties on first use after reset(). */
    public static synchronized StandInBed get() {
        if (bed == null) {
            bed = new StandInBed(System.getProperty("standin.bed.name", "SF-02"),
                    System.getProperty("standin.bed.mac", "A4:C1:38:00:00:01"));
        }
        return bed;
    }

    /**
     * Powers the bed off for good: its link ends without a word to the phone (the phone's next
     * notify or write fails), and the next get() makes a new bed in its first state. Meant for
     * between tests; setInRange(false) is the drop a phone notices.
     */
    public static synchronized void reset() {
        if (bed != null) {
            bed.stop();
            bed = null;
        }
    }

    public String getName() {
        return name;
    }

    public String getMac() {
        return mac;
    }

    /** Out of range the bed stops advertising and a connected phone loses its link. */
    public void setInRange(boolean inRange) {
        this.inRange = inRange;
        Link lost = link;
        if (!inRange && lost != null) {
            stop();
            lost.onLinkLost();
        }
    }

    /** Advertises while in range and not connected. */
    public boolean isAdvertising() {
        return inRange && link == null;
    }

    public boolean isConnected() {
        return link != null;
    }

    /** Every whole frame received, as hex, whether understood or not. */
    public List<String> getReceivedFrames() {
        return new ArrayList<>(receivedFrames);
    }

    /**
     * Every frame understood, as hex: for FFE0 the decrypted payload up to its length byte
     * (e.g. "0706173c323232" for hardness), for the other profile the "aa" frame itself.
     */
    public List<String> getCommands() {
        return new ArrayList<>(commands);
    }

    public int getHeat() {
        return heat;
    }

    public int getMode() {
        return mode;
    }

    /** Set hardness: left top, right top, left bottom (waist), right bottom. */
    public int[] getPressures() {
        return pressures.clone();
    }

    /** Current hardness, same order as getPressures(). */
    public int[] getNowPressures() {
        return nowPressures.clone();
    }

    /** Lifting: left top, left bottom, right top, right bottom. */
    public int[] getHeights() {
        return heights.clone();
    }

    /** The two bytes after the heights in a lifting frame (top, bottom amplitude). */
    public int[] getMultiples() {
        return multiples.clone();
    }

    /** Re-inflation: hour, minute, weekdays. */
    public int[] getReinflation() {
        return reinflation.clone();
    }

    /** Wake-up: left hour, minute, weekdays, level, then the same for the right. */
    public int[] getAwaken() {
        return awaken.clone();
    }

    /** Snore: left height, sensitivity, time, then the same for the right. */
    public int[] getSnore() {
        return snore.clone();
    }

    public String getWifiSsid() {
        return wifiSsid;
    }

    public String getWifiPassword() {
        return wifiPassword;
    }

    public boolean connect(Link central) {
        if (!inRange || link != null) {
            return false;
        }
        link = central;
        incoming.reset();
        return true;
    }

    public void disconnect(Link central) {
        if (link == central) {
            stop();
        }
    }

    /** Subscribing to the notify characteristic starts the notifications, a second later. */
    public boolean subscribe(Link central, String service, String characteristic) {
        if (link != central || !(ffe0 ? FFE0 : S3000).equalsIgnoreCase(service)
                || !(ffe0 ? FFE1 : S3002).equalsIgnoreCase(characteristic)) {
            return false;
        }
        if (handler != null) {
            handler.removeCallbacks(tick);
        }
        handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(tick, 1000);
        return true;
    }

    /** Takes one packet written to the write characteristic. */
    public boolean write(Link central, String service, String characteristic, byte[] packet) {
        if (link != central || !(ffe0 ? FFE0 : S3000).equalsIgnoreCase(service)
                || !(ffe0 ? FFE2 : S3001).equalsIgnoreCase(characteristic)) {
            return false;
        }
        if (!ffe0) {
            received(packet);
            return true;
        }
        // An FFE0 frame may span packets; its third byte is its whole length.
        if (incoming.size() == 0 && (packet[0] & 0xff) != 0xaa) {
            receivedFrames.add(BleUtils.formatHexString(packet, false));
            return true;
        }
        incoming.write(packet, 0, packet.length);
        byte[] buffered = incoming.toByteArray();
        if (buffered.length >= 3 && buffered.length >= (buffered[2] & 0xff)) {
            incoming.reset();
            received(buffered);
        }
        return true;
    }

    private void stop() {
        if (handler != null) {
            handler.removeCallbacks(tick);
        }
        link = null;
    }

    private void received(byte[] frame) {
        receivedFrames.add(BleUtils.formatHexString(frame, false));
        try {
            if (ffe0) {
                applyEncrypted(frame);
            } else {
                applyPlain(frame);
            }
        } catch (Exception e) {
            Log.w(TAG, "frame not understood: " + BleUtils.formatHexString(frame, false), e);
        }
    }

    private void applyEncrypted(byte[] frame) throws Exception {
        int n = frame[2] & 0xff;
        if ((frame[0] & 0xff) != 0xaa || n <= 5 || n != frame.length
                || !Arrays.equals(crc(frame, n - 2), Arrays.copyOfRange(frame, n - 2, n))) {
            Log.w(TAG, "bad frame: " + BleUtils.formatHexString(frame, false));
            return;
        }
        String cipher = BleUtils.formatHexString(Arrays.copyOfRange(frame, 3, n - 2), false);
        byte[] plain = BleUtils.toByteArray(AES.Decrypt(cipher, KEY));
        // Byte 0 is the payload's own length; AES block padding follows it.
        int total = Math.min(plain[0] & 0xff, plain.length);
        commands.add(BleUtils.formatHexString(Arrays.copyOf(plain, total), false));
        int index = 1;
        while (index < total) {
            int length = plain[index] & 0xff;
            if (length < 2 || index + length > total) {
                break;
            }
            applySegment(Arrays.copyOfRange(plain, index + 1, index + length));
            index += length;
        }
    }

    /** One segment: tag, then values, as BleControlCenter builds them. */
    private void applySegment(byte[] s) {
        switch (s[0] & 0xff) {
            case 0x10:
                wifiSsid = new String(s, 1, s.length - 1, StandardCharsets.UTF_8);
                joinWifi();
                break;
            case 0x11:
                wifiPassword = new String(s, 1, s.length - 1, StandardCharsets.UTF_8);
                joinWifi();
                break;
            case 0x16:
                if (s.length > 1) heat = s[1] & 0xff;
                break;
            case 0x17:
                copy(s, 1, pressures, 4);
                break;
            case 0x18:
                copy(s, 1, heights, 4);
                copy(s, 5, multiples, 2);
                break;
            case 0x19:
                if (s.length > 1) mode = s[1] & 0xff;
                break;
            case 0x1a:
                copy(s, 1, reinflation, 3);
                break;
            case 0x1c:
                copy(s, 1, awaken, 8);
                break;
            case 0x1e:
                if (s.length >= 9) {
                    snore[0] = s[1] & 0xff;
                    snore[1] = s[2] & 0xff;
                    snore[2] = (s[3] & 0xff) * 256 + (s[4] & 0xff);
                    snore[3] = s[5] & 0xff;
                    snore[4] = s[6] & 0xff;
                    snore[5] = (s[7] & 0xff) * 256 + (s[8] & 0xff);
                }
                break;
        }
    }

    private void applyPlain(byte[] f) {
        int command = f.length >= 4 && (f[0] & 0xff) == 0xaa ? f[2] & 0xff : -1;
        // Wi-Fi packets end with an XOR over all 20 bytes; c8, d1 and d3 with one over bytes 1..6.
        boolean wifi = command == 0xc1 || command == 0xc2;
        boolean timer = command == 0xc8 || command == 0xd1 || command == 0xd3;
        if (command < 0 || wifi && (f.length != 20 || xor(f, 0, 20) != 0)
                || timer && (f.length != 8 || xor(f, 1, 8) != 0)) {
            Log.w(TAG, "bad frame: " + BleUtils.formatHexString(f, false));
            return;
        }
        commands.add(BleUtils.formatHexString(f, false));
        switch (command) {
            case 0xc1:
            case 0xc2:
                int part = f[3] & 0xff;
                if (part == 1 || part == 2) {
                    if (command == 0xc1 && part == 1) {
                        // A new SSID starts a new configuration.
                        Arrays.fill(ssidParts, (byte) 0);
                        Arrays.fill(passwordParts, (byte) 0);
                    }
                    System.arraycopy(f, 4, command == 0xc1 ? ssidParts : passwordParts, (part - 1) * 15, 15);
                    wifiSsid = text(ssidParts);
                    wifiPassword = text(passwordParts);
                    joinWifi();
                }
                break;
            case 0xc4:
                heat = f[3] & 0xff;
                break;
            case 0xc5:
                copy(f, 3, pressures, 4);
                break;
            case 0xc7:
                // left top, left bottom, right top, right bottom, then 14 12
                copy(f, 3, heights, 4);
                copy(f, 7, multiples, 2);
                break;
            case 0xd8:
                mode = f[3] & 0xff;
                break;
            case 0xc8:
                copy(f, 3, reinflation, 3);
                break;
            case 0xd1:
                // this format carries the left side only
                copy(f, 3, awaken, 4);
                break;
            case 0xd3:
                // only the left height; the other bytes are zero in this format
                snore[0] = f[3] & 0xff;
                break;
        }
    }

    private void joinWifi() {
        wifiState = wifiSsid.isEmpty() || wifiPassword.isEmpty() ? 0 : 1;
    }

    private void tick() {
        Link central = link;
        if (central == null) {
            return;
        }
        for (int i = 0; i < 4; i++) {
            nowPressures[i] += Math.max(-5, Math.min(5, pressures[i] - nowPressures[i]));
        }
        try {
            for (byte[] value : ffe0 ? encryptedState() : plainState()) {
                central.onNotify(value);
            }
        } catch (Exception e) {
            Log.w(TAG, "state not sent", e);
        }
        if (link == central) {
            handler.postDelayed(tick, 1000);
        }
    }

    /** Segments DeviceBean.parse(String) reads, in one FFE0 frame cut into chunks. */
    private List<byte[]> encryptedState() throws Exception {
        int heart = Integer.getInteger("standin.bed.heart", 65);
        int breath = Integer.getInteger("standin.bed.breath", 16);
        int rightHeart = Integer.getInteger("standin.bed.rightHeart", heart);
        ByteArrayOutputStream p = new ByteArrayOutputStream();
        p.write(0);
        segment(p, 0x16, heat);
        segment(p, 0x17, pressures);
        segment(p, 0x18, heights[0], heights[1], heights[2], heights[3], multiples[0], multiples[1]);
        segment(p, 0x19, mode);
        segment(p, 0x1a, reinflation);
        segment(p, 0x1c, awaken);
        segment(p, 0x1e, snore[0], snore[1], snore[2] >> 8, snore[2], snore[3], snore[4], snore[5] >> 8, snore[5]);
        segment(p, 0x22, wifiState);
        segment(p, 0x23, nowPressures);
        segment(p, 0x2b, heart, breath, 0, rightHeart, breath, 0);
        byte[] plain = p.toByteArray();
        plain[0] = (byte) plain.length;
        // AES/ECB/NoPadding takes whole 16-byte blocks: zero padding, which parsing stops at.
        byte[] padded = Arrays.copyOf(plain, (plain.length + 15) / 16 * 16);
        byte[] cipher = BleUtils.toByteArray(AES.Encrypt(BleUtils.formatHexString(padded, false), KEY));
        int n = cipher.length + 5;
        byte[] frame = new byte[n];
        frame[0] = (byte) 0xaa;
        frame[1] = 0x10;
        frame[2] = (byte) n;
        System.arraycopy(cipher, 0, frame, 3, cipher.length);
        System.arraycopy(crc(frame, n - 2), 0, frame, n - 2, 2);

        // App.deviceNotify takes a chunk starting with 0xaa for a new frame, so no later chunk
        // may start with one: such a chunk boundary moves back a byte.
        List<byte[]> chunks = new ArrayList<>();
        int start = 0;
        while (start < n) {
            int end = Math.min(start + 20, n);
            while (end < n && end > start + 1 && (frame[end] & 0xff) == 0xaa) {
                end--;
            }
            chunks.add(Arrays.copyOfRange(frame, start, end));
            start = end;
        }
        return chunks;
    }

    /** Group 0x31 frames DeviceBean.parse(byte[]) reads: types 01, 05 and 06. */
    private List<byte[]> plainState() {
        byte[] one = plainFrame(0x01, 17);
        one[4] = (byte) heat;
        one[5] = (byte) pressures[0];
        one[6] = (byte) pressures[1];
        one[9] = (byte) nowPressures[0];
        one[10] = (byte) nowPressures[1];
        one[11] = (byte) wifiState;
        byte[] five = plainFrame(0x05, 19);
        five[8] = (byte) mode;
        byte[] six = plainFrame(0x06, 13);
        six[4] = (byte) pressures[2];
        six[5] = (byte) pressures[3];
        six[8] = (byte) nowPressures[2];
        six[9] = (byte) nowPressures[3];
        List<byte[]> frames = Arrays.asList(one, five, six);
        for (byte[] f : frames) {
            f[f.length - 1] = xor(f, 0, f.length - 1);
        }
        return frames;
    }

    /** bb, length, group 0x31, type; the last byte is an XOR over the others. */
    private static byte[] plainFrame(int type, int length) {
        byte[] f = new byte[length];
        f[0] = (byte) 0xbb;
        f[1] = (byte) length;
        f[2] = 0x31;
        f[3] = (byte) type;
        return f;
    }

    private static void segment(ByteArrayOutputStream p, int tag, int... values) {
        p.write(values.length + 2);
        p.write(tag);
        for (int v : values) {
            p.write(v);
        }
    }

    /** CRC16 of the first n bytes, low byte then high byte, as a bed checks it. */
    private static byte[] crc(byte[] frame, int n) {
        String s = Integer.toHexString(CRC16Util.calcCrc16(frame, 0, n));
        while (s.length() < 4) {
            s = "0" + s;
        }
        byte[] b = BleUtils.toByteArray(s);
        return new byte[]{b.length == 2 ? b[1] : 0, b[0]};
    }

    private static byte xor(byte[] f, int from, int to) {
        byte x = 0;
        for (int i = from; i < to; i++) {
            x ^= f[i];
        }
        return x;
    }

    private static void copy(byte[] s, int from, int[] to, int count) {
        if (s.length < from + count) {
            return;
        }
        for (int i = 0; i < count; i++) {
            to[i] = s[from + i] & 0xff;
        }
    }

    private static String text(byte[] bytes) {
        int end = 0;
        while (end < bytes.length && bytes[end] != 0) {
            end++;
        }
        return new String(bytes, 0, end, StandardCharsets.UTF_8);
    }
}
