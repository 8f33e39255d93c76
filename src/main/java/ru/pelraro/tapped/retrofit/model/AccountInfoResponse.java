package ru.pelraro.tapped.retrofit.model;

import java.util.ArrayList;

import unnamed.JsonName;

/**
 * Getters hand back the stored lists themselves, so changes by callers affect this response.
 */
public class AccountInfoResponse extends BaseResponse{
    ArrayList<Category> categories;

    @JsonName("user_creds")
    ArrayList<UserCredAccountInfo> userCreds;

    public ArrayList<Category> getCategories() {
        return categories;
    }

    public ArrayList<UserCredAccountInfo> getUserCreds() {
        return userCreds;
    }

}
