package zzw.library.bean;

import com.google.gson.annotations.SerializedName;

/**
 * One day of a week or month report; each side has the shape of a daily report side.
 */
public class AWeekReportBean {
    @SerializedName("left")
    private SleepReportBean.LeftDataBean left;
    @SerializedName("right")
    private SleepReportBean.LeftDataBean right;

    public SleepReportBean.LeftDataBean getLeft() {
        return left;
    }

    public SleepReportBean.LeftDataBean getRight() {
        return right;
    }
}
