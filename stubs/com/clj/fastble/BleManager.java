/*
 * Stand-in for the FastBle library (not served here): scan, connect, notify and write, done
 * against the stand-in bed (standin.bed.StandInBed) instead of a radio. Callbacks come on the main
 * thread after short delays. A write goes out in packets of up to 20 bytes, after the packets of
 * earlier writes. The scan lasts the scan rule's time-out.
 */
package com.clj.fastble;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import com.clj.fastble.callback.BleGattCallback;
import com.clj.fastble.callback.BleNotifyCallback;
import com.clj.fastble.callback.BleScanCallback;
import com.clj.fastble.callback.BleWriteCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.data.BleScanState;
import com.clj.fastble.exception.BleException;
import com.clj.fastble.scan.BleScanRuleConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import standin.bed.StandInBed;

public class BleManager {

    private static final String TAG = "FastBle";
    private static final int PACKET_SIZE = 20;
    private static BleManager instance;

    private Handler handler = new Handler(Looper.getMainLooper());
    private final Map<String, Connection> connections = new HashMap<>();
    private boolean log;
    private int reConnectCount;
    private long reConnectInterval;
    private long connectOverTime = 10000;
    private BleScanRuleConfig scanRule = new BleScanRuleConfig.Builder().build();

    private BleScanState scanState = BleScanState.STATE_IDLE;
    private int scanId;
    private BleScanCallback scanCallback;
    private final List<BleDevice> scanResults = new ArrayList<>();

    public static synchronized BleManager getInstance() {
        if (instance == null) {
            instance = new BleManager();
        }
        return instance;
    }

    /** A fresh start: no connections and no scan from an earlier start are kept. */
    public void init(Application app) {
        handler = new Handler(Looper.getMainLooper());
        connections.clear();
        scanState = BleScanState.STATE_IDLE;
        scanId++;
        scanCallback = null;
    }

    public BleManager enableLog(boolean enable) {
        log = enable;
        return this;
    }

    /** A failed connect is tried again count times, interval ms apart, before onConnectFail. */
    public BleManager setReConnectCount(int count, long interval) {
        reConnectCount = count;
        reConnectInterval = interval;
        return this;
    }

    /** How long a connect waits for a device that does not answer. */
    public BleManager setConnectOverTime(long time) {
        connectOverTime = time;
        return this;
    }

    /** The bed answers every operation at once, so there is nothing here to time out. */
    public BleManager setOperateTimeout(int timeout) {
        return this;
    }

    public void initScanRule(BleScanRuleConfig config) {
        scanRule = config;
    }

    public boolean isBlueEnable() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return adapter != null && adapter.isEnabled();
    }

    public void enableBluetooth() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter != null) {
            adapter.enable();
        }
    }

    public BleScanState getScanSate() {
        return scanState;
    }

    /**
     * onScanStarted, then onScanning for an advertising bed, then onScanFinished with all found
     * after the time-out. A scan already running, or Bluetooth off, gives onScanStarted(false).
     */
    public void scan(final BleScanCallback callback) {
        if (scanState == BleScanState.STATE_SCANNING || !isBlueEnable()) {
            post(0, () -> callback.onScanStarted(false));
            return;
        }
        final int id = ++scanId;
        scanState = BleScanState.STATE_SCANNING;
        scanCallback = callback;
        scanResults.clear();
        post(0, () -> callback.onScanStarted(true));
        post(300, () -> {
            StandInBed bed = StandInBed.get();
            if (id == scanId && bed.isAdvertising()) {
                BleDevice device = new BleDevice(bed.getName(), bed.getMac());
                scanResults.add(device);
                callback.onScanning(device);
            }
        });
        post(scanRule.getScanTimeOut(), () -> {
            if (id == scanId) {
                finishScan();
            }
        });
    }

    public void cancelScan() {
        if (scanState == BleScanState.STATE_SCANNING) {
            finishScan();
        }
    }

    private void finishScan() {
        scanId++;
        scanState = BleScanState.STATE_IDLE;
        final BleScanCallback callback = scanCallback;
        final List<BleDevice> result = new ArrayList<>(scanResults);
        scanCallback = null;
        post(0, () -> callback.onScanFinished(result));
    }

    public void connect(final BleDevice device, final BleGattCallback callback) {
        post(0, callback::onStartConnect);
        attempt(device, callback, reConnectCount);
    }

    /** A bed that advertises answers soon; any other device lets the attempt time out. */
    private void attempt(final BleDevice device, final BleGattCallback callback, final int retries) {
        final StandInBed bed = StandInBed.get();
        final Connection connection = new Connection(device, callback, bed);
        final boolean heard = isBlueEnable() && bed.isAdvertising()
                && bed.getMac().equalsIgnoreCase(device.getMac());
        post(heard ? 300 : connectOverTime, () -> {
            if (heard && bed.connect(connection)) {
                connections.put(device.getMac(), connection);
                log("connected " + device.getMac());
                callback.onConnectSuccess(device, null, 0);
            } else if (retries > 0) {
                post(reConnectInterval, () -> attempt(device, callback, retries - 1));
            } else {
                log("connect failed " + device.getMac());
                callback.onConnectFail(device, new BleException("connect failed: " + device.getMac()));
            }
        });
    }

    /** Answers onDisConnected(true, ...) for a connected device. */
    public void disconnect(BleDevice device) {
        final Connection connection = device == null ? null : connections.remove(device.getMac());
        if (connection == null) {
            return;
        }
        connection.bed.disconnect(connection);
        log("disconnected " + device.getMac());
        post(50, () -> connection.callback.onDisConnected(true, connection.device, null, 0));
    }

    public void notify(BleDevice device, String uuidService, String uuidNotify, final BleNotifyCallback callback) {
        Connection connection = device == null ? null : connections.get(device.getMac());
        if (connection != null && connection.bed.subscribe(connection, uuidService, uuidNotify)) {
            connection.notifyCallback = callback;
            post(100, callback::onNotifySuccess);
        } else {
            post(100, () -> callback.onNotifyFailure(
                    new BleException("notify failed: " + uuidService + " " + uuidNotify)));
        }
    }

    /** One onWriteSuccess per packet; the first packet the bed refuses ends the write with onWriteFailure. */
    public void write(BleDevice device, final String uuidService, final String uuidWrite, byte[] data,
                      final BleWriteCallback callback) {
        final Connection connection = device == null ? null : connections.get(device.getMac());
        if (connection == null || data == null || data.length == 0) {
            post(0, () -> callback.onWriteFailure(new BleException("write failed: not connected")));
            return;
        }
        final int total = (data.length + PACKET_SIZE - 1) / PACKET_SIZE;
        final boolean[] failed = {false};
        long at = Math.max(SystemClock.uptimeMillis(), connection.busyUntil);
        for (int i = 0; i < total; i++) {
            final int current = i + 1;
            final byte[] packet = Arrays.copyOfRange(data, i * PACKET_SIZE, Math.min(data.length, current * PACKET_SIZE));
            at += 20;
            handler.postAtTime(() -> {
                if (failed[0]) {
                    return;
                }
                if (connection.bed.write(connection, uuidService, uuidWrite, packet)) {
                    callback.onWriteSuccess(current, total, packet);
                } else {
                    failed[0] = true;
                    callback.onWriteFailure(new BleException("write failed: " + uuidService + " " + uuidWrite));
                }
            }, at);
        }
        connection.busyUntil = at;
    }

    private void post(long delay, Runnable runnable) {
        handler.postDelayed(runnable, delay);
    }

    private void log(String message) {
        if (log) {
            Log.d(TAG, message);
        }
    }

    /** One link to the bed; the bed hands its notifications and a lost link back through it. */
    private class Connection implements StandInBed.Link {
        final BleDevice device;
        final BleGattCallback callback;
        final StandInBed bed;
        BleNotifyCallback notifyCallback;
        long busyUntil;

        Connection(BleDevice device, BleGattCallback callback, StandInBed bed) {
            this.device = device;
            this.callback = callback;
            this.bed = bed;
        }

        @Override
        public void onNotify(byte[] value) {
            if (notifyCallback != null) {
                notifyCallback.onCharacteristicChanged(value);
            }
        }

        @Override
        public void onLinkLost() {
            connections.remove(device.getMac(), this);
            log("link lost " + device.getMac());
            post(0, () -> callback.onDisConnected(false, device, null, 8));
        }
    }
}
