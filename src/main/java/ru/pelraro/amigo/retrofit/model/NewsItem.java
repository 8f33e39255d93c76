/*
 * Holds one news entry. It is filled by Gson from the feed JSON or built from an RbSlotArticle.
 * Its getters clean up the title and normalise the preview URL.
 */
package ru.pelraro.amigo.retrofit.model;

import com.google.gson.annotations.SerializedName;

import ru.pelraro.amigo.retrofit.RbSlotWeb.RbSlotArticle;

public class NewsItem {

    @SerializedName("site_name")
    private String siteName;

    @SerializedName("pub_time")
    private int publishTime;

    private String title;
    private String url;

    private NewsParam preview;

    /**
     * Articles carry no site name or time, so these become "" and 0; the image becomes a preview
     * with 0 by 0 size.
     */
    public NewsItem(RbSlotArticle article) {
        siteName = "";
        publishTime = 0;
        title = article.getText();
        url = article.getLink();
        preview = new NewsParam(0, 0, article.getImage());
    }

    public String getPreviewUrl() {
        return preview != null ? preview.getPreviewUrl() : null;
    }

    public int getPublishTime() {
        return publishTime;
    }

    public String getSiteName() {
        return siteName;
    }

    /**
     * Replaces five HTML entities with their characters, so "A &laquo;B&raquo;" becomes "A «B»".
     * Any other entity is left as written.
     */
    public String getTitle() {
        return title != null ? title
                .replaceAll("&quot;", "\"")
                .replaceAll("&mdash;", "\u2014")
                .replaceAll("&laquo;", "\u00AB")
                .replaceAll("&raquo;", "\u00BB")
                .replaceAll("&nbsp;", "\u00A0") : null;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
