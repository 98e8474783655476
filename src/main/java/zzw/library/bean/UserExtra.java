/*
 * Gson-mapped holder for one user's extra data keyed by userId: an integral count, the last sign
 * time, an invite code and an invited flag, each reached through a plain getter and setter with no
 * checks.
 */
package zzw.library.bean;

import com.google.gson.annotations.SerializedName;

public class UserExtra {
    @SerializedName("userId")
    private Long userId;
    /**
     * This is a primitive int, so a missing key reads as 0, while userId and lastSignTime, being
     * Long, stay null when absent.
     */
    @SerializedName("integral")
    private int integral;
    @SerializedName("lastSignTime")
    private Long lastSignTime;
    @SerializedName("inviteCode")
    private String inviteCode;
    /**
     * Kept as a String rather than a boolean, so callers compare the received text themselves, and
     * it is null when the key is absent.
     */
    @SerializedName("isBeInvited")
    private String isBeInvited;

    public String getIsBeInvited() {
        return isBeInvited;
    }

    public void setIsBeInvited(String isBeInvited) {
        this.isBeInvited = isBeInvited;
    }

    public int getIntegral() {
        return integral;
    }

    public void setIntegral(int integral) {
        this.integral = integral;
    }

    public String getInviteCode() {
        return inviteCode;
    }

    public void setInviteCode(String inviteCode) {
        this.inviteCode = inviteCode;
    }

    public Long getLastSignTime() {
        return lastSignTime;
    }

    public void setLastSignTime(Long lastSignTime) {
        this.lastSignTime = lastSignTime;
    }

    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }
}
