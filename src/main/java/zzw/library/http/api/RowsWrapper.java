package zzw.library.http.api;

import com.google.gson.annotations.SerializedName;

public class RowsWrapper<T> {

    @SerializedName(value = "data")
    private T data;

    private String msg;

    private int code;

    /**
     * Path of an uploaded avatar; only the avatar upload sets it.
     */
    private String imgUrl;

    public T getData() {
        return data;
    }

    public String getMsg() {
        return msg;
    }

    public int getCode() {
        return code;
    }

    public String getImgUrl() {
        return imgUrl;
    }

}
