/*
 * Common base for Gson-mapped server replies, holding the error code, error messages and session
 * string that every subclass reply inherits.
 */
package ru.pelraro.tapped.retrofit.model;

import java.util.ArrayList;

import com.google.gson.annotations.SerializedName;

public abstract class BaseResponse {
    /**
     * Stays 0 when the JSON has no error_code key.
     */
    @SerializedName("error_code")
    private int errorCode ;

    @SerializedName("error_list")
    private ArrayList<String> errorList ;

    private String session;

    public int getErrorCode() {
        return errorCode;
    }
    public ArrayList<String> getErrorList () {
        return errorList;
    }
    public String getSession () {return session;}
}
