/*
 * Gson-mapped profile of a user with id, avatar path, phone number and nickname, all read only
 * through getters.
 */
package zzw.library.bean;

import com.google.gson.annotations.SerializedName;

public class UserInfoBean {
    @SerializedName("userId")
    private Long userId;
    /**
     * Relative path, appended to Api.IMGURL.
     */
    @SerializedName("avatar")
    private String avatar;
    @SerializedName("phonenumber")
    private String phonenumber;
    @SerializedName("nickName")
    private String nickName;

    /**
     * Boxed Long, so a userId missing from the JSON is null rather than 0.
     */
    public Long getUserId() {
        return userId;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getPhonenumber() {
        return phonenumber;
    }

    public String getNickName() {
        return nickName;
    }
}
