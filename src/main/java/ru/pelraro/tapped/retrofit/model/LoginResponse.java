package ru.pelraro.tapped.retrofit.model;

import unnamed.JsonName;

public class LoginResponse extends BaseResponse{
    /**
     * The JSON key user_hash is the only field beyond the shared ones.
     */
    @JsonName("user_hash")
    String userHash;

    public String getUserHash () {
        return userHash;
    }
}
