package zzw.library.bean;

import com.google.gson.annotations.SerializedName;

/**
 * A device bound to a user. blueName is the device's advertised BLE name.
 */
public class UserDeviceBean {
    @SerializedName("deviceId")
    private Long deviceId;
    @SerializedName("mac")
    private String mac;
    @SerializedName("blueName")
    private String blueName;

    public Long getDeviceId() {
        return deviceId;
    }

    public String getMac() {
        return mac;
    }

    public String getBlueName() {
        return blueName;
    }
}
