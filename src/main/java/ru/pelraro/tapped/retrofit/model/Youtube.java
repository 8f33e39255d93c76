/*
 * Serializable holder whose youtubeId Gson fills from the yt_id key.
 */
package ru.pelraro.tapped.retrofit.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Youtube implements Serializable {
    @SerializedName("yt_id")
    String youtubeId;
}
