/*
 * Gson fills code from the JSON; when the field is absent it stays 0.
 */
package zzw.library.bean;

import com.google.gson.annotations.SerializedName;

/**
 * Unwrapped response of common/upload.
 */
public class FileUploadBean {
    @SerializedName("code")
    private int code;

    public int getCode() {
        return code;
    }
}
