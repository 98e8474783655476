/*
 * Holds a reply whose data is a list, beside msg and code; Gson fills the private fields by
 * reflection, so no setters exist.
 */
package zzw.library.http.api;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class RowsWrapperList<T> {

    @SerializedName(value = "data")
    private List<T> data;


    private String msg;

    private int code;



    public List<T> getData() {
        return data;
    }


    public String getMsg() {
        return msg;
    }

    public int getCode() {
        return code;
    }

}
