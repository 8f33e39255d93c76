package ru.pelraro.tapped.retrofit.model;

import unnamed.JsonName;

public class Youtube {
    /**
     * The JSON key yt_id fills youtubeId.
     */
    @JsonName("yt_id")
    String youtubeId;
}
