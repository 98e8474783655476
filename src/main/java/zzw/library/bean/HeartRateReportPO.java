/*
 * Carries a heart-rate report as Gson maps it from JSON: three lists of records plus two averages
 * kept as strings. Each @SerializedName fixes the JSON key, including the key sleetApnea, so
 * renaming a Java field does not change the key it binds to. Fields whose keys are absent from the
 * JSON stay null.
 */
package zzw.library.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class HeartRateReportPO {

    @SerializedName("sleetApnea")
    private List<SleepApnea> sleetApnea;

    @SerializedName("sleepOutBed")
    private List<SleepOutBed> sleepOutBed;

    @SerializedName("heartRateTimePeriod")
    private List<HeartRateTimePeriod> heartRateTimePeriod;

    /**
     * Both averages are kept as the received text; nothing here parses them into numbers.
     */
    @SerializedName("averageHeartRate")
    private String averageHeartRate;

    @SerializedName("averageBreathe")
    private String averageBreathe;

    public List<SleepApnea> getSleetApnea() {
        return sleetApnea;
    }

    public void setSleetApnea(List<SleepApnea> sleetApnea) {
        this.sleetApnea = sleetApnea;
    }

    public List<SleepOutBed> getSleepOutBed() {
        return sleepOutBed;
    }

    public void setSleepOutBed(List<SleepOutBed> sleepOutBed) {
        this.sleepOutBed = sleepOutBed;
    }

    public List<HeartRateTimePeriod> getHeartRateTimePeriod() {
        return heartRateTimePeriod;
    }

    public void setHeartRateTimePeriod(List<HeartRateTimePeriod> heartRateTimePeriod) {
        this.heartRateTimePeriod = heartRateTimePeriod;
    }

    public String getAverageHeartRate() {
        return averageHeartRate;
    }

    public void setAverageHeartRate(String averageHeartRate) {
        this.averageHeartRate = averageHeartRate;
    }

    public String getAverageBreathe() {
        return averageBreathe;
    }

    public void setAverageBreathe(String averageBreathe) {
        this.averageBreathe = averageBreathe;
    }
}
