/*
 * Serializable picture model filled by Gson: preview and full urls, preview dimensions and a
 * simhash string that StatLog copies into statistics events.
 */
package ru.pelraro.tapped.retrofit.model;

import java.io.Serializable;

import com.google.gson.annotations.SerializedName;

public class Picture implements Serializable{
    String preview;
    String url;

    @SerializedName("preview_width")
    int previewWidth;

    @SerializedName("preview_height")
    int previewHeight;

    String simhash;

    public String getPreview () {
        return preview;
    }
    public String getUrl () {
        return url;
    }
    /**
     * Returns the preview width, just as getImageHeight returns the preview height.
     */
    public int getImagewidth () { return previewWidth; }
    public int getImageHeight () { return previewHeight; }
    public String getSimhash() {
        return simhash;
    }
}
