package zzw.library.constant;

public class VariableName {

    // BLE link states, carried as BleEvent.code
    public static final int CONNECT_SUCCESS = 0;
    public static final int CONNECT_FAILED = 1;
    public static final int CONNECT_MANUAL_DISCONNECT = 2;
    public static final int CONNECT_AUTO_DISCONNECT = 3;

    // Preference keys of the mode switches
    public static final String CHILD_MODE = "CHILD_MODE";
    public static final String PRIVACY_MODE = "PRIVACY_MODE";
    public static final String PREGNANT_MODE = "PREGNANT_MODE";
    public static final String SNORE_MODE = "SNORE_MODE";
}
