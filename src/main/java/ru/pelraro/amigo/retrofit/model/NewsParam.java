/*
 * Image data for a news preview: width, height and a local_url, filled by Gson or by the article
 * constructor.
 */
package ru.pelraro.amigo.retrofit.model;

import com.google.gson.annotations.SerializedName;

public class NewsParam {

    private int width;
    private int height;
    @SerializedName("local_url")
    private String localUrl;

    public NewsParam(int width, int height, String localUrl) {
        this.width = width;
        this.height = height;
        this.localUrl = localUrl;
    }

    public String getPreviewUrl() {
        return localUrl != null && !localUrl.startsWith("http") ? "http:" + localUrl : localUrl;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
