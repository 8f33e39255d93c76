package ru.pelraro.tapped.retrofit.model;

import java.io.Serializable;

/**
 * Разные урлы на разные размеры одной и той же картинки
 */
public class ImageInfo implements Serializable {

    private String preview;
    private String url;

    /**
     * These sizes belong to url, not preview; getter names differ from the field names.
     */
    private int url_width;
    private int url_height;

    public String getPreview() {
        return preview;
    }

    public String getUrl(){
        return url;
    }

    public int getImagewidth() {
        return url_width;
    }

    public int getImageHeight() {
        return url_height;
    }
}
