/*
 * Heart-rate report for a two-sided bed, mapped by Gson with one report object per side. A side
 * that is missing from the JSON stays null.
 */
package zzw.library.bean;

import com.google.gson.annotations.SerializedName;

public class BedHeartRateReport {
    @SerializedName("leftHeartRateReport")
    private HeartRateReportPO leftHeartRateReport;
    @SerializedName("rightHeartRateReport")
    private HeartRateReportPO rightHeartRateReport;

    public HeartRateReportPO getLeftHeartRateReport() {
        return leftHeartRateReport;
    }

    public HeartRateReportPO getRightHeartRateReport() {
        return rightHeartRateReport;
    }
}
