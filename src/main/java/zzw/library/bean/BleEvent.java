package zzw.library.bean;

/**
 * EventBus event for the BLE link. code is one of VariableName.CONNECT_*; hasData marks an event
 * sent for newly decoded device data.
 */
public class BleEvent {
    public boolean isConnect;
    public int code;
    public boolean hasData;

    public BleEvent(boolean isConnect, int code) {
        this.isConnect = isConnect;
        this.code = code;
    }
}
