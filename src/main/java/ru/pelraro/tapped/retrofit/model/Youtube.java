package ru.pelraro.tapped.retrofit.model;

import com.google.gson.annotations.SerializedName;

public class Youtube {
    /**
     * The JSON key yt_id fills youtubeId.
     */
    @SerializedName("yt_id")
    String youtubeId;
}
