/*
 * Login reply adding the user_hash string to the inherited error and session fields.
 */
package ru.pelraro.tapped.retrofit.model;

import com.google.gson.annotations.SerializedName;

public class LoginResponse extends BaseResponse{
    @SerializedName("user_hash")
    String userHash;

    public String getUserHash () {
        return userHash;
    }
}
