package zzw.library.bean;

import com.google.gson.annotations.SerializedName;

/**
 * One family link: id is the link's own id, userId the applicant, familyId the other member.
 */
public class UseFamilyBean {
    @SerializedName("id")
    private Long id;
    @SerializedName("userId")
    private Long userId;
    @SerializedName("familyId")
    private Long familyId;
    @SerializedName("avatar")
    private String avatar;
    @SerializedName("nickName")
    private String nickName;
    /**
     * "1" pending, "2" agreed.
     */
    @SerializedName("status")
    private String status;

    public Long getId() {
        return id;
    }

    public Long getUserId() {
        return userId;
    }

    public Long getFamilyId() {
        return familyId;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getNickName() {
        return nickName;
    }

    public String getStatus() {
        return status;
    }
}
