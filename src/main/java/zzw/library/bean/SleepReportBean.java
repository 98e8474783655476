/*
 * Holds one parsed sleep report as plain Gson-mapped fields: a date string plus two entries under
 * the JSON keys "left" and "right", both of the nested LeftDataBean type. Gson fills the fields by
 * reflection using the @SerializedName keys, so the getters and setters only expose stored values
 * and do no parsing, conversion or checks. The time and measurement values are stored as strings
 * with no format imposed here.
 */
package zzw.library.bean;

import com.google.gson.annotations.SerializedName;

public class SleepReportBean {


    /**
     * Both sides deserialize into LeftDataBean, and a side missing from the JSON leaves its field
     * null, so code reading left or right must handle null.
     */
    @SerializedName("left")
    private LeftDataBean left;
    @SerializedName("right")
    private LeftDataBean right;
    /**
     * Kept as the raw JSON string, with no date parsing or format check.
     */
    @SerializedName("date")
    private String date;

    public LeftDataBean getLeft() {
        return left;
    }

    public void setLeft(LeftDataBean left) {
        this.left = left;
    }

    public LeftDataBean getRight() {
        return right;
    }

    public void setRight(LeftDataBean right) {
        this.right = right;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    /**
     * A single per-side report entry, used for both the "left" and "right" keys despite its name.
     * Fields absent from the JSON keep Java defaults: null for the String and Long fields, and 0
     * for bedPosition.
     */
    public static class LeftDataBean {

        @SerializedName("articleId")
        private String articleId;
        /**
         * The ids use boxed Long, so an absent or null JSON value stays null instead of becoming
         * 0, and unboxing one into a long would then throw NullPointerException.
         */
        @SerializedName("sleepReportId")
        private Long sleepReportId;
        @SerializedName("deviceId")
        private Long deviceId;
        @SerializedName("mac")
        private String mac;
        /**
         * This is a primitive int, so after parsing a missing key, a JSON null and an explicit 0
         * all end as 0 and cannot be told apart.
         */
        @SerializedName("bedPosition")
        private int bedPosition;
        @SerializedName("lightSleep")
        private String lightSleep;
        @SerializedName("deepSleep")
        private String deepSleep;
        @SerializedName("soberTime")
        private String soberTime;
        @SerializedName("grade")
        private String grade;
        @SerializedName("createTime")
        private String createTime;
        @SerializedName("fallAsleepTime")
        private String fallAsleepTime;
        @SerializedName("getUpTime")
        private String getUpTime;
        /**
         * The JSON key is "toBedtime" with a lower-case t, while the field and its accessors use
         * toBedTime. Only the annotation makes the mapping, so its string must match the server
         * key exactly.
         */
        @SerializedName("toBedtime")
        private String toBedTime;
        @SerializedName("averageHeartRate")
        private String averageHeartRate;
        @SerializedName("averageBreathe")
        private String averageBreathe;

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

        public Long getSleepReportId() {
            return sleepReportId;
        }

        public void setSleepReportId(Long sleepReportId) {
            this.sleepReportId = sleepReportId;
        }

        public Long getDeviceId() {
            return deviceId;
        }

        public void setDeviceId(Long deviceId) {
            this.deviceId = deviceId;
        }

        public String getMac() {
            return mac;
        }

        public void setMac(String mac) {
            this.mac = mac;
        }

        public int getBedPosition() {
            return bedPosition;
        }

        public void setBedPosition(int bedPosition) {
            this.bedPosition = bedPosition;
        }

        public String getLightSleep() {
            return lightSleep;
        }

        public void setLightSleep(String lightSleep) {
            this.lightSleep = lightSleep;
        }

        public String getDeepSleep() {
            return deepSleep;
        }

        public void setDeepSleep(String deepSleep) {
            this.deepSleep = deepSleep;
        }

        public String getSoberTime() {
            return soberTime;
        }

        public void setSoberTime(String soberTime) {
            this.soberTime = soberTime;
        }

        public String getGrade() {
            return grade;
        }

        public void setGrade(String grade) {
            this.grade = grade;
        }

        public String getCreateTime() {
            return createTime;
        }

        public void setCreateTime(String createTime) {
            this.createTime = createTime;
        }

        public String getToBedTime() {
            return toBedTime;
        }

        public void setToBedTime(String toBedTime) {
            this.toBedTime = toBedTime;
        }

        public String getFallAsleepTime() {
            return fallAsleepTime;
        }

        public void setFallAsleepTime(String fallAsleepTime) {
            this.fallAsleepTime = fallAsleepTime;
        }

        public String getGetUpTime() {
            return getUpTime;
        }

        public void setGetUpTime(String getUpTime) {
            this.getUpTime = getUpTime;
        }

        public String getArticleId() {
            return articleId;
        }

        public void setArticleId(String articleId) {
            this.articleId = articleId;
        }
    }
}
