/*
 * Gson-mapped account-info reply that adds the user's category list and linked credentials to the
 * shared error and session fields.
 */
package ru.pelraro.tapped.retrofit.model;

import java.util.ArrayList;

import com.google.gson.annotations.SerializedName;

public class AccountInfoResponse extends BaseResponse{
    ArrayList<Category> categories;

    @SerializedName("user_creds")
    ArrayList<UserCredAccountInfo> userCreds;

    public ArrayList<Category> getCategories() {
        return categories;
    }

    public ArrayList<UserCredAccountInfo> getUserCreds() {
        return userCreds;
    }

}
