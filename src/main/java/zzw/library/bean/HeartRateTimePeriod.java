package zzw.library.bean;

import com.google.gson.annotations.SerializedName;

/**
 * Average heart and breath rate over one time period.
 */
public class HeartRateTimePeriod {
    @SerializedName("avgHeartRate")
    private int avgHeartRate;
    @SerializedName("avgBreathing")
    private int avgBreathing;

    public int getAvgHeartRate() {
        return avgHeartRate;
    }

    public int getAvgBreathing() {
        return avgBreathing;
    }
}
