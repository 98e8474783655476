package zzw.library.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Sleep-state timeline of one report, per bed side.
 */
public class StatisticsDataBean {
    @SerializedName("leftTimePeriods")
    private List<TimePeriod> leftTimePeriods;
    @SerializedName("rightTimePeriods")
    private List<TimePeriod> rightTimePeriods;

    public List<TimePeriod> getLeftTimePeriods() {
        return leftTimePeriods;
    }

    public List<TimePeriod> getRightTimePeriods() {
        return rightTimePeriods;
    }

    public static class TimePeriod {
        /**
         * Sleep state of the period, plotted on a 0..3 scale.
         */
        @SerializedName("status")
        private int status;

        public int getStatus() {
            return status;
        }
    }
}
